/*
 * Decodes an mp3 stream through JLayer into 16-bit signed little-endian PCM, one frame per
 * getNextFrame call. getOutputFormat must run first, since it creates the shared bitstream and
 * reads the first frame header for sample rate and channels. Read or decode errors and end of
 * stream all return null.
 */
package ej.audio.decoders;

import ej.audio.AudioDecoder;

import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * {@link AudioDecoder} that reads an mp3 input stream.
 *
 * This decoder relies on the JLayer library.
 */
public class Mp3AudioDecoder implements AudioDecoder {

	private final InputStream inputStream;
	private final Decoder decoder;
	private Bitstream bitstream;

	public Mp3AudioDecoder(InputStream inputStream) {
		this.inputStream = inputStream;
		this.decoder = new Decoder();
	}

	@Override
	public AudioFormat getOutputFormat() {
		// getNextFrame reads from this bitstream, so it needs this call first.
		this.bitstream = new Bitstream(this.inputStream);

		// Read first frame to get output format.
		Header header;
		try {
			header = this.bitstream.readFrame();
		} catch (BitstreamException e) {
			return null;
		}
		if (header == null) {
			// End of stream.
			return null;
		}

		int sampleRate = header.frequency();
		// Every mode except single channel counts as two channels.
		int numChannels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;

		// Little-endian matches the byte order that getNextFrame writes.
		return new AudioFormat(sampleRate, 16, numChannels, true, false);
	}

	@Override
	public byte[] getNextFrame() {
		Bitstream bitstream = this.bitstream;

		// Read frame header.
		Header header;
		try {
			header = bitstream.readFrame();
		} catch (BitstreamException e) {
			return null;
		}
		if (header == null) {
			// End of stream.
			return null;
		}

		// Decode frame.
		SampleBuffer sampleBuffer;
		try {
			sampleBuffer = (SampleBuffer) this.decoder.decodeFrame(header, bitstream);
		} catch (DecoderException e) {
			return null;
		}

		// Copy to an array of byte.
		int shortLength = sampleBuffer.getBufferLength();
		short[] shortBuffer = sampleBuffer.getBuffer();
		int byteLength = shortLength * 2;
		byte[] byteBuffer = new byte[byteLength];
		// Each sample becomes two bytes, low byte first; 0x1234 gives 0x34 then 0x12.
		for (int i = 0; i < shortLength; i++) {
			short sample = shortBuffer[i];
			byteBuffer[2 * i] = (byte) sample;
			byteBuffer[2 * i + 1] = (byte) (sample >> 8);
		}

		// Closing the frame lets the next readFrame move on to the following frame.
		bitstream.closeFrame();
		return byteBuffer;
	}
}
