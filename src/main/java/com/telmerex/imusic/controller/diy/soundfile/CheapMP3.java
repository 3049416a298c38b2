/*
 * Reads an MP3 file into memory and scans it for MPEG audio frame headers, recording each frame's
 * byte offset, length and gain through CheapSoundFile's addFrame. readFile has to run first:
 * getSeekableFrameOffset and WriteFile use only the frame offsets and lengths it stored, and
 * WriteFile copies those byte ranges from the original input file. frameLength also sets the
 * sample rate, channel count and samples per frame from each valid header, and globalGain relies
 * on that channel count for the same frame. The scan reports progress through keepGoing and stops
 * if keepGoing returns false.
 */
package com.telmerex.imusic.controller.diy.soundfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An MP3 file (MPEG 1, 2 or 2.5, layer III). Each MPEG frame is a frame here; its gain is the
 * largest global_gain of its granules, read from the side information. A leading ID3v2 tag and
 * bytes between frames are skipped. A span is written as the frames' own bytes, which play as an
 * MP3 file by themselves.
 */
class CheapMP3 extends CheapSoundFile {
    /**
     * Indexed by the header's 4-bit bitrate index and given in kbps; indexes 0 and 15 are rejected
     * before lookup.
     */
    private static final int[] BITRATES_MPEG1 = {
            0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] BITRATES_MPEG2 = {
            0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
    /**
     * Indexed by the header's 2-bit rate index; MPEG 2 halves these values and MPEG 2.5 quarters
     * them.
     */
    private static final int[] SAMPLE_RATES_MPEG1 = {44100, 48000, 32000};

    @Override
    public String getFiletype() {
        return "MP3";
    }

    @Override
    protected boolean readFile(File inputFile) throws IOException {
        // The whole file is loaded at once, so memory use grows with file size.
        byte[] data = new byte[(int) inputFile.length()];
        InputStream in = new FileInputStream(inputFile);
        try {
            readFully(in, data, 0, data.length);
        } finally {
            in.close();
        }
        // initFrames gets data.length / 400, for example 40 000 for a 16 000 000-byte file; a 128
        // kbps, 44.1 kHz frame is 417 or 418 bytes.
        initFrames(data.length / 400);
        int pos = 0;
        if (data.length >= 10 && startsWith(data, 0, "ID3")) {
            // The ID3v2 size is four 7-bit bytes after the 10-byte tag header; bytes 0, 0, 1, 0
            // give 128, so scanning starts at byte 138.
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        int lastReport = 0;
        // At least 4 bytes must remain for a frame header to be read.
        while (pos + 4 <= data.length) {
            int len = frameLength(data, pos);
            // When there is no valid header, or the frame would run past the end of the file, the
            // scan moves one byte ahead and tries again; this is how junk between frames and a
            // truncated last frame are skipped.
            if (len <= 0 || pos + len > data.length) {
                pos++;
                continue;
            }
            addFrame(pos, len, globalGain(data, pos));
            pos += len;
            // Progress is reported after each 64 KiB or more of frames, not after every frame.
            if (pos - lastReport > 64 * 1024) {
                lastReport = pos;
                if (!keepGoing(pos, data.length)) {
                    break;
                }
            }
        }
        // A file with no frame found counts as not read.
        return mNumFrames > 0;
    }

    /**
     * The length of the layer III frame whose header starts at pos, or 0 when there is none there
     * (or its sample rate differs from the first frame's). The first frame sets the file's rate,
     * channels and samples per frame.
     */
    private int frameLength(byte[] data, int pos) {
        int b1 = data[pos] & 0xff;
        int b2 = data[pos + 1] & 0xff;
        int b3 = data[pos + 2] & 0xff;
        int b4 = data[pos + 3] & 0xff;
        // Version 3 is MPEG 1, 2 is MPEG 2, 0 is MPEG 2.5 and 1 is reserved; a layer code of 1
        // means layer III.
        int version = (b2 >> 3) & 3;
        int layer = (b2 >> 1) & 3;
        int bitrateIndex = b3 >> 4;
        int rateIndex = (b3 >> 2) & 3;
        // An 11-bit sync word is required. Free-format (index 0), bad (index 15) and reserved-rate
        // headers are refused, so random bytes seldom pass.
        if (b1 != 0xff || (b2 & 0xe0) != 0xe0 || version == 1 || layer != 1
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        boolean mpeg1 = version == 3;
        // For example, a rate index of 0 gives 44100 for MPEG 1, 22050 for MPEG 2 and 11025 for
        // MPEG 2.5.
        int sampleRate = SAMPLE_RATES_MPEG1[rateIndex] / (mpeg1 ? 1 : version == 2 ? 2 : 4);
        // Once a frame has been accepted, a header with another rate is treated as a false sync.
        if (mNumFrames > 0 && sampleRate != mSampleRate) {
            return 0;
        }
        mSampleRate = sampleRate;
        // Channel mode 3 is single channel; every other mode carries two channels.
        mChannels = (b4 >> 6) == 3 ? 1 : 2;
        mSamplesPerFrame = mpeg1 ? 1152 : 576;
        int kbps = mpeg1 ? BITRATES_MPEG1[bitrateIndex] : BITRATES_MPEG2[bitrateIndex];
        // For MPEG 1 at 128 kbps and 44100 Hz, 144000 × 128 / 44100 = 417 after integer division,
        // and 418 with the padding bit set. No frame exceeds 1441 bytes, within WriteFile's
        // 4096-byte buffer.
        return (mpeg1 ? 144000 : 72000) * kbps / sampleRate + ((b3 >> 1) & 1);
    }

    private int globalGain(byte[] data, int pos) {
        boolean mpeg1 = ((data[pos + 1] >> 3) & 3) == 3;
        // A protection bit of 0 means a 2-byte CRC follows the header and comes before the side
        // information.
        boolean crc = (data[pos + 1] & 1) == 0;
        // A bit offset in data, counting from the start of the side information.
        int sideInfo = (pos + 4 + (crc ? 2 : 0)) * 8;
        int granules = mpeg1 ? 2 : 1;
        int first;
        int stride;
        // The side-information layout depends on version and channel count: first is the bit
        // offset of the first global_gain, and stride is the size of one granule-and-channel
        // entry. For MPEG 1 stereo, the four gains sit at bits 41, 100, 159 and 218.
        if (mpeg1) {
            // main_data_begin 9, private bits, scfsi 4 a channel; then part2_3_length 12 and
            // big_values 9 come before global_gain.
            first = mChannels == 1 ? 9 + 5 + 4 + 21 : 9 + 3 + 8 + 21;
            stride = 59;
        } else {
            // MPEG 2 has an 8-bit main_data_begin, 1 or 2 private bits and no scfsi; its entries
            // are 63 bits long because scalefac_compress is wider.
            first = mChannels == 1 ? 8 + 1 + 21 : 8 + 2 + 21;
            stride = 63;
        }
        int gain = 0;
        // Entries come granule by granule with the channels inside each, all the same size, so one
        // stride reaches each global_gain in turn; the largest one is kept.
        for (int k = 0; k < granules * mChannels; k++) {
            gain = Math.max(gain, readBits(data, sideInfo + first + k * stride, 8));
        }
        return gain;
    }

    /**
     * Reads count bits from the given bit offset, most significant bit first; past the end of
     * data, it returns the bits read so far.
     */
    private static int readBits(byte[] data, int bit, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int b = bit + i;
            if (b / 8 >= data.length) {
                return value;
            }
            value = (value << 1) | ((data[b / 8] >> (7 - b % 8)) & 1);
        }
        return value;
    }

    @Override
    public int getSeekableFrameOffset(int frame) {
        // Any frame outside 0 to mNumFrames − 1 gives -1.
        if (frame < 0 || frame >= mNumFrames) {
            return -1;
        }
        return mFrameOffsets[frame];
    }

    @Override
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // The range is clamped to the frames found: with 100 frames, start 90 and count 20 copy
        // frames 90–99, and start −5 with count 20 copies frames 0–14.
        int start = Math.max(0, Math.min(startFrame, mNumFrames));
        int end = Math.max(start, Math.min(startFrame + numFrames, mNumFrames));
        InputStream in = new FileInputStream(mInputFile);
        OutputStream out = new FileOutputStream(outputFile);
        try {
            // 4096 bytes is more than the largest layer III frame, so each frame fits in one read.
            byte[] buffer = new byte[4096];
            int pos = 0;
            for (int i = start; i < end; i++) {
                // Offsets rise from frame to frame, so the stream only ever moves forward; the gap
                // before a frame, such as an ID3 tag or junk bytes, is skipped and not copied.
                int skip = mFrameOffsets[i] - pos;
                while (skip > 0) {
                    long n = in.skip(skip);
                    if (n <= 0) {
                        break;
                    }
                    skip -= n;
                    pos += n;
                }
                // The number of bytes actually read is what gets written, so a short read at the
                // end of the file writes only those bytes.
                int len = readFully(in, buffer, 0, mFrameLens[i]);
                out.write(buffer, 0, len);
                pos += len;
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
