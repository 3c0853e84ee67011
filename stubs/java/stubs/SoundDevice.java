/*
 * Stand-in for the machine's sound device (these machines have none). Its mixer hands out a Clip that
 * takes the WAV's frames, says on standard error what it was given when started, and then ends with
 * a STOP event, as a real clip does at its end. On the test and run classpaths only.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDevice extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("stub sound device", "stubs", "stand-in", "1") {};

    public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {INFO}; }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO) {
            throw new IllegalArgumentException();
        }
        return new StubMixer();
    }

    static class StubMixer implements Mixer {
        public Mixer.Info getMixerInfo() { return INFO; }
        public boolean isLineSupported(Line.Info info) { return info.getLineClass() == Clip.class; }
        /**
         * Any Line.Info gives a new clip here, even one `isLineSupported` rejects, whereas a real
         * Mixer throws IllegalArgumentException for a line it does not support.
         */
        public Line getLine(Line.Info info) { return new StubClip(); }
        public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) {}
        public void unsynchronize(Line[] lines) {}
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() {}
        public void close() {}
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
        public void addLineListener(LineListener listener) {}
        public void removeLineListener(LineListener listener) {}
    }

    static class StubClip implements Clip {
        private final List<LineListener> listeners = new ArrayList<>();
        private AudioFormat format;
        private byte[] frames;

        public void open(AudioInputStream stream) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            open(stream.getFormat(), out.toByteArray(), 0, out.size());
        }

        public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
            this.format = format;
            frames = Arrays.copyOfRange(data, offset, offset + bufferSize);
        }

        /**
         * Nothing is played. No START event is sent, and STOP reaches the listeners at once on the
         * calling thread, whereas a real clip plays in the background and sends STOP when its data
         * runs out.
         */
        public void start() {
            System.err.println("stub sound device: playing " + getFrameLength() + " frames, " + format);
            LineEvent stop = new LineEvent(this, LineEvent.Type.STOP, getFrameLength());
            for (LineListener listener : new ArrayList<>(listeners)) {
                listener.update(stop);
            }
        }

        public int getFrameLength() { return frames.length / format.getFrameSize(); }
        public void addLineListener(LineListener listener) { listeners.add(listener); }
        public void removeLineListener(LineListener listener) { listeners.remove(listener); }
        public AudioFormat getFormat() { return format; }
        public Line.Info getLineInfo() { return new DataLine.Info(Clip.class, format); }
        public boolean isOpen() { return frames != null; }
        public void close() { frames = null; }
        public void open() {}
        /**
         * Length and position queries give 0 here, unlike a real clip, which reports them for the
         * frames it holds.
         */
        public long getMicrosecondLength() { return 0; }
        public void setFramePosition(int frames) {}
        public void setMicrosecondPosition(long microseconds) {}
        public void setLoopPoints(int start, int end) {}
        public void loop(int count) {}
        public void drain() {}
        public void flush() {}
        public void stop() {}
        public boolean isRunning() { return false; }
        public boolean isActive() { return false; }
        public int getBufferSize() { return 0; }
        public int available() { return 0; }
        public int getFramePosition() { return 0; }
        public long getLongFramePosition() { return 0; }
        public long getMicrosecondPosition() { return 0; }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
    }
}
