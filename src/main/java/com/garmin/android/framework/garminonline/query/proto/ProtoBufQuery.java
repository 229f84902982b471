/*
 * Wraps a delegate's service requests in one protocol-buffer transaction and turns the
 * transaction's response back into the delegate's result type. The delegate supplies the service
 * requests and translates the service responses. This class adds the transaction-level fields
 * around them: client type, Garmin id, and the transaction count and key. It also sets the request
 * headers and maps transaction-wide failure statuses to exceptions. prepare,
 * setProtocolRequestProperties and handleResults override hooks of AbstractQuery, which
 * performQuery reaches through super.
 */
package com.garmin.android.framework.garminonline.query.proto;

import android.content.Context;

import com.garmin.android.framework.garminonline.query.AbstractQuery;
import com.garmin.android.framework.garminonline.query.InvalidResponseException;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.TransactionProperties;
import com.garmin.android.framework.garminonline.query.TransactionStatusException;
import com.garmin.proto.generated.TransactionProto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtoBufQuery<T> extends AbstractQuery<T> {
	public static final String CONTENT_TYPE_ESCAPE_SIMPLE = "escape-simple";
	public static final String CONTENT_TYPE_BASIC = "basic";
	final ProtoBufDelegate<T> mDelegate;
	

	public ProtoBufQuery(Context context, ProtoBufDelegate<T> delegate) {
		super(context, delegate);
		this.mDelegate = delegate;
	}

	@Override
	public T performQuery() throws QueryException {
		// The delegate's own performQuery runs first, and then the base query runs and produces
		// the result that is returned.
		mDelegate.performQuery();
		return super.performQuery();
	}
	

	@Override
	protected void prepare(OutputStream output, TransactionProperties props)
			throws QueryException {
		try {
			TransactionProto.TransactionRequest.Builder transBuilder = TransactionProto.TransactionRequest.newBuilder();
			// Identity fields are only written when authentication is on. Without it, only the
			// service requests are sent.
			if (this.isAuthenticationEnabled()) {
				transBuilder.setClientTypeId(Integer.valueOf(props.mClientTypeId));
				// A null or empty id is left unset. Any other value is parsed as a decimal long,
				// for example "12345" becomes 12345L.
				if ((props.mGarminId != null) && !(props.mGarminId.length() == 0)) {
					transBuilder.setGarminId(Long.parseLong(props.mGarminId));
				}
				// The count and the key are always sent together, and only when a key exists and
				// this query needs one.
				if (props.mTransactionKey != null && isTransactionKeyRequired()) {
					transBuilder.setTransactionCount(props.mTransactionCount);
					transBuilder.setTransactionKey(props.mTransactionKey);
				}
			}
			// All of the delegate's service requests travel in this one transaction.
			transBuilder.addAllServiceRequest(mDelegate.prepare());
			transBuilder.build().writeTo(output);

		} catch (IOException e) {
			// A write failure is reported with the same exception and code (1) as a response that
			// cannot be parsed.
			throw new InvalidResponseException(1);
		}
	}

	@Override
	protected void setProtocolRequestProperties(OutputConnection output, TransactionProperties props) throws QueryException {
		output.setRequestProperty("protocol", "proto");
		// The appid header is only sent when authentication is off, in place of the client
		// identity fields.
		if (!isAuthenticationEnabled()) {
			output.setRequestProperty("appid", "GCS Client Test");
		}
		output.setRequestMethod("POST");
		
		
	}

	@Override
	protected T handleResults(InputStream input, InputConnection connection) throws QueryException {
		try {
			// parseFrom reads the whole stream. An I/O error or malformed data ends up in the
			// catch below as code 1.
			TransactionProto.TransactionResponse transaction = TransactionProto.TransactionResponse.parseFrom(input);
			TransactionProto.TransactionStatus statusCode = transaction.getTransactionStatus();
			// Only authentication and message-format failures abort here. Every other status
			// passes the service responses to the delegate. A query that sends the transaction key
			// fails authentication when the key is no longer valid: 105 makes the caller log in again.
			switch (statusCode) {
			case AUTHENTICATION_FAILURE:
				throw new TransactionStatusException(isTransactionKeyRequired() ? 105 : 999);
			case MESSAGE_FORMAT_FAILURE:
				throw new InvalidResponseException(1);
			default:
				return mDelegate.translate(transaction.getServiceResponseList());
			}
		} catch (IOException e) {
			throw new InvalidResponseException(1);
		}
	}
}
