package com.fenbetor.youjiaxing.widget.listviewfilter;

/**
 * Callback used by the index bar to filter the list.
 *
 */
public interface IIndexBarFilter {
    /**
     * Receives the touch's vertical fraction and the section chosen on the index bar.
     */
    public void filterList(float yPerc, int index, int sectionIndex, String sectionText);
}
