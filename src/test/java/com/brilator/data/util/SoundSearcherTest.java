/*
 * Pins down SoundSearcher.matchString(text, query) with plain JUnit. A query of Korean initial
 * consonants matches a run of syllables that begin with them, and full syllables in the query must
 * match exactly. Other text matches as a case-sensitive substring.
 */
package com.brilator.data.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class SoundSearcherTest {

    @Test
    public void initialConsonantsMatchTheSyllablesThatBeginWithThem() {
        assertTrue(SoundSearcher.matchString("주하나님", "ㅈㅎ"));
        // The space in the query lines up with the space in the text.
        assertTrue(SoundSearcher.matchString("은혜의 노래", "ㅎㅇ ㄴ"));
        // 님 begins with ㄴ, not ㅎ, so the second consonant fails.
        assertFalse(SoundSearcher.matchString("주님", "ㅈㅎ"));
        assertFalse(SoundSearcher.matchString("아버지", "ㄱ"));
    }

    @Test
    public void syllablesMixedWithConsonantsMatchExactly() {
        assertTrue(SoundSearcher.matchString("사랑의 노래", "사ㄹ"));
        // 소 differs from 사, so the query fails even though 망 begins with ㅁ.
        assertFalse(SoundSearcher.matchString("소망의 노래", "사ㅁ"));
    }

    @Test
    public void plainTextMatchesAnywhereAsASubstring() {
        assertTrue(SoundSearcher.matchString("112", "12"));
        assertTrue(SoundSearcher.matchString("Love and light", "and"));
        // A query longer than the text never matches.
        assertFalse(SoundSearcher.matchString("12", "123"));
        assertFalse(SoundSearcher.matchString("light", "Light"));
    }
}
