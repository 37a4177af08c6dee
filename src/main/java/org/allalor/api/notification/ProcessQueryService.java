/*
 * Queries processes, either all of them, those filtered to the caller or to pending ones, or one
 * by id.
 */
package org.allalor.api.notification;

import java.util.Collection;

public interface ProcessQueryService {

    Collection<? extends Process> getMyProcesses();

    Collection<? extends Process> getAllProcesses();

    Collection<? extends Process> getPendingProcesses();

    Process findProcess(String processId);
}
