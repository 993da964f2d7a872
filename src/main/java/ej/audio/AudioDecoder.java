package ej.audio;

import javax.sound.sampled.AudioFormat;

/**
 * Decodes an encoded audio stream into PCM data.
 * <p>
 * {@link #getOutputFormat()} is called first, then {@link #getNextFrame()} until it returns <code>null</code>.
 */
public interface AudioDecoder {

	/**
	 * Gets the format of the PCM data returned by {@link #getNextFrame()}.
	 *
	 * @return the output format, or <code>null</code> if the stream can not be read.
	 */
	AudioFormat getOutputFormat();

	/**
	 * Decodes the next PCM data of the stream.
	 *
	 * @return the decoded PCM data, or <code>null</code> at the end of the stream or on error.
	 */
	byte[] getNextFrame();
}
