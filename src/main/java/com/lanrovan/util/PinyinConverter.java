/*
 * Turns a name into lower-case pinyin without tones, one reading per Chinese character, using a
 * single output format shared by every call.
 */
package com.lanrovan.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of names, for the pinyin columns that names are sorted by.
 */
public final class PinyinConverter {
	/**
	 * Configured once in the static block and only read afterwards, so every call produces the
	 * same spelling.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so the reading lü comes out as lv.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	private PinyinConverter() {
	}

	/**
	 * Each Chinese character becomes its first pinyin reading without tone; other characters are
	 * kept, lower-cased. A null name gives "".
	 */
	public static String toPinyin(String name) {
		StringBuilder buf = new StringBuilder();
		if (name == null) {
			return "";
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			String[] readings = null;
			try {
				// Returns null for characters that have no reading, such as Latin letters and
				// digits.
				readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// the format above is a valid combination
			}
			if (readings != null && readings.length > 0) {
				// When a character has several readings, only the first is used.
				buf.append(readings[0]);
			} else {
				// Other characters stay in place, lower-cased, so "A1" becomes "a1".
				buf.append(Character.toLowerCase(c));
			}
		}
		return buf.toString();
	}
}
