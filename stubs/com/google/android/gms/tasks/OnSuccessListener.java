package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' listener (Play services is not served).
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
