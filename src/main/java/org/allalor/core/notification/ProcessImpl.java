/*
 * Holds the mutable state of one process: a fixed total, a count of handled commands and the
 * progress the evaluator derived from that count. Counting and reads are synchronized, because
 * pool threads increment the count while request threads read it.
 */
package org.allalor.core.notification;

import org.allalor.api.notification.Process;
import org.allalor.api.notification.ProgressEvaluator;

public class ProcessImpl implements Process {

    private final String id;
    /**
     * Package-visible so the manager can filter by session without a getter.
     */
    final String owner;
    private final ProgressEvaluator evaluator;
    private final int total;
    private int handled;
    /**
     * Stays 0 until the first command is handled; the evaluator is not consulted at creation.
     */
    private int progress;
    private boolean read;

    public ProcessImpl(String id, String owner, ProgressEvaluator evaluator, int total) {
        this.id = id;
        this.owner = owner;
        this.evaluator = evaluator;
        this.total = total;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public synchronized boolean isRead() {
        return read;
    }

    public synchronized void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public synchronized int getProgress() {
        return progress;
    }

    @Override
    public synchronized boolean isPending() {
        // A process with a total of 0 is never pending.
        return handled < total;
    }

    synchronized void handled() {
        handled++;
        // With the default evaluator and a total of 4, the third call gives 3*100/4 = 75.
        progress = evaluator.evaluate(handled, total);
    }
}
