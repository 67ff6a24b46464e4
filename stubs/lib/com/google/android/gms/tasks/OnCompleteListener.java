/*
 * Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks, served
 * only from Google's own repository, not here). Implemented by repository/DeviceTokenListener.java.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
