/*
 * Holds one mutable static URL string that other code can read or reassign.
 */
package com.telmerex.iting.musiclib.cmd;

public class cmd_testurl {
    public static String url = "http://203.0.113.41:18081/iting2/imusic/V2";
}
