/*
 * Hands a command off to be run, tagged with the process id it counts towards.
 */
package org.allalor.api.commandhandling;

import org.allalor.api.command.Command;

public interface AsyncCommandBus {

    void dispatch(String processId, Command command);
}
