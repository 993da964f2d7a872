/*
 * Exercises Pipe, a bounded byte buffer shared between threads. The tests cover passing data from
 * a producer thread to a reader through the pipe's input stream, counting used and free bytes, and
 * waitFreeSpace either timing out or returning once a read frees room.
 */
package ej.audio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

public class PipeTest {

	@Test
	public void carriesBytesFromOneThreadToAnother() throws Exception {
		// The capacity of 16 is smaller than each 100-byte write, so the 1000 bytes only arrive if
		// writer and reader take turns.
		Pipe pipe = new Pipe(16);
		byte[] data = new byte[1000];
		for (int i = 0; i < data.length; i++) {
			// A changing byte pattern makes lost or reordered bytes fail the comparison.
			data[i] = (byte) (i * 7);
		}
		Thread producer = new Thread(() -> {
			try {
				for (int i = 0; i < data.length; i += 100) {
					pipe.write(data, i, 100);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		producer.start();
		byte[] read = new byte[data.length];
		// readFully keeps reading until all 1000 bytes arrive, since one read may return fewer.
		new DataInputStream(pipe.asInputStream()).readFully(read);
		assertArrayEquals(data, read);
		producer.join();
	}

	@Test
	public void countsUsedAndFreeBytes() throws Exception {
		Pipe pipe = new Pipe(10);
		pipe.write(new byte[4], 0, 4);
		assertEquals(4, pipe.getUsedSize());
		assertEquals(6, pipe.getFreeSize());
		// Reading 3 of the 4 bytes leaves 1 used and 10 - 1 = 9 free.
		assertEquals(3, pipe.read(new byte[3], 0, 3));
		assertEquals(1, pipe.getUsedSize());
		assertEquals(9, pipe.getFreeSize());
	}

	@Test
	public void waitFreeSpaceTimesOutWhenThePipeStaysFull() throws Exception {
		Pipe pipe = new Pipe(8);
		pipe.write(new byte[8], 0, 8);
		long start = System.nanoTime();
		// Nothing reads from the full pipe, so the wait can only end at its 200 ms timeout; the
		// 5000 ms bound catches a hang.
		pipe.waitFreeSpace(1, 200);
		long elapsed = (System.nanoTime() - start) / 1000000;
		assertTrue(elapsed >= 200 && elapsed < 5000);
	}

	@Test
	public void waitFreeSpaceReturnsWhenAReadFreesTheSpace() throws Exception {
		Pipe pipe = new Pipe(8);
		pipe.write(new byte[8], 0, 8);
		Thread consumer = new Thread(() -> {
			try {
				// The delay lets the main thread enter waitFreeSpace before the read frees space.
				Thread.sleep(100);
				pipe.read(new byte[4], 0, 4);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		consumer.start();
		long start = System.nanoTime();
		pipe.waitFreeSpace(4, 20000);
		// Returning well before the 20000 ms timeout shows that the read, not the timeout, ended
		// the wait.
		assertTrue((System.nanoTime() - start) / 1000000 < 10000);
		assertEquals(4, pipe.getFreeSize());
		consumer.join();
	}
}
