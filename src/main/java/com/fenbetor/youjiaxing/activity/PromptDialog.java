/*
 * A dialog sized to 80% of the screen width, with a content text and left and right buttons. The
 * static show reuses one instance cached in a static field, and dismiss clears that field, so the
 * next static show builds a fresh dialog. The context passed to the static show is used only when
 * no instance is cached.
 */
package com.fenbetor.youjiaxing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.util.Utils;

public class PromptDialog extends Dialog implements View.OnClickListener {

    /**
     * Null before the first static show and after every dismiss.
     */
    static PromptDialog dialog = null;

    public static void show(Context context, String content, View.OnClickListener left) {
        if (dialog == null) {
            dialog = new PromptDialog(context);
        }
        dialog.setConfirmInfo(content);
        if (left != null) {
            dialog.setLeftListener(left);
        }
        dialog.show();
    }

    public PromptDialog(Context context) {
        super(context, R.style.StyleDialog);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setContentView(R.layout.dialog_prompt);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // For example, a screen 1080 px wide gives 864 px; the int cast drops any fraction.
        lp.width = (int) (Utils.getScreenWidth(context) * 0.8);
        dialogWindow.setAttributes(lp);
        findViewById(R.id.tv_left).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
    }

    private void setConfirmInfo(String msg) {
        TextView tv = (TextView) findViewById(R.id.tv_content);
        tv.setText(msg);
    }

    private void setLeftListener(final View.OnClickListener left) {
        // Replaces the plain dismiss listener set in the constructor, so the caller's listener
        // runs first and the dialog then closes.
        findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                left.onClick(v);
                PromptDialog.this.dismiss();
            }
        });
    }


    /**
     * 显示对话框
     */
    public void show(int msgId, boolean cancel) {
        show(getContext().getResources().getString(msgId), cancel);
    }

    /**
     * 显示对话框
     */
    public void show(String msg, boolean cancel) {
        setConfirmInfo(msg);
        setCancelable(cancel);
        // Skips super.show when the dialog is already visible, so a repeat call only updates the
        // text and whether it can be cancelled.
        if (!isShowing())
            super.show();
    }

    /**
     * 隐藏对话框
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the cache stops the static show from handing out a dismissed instance.
        dialog = null;
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
