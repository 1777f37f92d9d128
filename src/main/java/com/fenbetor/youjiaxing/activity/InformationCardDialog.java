/*
 * Shows an information-card prompt as a dialog 80% as wide as the screen and wires its two buttons
 * to this dialog. Either button closes it, and only the bind button goes on to call the listener.
 */
package com.fenbetor.youjiaxing.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.listener.InformationCardClickListener;
import com.fenbetor.youjiaxing.util.Utils;

/**
 * Tells the user that no information card is bound and offers to bind one; choosing to bind calls
 * the listener's gotoInformationCard.
 */
public class InformationCardDialog extends Dialog implements View.OnClickListener {

    private InformationCardClickListener mListener;

    public InformationCardDialog(Context context, InformationCardClickListener listener) {
        super(context, R.style.StyleDialog);
        mListener = listener;

        setContentView(R.layout.dialog_information_card);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is a fraction of the full screen width, e.g. a 1080-pixel screen gives (int)
        // 864.0 = 864.
        lp.width = (int) (Utils.getScreenWidth(context) * 0.8);
        dialogWindow.setAttributes(lp);

        findViewById(R.id.btn_information_card_cancel).setOnClickListener(this);
        findViewById(R.id.btn_information_card_bind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so the bind path leaves no dialog open
        // behind whatever gotoInformationCard does.
        dismiss();
        if (v.getId() == R.id.btn_information_card_bind) {
            mListener.gotoInformationCard();
        }
    }
}
