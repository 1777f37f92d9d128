/*
 * Styled loading dialog. Each show call sets the message, makes the progress view visible, applies
 * the cancelable flag and then shows the dialog; a resource id is first resolved to a string.
 * dismiss hides the progress view again.
 */
package com.fenbetor.youjiaxing.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.StyleDialog);
        setContentView(R.layout.dialog_loading);
    }

    private void setLoadingInfo(String msg) {
        View progressView = findViewById(R.id.progress_view);
        progressView.setVisibility(View.VISIBLE);
        TextView progressText = (TextView) findViewById(R.id.progress_text);
        progressText.setText(msg);
    }

    public void show(int textResId, boolean cancelable) {
        show(getContext().getResources().getString(textResId), cancelable);
    }

    /**
     * cancelable decides whether Back can close the dialog while work is still running.
     */
    public void show(String text, boolean cancelable) {
        setLoadingInfo(text);
        setCancelable(cancelable);
        super.show();
    }

    @Override
    public void dismiss() {
        // Hiding the progress view here pairs with setLoadingInfo making it visible, so every show
        // starts from the same state.
        findViewById(R.id.progress_view).setVisibility(View.GONE);
        super.dismiss();
    }
}
