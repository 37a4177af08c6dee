/*
 * Read-only view of a process: its id, read flag, progress and pending state.
 */
package org.allalor.api.notification;

public interface Process {

    String getId();

    boolean isRead();

    int getProgress();

    boolean isPending();
}
