package com.garmin.android.framework.util.io;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Set a collection of handy static methods. All closing methods log errors instead of throwing them.
 * 
 */
public class IOAssistant {

	private static final String TAG = "IOAssistant";

	// The default size for I/O buffers used in this assistant class
	private static final int IO_BUFFER_SIZE = 4096;

	private IOAssistant() {
		// Prevent instantiation.
	}

	/**
	 * Quietly (without throwing) close any closable.
	 * 
	 * @param closeable the closable to close
	 * @return any exception thrown by the close call, which is also logged, or `null` if no exception was thrown
	 */
	public static IOException closeQuietly(Closeable closeable) {
		try {
			// Unlike the stream helpers below, there is no null check, so a null argument throws
			// NullPointerException.
			closeable.close();
		}
		catch (IOException e) {
			// The exception is returned whether or not logging is enabled.
			if (Log.isLoggable(TAG, Log.ERROR)) {
				Log.e(TAG, "Error while closing", e); //$NON-NLS-1$
			}
			return e;
		}
		return null;
	}

	/**
	 * Quietly read to the end of an input stream then close it, or simply return if the stream is null. No exceptions
	 * will be propagated.
	 * 
	 * @param stream the input stream to finish and close, or `null`
	 *
	 * @return any exception thrown while consuming stream data or closing the stream, which is also logged, or `null`
	 * 			if no exception was thrown
	 */
	public static IOException finishReadingAndCloseQuietly(InputStream stream) {
		if (stream == null) {
			return null;
		}
		try {
			// Keeps skipping until a skip makes no progress and a single read reports the
			// end of the stream.
			while (stream.skip(IO_BUFFER_SIZE) > 0 || stream.read() != -1) {
				// Continue
			}
		}
		catch (IOException e) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				Log.e(TAG, "Error while reading to end of stream", e); //$NON-NLS-1$
			}
			closeQuietly(stream);
			return e;
		}
		return closeQuietly(stream);
	}

	/**
	 * Quietly flush and close an output stream, or simply return if the stream is null. No exceptions will be
	 * propagated.
	 * 
	 * @param stream the output stream to flush and close, or `null`
	 * 
	 * @return any exception thrown while flushing stream data or closing the stream, which is also logged, or `null`
	 * 			if no exception was thrown
	 */
	public static IOException flushAndCloseQuietly(OutputStream stream) {
		if (stream == null) {
			return null;
		}
		try {
			// Flushing first pushes buffered data out while the stream can still report a write
			// failure.
			stream.flush();
		}
		catch (IOException e) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				Log.e(TAG, "Error while flushing output stream", e); //$NON-NLS-1$
			}
			closeQuietly(stream);
			return e;
		}
		return closeQuietly(stream);
	}

	/**
	 * Copy between streams with the default buffer size.
	 * 
	 * @param in source stream
	 * @param out destination stream
	 * @throws IOException
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		copy(in, out, IO_BUFFER_SIZE);
	}

	/**
	 * Copy between streams.
	 * 
	 * @param in source stream
	 * @param out destination stream
	 * @param buffer buffer size
	 * @throws IOException
	 */
	public static void copy(InputStream in, OutputStream out, int buffer) throws IOException {
		// Integer.MAX_VALUE tells the worker to copy until the source runs out.
		copy(in, out, Integer.MAX_VALUE, buffer);
	}

	/**
	 * Get the byte array for a specific number of bytes with the default buffer size.
	 * 
	 * @param in source stream
	 * @param expectedLength the length being expected to be read; throws an {@link EOFException} if unable to read
	 * 			this number of bytes
	 * @return byte array of actual bytes read
	 * @throws IOException
	 */
	public static byte[] readByteArray(InputStream in, int expectedLength) throws IOException {
		return readByteArray(in, expectedLength, IO_BUFFER_SIZE);
	}

	/**
	 * Get the byte array for a specific number of bytes.
	 * 
	 * @param in source stream
	 * @param expectedLength the length being expected to be read; throws an {@link EOFException} if unable to read
	 * 			this number of bytes
	 * @param buffer buffer size
	 * @return byte array of actual bytes read
	 * @throws IOException
	 */
	public static byte[] readByteArray(InputStream in, int expectedLength, int buffer) throws IOException {
		// The initial capacity is capped at the buffer size, so a large expectedLength does not
		// preallocate everything: 100000 starts at 4096. A negative expectedLength makes
		// ByteArrayOutputStream throw IllegalArgumentException. A length of 0 returns an empty
		// array.
		ByteArrayOutputStream containerStream = new ByteArrayOutputStream(Math.min(expectedLength, buffer));
		int totalBytesRead = copy(in, containerStream, expectedLength, buffer);
		// The worker never copies more than expectedLength, so only a short read needs checking.
		if (totalBytesRead < expectedLength) {
			throw new EOFException("Tried to read " + expectedLength + " bytes, but only " + totalBytesRead + " were available."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return containerStream.toByteArray();
	}

	/**
	 * Fills a buffer with data from an <code>InputStream</code>.
	 * 
	 * @param is an <code>InputStream</code>.
	 * @param buffer a buffer to be filled if data exists.
	 * @param offset starting point.
	 * @param length the length of the buffer to be filled.
	 * @return the number of read bytes.
	 * @throws IOException when getting data from the <code>InputStream</code>.
	 */
	public static int fill(InputStream is, byte[] buffer, int offset, int length) throws IOException {

		int readBytesTotal = 0;

		// Repeats reads until length bytes arrive, because one read may return fewer. Fewer than
		// length are returned only at the end of the stream. A length of 0 returns 0 after a
		// single zero-length read.
		do {
			int readBytes = is.read(buffer, offset + readBytesTotal, length - readBytesTotal);
			if (readBytes == -1) {
				break;
			}
			else {
				readBytesTotal += readBytes;
			}
		}
		while (readBytesTotal < length);

		return readBytesTotal;
	}

	/**
	 * The worker method for the copy methods. The buffer is re-created for every call on the basis that the method is
	 * called infrequently relative to the buffer size (if multiple small or large operations are required then this
	 * implementation is sub-optimal...)
	 * 
	 * @param in source stream
	 * @param out destination stream
	 * @param length maximum length to copy; if `length` == `Integer.MAX_VALUE` the method will read the source stream
	 * 			until it runs out of data
	 * @param buffer buffer size
	 * @return the actual number of bytes that were copied
	 * @throws IOException
	 */
	private static int copy(InputStream in, OutputStream out, int length, int buffer) throws IOException {
		// A new buffer is allocated on every call.
		byte[] ioBuffer = new byte[buffer];
		int amountToRead;
		int totalBytesWritten = 0;
		int bytesRead = 0;
		// A length of 0 or less copies nothing and returns 0.
		while (length > totalBytesWritten) {
			// Never asks for more than remains, so the source is left positioned right after the
			// copied bytes, ready for the next record.
			amountToRead = Math.min(length - totalBytesWritten, buffer);
			bytesRead = in.read(ioBuffer, 0, amountToRead);
			if (bytesRead == -1) {
				break;
			}
			totalBytesWritten += bytesRead;
			out.write(ioBuffer, 0, bytesRead);
		}
		return totalBytesWritten;
	}

}
