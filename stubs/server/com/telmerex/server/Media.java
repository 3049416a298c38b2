/*
 * Builds every file under /media/ from the name alone rather than reading stored files: the
 * extension picks a generator, an unknown one gets 404, and the name's hashCode sets the tone's
 * pitch (220 to 659 Hz) or the square's hue, so equal names always give equal bytes. Each WAV is
 * 32,044 bytes: a 44-byte little-endian header, then 16,000 samples of amplitude 8000.
 */
package com.telmerex.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Files the content server stand-in serves under /media/, made from the name: name.wav a two-second
 * tone (pitch from the name), name.png a solid square (colour from the name), name.html a page with
 * the name, name.apk a small zip package.
 */
public class Media {

	public static final String PATH = "/media/";
	/** Size of every name.wav: the 44-byte header and two seconds of 16-bit samples at 8 kHz. */
	public static final int WAV_BYTES = 44 + 8000 * 2 * 2;

	static void serve(HttpExchange exchange) throws IOException {
		String file = exchange.getRequestURI().getPath().substring(PATH.length());
		int dot = file.lastIndexOf('.');
		String name = dot < 0 ? file : file.substring(0, dot);
		String type = dot < 0 ? "" : file.substring(dot + 1);
		byte[] bytes;
		String contentType;
		if (type.equals("wav")) {
			bytes = wav(name);
			contentType = "audio/wav";
		} else if (type.equals("png")) {
			bytes = png(name);
			contentType = "image/png";
		} else if (type.equals("html")) {
			bytes = ("<html><head><meta charset=\"utf-8\"></head><body><h1>" + name + "</h1></body></html>")
					.getBytes(StandardCharsets.UTF_8);
			contentType = "text/html;charset=utf-8";
		} else if (type.equals("apk")) {
			bytes = apk(name);
			contentType = "application/vnd.android.package-archive";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/** 16-bit mono PCM at 8 kHz, two seconds. */
	static byte[] wav(String name) {
		int rate = 8000;
		int samples = rate * 2;
		double frequency = 220 + Math.floorMod(name.hashCode(), 440);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeAscii(out, "RIFF");
		writeInt(out, 36 + samples * 2, 4);
		writeAscii(out, "WAVEfmt ");
		writeInt(out, 16, 4);
		writeInt(out, 1, 2);
		writeInt(out, 1, 2);
		writeInt(out, rate, 4);
		writeInt(out, rate * 2, 4);
		writeInt(out, 2, 2);
		writeInt(out, 16, 2);
		writeAscii(out, "data");
		writeInt(out, samples * 2, 4);
		for (int i = 0; i < samples; i++) {
			writeInt(out, (int) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000), 2);
		}
		return out.toByteArray();
	}

	static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.5f, 0.8f);
		for (int y = 0; y < 96; y++) {
			for (int x = 0; x < 96; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("assets/" + name + ".txt"));
		zip.write(name.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	private static void writeAscii(ByteArrayOutputStream out, String text) {
		out.write(text.getBytes(StandardCharsets.US_ASCII), 0, text.length());
	}

	private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((value >> (8 * i)) & 0xff);
		}
	}
}
