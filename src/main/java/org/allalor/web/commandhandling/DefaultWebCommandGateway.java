/*
 * Adapts the command gateway to HTTP by dispatching commands through the inherited send, which
 * yields a Process, and wrapping that process in a ResponseEntity. The response headers carry the
 * process location URI and its id. The overloads differ only in whether a ProgressEvaluator goes
 * to the inherited send and whether caller headers are merged in. Both helpers leave body and
 * status to RestUtils.buildResponseEntity.
 */
package org.allalor.web.commandhandling;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Multimaps;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.allalor.api.command.Command;
import org.allalor.api.commandhandling.AsyncCommandBus;
import org.allalor.api.notification.ConversationManager;
import org.allalor.api.notification.Process;
import org.allalor.api.notification.ProcessQueryService;
import org.allalor.api.notification.ProgressEvaluator;
import org.allalor.core.commandhandling.DefaultCommandGateway;
import org.allalor.web.presentation.support.RestUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class DefaultWebCommandGateway extends DefaultCommandGateway implements WebCommandGateway {

    @Autowired
    public DefaultWebCommandGateway(AsyncCommandBus commandBus,
            ConversationManager conversationManager,
            ProcessQueryService processQueryService) {
        // The bus, conversation manager and query service are used only by the superclass.
        super(commandBus, conversationManager, processQueryService);
    }

    @Override
    public ResponseEntity<String> send(HttpServletRequest request,
            Command... commands) {
        // The inherited send runs the commands and yields the Process that every response
        // describes.
        Process p = send(commands);
        return responseEntity(request, p);
    }

    @Override
    public ResponseEntity<String> send(HttpServletRequest request,
            Map<String, Collection<String>> httpHeaders, Command... commands) {
        Process p = send(commands);
        return responseEntity(request, httpHeaders, p);
    }

    @Override
    public ResponseEntity<String> send(HttpServletRequest request,
            ProgressEvaluator progressEvaluator, Command... commands) {
        Process p = send(progressEvaluator, commands);
        return responseEntity(request, p);
    }

    @Override
    public ResponseEntity<String> send(HttpServletRequest request,
            Map<String, Collection<String>> httpHeaders,
            ProgressEvaluator progressEvaluator, Command... commands) {
        Process p = send(progressEvaluator, commands);
        return responseEntity(request, httpHeaders, p);
    }

    private ResponseEntity<String> responseEntity(HttpServletRequest request,
            Map<String, Collection<String>> headers, Process p) {
        // A null header map is rejected before anything is sent; pass an empty map instead.
        Preconditions.checkNotNull(headers, "Headers can't be null");
        // The gateway's two headers go in first, so for a key that is also in the caller's map its
        // value comes first. For example, a caller X-Cortex-PID of ["a"] yields [process id, "a"].
        ImmutableListMultimap.Builder<String, String> builder =
                new ImmutableListMultimap.Builder<String, String>()
                        .put(HEADER_PROC_LOCATION,
                                RestUtils.buildLocationURI(request, p))
                        .put(HEADER_PROC_ID, p.getId());
        for (Map.Entry<String, Collection<String>> entry : headers.entrySet()) {
            // An empty collection adds nothing for its key, and Guava immutable multimaps reject
            // null keys or values with a NullPointerException.
            builder.putAll(entry.getKey(), entry.getValue());
        }
        HttpHeaders httpHeaders = new HttpHeaders();
        // Multimaps.asMap turns each key into its list of values, matching the map shape
        // HttpHeaders.putAll expects.
        httpHeaders.putAll(Multimaps.asMap(builder.build()));
        return RestUtils.buildResponseEntity(p, httpHeaders);
    }

    private ResponseEntity<String> responseEntity(HttpServletRequest request,
            Process p) {
        HttpHeaders responseHeaders = new HttpHeaders();
        // set replaces any earlier value, so each header holds exactly one value here.
        responseHeaders.set(HEADER_PROC_LOCATION,
                RestUtils.buildLocationURI(request, p));
        responseHeaders.set(HEADER_PROC_ID, p.getId());
        return RestUtils.buildResponseEntity(p, responseHeaders);
    }

}
