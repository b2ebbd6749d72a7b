/*
 * Stand-in for Google Play services Tasks (not served by Maven Central): the listener that
 * Task.addOnCompleteListener calls with the completed task.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
