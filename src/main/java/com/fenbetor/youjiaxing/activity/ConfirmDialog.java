/*
 * Dialog with a single message and one OK button, sized to 80% of the screen width; a click on OK
 * dismisses it.
 */
package com.fenbetor.youjiaxing.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.util.Utils;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    public ConfirmDialog(Context context) {
        super(context, R.style.StyleDialog);

        setContentView(R.layout.dialog_confirm);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // For example, a 1080-pixel-wide screen gives an 864-pixel dialog; the cast drops any
        // fraction.
        lp.width = (int)(Utils.getScreenWidth(context) * 0.8);
        dialogWindow.setAttributes(lp);
    }

    private void setConfirmInfo(String text) {
        ((TextView) findViewById(R.id.tv_content)).setText(text);

        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    public void show(int resId, boolean cancelAble) {
        show(getContext().getResources().getString(resId), cancelAble);
    }

    public void show(String text, boolean cancelAble) {
        setConfirmInfo(text);
        // cancelAble decides whether Back can also close the dialog, not only OK; the OK listener
        // is set again on each show.
        setCancelable(cancelAble);
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
