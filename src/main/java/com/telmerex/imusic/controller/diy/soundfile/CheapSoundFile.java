/*
 * Picks a reader from the file's first 12 bytes, then lets that subclass fill shared frame tables
 * through initFrames and addFrame while keepGoing reports progress. The three tables
 * mFrameOffsets, mFrameLens and mFrameGains run in parallel, indexed by frame number, and only the
 * first mNumFrames entries count. Callers must go through create, which sets the listener and
 * input file before readFile runs, so WriteFile and the getters only ever see a file whose
 * readFile succeeded.
 */
package com.telmerex.imusic.controller.diy.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An audio file read as a row of frames, each with its byte position and a gain, so the ring
 * editor can draw a waveform, play from a frame and write a span of frames as a new file. Two
 * formats are read, told apart by their first bytes rather than by the name: PCM WAV, which DIY
 * recordings are, and MP3 (MPEG layer III), which downloaded songs are. create returns null for
 * anything else.
 */
public abstract class CheapSoundFile {

    /**
     * Told the fraction read so far; returning false stops the reading, keeping the frames read.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    /**
     * May stay null, in which case keepGoing never stops a read.
     */
    protected ProgressListener mProgressListener;
    protected File mInputFile;
    /**
     * Count of valid entries in the three tables below; the arrays themselves are usually longer.
     */
    protected int mNumFrames;
    /**
     * Written only by addFrame and initFrames, which keep these three arrays the same length.
     */
    protected int[] mFrameOffsets;
    protected int[] mFrameLens;
    protected int[] mFrameGains;
    protected int mSampleRate;
    protected int mChannels;
    protected int mSamplesPerFrame;

    /**
     * Reads the file at fileName, or returns null when it is neither WAV nor MP3.
     */
    public static CheapSoundFile create(String fileName, ProgressListener progressListener)
            throws IOException {
        // The header is read through its own stream, closed at once; readFile opens the file again
        // from the start.
        File f = new File(fileName);
        byte[] head = new byte[12];
        InputStream in = new FileInputStream(f);
        int n;
        try {
            // n can be under 12 for a short file, which is why each test below checks it before
            // trusting the bytes.
            n = readFully(in, head, 0, head.length);
        } finally {
            in.close();
        }
        CheapSoundFile soundFile;
        // A WAV needs both RIFF at byte 0 and WAVE at byte 8.
        if (n >= 12 && startsWith(head, 0, "RIFF") && startsWith(head, 8, "WAVE")) {
            soundFile = new CheapWAV();
        } else if (n >= 3 && (startsWith(head, 0, "ID3")
                || ((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0))) {
            // MP3 is taken either from a leading ID3 tag or from an MPEG frame sync: a 0xFF byte
            // followed by a byte with its top three bits set.
            soundFile = new CheapMP3();
        } else {
            return null;
        }
        // Both fields are set before readFile, since reading reports progress through keepGoing
        // and WriteFile later reopens mInputFile.
        soundFile.mProgressListener = progressListener;
        soundFile.mInputFile = f;
        // A recognised header with no readable frames also gives null, so callers need only check
        // for null.
        if (!soundFile.readFile(f)) {
            return null;
        }
        return soundFile;
    }

    /**
     * Reads frames, offsets and gains; false when no audio frame was found.
     */
    protected abstract boolean readFile(File inputFile) throws IOException;

    /**
     * Writes numFrames frames from startFrame as a file of the same format.
     */
    public abstract void WriteFile(File outputFile, int startFrame, int numFrames)
            throws IOException;

    public abstract String getFiletype();

    public int getNumFrames() {
        return mNumFrames;
    }

    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    /**
     * Returns the backing array itself, not a copy; entries past getNumFrames are unused slack.
     */
    public int[] getFrameGains() {
        return mFrameGains;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * The average bit rate over the frames read, in kilobits a second.
     */
    public int getAvgBitrateKbps() {
        // Zero frames give 0 rather than dividing by a zero duration.
        if (mNumFrames == 0) {
            return 0;
        }
        long bytes = 0;
        for (int i = 0; i < mNumFrames; i++) {
            bytes += mFrameLens[i];
        }
        // E.g. a 16-bit stereo WAV at 44100 Hz: each 1024-sample frame is 4096 bytes lasting
        // 1024/44100 s, so 4096*8/(1024/44100)/1000 = 1411.2, which the +0.5 rounds to 1411.
        double seconds = (double) mNumFrames * mSamplesPerFrame / mSampleRate;
        return (int) (bytes * 8 / seconds / 1000 + 0.5);
    }

    /**
     * The byte position in the file where a player may start at this frame, or -1 when there is
     * none (a frame past the end, or a format whose frames can't be played without its header).
     */
    public int getSeekableFrameOffset(int frame) {
        // The base class offers no seek points; a subclass overrides this to give them.
        return -1;
    }

    /**
     * Lets the listener know how far reading got; false when it asks to stop.
     */
    protected boolean keepGoing(long done, long total) {
        // A zero total reports 1.0 instead of dividing by zero.
        return mProgressListener == null
                || mProgressListener.reportProgress(total == 0 ? 1.0 : (double) done / total);
    }

    /**
     * Appends one frame; initFrames must have run first so the arrays exist.
     */
    protected void addFrame(int offset, int len, int gain) {
        // Full tables double, e.g. 16 slots become 32, copying the first mNumFrames entries of
        // each, so appending stays amortised constant time.
        if (mNumFrames == mFrameGains.length) {
            int[] offsets = new int[mNumFrames * 2];
            int[] lens = new int[mNumFrames * 2];
            int[] gains = new int[mNumFrames * 2];
            System.arraycopy(mFrameOffsets, 0, offsets, 0, mNumFrames);
            System.arraycopy(mFrameLens, 0, lens, 0, mNumFrames);
            System.arraycopy(mFrameGains, 0, gains, 0, mNumFrames);
            mFrameOffsets = offsets;
            mFrameLens = lens;
            mFrameGains = gains;
        }
        mFrameOffsets[mNumFrames] = offset;
        mFrameLens[mNumFrames] = len;
        mFrameGains[mNumFrames] = gain;
        mNumFrames++;
    }

    protected void initFrames(int capacity) {
        mNumFrames = 0;
        // At least 16 slots, so a capacity of 0 still leaves room and addFrame's doubling never
        // multiplies zero.
        mFrameOffsets = new int[Math.max(capacity, 16)];
        mFrameLens = new int[mFrameOffsets.length];
        mFrameGains = new int[mFrameOffsets.length];
    }

    /**
     * Loops because read may return fewer bytes than asked; the result is below len only when the
     * stream ended first.
     */
    static int readFully(InputStream in, byte[] buffer, int offset, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = in.read(buffer, offset + total, len - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /**
     * Compares each byte with the tag's char, so only ASCII tags can match; the caller must make
     * sure offset plus the tag length fits in buffer.
     */
    static boolean startsWith(byte[] buffer, int offset, String tag) {
        for (int i = 0; i < tag.length(); i++) {
            if (buffer[offset + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
