/*
 * Helpers for answering an asynchronous request. One builds the URI where a process can be polled;
 * the other builds a 202 Accepted response whose body is the process id.
 */
package org.allalor.web.presentation.support;

import javax.servlet.http.HttpServletRequest;

import org.allalor.api.notification.Process;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

public final class RestUtils {

    public static String buildLocationURI(HttpServletRequest request, Process p) {
        // Built from the current request's scheme, host, context path and servlet mapping; with a
        // mapping of /app and id abc it ends in /app/async/processes/abc.
        return ServletUriComponentsBuilder.fromServletMapping(request)
                .path("/async/processes/{id}").buildAndExpand(p.getId()).toUriString();
    }

    public static ResponseEntity<String> buildResponseEntity(Process p, HttpHeaders headers) {
        return new ResponseEntity<String>(p.getId(), headers, HttpStatus.ACCEPTED);
    }
}
