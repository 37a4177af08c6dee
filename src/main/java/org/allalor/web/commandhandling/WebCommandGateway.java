/*
 * Declares the HTTP-facing command gateway, whose send overloads take the current request and
 * return a ResponseEntity. The header name constants are shared by the implementation and by the
 * request interceptor.
 */
package org.allalor.web.commandhandling;

import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.allalor.api.command.Command;
import org.allalor.api.commandhandling.CommandGateway;
import org.allalor.api.notification.ProgressEvaluator;
import org.springframework.http.ResponseEntity;

public interface WebCommandGateway extends CommandGateway {

    /**
     * Response header giving the URI at which the started process can be looked up.
     */
    String HEADER_PROC_LOCATION = "X-Cortex-Location";
    /**
     * Carries the process id on responses, and ProcessContinuationInterceptor reads the same
     * literal from incoming requests.
     */
    String HEADER_PROC_ID = "X-Cortex-PID";

    ResponseEntity<String> send(HttpServletRequest request,
            Command... commands);

    ResponseEntity<String> send(HttpServletRequest request,
            Map<String, Collection<String>> httpHeaders, Command... commands);

    ResponseEntity<String> send(HttpServletRequest request,
            ProgressEvaluator progressEvaluator, Command... commands);

    ResponseEntity<String> send(HttpServletRequest request,
            Map<String, Collection<String>> httpHeaders,
            ProgressEvaluator progressEvaluator, Command... commands);

}
