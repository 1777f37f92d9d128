/*
 * A ViewPager whose swiping can be switched off at run time through setSlide; while the flag is
 * false, both touch handling and touch interception return false, so drags no longer move pages,
 * though code can still change the page.
 */
package com.fenbetor.youjiaxing.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *
 * 可禁止滑动的viewpager
 * 
 *
 */
public class NoSlideViewPager extends ViewPager{
    /** 
     * isSlide true：可以滑动 
     * false：禁止滑动 
     */  
    private boolean isSlide = true;  
  
    public NoSlideViewPager(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public NoSlideViewPager(Context context) {  
        super(context);  
    }  
  
    /** 
     * 设置 可以滑动或禁止滑动 
     *  
     * @param whetherSlide 
     */  
    public void setSlide(boolean whetherSlide) {  
        isSlide = whetherSlide;  
    }  
  
    /** 
     * 重写 触摸事件处理
     */  
    @Override  
    public boolean onTouchEvent(MotionEvent ev) {  
        /* 禁止滑动时不处理触摸事件 */  
        if (!isSlide) {  
            // Returning false here means the pager takes none of the touch stream, so the gesture
            // is left to other views instead of paging.
            return false;  
        } else {  
            return super.onTouchEvent(ev);  
        }  
    }  
  
    /** 
     * 重写 拦截触摸事件
     */  
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        /* return false;不拦截事件 ==true拦截 */  
        if (!isSlide) {  
            // Not intercepting lets child views inside the pages keep receiving their own touches
            // while swiping is off.
            return false;  
        } else {  
            return super.onInterceptTouchEvent(ev);  
        }  
    }  
}
