package com.brilator.data.util;

/**
 * Substring search in which a typed Korean initial consonant (초성) stands for any syllable that
 * begins with it.
 */
public class SoundSearcher {
	private static final char HANGUL_BEGIN = 0xAC00;
	private static final char HANGUL_END = 0xD7A3;
	// Syllables per initial consonant: 21 vowels times 28 finals.
	private static final int PER_INITIAL = 21 * 28;
	private static final char[] INITIAL_SOUND = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
			'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	private static boolean isInitialSound(char c) {
		for (char i : INITIAL_SOUND) {
			if (i == c) {
				return true;
			}
		}
		return false;
	}

	private static boolean matchChar(char value, char search) {
		if (value == search) {
			return true;
		}
		if (isInitialSound(search) && value >= HANGUL_BEGIN && value <= HANGUL_END) {
			return INITIAL_SOUND[(value - HANGUL_BEGIN) / PER_INITIAL] == search;
		}
		return false;
	}

	public static boolean matchString(String value, String search) {
		for (int start = 0; start + search.length() <= value.length(); start++) {
			int t = 0;
			while (t < search.length() && matchChar(value.charAt(start + t), search.charAt(t))) {
				t++;
			}
			if (t == search.length()) {
				return true;
			}
		}
		return false;
	}
}
