/*
 * Drives a two-step password reset screen. ForgetPswFragment is shown first in layout_container;
 * when it reports a click through FragmentClickListener, NewPswFragment is added over it. The
 * first fragment is hidden rather than removed, and the step goes on the back stack, so pressing
 * back pops NewPswFragment and shows the first step again with its state kept.
 */
package com.fenbetor.youjiaxing.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.fragment.ForgetPswFragment;
import com.fenbetor.youjiaxing.fragment.NewPswFragment;
import com.fenbetor.youjiaxing.listener.FragmentClickListener;

/**
 * 功能：忘记密码主界面
 */

public class ForgetPswActivity extends BaseActivity implements FragmentClickListener {

    private NewPswFragment newPswFragment;
    private ForgetPswFragment forgetPswFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        FragmentManager fm = getSupportFragmentManager();
        // A recreated screen gets its fragments back from the fragment manager, the first step
        // first; it only needs the listener again.
        if (savedInstanceState != null) {
            forgetPswFragment = (ForgetPswFragment) fm.getFragments().get(0);
            forgetPswFragment.setNextStepClickListener(this);
            return;
        }
        forgetPswFragment = ForgetPswFragment.newInstance("");
        forgetPswFragment.setNextStepClickListener(this);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.layout_container, forgetPswFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void fragmentClick(View view) {
        // Each call builds a fresh NewPswFragment.
        newPswFragment = NewPswFragment.newInstance("");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.layout_container, newPswFragment);
        fragmentTransaction.hide(forgetPswFragment);
        // Records the add and the hide as one unnamed back-stack entry, so a single back press
        // undoes both.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
