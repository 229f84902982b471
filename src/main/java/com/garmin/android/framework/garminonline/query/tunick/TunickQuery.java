/*
 * Sends a tunick request built from a delegate's raw byte body and lets the delegate decode the
 * binary reply. The delegate's getLength drives both the headers and the body. It fills
 * Content-Length, switches the method to POST only for a non-empty body, and decides whether
 * prepare writes anything at all. Write failures become ConnectionExceptions that carry the
 * current connectivity status. For a timeout the code is 4, and for any other I/O error it is 1.
 * The response is wrapped in a DataInputStream and handed unchanged to the delegate's translate.
 */
package com.garmin.android.framework.garminonline.query.tunick;

import android.content.Context;
import android.util.Log;

import com.garmin.android.framework.garminonline.query.AbstractQuery;
import com.garmin.android.framework.garminonline.query.ConnectionException;
import com.garmin.android.framework.garminonline.query.QueryException;
import com.garmin.android.framework.garminonline.query.TransactionProperties;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

public class TunickQuery<T> extends AbstractQuery<T> {

	private static String TAG = "TunickQuery";
	private TunickDelegate<T> mDelegate;
	
	public TunickQuery(Context context, TunickDelegate<T> delegate) {
		super(context, delegate);
		mDelegate = delegate;
	}

	@Override
	protected void setProtocolRequestProperties(OutputConnection output,
			TransactionProperties props) throws QueryException {
		super.setProtocolRequestProperties(output, props);
	  
	    // A missing Garmin id only logs a warning; the request goes ahead without the header.
	    if(props.mGarminId != null) {
	    	output.setRequestProperty("garminid", props.mGarminId);    
	    } else {
	    	Log.w(TAG, "garmin id is missing");
	    }
	    output.setRequestProperty("Content-Type",
	      "application/x-www-form-urlencoded");      
		// Content-Length is taken from the delegate, so it must match the bytes that prepare
		// writes.
		output.setRequestProperty("Content-Length", String.valueOf(mDelegate.getLength()));
		
	    // With an empty body the method is left as the base class set it.
	    if(mDelegate.getLength()!=0) {
	    	output.setRequestMethod("POST");
	    }
	}
	
	@Override
	protected void prepare(OutputStream output, TransactionProperties props)
			throws QueryException {
		// Nothing is written for an empty body, which keeps the output consistent with the
		// Content-Length of 0.
		if(mDelegate.getLength()!=0) {
			try {
				output.write( mDelegate.prepare());
			} catch (SocketTimeoutException e) {
				// SocketTimeoutException is an IOException, so it has to be caught first to get
				// the timeout code 4.
				throw new ConnectionException("Tunick request timed out", e, getConnectivityStatus(), 4);
			} catch (IOException e) {
				throw new ConnectionException("Tunick request failed", e, getConnectivityStatus(), 1);
			}
		}
	}
	
	@Override
	protected T handleResults(InputStream in, InputConnection connection)
	throws QueryException {

	 // DataInputStream lets the delegate read big-endian binary fields. The stream is neither
	 // buffered nor closed here.
	 DataInputStream tunickStream = new DataInputStream(in);	  
	 
	 T tunick = mDelegate.translate( tunickStream);	  
	 
	 return tunick;
	 
	}

	
}
