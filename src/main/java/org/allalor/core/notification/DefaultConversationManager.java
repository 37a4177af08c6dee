/*
 * Keeps every process in one in-memory map keyed by a random UUID, and serves both sides. The
 * gateway and the bus create and advance processes, while the query methods read them back. Each
 * process is stamped with the session id of the request that started it. The per-caller queries
 * compare against the session of the current request. So start and those queries need a request
 * bound to the calling thread, while handled and the lookups by id do not.
 */
package org.allalor.core.notification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.allalor.api.notification.ConversationManager;
import org.allalor.api.notification.Process;
import org.allalor.api.notification.ProcessQueryService;
import org.allalor.api.notification.ProgressEvaluator;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;

/** Processes in memory; the conversation is the current request's HTTP session. */
@Component
public class DefaultConversationManager implements ConversationManager, ProcessQueryService {

    /**
     * A concurrent map, because start runs on request threads while handled runs on pool threads.
     * This class never removes entries.
     */
    private final Map<String, ProcessImpl> processes = new ConcurrentHashMap<String, ProcessImpl>();

    @Override
    public String start(ProgressEvaluator progressEvaluator, int commands) {
        String id = UUID.randomUUID().toString();
        processes.put(id, new ProcessImpl(id, conversation(), progressEvaluator, commands));
        return id;
    }

    @Override
    public void handled(String processId) {
        // Fails with a NullPointerException for an id that start did not create.
        processes.get(processId).handled();
    }

    @Override
    public Collection<? extends Process> getMyProcesses() {
        return mine(false);
    }

    @Override
    public Collection<? extends Process> getAllProcesses() {
        // Returns the map's live values view rather than a copy, so later starts show up in it.
        return processes.values();
    }

    @Override
    public Collection<? extends Process> getPendingProcesses() {
        return mine(true);
    }

    @Override
    public Process findProcess(String processId) {
        return processes.get(processId);
    }

    /**
     * Scans every process. With pendingOnly false it keeps all processes of the current session;
     * with true it keeps only those that still have unhandled commands.
     */
    private Collection<ProcessImpl> mine(boolean pendingOnly) {
        String owner = conversation();
        Collection<ProcessImpl> result = new ArrayList<ProcessImpl>();
        for (ProcessImpl process : processes.values()) {
            if (process.owner.equals(owner) && (!pendingOnly || process.isPending())) {
                result.add(process);
            }
        }
        return result;
    }

    private static String conversation() {
        // Spring throws IllegalStateException here when no request is bound to the current thread.
        return RequestContextHolder.currentRequestAttributes().getSessionId();
    }
}
