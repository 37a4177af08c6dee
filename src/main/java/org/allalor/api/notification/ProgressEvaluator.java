/*
 * Maps a count of handled commands out of a total to a progress value.
 */
package org.allalor.api.notification;

public interface ProgressEvaluator {

    /** In percent, once handled of total commands are handled. */
    int evaluate(int handled, int total);
}
