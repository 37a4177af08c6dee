/*
 * Runs each dispatched command on a pool thread, so dispatch returns at once. When the command
 * finishes, it reports completion for the process id to the conversation manager.
 */
package org.allalor.core.commandhandling;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.allalor.api.command.Command;
import org.allalor.api.commandhandling.AsyncCommandBus;
import org.allalor.api.notification.ConversationManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SimpleAsyncCommandBus implements AsyncCommandBus {

    /**
     * The cached pool creates threads as needed and reuses idle ones, so commands of one batch may
     * run in parallel and finish in any order.
     */
    private final Executor executor = Executors.newCachedThreadPool();

    @Autowired
    private ConversationManager conversationManager;

    @Override
    public void dispatch(final String processId, final Command command) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    command.execute();
                } finally {
                    conversationManager.handled(processId);
                }
            }
        });
    }
}
