import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for an audio output device, for a machine that has none. It registers one Java Sound
 * mixer whose source lines take 44.1 kHz, 16-bit, stereo, signed little-endian samples at the
 * real-time rate (a write waits, as a real line's does, until its samples would have played) and
 * mix them into the raw PCM file named by the system property standin.audio.file, each line at
 * the time it started, from the file's start. Without the property the samples are dropped.
 */
public class FileMixerProvider extends MixerProvider {

    static final AudioFormat FORMAT = new AudioFormat(44100f, 16, 2, true, false);

    private static final Mixer.Info INFO = new Mixer.Info("File output", "Bowling", "Stand-in audio output", "1.0") {
    };

    private static final FileMixer MIXER = new FileMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(INFO)) {
            return MIXER;
        }
        throw new IllegalArgumentException("not this provider's mixer: " + info);
    }

    /** The mixer's and the lines' part of Line: they have no controls and send no events. */
    abstract static class PlainLine implements Line {

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls");
        }

        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    /** The mixer: the output file, and the clock that places each line's samples in it. */
    static class FileMixer extends PlainLine implements Mixer {

        private static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class, FORMAT);

        private final List<Line> openLines = new ArrayList<Line>();
        private RandomAccessFile output;
        private long startTime;

        /** The frame of the output that plays now. */
        synchronized long currentFrame() {
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
                String path = System.getProperty("standin.audio.file");
                try {
                    if (path != null) {
                        output = new RandomAccessFile(new File(path), "rw");
                        output.setLength(0);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("cannot write " + path + ": " + e);
                }
            }
            return (System.currentTimeMillis() - startTime) * (long) FORMAT.getFrameRate() / 1000;
        }

        /** Adds the samples into the output from the frame on, each clipped to 16 bits. */
        synchronized void mix(long frame, byte[] b, int off, int len) throws IOException {
            if (output == null) {
                return;
            }
            byte[] mixed = new byte[len];
            long at = frame * FORMAT.getFrameSize();
            if (at < output.length()) {
                output.seek(at);
                output.read(mixed, 0, (int) Math.min(len, output.length() - at));
            }
            for (int i = 0; i + 1 < len; i += 2) {
                int sum = (short) ((mixed[i] & 0xff) | (mixed[i + 1] << 8)) + (short) ((b[off + i] & 0xff) | (b[off + i + 1] << 8));
                sum = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum));
                mixed[i] = (byte) sum;
                mixed[i + 1] = (byte) (sum >> 8);
            }
            output.seek(at);
            output.write(mixed);
        }

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] { LINE_INFO };
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return LINE_INFO.matches(info);
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("unsupported line: " + info);
            }
            return new FileLine(this);
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public synchronized Line[] getSourceLines() {
            return openLines.toArray(new Line[openLines.size()]);
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("synchronization is not supported");
        }

        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("synchronization is not supported");
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        public void open() {
        }

        public void close() {
        }

        /**
         * This mixer reports itself open at all times, and its open and close do nothing, unlike a
         * Java Sound mixer, which is open only between open and close.
         */
        public boolean isOpen() {
            return true;
        }

        synchronized void opened(Line line, boolean open) {
            if (open) {
                openLines.add(line);
            } else {
                openLines.remove(line);
            }
        }
    }

    /** A source line of the mixer: its samples go out from its own frame on, in real time. */
    static class FileLine extends PlainLine implements SourceDataLine {

        private final FileMixer mixer;
        private boolean open;
        private boolean running;
        private int bufferSize;
        /** The output frame of the next sample written, and the frames written since open. */
        private long nextFrame;
        private long written;

        FileLine(FileMixer mixer) {
            this.mixer = mixer;
        }

        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            if (!format.matches(FORMAT)) {
                throw new IllegalArgumentException("unsupported format: " + format);
            }
            int frameSize = FORMAT.getFrameSize();
            // A buffer size that is not a whole number of frames is rounded down here, where a
            // Java Sound line's open throws IllegalArgumentException. A size of zero or less gets
            // 4410 frames, a tenth of a second at 44100 frames per second.
            this.bufferSize = bufferSize > 0 ? bufferSize - bufferSize % frameSize : frameSize * 4410;
            nextFrame = mixer.currentFrame();
            written = 0;
            open = true;
            mixer.opened(this, true);
        }

        public void open(AudioFormat format) throws LineUnavailableException {
            open(format, AudioSystem.NOT_SPECIFIED);
        }

        public void open() throws LineUnavailableException {
            open(FORMAT);
        }

        public int write(byte[] b, int off, int len) {
            int frameSize = FORMAT.getFrameSize();
            // A length that is not a whole number of frames is cut down to whole frames here,
            // where a Java Sound line's write throws IllegalArgumentException.
            len -= len % frameSize;
            int done = 0;
            while (done < len && open) {
                // The line holds at most bufferSize bytes that have not played yet.
                long now = mixer.currentFrame();
                if (nextFrame < now) {
                    nextFrame = now;
                }
                int room = (int) (bufferSize - (nextFrame - now) * frameSize);
                if (room < frameSize || !running) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                int chunk = Math.min(room, len - done);
                try {
                    mixer.mix(nextFrame, b, off + done, chunk);
                } catch (IOException e) {
                    throw new IllegalStateException(e.toString());
                }
                nextFrame += chunk / frameSize;
                written += chunk / frameSize;
                done += chunk;
            }
            return done;
        }

        public void drain() {
            while (open && running && available() < bufferSize) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        public void flush() {
            // Flush only moves the write position to now: samples already mixed into the file
            // stay, and written is not reduced. A Java Sound flush discards the queued data.
            nextFrame = mixer.currentFrame();
        }

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        /**
         * Active follows running here even when there is no data to play, while a Java Sound line
         * is active only while it is engaged in I/O.
         */
        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return FORMAT;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        public int available() {
            long ahead = nextFrame - mixer.currentFrame();
            return ahead <= 0 ? bufferSize : (int) Math.max(0, bufferSize - ahead * FORMAT.getFrameSize());
        }

        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        public long getLongFramePosition() {
            long ahead = Math.max(0, nextFrame - mixer.currentFrame());
            return written - ahead;
        }

        public long getMicrosecondPosition() {
            return getLongFramePosition() * 1000000L / (long) FORMAT.getFrameRate();
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line.Info getLineInfo() {
            return FileMixer.LINE_INFO;
        }

        public void close() {
            open = false;
            running = false;
            mixer.opened(this, false);
        }

        public boolean isOpen() {
            return open;
        }
    }
}
