/*
 * Runs a batch of commands as one tracked process. It first opens a process in the conversation
 * manager, sized to the number of commands. It then dispatches each command to the async bus under
 * that process id. Finally it returns the process as looked up through the query service. Progress
 * defaults to a linear percentage. The bus runs commands on other threads, so when the process is
 * returned some of its commands may already be handled, or none of them.
 */
package org.allalor.core.commandhandling;

import org.allalor.api.command.Command;
import org.allalor.api.commandhandling.AsyncCommandBus;
import org.allalor.api.commandhandling.CommandGateway;
import org.allalor.api.notification.ConversationManager;
import org.allalor.api.notification.Process;
import org.allalor.api.notification.ProcessQueryService;
import org.allalor.api.notification.ProgressEvaluator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCommandGateway implements CommandGateway {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCommandGateway.class);

    /**
     * Linear percentage with integer division: 1 of 3 handled gives 100/3 = 33, 2 of 3 gives 66, 3
     * of 3 gives 100.
     */
    private static final ProgressEvaluator DEFAULT_EVALUATOR = new ProgressEvaluator() {
        @Override
        public int evaluate(int handled, int total) {
            return handled * 100 / total;
        }
    };

    private final AsyncCommandBus commandBus;
    private final ConversationManager conversationManager;
    private final ProcessQueryService processQueryService;

    public DefaultCommandGateway(AsyncCommandBus commandBus,
            ConversationManager conversationManager,
            ProcessQueryService processQueryService) {
        this.commandBus = commandBus;
        this.conversationManager = conversationManager;
        this.processQueryService = processQueryService;
    }

    @Override
    public Process send(Command... commands) {
        return send(DEFAULT_EVALUATOR, commands);
    }

    @Override
    public Process send(ProgressEvaluator progressEvaluator, Command... commands) {
        // The process must exist before anything is dispatched. The bus reports each finished
        // command against this id, and an id unknown to the manager makes its handled lookup fail.
        String id = conversationManager.start(progressEvaluator, commands.length);
        LOGGER.info("Process {} started with {} commands", id, commands.length);
        for (Command command : commands) {
            commandBus.dispatch(id, command);
        }
        // Looked up only after all dispatches, so it reflects whatever commands have already
        // finished by this point.
        return processQueryService.findProcess(id);
    }
}
