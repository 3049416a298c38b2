/*
 * readFile walks the RIFF chunks in order, keeps the fmt chunk's bytes, and at the first data
 * chunk after it hands the stream to readFrames, which cuts the samples into frames and records
 * each frame's absolute file offset. WriteFile later builds a header from the kept fmt bytes and
 * copies the chosen frames' bytes straight from the input file, so it relies on readFile having
 * succeeded on that same file.
 */
package com.telmerex.imusic.controller.diy.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A PCM WAV file (8 or 16 bits a sample, any channel count). A frame is 1024 sample frames of the
 * data chunk; its gain is the root mean square of its samples. A span is written back as a WAV
 * file with the same format chunk.
 */
class CheapWAV extends CheapSoundFile {
    /**
     * Sample frames (one sample per channel) per frame; this fixes the frame length, e.g. 4096
     * bytes for 16-bit stereo.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    /**
     * The raw fmt chunk body, reused verbatim as the output's fmt chunk; being non-null also marks
     * that a fmt chunk was seen.
     */
    private byte[] mFormatChunk;
    private int mBitsPerSample;

    @Override
    public String getFiletype() {
        return "WAV";
    }

    @Override
    protected boolean readFile(File inputFile) throws IOException {
        long fileLen = inputFile.length();
        InputStream in = new FileInputStream(inputFile);
        try {
            byte[] header = new byte[12];
            // Skips RIFF, its size and WAVE, which create already checked; pos counts bytes from
            // the start of the file.
            readFully(in, header, 0, 12);
            long pos = 12;
            byte[] chunk = new byte[8];
            while (readFully(in, chunk, 0, 8) == 8) {
                pos += 8;
                // The chunk size is a 32-bit little-endian unsigned value, masked into a long so
                // large sizes stay positive.
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                if (startsWith(chunk, 0, "fmt ")) {
                    mFormatChunk = new byte[(int) size];
                    readFully(in, mFormatChunk, 0, mFormatChunk.length);
                    pos += size;
                    ByteBuffer fmt = ByteBuffer.wrap(mFormatChunk).order(ByteOrder.LITTLE_ENDIAN);
                    // Offsets follow the WAVE fmt layout: format tag at 0, channels at 2, sample
                    // rate at 4, bits per sample at 14.
                    int format = fmt.getShort(0) & 0xffff;
                    mChannels = fmt.getShort(2);
                    mSampleRate = fmt.getInt(4);
                    mBitsPerSample = fmt.getShort(14);
                    // Only PCM (1) or the extensible tag (0xfffe) with 8 or 16 bits is accepted;
                    // anything else fails the whole read.
                    if ((format != 1 && format != 0xfffe) || (mBitsPerSample != 8 && mBitsPerSample != 16)) {
                        return false;
                    }
                    // RIFF chunks are padded to an even length, so an odd-sized chunk is followed
                    // by one pad byte.
                    if ((size & 1) != 0) {
                        pos += in.skip(1);
                    }
                } else if (startsWith(chunk, 0, "data") && mFormatChunk != null) {
                    // A recorder that was stopped early may leave the size at 0 or too large:
                    // the data then runs to the end of the file.
                    if (size == 0 || size > fileLen - pos) {
                        // E.g. a 100044-byte file whose data header ends at 44 with size 0 gets
                        // size 100000.
                        size = fileLen - pos;
                    }
                    // pos is now the first byte of sample data, the base of every frame offset.
                    readFrames(in, (int) pos, (int) size);
                    // Reading stops at the first data chunk; chunks after it are never looked at.
                    return mNumFrames > 0;
                } else {
                    // Unknown chunks, and a data chunk met before fmt, are skipped together with
                    // their pad byte.
                    pos += in.skip(size + (size & 1));
                }
            }
            // Running out of chunks without a usable data chunk means failure.
            return false;
        } finally {
            in.close();
        }
    }

    private void readFrames(InputStream in, int dataOffset, int dataLen) throws IOException {
        mSamplesPerFrame = SAMPLES_PER_FRAME;
        int bytesPerSample = mBitsPerSample / 8;
        int frameBytes = SAMPLES_PER_FRAME * mChannels * bytesPerSample;
        // One slot more than the count of whole frames, to hold a partial last frame.
        initFrames(dataLen / frameBytes + 1);
        byte[] buffer = new byte[frameBytes];
        int done = 0;
        while (done < dataLen) {
            // The last read may be short, holding only the tail of the data.
            int len = readFully(in, buffer, 0, Math.min(frameBytes, dataLen - done));
            // Drops any partial sample frame, e.g. 1001 bytes of 16-bit stereo (4-byte blocks)
            // become 1000.
            len -= len % (mChannels * bytesPerSample);
            if (len <= 0) {
                break;
            }
            double sum = 0;
            // count covers every channel's samples, so the gain mixes all channels.
            int count = len / bytesPerSample;
            for (int i = 0; i < count; i++) {
                int sample;
                if (bytesPerSample == 2) {
                    // 16-bit samples are signed little-endian.
                    sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
                } else {
                    // 8-bit samples are unsigned around 128; subtracting 128 and shifting by 8
                    // puts them on the 16-bit scale, e.g. 255 becomes 32512, so gains compare
                    // across both widths.
                    sample = ((buffer[i] & 0xff) - 128) << 8;
                }
                sum += (double) sample * sample;
            }
            // The gain is the RMS of the frame's samples, truncated to int; the offset is absolute
            // in the file.
            addFrame(dataOffset + done, len, (int) Math.sqrt(sum / count));
            done += len;
            // A stop from the listener keeps the frames read so far.
            if (!keepGoing(done, dataLen)) {
                break;
            }
        }
    }

    @Override
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // start and end are clamped to the frames read, e.g. with 10 frames, startFrame 8 and
        // numFrames 5 give frames 8 and 9; a negative numFrames gives no frames.
        int start = Math.max(0, Math.min(startFrame, mNumFrames));
        int end = Math.max(start, Math.min(startFrame + numFrames, mNumFrames));
        // With no frames to write there is no offset to read, and byteLen stays 0.
        int byteStart = start < mNumFrames ? mFrameOffsets[start] : 0;
        int byteLen = 0;
        for (int i = start; i < end; i++) {
            byteLen += mFrameLens[i];
        }
        // An odd data length needs one pad byte after the data to keep the chunk even.
        int pad = byteLen & 1;
        // 12 bytes of RIFF header plus 8 for the fmt chunk header make the 20, then the fmt body
        // and 8 for the data chunk header.
        ByteBuffer header = ByteBuffer.allocate(20 + mFormatChunk.length + 8).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII"));
        // The RIFF size counts everything after its own field: WAVE, the fmt chunk with its
        // header, the data header, the data and the pad.
        header.putInt(4 + 8 + mFormatChunk.length + 8 + byteLen + pad);
        header.put("WAVEfmt ".getBytes("US-ASCII"));
        header.putInt(mFormatChunk.length);
        header.put(mFormatChunk);
        header.put("data".getBytes("US-ASCII"));
        // The data size excludes the pad byte.
        header.putInt(byteLen);

        InputStream in = new FileInputStream(mInputFile);
        OutputStream out = new FileOutputStream(outputFile);
        try {
            out.write(header.array());
            long skip = byteStart;
            // skip may move fewer bytes than asked, so it loops until byteStart is reached or it
            // stops advancing.
            while (skip > 0) {
                long n = in.skip(skip);
                if (n <= 0) {
                    break;
                }
                skip -= n;
            }
            byte[] buffer = new byte[8192];
            int left = byteLen;
            // Copies in 8 KB blocks until byteLen bytes are written or the input ends.
            while (left > 0) {
                int n = in.read(buffer, 0, Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                left -= n;
            }
            if (pad != 0) {
                out.write(0);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
