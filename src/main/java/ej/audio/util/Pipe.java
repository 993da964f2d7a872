package ej.audio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Encapsulates a {@link PipedInputStream} and its {@link PipedOutputStream} and provides some utility methods to
 * check the free space or wait for a given amount of free space in the pipe.
 */
public class Pipe {
	private final int bufferSize;
	private final PipedInputStream inputStream;
	private final PipedOutputStream outputStream;
	private final Object freeSpaceMonitor;

	/**
	 * Creates a new pipe with the given buffer size.
	 */
	public Pipe(int bufferSize) {
		this.bufferSize = bufferSize;
		// The pipe's capacity equals bufferSize, which is what getFreeSize subtracts from.
		this.inputStream = new PipedInputStream(bufferSize);
		try {
			this.outputStream = new PipedOutputStream(this.inputStream);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		this.freeSpaceMonitor = new Object();
	}

	/**
	 * Closes the pipe.
	 */
	public void close() {
		try {
			this.inputStream.close();
			this.outputStream.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the number of used bytes in the pipe.
	 */
	public int getUsedSize() {
		try {
			return this.inputStream.available();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the number of free bytes in the pipe.
	 */
	public int getFreeSize() {
		return this.bufferSize - getUsedSize();
	}

	/**
	 * Waits until timeout or until the amount of free space in the pipe is bigger than or equal to the given amount of
	 * space.
	 * <p>
	 * The pipe's free space is incremented after each call to {@link #read(byte[], int, int)}.
	 *
	 * @param freeSize
	 *            the amount of free space to attain in number of bytes.
	 * @param timeout
	 *            the maximum time to wait for the expected free space.
	 */
	public void waitFreeSpace(int freeSize, long timeout) throws InterruptedException {
		// The timeout is in milliseconds and is converted to nanoseconds. nanoTime measures
		// elapsed time independently of wall-clock changes.
		long endTime = System.nanoTime() + timeout * 1000000;
		// Free space is rechecked after every wake-up, because a notification may free less than
		// requested.
		while (getFreeSize() < freeSize) {
			long remainingTime = endTime - System.nanoTime();
			// Returns without error on timeout, so the caller has to check the free space again.
			if (remainingTime <= 0) {
				// Timed-out.
				return;
			}
			synchronized (this.freeSpaceMonitor) {
				// The +1 keeps the wait argument above zero, since wait(0) waits with no limit;
				// for example, 0.5 ms remaining waits 1 ms.
				this.freeSpaceMonitor.wait(remainingTime / 1000000 + 1);
			}
		}
	}

	/**
	 * Stores data from the given array, from the given offset during the given length (see
	 * {@link PipedOutputStream#write(byte[], int, int)}).
	 */
	public void write(byte[] array, int offset, int length) throws IOException {
		PipedOutputStream outputStream = this.outputStream;

		// Blocks while the pipe is full until a reader removes bytes.
		outputStream.write(array, offset, length);
		// Flushing notifies a reader blocked on the pipe.
		outputStream.flush();
	}

	/**
	 * Reads bytes from the pipe and stores them in the given array from the given offset during the given length.
	 * <p>
	 * The read data are moved out of the internal read buffer.
	 * <p>
	 * See {@link PipedInputStream#read(byte[], int, int)}
	 */
	public int read(byte[] array, int offset, int length) throws IOException {
		int read = this.inputStream.read(array, offset, length);
		// Waiters are woken only when bytes were actually removed.
		if (read > 0) {
			synchronized (this.freeSpaceMonitor) {
				// There is free space in the pipe.
				this.freeSpaceMonitor.notifyAll();
			}
		}
		return read;
	}

	/**
	 * Encapsulates this pipe in an {@link InputStream} for reading.
	 * <p>
	 * Writing in this pipe must still be done through {@link #write(byte[], int, int)}
	 */
	public InputStream asInputStream() {
		// Reads go through Pipe.read so that waitFreeSpace callers are notified.
		return new InputStream() {

			@Override
			public int available() throws IOException {
				return Pipe.this.getUsedSize();
			}

			@Override
			public int read() throws IOException {
				byte[] buffer = new byte[1];
				int read = Pipe.this.read(buffer, 0, 1);
				// The mask maps a byte to 0 to 255, so a 0xFF byte is not mistaken for the -1
				// end-of-stream value.
				return read == 1 ? buffer[0] & 0xff : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return Pipe.this.read(b, off, len);
			}
		};
	}
}
