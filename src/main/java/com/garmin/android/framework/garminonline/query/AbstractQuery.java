package com.garmin.android.framework.garminonline.query;

import android.content.Context;

import com.garmin.android.framework.util.NetworkUtil;
import com.garmin.android.framework.util.io.IOAssistant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * One request to the online service over HTTP(S): the subclass sets the request's properties and
 * writes its body, then reads the reply.
 *
 * @param <T> the query's result
 */
public abstract class AbstractQuery<T> implements Callable<T> {

	/** Connect and read time-out, in milliseconds. */
	private static final int TIMEOUT = 30000;

	/** The context the query runs in. */
	protected final Context mContext;

	private boolean mAuthenticationEnabled;
	private boolean mSecure;
	private TransactionProperties mTransactionProperties = GcsUtil.getDefaultTransactionProperties();

	/**
	 * The request side of the connection, as the subclass sets it up.
	 */
	public interface OutputConnection {
		/**
		 * @param field the header's name
		 * @param newValue its value
		 */
		void setRequestProperty(String field, String newValue);

		/**
		 * @param method the HTTP method, GET unless set
		 */
		void setRequestMethod(String method);
	}

	/**
	 * The reply side of the connection, handed to the subclass with the reply's body.
	 */
	public interface InputConnection {
	}

	/**
	 * @param context the context the query runs in
	 * @param params the query's parameters, which the subclass keeps
	 */
	public AbstractQuery(Context context, QueryParams params) {
		mContext = context;
	}

	/**
	 * Sends the request and reads the reply, on the calling thread.
	 *
	 * @return what the subclass makes of the reply
	 * @throws QueryException a {@link ConnectionException} when the exchange fails, an
	 *             {@link InvalidResponseException} when the server answers with an HTTP error, or
	 *             what the subclass throws
	 */
	public T performQuery() throws QueryException {
		final TransactionProperties props = mTransactionProperties;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(getUrl(props.mServerUrl)).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			final Connection wrapper = new Connection(connection);
			setProtocolRequestProperties(wrapper, props);
			// Only a request with a body (POST) writes one; a GET has none.
			if (!"GET".equals(connection.getRequestMethod())) {
				connection.setDoOutput(true);
				final OutputStream out = connection.getOutputStream();
				try {
					prepare(out, props);
				} finally {
					IOAssistant.flushAndCloseQuietly(out);
				}
			}
			final int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new InvalidResponseException("HTTP status " + status, 0);
			}
			final InputStream in = connection.getInputStream();
			try {
				return handleResults(in, wrapper);
			} finally {
				IOAssistant.closeQuietly(in);
			}
		} catch (SocketTimeoutException e) {
			throw new ConnectionException("Query timed out", e, getConnectivityStatus(), 4);
		} catch (IOException e) {
			throw new ConnectionException("Query failed", e, getConnectivityStatus(), 1);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Same as {@link #performQuery()}.
	 */
	@Override
	public T call() throws QueryException {
		return performQuery();
	}

	/**
	 * Writes the request's body.
	 *
	 * @param output the connection's body
	 * @param props the transaction's properties
	 * @throws QueryException when the body cannot be written
	 */
	protected abstract void prepare(OutputStream output, TransactionProperties props) throws QueryException;

	/**
	 * Sets the request's headers and method. The request is a GET without headers of its own
	 * unless set here.
	 *
	 * @param output the request side of the connection
	 * @param props the transaction's properties
	 * @throws QueryException when the request cannot be set up
	 */
	protected void setProtocolRequestProperties(OutputConnection output, TransactionProperties props)
			throws QueryException {
	}

	/**
	 * Reads the reply.
	 *
	 * @param input the reply's body
	 * @param connection the reply side of the connection
	 * @return the query's result
	 * @throws QueryException when the reply cannot be used
	 */
	protected abstract T handleResults(InputStream input, InputConnection connection) throws QueryException;

	/**
	 * @return whether the request carries the transaction key; false here
	 */
	protected boolean isTransactionKeyRequired() {
		return false;
	}

	/**
	 * @param enabled whether the request says who the client is
	 */
	public void setAuthenticationEnabled(boolean enabled) {
		mAuthenticationEnabled = enabled;
	}

	/**
	 * @return whether the request says who the client is
	 */
	protected boolean isAuthenticationEnabled() {
		return mAuthenticationEnabled;
	}

	/**
	 * @param secure whether a server URL without a scheme is reached over https
	 */
	public void setSecure(boolean secure) {
		mSecure = secure;
	}

	/**
	 * @param props the transaction's properties; by default {@link GcsUtil}'s
	 */
	public void setTransactionProperties(TransactionProperties props) {
		mTransactionProperties = props;
	}

	/**
	 * @return the network the phone is on now
	 */
	protected NetworkUtil.NetworkType getConnectivityStatus() {
		return NetworkUtil.getNetworkType(mContext);
	}

	/**
	 * A URL that names its scheme is followed as given, so that a plain-http server set in the
	 * app's server setting is reached; one without gets https when the query is secure.
	 */
	private String getUrl(String serverUrl) {
		if (serverUrl.contains("://")) {
			return serverUrl;
		}
		return (mSecure ? "https://" : "http://") + serverUrl;
	}

	/**
	 * Both sides of one HTTP connection.
	 */
	private static class Connection implements OutputConnection, InputConnection {
		private final HttpURLConnection mConnection;

		Connection(HttpURLConnection connection) {
			mConnection = connection;
		}

		@Override
		public void setRequestProperty(String field, String newValue) {
			mConnection.setRequestProperty(field, newValue);
		}

		@Override
		public void setRequestMethod(String method) {
			try {
				mConnection.setRequestMethod(method);
			} catch (ProtocolException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
