/*
 * Serializable list of text-to-speech voices for DIY rings, each carrying its number, name and
 * category. It has no JSON parsing of its own.
 */
package com.telmerex.net.imusic.element;

import java.io.Serializable;
import java.util.List;

/**
 * DIY文字转语音可选的发音人，每个发音人带其分类
 */
public class ArrayOfSpeakerAndType implements Serializable {
	public List<SpeakerAndType> speakerAndType;

	public static class SpeakerAndType implements Serializable {
		/**
		 * 发音人编号，即CmdCrDiyRingTTS的SpeakerNo
		 */
		public String speakerNo;
		public String speakerName;
		/**
		 * 分类，如 男声、女声、童声
		 */
		public String type;
	}
}
