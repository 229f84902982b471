/*
 * Callbacks for an operation's start, typed result, cancellation and error.
 */
package com.garmin.android.apps.gtu.util;

public interface ITransactionListener<T> {
    void onPreExecute();

    void onComplete(T results);

    void onCancelled();

    void onError();
}
