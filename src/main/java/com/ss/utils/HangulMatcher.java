/*
 * Matches search text against Korean text by splitting precomposed Hangul syllables into initial,
 * medial and final indices, so a bare initial consonant or a syllable without a final can match a
 * fuller syllable. isMatched(String, String) is a prefix test built on the per-character
 * isMatched.
 */
package com.ss.utils;

public class HangulMatcher {

	public static boolean isHangul(char c) {
		return '가' <= c && c <= '힣';
	}

	/**
	 * The 19 initial consonants in Unicode syllable order, so an index from getStartCode maps
	 * straight to its letter.
	 */
	private final static char[] START_CODES = new char[] {
		'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
	};
	
	private static final int BEGIN = '가';
	private static final int END = '힣';
	
	public static char getStartCodeChar(char c) {
		if (isHangul(c)) {
			int startCodeIndex = getStartCode(c);
			if (startCodeIndex >= 0 && startCodeIndex < START_CODES.length) {
				c = START_CODES[startCodeIndex];
			}
		}
		return c;
	}

	/**
	 * Consonant letters inside the range but absent from START_CODES, such as cluster finals, give
	 * -1.
	 */
	private static int startCodeIndex(char startCode) {
		if ('ㄱ' <= startCode && startCode <= 'ㅎ') {
			for (int i=0; i<START_CODES.length; i++) {
				if (START_CODES[i] == startCode) return i; 
			} 
		}
		return -1;
	}
	
	public static boolean isMatched(String target, String value) {
		boolean isMatched = false;
		// Each target char is compared with the value char at the same index; an empty target
		// matches any value.
		if (target.length() <= value.length()) {
			isMatched = true;
			for (int i=0, loopCount=target.length(); i<loopCount; i++) {
				if (!isMatched(target.charAt(i), value.charAt(i))) {
					isMatched = false;
					break;
				}
			}
		}
		return isMatched;
	}

	public static boolean isMatched(char cTarget, char cValue) {
		boolean isMatched = false;
		if (isHangul(cTarget)) {
			if (getStartCode(cTarget) == getStartCode(cValue) && getMiddleCode(cTarget) == getMiddleCode(cValue)) {
				int endCode = getEndCode(cTarget); 
				// A target without a final consonant matches any final, so '가' matches '각'.
				if (endCode <= 0 || endCode == getEndCode(cValue)) {
					isMatched = true;
				}
			}
		} else {
			// A bare consonant such as 'ㄱ' matches any syllable starting with it, such as '고'.
			int istartCode = startCodeIndex(cTarget); 
			if (istartCode >= 0) {
				if (getStartCode(cValue) == istartCode) {
					isMatched = true;
				}
			} else {
				isMatched = Character.toLowerCase(cTarget) == Character.toLowerCase(cValue);
			}
		}
		return isMatched; 
	}
	
	public static int getStartCode(char c) {
		// Each initial spans 21 medials × 28 finals = 588 code points from '가'; '까' is 588 past
		// it, giving 1.
		return (c - BEGIN) / 588;
	}

	private static int getMiddleCode(char c) {
		return ((c - BEGIN) % 588) / 28;
	}

	private static int getEndCode(char c) {
		return (c - BEGIN) % 28;
	}

	public static char startCodeToChar(int startCode) {
		return START_CODES[startCode];
	}
	
}
