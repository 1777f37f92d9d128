package com.fenbetor.youjiaxing.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.util.Utils;

/**
 * Shows a sample picture, e.g. where a number is printed on a licence; a tap anywhere closes it.
 */
public class HelpDialog extends Dialog implements View.OnClickListener {

    public HelpDialog(Context context) {
        super(context, R.style.StyleDialog);

        setContentView(R.layout.dialog_help);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 90% of the screen width, so 1080 px gives a 972 px dialog.
        lp.width = (int) (Utils.getScreenWidth(context) * 0.9);
        dialogWindow.setAttributes(lp);

        // A tap outside the dialog closes it as well.
        setCanceledOnTouchOutside(true);
        // A tap on the picture itself closes it through onClick.
        findViewById(R.id.iv_help_sample).setOnClickListener(this);
    }

    /**
     * Shows the picture with the given drawable or mipmap id.
     */
    public void show(int imageResId) {
        ((ImageView) findViewById(R.id.iv_help_sample)).setImageResource(imageResId);
        // The picture is set before showing, so the previous one never flashes.
        super.show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
