package com.fenbetor.youjiaxing.view.sortlist;

import java.util.Comparator;

/**
 * Orders rows by their index letter, "#" after "Z", and rows under the same letter by the pinyin
 * of their names.
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        // Without this, "#" would sort before "A" in string order.
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        // A null letter throws NullPointerException.
        int result = o1.getSortLetters().compareTo(o2.getSortLetters());
        if (result != 0) {
            return result;
        }
        CharacterParser parser = CharacterParser.getInstance();
        // Both names are spelled on every comparison, so sorting n rows spells them O(n log n)
        // times.
        return parser.getSpelling(o1.getName()).compareToIgnoreCase(parser.getSpelling(o2.getName()));
    }
}
