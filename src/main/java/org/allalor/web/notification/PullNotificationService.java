/*
 * Exposes process queries over HTTP under /async/processes. It delegates every lookup to the
 * ProcessQueryService given through the setter. The per-user, pending and single-id lookups flag
 * each returned process as read before returning it, while the all-processes lookup returns
 * processes untouched.
 */
package org.allalor.web.notification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.allalor.api.notification.Process;
import org.allalor.api.notification.ProcessQueryService;
import org.allalor.core.notification.ProcessImpl;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * A {@link PullNotificationService} provides an access point 
 * for querying processes.
 */
@RequestMapping(value = "/async/processes")
public class PullNotificationService {

	/**
	 * Stays null until setNotificationManager is called, and every handler dereferences it.
	 */
	private ProcessQueryService query;

	public void setNotificationManager(ProcessQueryService query) {
		this.query = query;
	}

	/**
	 * Returns all the {@link Process}es that are associated with the current user,
	 * marking them as read.
	 */
	@RequestMapping(method = RequestMethod.GET)
	@ResponseBody
	public Collection<Process> getMyProcesses() {
		return asRead(this.query.getMyProcesses());
	}

	/**
	 * Returns all the {@link Process}es in the system.
	 */
	@RequestMapping(method = RequestMethod.GET, params = "all=true")
	@ResponseBody
	public Collection<? extends Process> getAllProcesses() {
		// Unlike the other lookups, this marks nothing as read.
		return this.query.getAllProcesses();
	}

	private Map<String, Object> getEvent(Process process) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("type", "event");
		result.put("name", "message");
		result.put("data", process);
		return result;
	}

	/**
	 * Returns the pending {@link Process}es, marking them as read.
	 * 
	 * @return the pending processes
	 */
	@RequestMapping(method = RequestMethod.GET, params = "pending=true")
	@ResponseBody
	public Collection<Process> getMyPendingProcesses() {
		return asRead(this.query.getPendingProcesses());
	}

	/**
	 * Returns the desired process
	 * 
	 * @param processId
	 *            the id of the desired {@link Process}
	 * @return the desired process
	 */
	@RequestMapping(value = "{processId}", method = RequestMethod.GET)
	@ResponseBody
	public Process findProcess(
			@PathVariable(value = "processId") String processId) {
		// A process that is not found reaches read as null and is returned as null.
		return read(this.query.findProcess(processId));
    }
    
    private Collection<Process> asRead(Collection<? extends Process> processes) {
        // Copies into a new list sized to the input, so the caller gets a Collection<Process>
        // whatever subtype the service returned.
        Collection<Process> result = new ArrayList<Process>(processes.size());
        for (Process process: processes) {
            result.add(read(process));
        }
        return result;
    }

    private Process read(final Process process) {
        // Already-read processes skip the lock. The cast requires every process passed in to be a
        // ProcessImpl, or a ClassCastException is thrown.
        if ((null != process) && !process.isRead()) {
            synchronized (process) {
                ((ProcessImpl) process).setRead(true);
            }
        }
        return process;
    }

}
