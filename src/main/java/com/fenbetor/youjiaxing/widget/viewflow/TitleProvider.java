package com.fenbetor.youjiaxing.widget.viewflow;

/**
 * Supplies titles for views by position, for showing alongside the flow.
 */
public interface TitleProvider {
     
    /**
     * Implement this interface to provide titles for views.
     * @param position Position of the view where title is required
     * @return The title as {@link String} to be displayed
     */
    public String getTitle(int position);
}
