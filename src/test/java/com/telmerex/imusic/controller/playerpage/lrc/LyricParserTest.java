/*
 * Checks LyricParser on in-memory text and on a file: which lines survive, their order by time,
 * and which index a playback position falls on. The second test writes GBK bytes into a
 * TemporaryFolder file, which JUnit removes afterwards.
 */
package com.telmerex.imusic.controller.playerpage.lrc;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Timed lyric rows, as the lyric views and the ring editor read them. */
@RunWith(RobolectricTestRunner.class)
public class LyricParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ordersTimedLinesAndFindsTheLineForAPosition() {
        LyricParser parser = new LyricParser();
        // The [ti:] tag and the untimed line are dropped. Lines are sorted by time, a line with
        // two leading stamps appears twice, and stamps inside a line split it into separate lines.
        parser.parser("[ti:歌名]\n[00:10.00]第二句\r\n[00:05.5]第一句\n没有时间\n[00:20.00][01:00.00]副歌\n"
                + "[01:10.00]尾声[01:12.500]完", null, 0);
        assertEquals(Arrays.asList("第一句", "第二句", "副歌", "副歌", "尾声", "完"), parser.getAllLyric());
        // [00:05.5] is 5500 ms, so 5499 comes before the first line and gives -1.
        assertEquals(-1, parser.getCurrentLyricIndex(5499));
        assertEquals(0, parser.getCurrentLyricIndex(5500));
        assertEquals(0, parser.getCurrentLyricIndex(9999));
        assertEquals(1, parser.getCurrentLyricIndex(10000));
        // 61000 is after the second 副歌 at 60000, so the index is 3, not 2.
        assertEquals(3, parser.getCurrentLyricIndex(61000));
        assertEquals(5, parser.getCurrentLyricIndex(72500));
        // The ring editor plays a part whose clock starts at the offset.
        parser.setOffset(9000);
        assertEquals(1, parser.getCurrentLyricIndex(1000));
    }

    @Test
    public void readsALyricFileInGbk() throws Exception {
        File file = folder.newFile("song.lrc");
        FileOutputStream out = new FileOutputStream(file);
        // The line comes back intact only if the file is decoded as GBK.
        out.write("[00:01.00]爱音乐，爱生活".getBytes("GBK"));
        out.close();
        LyricParser parser = new LyricParser();
        parser.parser(file, null, 0);
        assertEquals(Arrays.asList("爱音乐，爱生活"), parser.getAllLyric());
    }
}
