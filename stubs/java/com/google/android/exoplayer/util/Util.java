// Stand-in for the ExoPlayer fork's Util: the SDK level and the kernel version.
package com.google.android.exoplayer.util;

import android.os.Build;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	public static final int SDK_INT = Build.VERSION.SDK_INT;

	/** The kernel's major and minor version as "major.minor" with three minor digits ("4.019"), so
	 * that versions compare as text; null when os.version has none. */
	public static String getKernelVersion() {
		Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)").matcher(System.getProperty("os.version", ""));
		return matcher.find() ? matcher.group(1) + "." + String.format(Locale.US, "%03d", Integer.parseInt(matcher.group(2))) : null;
	}
}
