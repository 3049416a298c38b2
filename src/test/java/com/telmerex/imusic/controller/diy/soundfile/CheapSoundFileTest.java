/*
 * Builds sound files in a temporary folder and reads them with CheapSoundFile.create, then checks
 * the type, sample rate, frame count and per-frame gains it reports. It then writes a span of
 * frames and compares the bytes with the matching span of the source. The WAV is generated sample
 * by sample, so every frame's gain is known in advance. The MP3 is hand-assembled frames behind a
 * tag, so every frame's byte offset is known. A file whose bytes hold no sound must give null.
 */
package com.telmerex.imusic.controller.diy.soundfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

/** Reading a sound file into frames and writing the span the ring editor cuts. */
@RunWith(RobolectricTestRunner.class)
public class CheapSoundFileTest {
    /**
     * A fresh folder for each test, so every test can create record.wav and its cut files under
     * the same names.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** 8000 Hz mono 16 bits; second s holds the constant sample 1000 * (s + 1). */
    private File makeWav(int seconds) throws Exception {
        // Two bytes a sample and one channel, so 10 seconds give 160000 data bytes.
        int dataLen = seconds * 8000 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data.
        b.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataLen).put("WAVEfmt ".getBytes("US-ASCII"));
        // A 16-byte fmt chunk for PCM with 1 channel, 8000 Hz, 16000 bytes a second and 2 bytes a
        // block, matching the 16-bit samples written below.
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes("US-ASCII")).putInt(dataLen);
        for (int i = 0; i < seconds * 8000; i++) {
            // i / 8000 is the second the sample falls in, so samples 0..7999 hold 1000 and the
            // last second holds 10000, which still fits a short.
            b.putShort((short) (1000 * (i / 8000 + 1)));
        }
        File f = folder.newFile("record.wav");
        Files.write(f.toPath(), b.array());
        return f;
    }

    @Test
    public void cutsAMadeWavToTheChosenSpan() throws Exception {
        byte[] original = Files.readAllBytes(makeWav(10).toPath());
        // The same file makeWav wrote, reached again through the folder root.
        CheapSoundFile sound = CheapSoundFile.create(new File(folder.getRoot(), "record.wav").getPath(), null);
        assertEquals("WAV", sound.getFiletype());
        assertEquals(8000, sound.getSampleRate());
        // 80000 / 1024 = 78.125, and the partial last frame counts as a frame, so the frames run
        // from 0 to 78.
        assertEquals(79, sound.getNumFrames()); // 80000 samples in frames of 1024
        int[] gains = sound.getFrameGains();
        assertEquals(1000, gains[0]);
        // Frame 78 starts at sample 79872, in the tenth second, so all its samples are 10000.
        assertEquals(10000, gains[78]);
        // Frame 40 starts at sample 40960 (sixth second, 6000) and frame 20 at sample 20480 (third
        // second, 3000).
        assertTrue(gains[40] > gains[20]);
        // A WAV part has no header of its own: the editor plays the whole file instead.
        assertEquals(-1, sound.getSeekableFrameOffset(16));

        File cut = folder.newFile("cut.wav");
        sound.WriteFile(cut, 16, 32);
        byte[] written = Files.readAllBytes(cut.toPath());
        ByteBuffer header = ByteBuffer.wrap(written).order(ByteOrder.LITTLE_ENDIAN);
        // A frame is 1024 samples of 2 bytes, so 32 frames give 65536 bytes in the data chunk's
        // size field at offset 40.
        assertEquals(32 * 1024 * 2, header.getInt(40));
        assertEquals(written.length - 8, header.getInt(4));
        // Frames 16..47 begin 16 × 2048 bytes after the 44-byte header, and their samples are
        // copied unchanged.
        assertArrayEquals(Arrays.copyOfRange(original, 44 + 16 * 2048, 44 + 48 * 2048),
                Arrays.copyOfRange(written, 44, written.length));
        CheapSoundFile reread = CheapSoundFile.create(cut.getPath(), null);
        // 32 × 1024 samples make whole frames, so reading the file back adds no partial frame.
        assertEquals(32, reread.getNumFrames());
        // A span past the end stops at the last frame.
        sound.WriteFile(cut, 70, 32);
        // This overwrites cut: frames 70..78 hold 80000 − 71680 = 8320 samples, which is 16640
        // bytes plus the header.
        assertEquals(44 + (80000 - 70 * 1024) * 2, cut.length());
    }

    @Test
    public void readsTheFramesOfATaggedMp3AndWritesTheCutFrames() throws Exception {
        // MPEG 1 layer III, 128 kbps, 44100 Hz, mono: 417 bytes a frame, global_gain at bit 39.
        int frameLen = 417;
        // A 10-byte tag header, 10 bytes of tag body, then five frames starting at byte 20.
        byte[] data = new byte[20 + 5 * frameLen];
        // The last four size bytes hold 10, the body length without the header, so the frames
        // start at byte 20.
        byte[] id3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10};
        System.arraycopy(id3, 0, data, 0, 10);
        for (int k = 0; k < 5; k++) {
            int pos = 20 + k * frameLen;
            data[pos] = (byte) 0xFF;
            data[pos + 1] = (byte) 0xFB;
            data[pos + 2] = (byte) 0x90;
            data[pos + 3] = (byte) 0xC4;
            int gain = 100 + 20 * k;
            // Side information starts right after the 4-byte frame header. For frame 0 the gain
            // starts at bit 24 × 8 + 39 = 231, the lowest bit of byte 28.
            int bit = (pos + 4) * 8 + 39;
            // Writes the gain most significant bit first. Bits are only ever set, so this relies
            // on the array starting zeroed; gain 100 (01100100) spans bytes 28 and 29.
            for (int i = 0; i < 8; i++, bit++) {
                if (((gain >> (7 - i)) & 1) != 0) {
                    data[bit / 8] |= (byte) (0x80 >> (bit % 8));
                }
            }
        }
        File mp3 = folder.newFile("song.mp3");
        FileOutputStream out = new FileOutputStream(mp3);
        out.write(data);
        out.close();

        CheapSoundFile sound = CheapSoundFile.create(mp3.getPath(), null);
        assertEquals("MP3", sound.getFiletype());
        assertEquals(44100, sound.getSampleRate());
        assertEquals(5, sound.getNumFrames());
        assertEquals(1152, sound.getSamplesPerFrame());
        // Frame 4 was written with gain 100 + 20 × 4.
        assertEquals(180, sound.getFrameGains()[4]);
        // Frame 2 begins past the 20-byte tag and two frames, at byte 854.
        assertEquals(20 + 2 * frameLen, sound.getSeekableFrameOffset(2));
        // Only frames 0..4 exist, so frame 5 has no offset.
        assertEquals(-1, sound.getSeekableFrameOffset(5));

        File cut = folder.newFile("cut.mp3");
        sound.WriteFile(cut, 1, 3);
        // Frames 1..3 are copied byte for byte, and the tag is not written.
        assertArrayEquals(Arrays.copyOfRange(data, 20 + frameLen, 20 + 4 * frameLen), Files.readAllBytes(cut.toPath()));
    }

    @Test
    public void aFileOfAnotherFormatGivesNoSoundFile() throws Exception {
        // The .mp3 name alone does not make the file readable, because its bytes hold no frame.
        File text = folder.newFile("notes.mp3");
        Files.write(text.toPath(), "not audio at all".getBytes("UTF-8"));
        assertNull(CheapSoundFile.create(text.getPath(), null));
    }
}
