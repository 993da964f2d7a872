import ej.audio.AudioDecoder;
import ej.audio.decoders.Mp3AudioDecoder;
import ej.audio.decoders.PcmAudioDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Decodes an MP3 or WAV file with an {@link AudioDecoder} and writes its PCM data to a WAV file.
 * <p>
 * Usage: <code>java -cp "target/classes:target/dependency/*" examples/Decode.java IN OUT.wav</code>
 */
public class Decode {

	/**
	 * Decodes the file named first into the WAV file named second.
	 */
	public static void main(String[] args) throws Exception {
		File in = new File(args[0]);
		AudioDecoder decoder;
		// The suffix check is case-sensitive, so any other name, including one ending in ".MP3",
		// goes through AudioSystem.
		if (args[0].endsWith(".mp3")) {
			decoder = new Mp3AudioDecoder(new FileInputStream(in));
		} else {
			AudioInputStream stream = AudioSystem.getAudioInputStream(in);
			decoder = new PcmAudioDecoder(stream, stream.getFormat());
		}

		AudioFormat format = decoder.getOutputFormat();
		// The interface returns null when the stream cannot be read; exiting here keeps
		// getFrameSize below from running on null.
		if (format == null) {
			System.err.println(in + " cannot be decoded");
			System.exit(1);
		}

		// Gather the PCM data until the end of the stream.
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		byte[] frame;
		while ((frame = decoder.getNextFrame()) != null) {
			pcm.write(frame, 0, frame.length);
		}

		byte[] data = pcm.toByteArray();
		// The length counts frames, not bytes: 9216 bytes of 16-bit stereo, at 4 bytes a frame,
		// give 2304.
		AudioInputStream out = new AudioInputStream(new ByteArrayInputStream(data), format,
				data.length / format.getFrameSize());
		AudioSystem.write(out, AudioFileFormat.Type.WAVE, new File(args[1]));
		System.out.println(format + ", " + data.length + " PCM bytes written to " + args[1]);
	}
}
