package com.fenbetor.youjiaxing.view.sortlist;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.HashMap;
import java.util.Map;

/**
 * Spells Chinese text in pinyin so that it can be sorted and indexed by letter.
 */
public class CharacterParser {

    /**
     * Created on first use through the synchronized getInstance.
     */
    private static CharacterParser instance;

    /**
     * Characters whose first reading in pinyin4j's table is not the one names use (长 is listed
     * as "zhang" first, but 长安 and 长城 read "chang").
     */
    private static final Map<Character, String> NAME_READINGS = new HashMap<Character, String>();

    static {
        NAME_READINGS.put('长', "chang");
    }

    private final HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        // Lowercase, no tones, and ü written as v.
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /**
     * The text spelled in pinyin, word readings taken from pinyin4j's phrase list where it has
     * them (e.g. "重庆" gives "chongqing", "奥迪A4" gives "aodiA4"), else each character's first
     * reading or its NAME_READINGS one ("长安" gives "changan"); other characters are kept.
     */
    public String getSpelling(String chs) {
        try {
            // true keeps characters without a reading, such as letters and digits, in place.
            String phrases = PinyinHelper.toHanYuPinyinString(chs, format, "", true);
            StringBuilder first = new StringBuilder();
            StringBuilder named = new StringBuilder();
            for (char c : chs.toCharArray()) {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                // A character with no reading is kept; one with several takes the first.
                String reading = readings == null || readings.length == 0 ? String.valueOf(c) : readings[0];
                first.append(reading);
                // Built alongside, so the name readings cost no second pass.
                named.append(NAME_READINGS.containsKey(c) ? NAME_READINGS.get(c) : reading);
            }
            // the phrase list decided nothing: the names' readings apply
            return phrases.equals(first.toString()) ? named.toString() : phrases;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // Only a bad format combination throws, and this format is fixed.
            throw new IllegalStateException(e);
        }
    }
}
