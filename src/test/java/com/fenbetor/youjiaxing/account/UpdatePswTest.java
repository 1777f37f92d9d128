/*
 * Tests changing the password. It covers the fragment's local checks, the server refusing a wrong
 * old password, and a successful change that logs the user out and accepts the new password at the
 * next login. addUpdatePsw puts UpdatePswFragment over the profile fragment in UserInfoActivity
 * and returns the fragment's view. fill sets the three password fields before each commit.
 */
package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.activity.UserInfoActivity;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.fragment.UpdatePswFragment;
import com.fenbetor.youjiaxing.fragment.UserInfoFragment;

/**
 * Job 7: change password. No code of the app creates UpdatePswFragment, so the test adds it to
 * the profile screen the way UserInfoActivity adds its nickname editor (over the profile, on the
 * back stack); everything after that is the fragment's own code.
 */
public class UpdatePswTest extends AccountTestCase {

    @Test
    public void checksThePasswordsThenChangesItAndAsksForALogin() {
        String mobile = registerWithPhone("qinling88");
        UserInfoActivity info = launch(UserInfoActivity.class);
        View form = addUpdatePsw(info);

        fill(form, "12345", "xian2024", "xian2024");
        // A 5-character old password fails locally, and the focus goes to the old-password field.
        assertEquals(app.getString(R.string.error_old_psw), toastOnClick(form, R.id.btn_commit));
        assertTrue(form.findViewById(R.id.edit_old_psw).isFocused());
        // A 5-character new password fails next; after that, a confirmation that does not match
        // the new password fails.
        fill(form, "qinling88", "x2024", "x2024");
        assertEquals(app.getString(R.string.error_new_psw), toastOnClick(form, R.id.btn_commit));
        fill(form, "qinling88", "xian2024", "xian2025");
        assertEquals(app.getString(R.string.error_new_psw_again), toastOnClick(form, R.id.btn_commit));

        // a wrong old password: the server's answer, nothing changes
        fill(form, "qinling99", "xian2024", "xian2024");
        click(form, R.id.btn_commit);
        // A well-formed but wrong old password reaches the server; after its refusal the user is
        // still logged in.
        waitUntil("the server's answer", () -> "原密码错误".equals(lastToastOrNothing()));
        assertTrue(UserManager.getInstance().isLogin(app));

        fill(form, "qinling88", "xian2024", "xian2024");
        click(form, R.id.btn_commit);
        // A successful change closes the profile screen, opens the login screen and clears the
        // stored user. A phone login with the new password returns 0, which shows the server saved
        // it.
        waitUntil("the change", info::isFinishing);
        next(info, LoginActivity.class);
        assertFalse(UserManager.getInstance().isLogin(app));
        assertEquals(0, phoneLogin(mobile, "xian2024"));
    }

    private View addUpdatePsw(UserInfoActivity info) {
        UserInfoFragment profile = null;
        // The last UserInfoFragment found is taken as the profile to hide.
        for (androidx.fragment.app.Fragment f : info.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserInfoFragment) {
                profile = (UserInfoFragment) f;
            }
        }
        UpdatePswFragment updatePsw = UpdatePswFragment.newInstance("");
        info.getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_container, updatePsw)
                .hide(profile)
                .addToBackStack(null)
                .commit();
        // executePendingTransactions applies the commit now, so the fragment's view exists for the
        // title check and for the returned form.
        info.getSupportFragmentManager().executePendingTransactions();
        assertEquals(app.getString(R.string.title_update_psw), text(updatePsw.getView(), R.id.tv_title_content));
        return updatePsw.getView();
    }

    /**
     * Sets the old password, the new password and its repeat, in the order of the parameters.
     */
    private static void fill(View form, String old, String psw, String again) {
        ((EditText) form.findViewById(R.id.edit_old_psw)).setText(old);
        ((EditText) form.findViewById(R.id.edit_new_psw)).setText(psw);
        ((EditText) form.findViewById(R.id.edit_new_psw_again)).setText(again);
    }
}
