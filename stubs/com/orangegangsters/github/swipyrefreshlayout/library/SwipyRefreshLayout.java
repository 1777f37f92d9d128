/*
 * Stand-in for swipyrefreshlayout's SwipyRefreshLayout: wraps one scrolling child (laid out to fill
 * it) and turns a vertical pull past a threshold into onRefresh(TOP) when the child is pulled down
 * at its top, onRefresh(BOTTOM) when pulled up at its bottom. A small progress indicator shows at
 * that edge while refreshing.
 */
package com.orangegangsters.github.swipyrefreshlayout.library;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class SwipyRefreshLayout extends ViewGroup {
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    /** How far (dp) the child must be pulled to refresh. */
    private static final int PULL_THRESHOLD_DP = 64;
    private static final int INDICATOR_SIZE_DP = 36;
    private static final int INDICATOR_MARGIN_DP = 12;

    private final ProgressBar indicator;
    private final int touchSlop;
    private final float density;
    private OnRefreshListener listener;
    private boolean refreshing;
    /** The edge the indicator shows at. */
    private SwipyRefreshLayoutDirection refreshEdge = SwipyRefreshLayoutDirection.TOP;
    private float downY;
    /** The edge being pulled, or null. */
    private SwipyRefreshLayoutDirection pulling;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        indicator.setVisibility(GONE);
        addView(indicator);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            bringChildToFront(indicator);
        }
        indicator.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Tints the indicator with the first colour. */
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0) {
            // Only the first colour is used and later ones are ignored, where the real layout
            // cycles its progress circle through every colour given.
            indicator.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(colorResIds[0])));
        }
    }

    /** Hides the indicator at once. */
    public void hiddenCircleView() {
        indicator.setVisibility(GONE);
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != indicator) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        View target = getTarget();
        if (target != null) {
            target.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        int size = MeasureSpec.makeMeasureSpec((int) (INDICATOR_SIZE_DP * density), MeasureSpec.EXACTLY);
        indicator.measure(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        }
        int size = indicator.getMeasuredWidth();
        int margin = (int) (INDICATOR_MARGIN_DP * density);
        int left = (width - size) / 2;
        int top = refreshEdge == SwipyRefreshLayoutDirection.BOTTOM ? height - getPaddingBottom() - margin - size : getPaddingTop() + margin;
        indicator.layout(left, top, left + size, top + size);
    }

    /** The edge a vertical move of dy pulls, or null when the child can still scroll that way. */
    private SwipyRefreshLayoutDirection pulledEdge(float dy, View target) {
        if (dy > touchSlop && !target.canScrollVertically(-1)) {
            return SwipyRefreshLayoutDirection.TOP;
        }
        if (dy < -touchSlop && !target.canScrollVertically(1)) {
            return SwipyRefreshLayoutDirection.BOTTOM;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || refreshing || target == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            pulling = null;
            break;
        case MotionEvent.ACTION_MOVE:
            if (pulling == null) {
                pulling = pulledEdge(ev.getY() - downY, target);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pulling = null;
            break;
        default:
            break;
        }
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        if (!isEnabled() || refreshing || target == null) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            pulling = null;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (pulling == null) {
                pulling = pulledEdge(dy, target);
            }
            if (pulling == SwipyRefreshLayoutDirection.TOP) {
                // The child itself is dragged by half the pull, where the real layout leaves the
                // child in place and drags its progress circle instead.
                target.setTranslationY(Math.max(dy, 0) / 2);
            } else if (pulling == SwipyRefreshLayoutDirection.BOTTOM) {
                target.setTranslationY(Math.min(dy, 0) / 2);
            }
            return true;
        case MotionEvent.ACTION_UP:
            SwipyRefreshLayoutDirection edge = pulling;
            endPull(target);
            float pulled = edge == SwipyRefreshLayoutDirection.TOP ? dy : -dy;
            if (edge != null && pulled > PULL_THRESHOLD_DP * density) {
                refreshEdge = edge;
                requestLayout();
                setRefreshing(true);
                if (listener != null) {
                    // The listener is told at once on release, where the real layout first
                    // animates its circle into the refreshing position.
                    listener.onRefresh(edge);
                }
            }
            return true;
        case MotionEvent.ACTION_CANCEL:
            endPull(target);
            return true;
        default:
            return true;
        }
    }

    private void endPull(View target) {
        pulling = null;
        target.setTranslationY(0);
    }
}
