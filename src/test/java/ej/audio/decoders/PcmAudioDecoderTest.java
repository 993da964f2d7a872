/*
 * Checks that PcmAudioDecoder hands out only whole frames, and at most 200 of them per call. It
 * also checks that a trailing partial frame is dropped and that input reads shorter than one frame
 * are joined into whole frames.
 */
package ej.audio.decoders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ej.audio.AudioDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

import org.junit.Test;

public class PcmAudioDecoderTest {

	/**
	 * 16-bit stereo makes one frame 4 bytes.
	 */
	private static final AudioFormat FORMAT = new AudioFormat(8000, 16, 2, true, false);

	// 450 frames of 4 bytes and 3 bytes of a partial last frame.
	private static final byte[] DATA = new byte[450 * 4 + 3];
	static {
		for (int i = 0; i < DATA.length; i++) {
			DATA[i] = (byte) i;
		}
	}

	@Test
	public void handsOnWholeFramesAtMost200ACall() {
		AudioDecoder decoder = new PcmAudioDecoder(new ByteArrayInputStream(DATA), FORMAT);
		// 450 frames split as 200, 200 and 50, giving 800, 800 and 200 bytes; the 3 leftover bytes
		// never form a frame, so the fourth call returns null.
		assertEquals(800, decoder.getNextFrame().length);
		assertEquals(800, decoder.getNextFrame().length);
		assertEquals(200, decoder.getNextFrame().length);
		assertEquals(null, decoder.getNextFrame());
	}

	@Test
	public void joinsReadsShorterThanAFrame() {
		InputStream trickle = new ByteArrayInputStream(DATA) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Caps each read at 3 bytes, less than one 4-byte frame, so the decoder must
				// combine reads to fill a frame.
				return super.read(b, off, Math.min(len, 3));
			}
		};
		AudioDecoder decoder = new PcmAudioDecoder(trickle, FORMAT);
		ByteArrayOutputStream decoded = new ByteArrayOutputStream();
		byte[] frame;
		while ((frame = decoder.getNextFrame()) != null) {
			assertTrue(frame.length > 0 && frame.length % 4 == 0);
			decoded.write(frame, 0, frame.length);
		}
		// Only the first 1800 bytes are expected, since the partial last frame is dropped.
		assertArrayEquals(Arrays.copyOf(DATA, 450 * 4), decoded.toByteArray());
	}
}
