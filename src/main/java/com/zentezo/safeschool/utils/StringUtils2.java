package com.zentezo.safeschool.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUtils2 {

	/**
	 * Spells each Chinese character in lower-case pinyin without tones (its first reading) and keeps
	 * other characters as they are. Each syllable and each run of other characters is one part, and
	 * the parts are joined with separator: toPinyin("张三", "%") gives "zhang%san", toPinyin("li明", "")
	 * gives "liming". Null gives "".
	 */
	public static String toPinyin(String text, String separator) {
		StringBuilder result = new StringBuilder();
		if (text == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		boolean inRun = false;
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			boolean chinese = readings != null && readings.length > 0;
			if (result.length() > 0 && (chinese || !inRun)) {
				result.append(separator);
			}
			result.append(chinese ? readings[0] : String.valueOf(c));
			inRun = !chinese;
		}
		return result.toString();
	}
}
