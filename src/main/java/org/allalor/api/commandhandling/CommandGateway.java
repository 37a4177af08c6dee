/*
 * Sends a batch of commands as one process and returns that process, optionally with an evaluator
 * that turns handled counts into progress.
 */
package org.allalor.api.commandhandling;

import org.allalor.api.command.Command;
import org.allalor.api.notification.Process;
import org.allalor.api.notification.ProgressEvaluator;

public interface CommandGateway {

    Process send(Command... commands);

    Process send(ProgressEvaluator progressEvaluator, Command... commands);
}
