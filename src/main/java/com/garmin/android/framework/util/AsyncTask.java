package com.garmin.android.framework.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * A piece of work, such as a query, that the caller runs where it likes: each {@link #call()}
 * runs it once more on the calling thread.
 *
 * @param <T> the work's result
 */
public class AsyncTask<T> implements Callable<T> {

	private final Callable<T> mWork;

	/**
	 * @param work the work
	 * @param unused not used; every caller passes null
	 */
	public AsyncTask(Callable<T> work, Object unused) {
		mWork = work;
	}

	/**
	 * Runs the work on the calling thread.
	 *
	 * @return the work's result
	 * @throws ExecutionException wrapping whatever the work threw
	 */
	@Override
	public T call() throws ExecutionException {
		try {
			return mWork.call();
		} catch (Exception e) {
			throw new ExecutionException(e);
		}
	}
}
