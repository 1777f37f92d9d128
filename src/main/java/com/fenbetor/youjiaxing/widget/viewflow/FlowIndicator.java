package com.fenbetor.youjiaxing.widget.viewflow;

import com.fenbetor.youjiaxing.widget.ViewFlow;

/**
 * Also receives view-switch events, so one indicator follows both scrolling and page changes.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
     
    /**
     * Informs the flow about an updated scrolling position of the
     * {@link ViewFlow}
     * 
     * @param h The current horizontal scrolling position 
     * @param v The current vertical scrolling position
     * @param oldh The previous horizontal scrolling position 
     * @param oldv The previous vertical scrolling position
     */
    public void onScrolled(int h, int v, int oldh, int oldv);
    
    /**
     * Associate the FlowIndicator with the ViewFlow
     * @param view The ViewFlow for the FlowIndicator to indicate
     */
    public void setViewFlow(ViewFlow view);
}
