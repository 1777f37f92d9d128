/*
 * Shows the forgot-password step with its title and forwards taps on the next-step button to the
 * listener set through setNextStepClickListener. A tap is forwarded only when the host activity
 * implements FragmentClickListener and a listener has been set; otherwise it is ignored.
 */
package com.fenbetor.youjiaxing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.listener.FragmentClickListener;

public class ForgetPswFragment extends BaseFragment {

    /**
     * Set from outside through setNextStepClickListener; it stays null until then.
     */
    private FragmentClickListener mFragmentClickListener;

    public static ForgetPswFragment newInstance(CharSequence label) {
        ForgetPswFragment f = new ForgetPswFragment();

        Bundle b = new Bundle();
        b.putCharSequence("label", label);

        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forget_psw, container, false);

        ((TextView)rootView.findViewById(R.id.tv_title_content)).setText(R.string.title_forget_psw);

        View nextStep = rootView.findViewById(R.id.btn_next_step);
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep(v);
            }
        });

        return rootView;
    }

    private void nextStep(View view) {
        // Both conditions must hold. The host activity is only type-checked, while the call goes
        // to the stored listener with the clicked button.
        if (getActivity() instanceof FragmentClickListener) {
            if (mFragmentClickListener != null) {
                mFragmentClickListener.fragmentClick(view);
            }
        }
    }

    public void setNextStepClickListener(FragmentClickListener listener) {
        mFragmentClickListener = listener;
    }

}
