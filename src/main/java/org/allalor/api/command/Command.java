/*
 * A unit of work that takes no arguments and returns nothing.
 */
package org.allalor.api.command;

public interface Command {

    void execute();
}
