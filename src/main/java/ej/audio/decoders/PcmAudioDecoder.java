package ej.audio.decoders;

import ej.audio.AudioDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

/**
 * {@link AudioDecoder} for audio files that are already PCM-encoded (such as .wav files).
 */
public class PcmAudioDecoder implements AudioDecoder {

	private static final int MAX_FRAMES = 200;

	private final InputStream inputStream;
	private final AudioFormat outputFormat;
	private final byte[] buffer;
	private int bufferedSize;

	public PcmAudioDecoder(InputStream inputStream, AudioFormat outputFormat) {
		this.inputStream = inputStream;
		this.outputFormat = outputFormat;
		// Room for MAX_FRAMES whole frames; for example, 16-bit stereo has a frame size of 4,
		// which gives 800 bytes.
		this.buffer = new byte[PcmAudioDecoder.MAX_FRAMES * outputFormat.getFrameSize()];
		this.bufferedSize = 0;
	}

	@Override
	public AudioFormat getOutputFormat() {
		return this.outputFormat;
	}

	@Override
	public byte[] getNextFrame() {
		InputStream inputStream = this.inputStream;
		byte[] buffer = this.buffer;
		int bufferedSize = this.bufferedSize;
		int frameSize = this.outputFormat.getFrameSize();

		// Read up to MAX_FRAMES frames.
		int readCount;
		do {
			try {
				// New bytes are appended after the partial frame left over from the previous call.
				readCount = inputStream.read(buffer, bufferedSize, buffer.length - bufferedSize);
			} catch (IOException e) {
				return null;
			}
			if (readCount == -1) {
				// End of stream returns null even if a partial frame is still buffered.
				return null;
			}

			// The loop repeats until at least one whole frame is buffered; for example, a frame
			// size of 4 with 10 buffered bytes returns 8 bytes and keeps 2.
			bufferedSize += readCount;
			// keep in buffered only the size multiple of a frame size.
			readCount = (bufferedSize / frameSize) * frameSize;
		} while (readCount <= 0);

		byte[] readData = Arrays.copyOf(buffer, readCount);
		// Shift the last non read data to the beginning of the buffer.
		int remainingSize = bufferedSize - readCount;
		System.arraycopy(buffer, readCount, buffer, 0, remainingSize);
		this.bufferedSize = remainingSize;

		return readData;
	}
}
