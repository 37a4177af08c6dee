/*
 * Opens a process sized to a number of commands and records each handled one.
 */
package org.allalor.api.notification;

public interface ConversationManager {

    String start(ProgressEvaluator progressEvaluator, int commands);

    void handled(String processId);
}
