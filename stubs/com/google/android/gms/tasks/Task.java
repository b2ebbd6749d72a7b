/*
 * Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks, not served by
 * Maven Central), as returned by the Firebase Remote Config stand-in: a task that is already
 * complete when it is handed out. Listeners run on the main thread: each added listener is posted
 * to the main looper (under Robolectric, idle the main looper to run it).
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
