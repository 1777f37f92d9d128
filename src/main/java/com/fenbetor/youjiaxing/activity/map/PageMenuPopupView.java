/*
 * Popup page picker in which a seek bar and previous/next buttons choose a zero-based page and
 * report it to an OnPageSwitchListener. The constructor inflates the layout and wires the buttons.
 * slideShowMenu has to run before any button is tapped, because it sets the step that onClick
 * divides the progress by. Slider moves update only the label; the listener is told when the touch
 * ends or a button is pressed.
 */
package com.fenbetor.youjiaxing.activity.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.BasePopupView;
import com.fenbetor.youjiaxing.listener.OnPageSwitchListener;

/**
 * Page picker popup; the seek bar maps pages onto a range of about 100 (more past 101 pages), one
 * step per page.
 */
public class PageMenuPopupView extends BasePopupView implements View.OnClickListener {
    private OnPageSwitchListener mListener;
    private SeekBar mSeekBar;
    private TextView mPageNumView;
    private Context mContext;
    /**
     * seekBar的最大值
     */
    private int mSeekBarMax;
    /**
     * seekBar的步长
     */
    private int mSeekBarStep;

    public PageMenuPopupView(Context context, OnPageSwitchListener listener) {
        super(context, false);
        this.mContext = context;
        this.mListener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_view_page_menu, null);
        addChildView(view);
        setupView(view);
    }

    private void setupView(View v) {
        mSeekBar = (SeekBar) v.findViewById(R.id.sb_page);
        mPageNumView = (TextView) v.findViewById(R.id.tv_pagenum);
        TextView preView = (TextView) v.findViewById(R.id.tv_pre_page);
        TextView nextView = (TextView) v.findViewById(R.id.tv_next_page);
        preView.setOnClickListener(this);
        nextView.setOnClickListener(this);
    }

    @Override
    public void slideShowMenu(Window window, Bundle bundle) {
        super.slideShowMenu(window, bundle);
        // pageTotal is kept raw for the label, while pageCount treats 0 as one page so the step
        // math never divides by zero.
        final int pageTotal = bundle.getInt("pageCount");
        final int page = bundle.getInt("page");
        final int pageCount = pageTotal == 0 ? 1 : pageTotal;
        // With a single page the bar is disabled, and step and max are both 100, so updateSeekBar
        // can pin the thumb to the end.
        if (pageCount == 1) {
            mSeekBarStep = 100;
            mSeekBarMax = 100;
            mSeekBar.setEnabled(false);
        } else {
            // Integer division can leave the max under 100, e.g. 4 pages give step 33 and max 99;
            // past 101 pages the step stays 1, so the max is the last page's index.
            mSeekBarStep = Math.max(1, 100 / (pageCount - 1));
            // Worked example: 3 pages give step 50 and max 100, so page 2 sits at progress 100.
            mSeekBarMax = (pageCount - 1) * mSeekBarStep;
            mSeekBar.setEnabled(true);
        }
        mSeekBar.setMax(mSeekBarMax);
        updatePageView(page, pageTotal);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Rounds to the nearest page: with step 33, progress 50 gives 1.52, so page 2
                    // is shown.
                    int activePage = (int) Math.round((double) seekBar.getProgress() / mSeekBarStep);
                    updatePageNumberView(activePage, pageTotal);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps the thumb onto the chosen page's exact progress and then reports that
                // page, so the listener sees whole pages only.
                int activePage = (int) Math.round((double) seekBar.getProgress() / mSeekBarStep);
                updatePageView(activePage, pageTotal);
                if (mListener != null) {
                    mListener.onPageSwitch(activePage);
                }
            }
        });
        // Sets the progress even when updatePageView skipped the update because the popup was not
        // yet visible.
        updateSeekBar(page, pageTotal);
    }

    /**
     * 跟新SeekBar
     */
    public void updateSeekBar(int page, int pageTotal) {
        int progress = page * mSeekBarStep;
        // A pageTotal of 0 takes the else branch, so the thumb goes to page * step instead of the
        // end.
        if (pageTotal == 1) {  //如果只有一页，拖住到最后边position为max,否则为max+1
            mSeekBar.setProgress(mSeekBarMax);
        } else {
            mSeekBar.setProgress(progress);
        }
    }

    /**
     * 跟新页面大小显示
     */
    public void updatePageNumberView(int page, int pageTotal) {
        // The page is shown one-based, and a total of 0 is shown as 1.
        int pageCount = pageTotal == 0 ? pageTotal + 1 : pageTotal;
        mPageNumView.setText(String.format(mContext.getString(R.string.text_page_number), page + 1, pageCount));
    }

    /**
     * 更新页面
     */
    public void updatePageView(int page, int pageTotal) {
        // Skipped while hidden, so calls made before the popup shows leave the label unchanged.
        if (isShowing()) {
            updatePageNumberView(page, pageTotal);
            updateSeekBar(page, pageTotal);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int progress = mSeekBar.getProgress();
        // Truncates rather than rounds; this is exact because the thumb rests on a multiple of the
        // step after each drag or update.
        int page = progress / mSeekBarStep;
        if (v.getId() == R.id.tv_pre_page) {
            // No bounds check: on the first page the listener receives -1, and on the last page it
            // receives pageCount.
            mListener.onPageSwitch(page - 1);
        } else if (v.getId() == R.id.tv_next_page) {
            mListener.onPageSwitch(page + 1);
        }
    }
}
