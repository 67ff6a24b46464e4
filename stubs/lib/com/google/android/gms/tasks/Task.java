/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks, served only from
 * Google's own repository, not here). Written from repository/DeviceTokenListener.java and
 * DeviceTokenEmitter.java, which call addOnCompleteListener, isSuccessful and getResult.
 * A Task is completed once, by setResult (the stand-ins that make tasks never fail); a listener
 * added after that is called at once on the caller's thread, one added before by setResult.
 */
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        return result;
    }

    /** Completes the task with its result (for the stand-ins that make tasks). */
    public void setResult(TResult result) {
        List<OnCompleteListener<TResult>> toCall;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            toCall = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : toCall) {
            listener.onComplete(this);
        }
    }
}
