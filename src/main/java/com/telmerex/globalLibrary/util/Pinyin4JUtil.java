/*
 * Builds a sort key from text. Each Chinese character is replaced by its first toneless lowercase
 * pinyin, and every other character is lowercased. The shared output format is set up once in the
 * static block.
 */
package com.telmerex.globalLibrary.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于本地歌曲的排序和字母索引。
 */
public class Pinyin4JUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 女 becomes "nv".
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 汉字换成全拼（无声调，多音字取第一个读音），其他字符保留，全部小写，
	 * 数据库按它排序时中英文名一起按字母排。null 返回 ""。
	 */
	public static String converterToSpell(String chines) {
		if (chines == null) {
			return "";
		}
		StringBuilder spell = new StringBuilder();
		for (char c : chines.toCharArray()) {
			String[] pinyins = null;
			// Characters up to 128 skip the lookup, and any character that pinyin4j cannot map
			// (null or empty array) is kept lowercased; for example, "你好A1" becomes "nihaoa1".
			if (c > 128) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			if (pinyins != null && pinyins.length > 0) {
				spell.append(pinyins[0]);
			} else {
				spell.append(Character.toLowerCase(c));
			}
		}
		return spell.toString();
	}
}
