package ej.audio.decoders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ej.audio.AudioDecoder;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;

import org.junit.Test;

public class Mp3AudioDecoderTest {

	@Test
	public void decodesEveryFrameOfTheFile() {
		// sine.mp3: lame's MPEG-2 layer III of a 440 Hz stereo sine, 16000 Hz, 5 frames of 576 samples.
		AudioDecoder decoder = new Mp3AudioDecoder(getClass().getResourceAsStream("/sine.mp3"));
		AudioFormat format = decoder.getOutputFormat();
		assertEquals(new AudioFormat(16000, 16, 2, true, false).toString(), format.toString());

		int frames = 0;
		byte[] frame;
		while ((frame = decoder.getNextFrame()) != null) {
			// 576 samples of 16-bit stereo make 576 × 4 = 2304 bytes a call.
			assertEquals(576 * format.getFrameSize(), frame.length);
			// Little-endian samples of a 440 Hz sine change by less than 6000 between two samples of a channel.
			for (int i = 4; i < frame.length; i += 2) {
				int step = (short) ((frame[i + 1] << 8) | (frame[i] & 0xff))
						- (short) ((frame[i - 3] << 8) | (frame[i - 4] & 0xff));
				assertTrue("step " + step, Math.abs(step) < 6000);
			}
			frames++;
		}
		assertEquals(5, frames);
		// The end stays null on later calls.
		assertNull(decoder.getNextFrame());
	}

	@Test
	public void streamThatIsNoMp3HasNoFormat() {
		AudioDecoder decoder = new Mp3AudioDecoder(new ByteArrayInputStream("no mp3 here".getBytes()));
		assertNull(decoder.getOutputFormat());
	}
}
