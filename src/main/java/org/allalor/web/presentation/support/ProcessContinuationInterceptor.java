/*
 * Copies the process id header of each request into the SLF4J MDC, so that log lines written while
 * the request is handled carry it as _proc_id. The MDC is cleared when the request completes.
 */
package org.allalor.web.presentation.support;

import com.google.common.base.Strings;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Custom interceptor used for Process Continuation.
 * <br>
 * If a HTTP header named &quot;X-Cortex-PID&quot; is found, its value is saved 
 * in the logger context as &quot;_proc_id&quot;.
 * <br>
 * Any value saved in the logger context is then cleaned in the 
 * afterCompletion method.
 */
public class ProcessContinuationInterceptor extends HandlerInterceptorAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessContinuationInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        String processId = request.getHeader("X-Cortex-PID");
        // A missing or empty header leaves the MDC unchanged.
        if (!Strings.isNullOrEmpty(processId)) {
            MDC.put("_proc_id", processId);
        }
        // Always returns true, so no request is ever blocked here.
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {
        // clear drops every MDC key on this thread, not only _proc_id, so a pooled servlet thread
        // starts its next request without stale values.
        MDC.clear();
    }
}
