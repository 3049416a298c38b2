/*
 * Checks whether a path names an existing file or directory, and returns false for a null path.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

import java.io.File;

public class FileManager {

	public static boolean isExists(String path) {
		return path != null && new File(path).exists();
	}
}
