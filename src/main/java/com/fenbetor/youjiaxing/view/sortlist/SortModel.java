package com.fenbetor.youjiaxing.view.sortlist;

/**
 * One row of a letter-indexed list: a name, its icon URL and the letter ("A".."Z" or "#") it is
 * filed under.
 */
public class SortModel {

    private String name;
    /**
     * An image URL as text.
     */
    private String icon;
    /**
     * Must be set before sorting; PinyinComparator reads it without a null check.
     */
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
