/*
 * Walks the two fragments of ForgetPswActivity. The first step's next button brings up
 * NewPswFragment, and its commit button answers with a toast for a rejected or mismatched
 * password. Its back button returns to the first step, and a matching pair finishes the screen.
 * visible ignores fragments that are still in the manager but not shown, and a recreate test
 * checks that restoring the screen keeps one first step.
 */
package com.fenbetor.youjiaxing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.ForgetPswActivity;
import com.fenbetor.youjiaxing.fragment.ForgetPswFragment;
import com.fenbetor.youjiaxing.fragment.NewPswFragment;

/** Job 4: the forgot-password screen's two steps (started by its intent: nothing opens it). */
public class ForgetPswTest extends AccountTestCase {

    @Test
    public void nextStepThenANewPasswordTwice() {
        ForgetPswActivity forget = launch(ForgetPswActivity.class);
        assertEquals(app.getString(R.string.title_forget_psw), text(forget, R.id.tv_title_content));
        click(forget, R.id.btn_next_step);

        View step2 = visible(forget, NewPswFragment.class).getView();
        assertNull(visible(forget, ForgetPswFragment.class));
        ((EditText) step2.findViewById(R.id.edit_new_psw)).setText("12345");
        // A five-character password is rejected with the new-password error.
        assertEquals(app.getString(R.string.error_new_psw), toastOnClick(step2, R.id.btn_commit));
        ((EditText) step2.findViewById(R.id.edit_new_psw)).setText("qinling88");
        ((EditText) step2.findViewById(R.id.edit_new_psw_again)).setText("qinling89");
        // A second entry that differs gets its own error and moves focus to the confirmation
        // field.
        assertEquals(app.getString(R.string.error_new_psw_again), toastOnClick(step2, R.id.btn_commit));
        assertTrue(step2.findViewById(R.id.edit_new_psw_again).isFocused());

        // back returns to the first step, and next step again to a fresh second one
        click(step2, R.id.iv_title_back);
        // Back in the second step must bring the first step up again.
        assertNotNull(visible(forget, ForgetPswFragment.class));
        click(forget, R.id.btn_next_step);
        // The earlier view belonged to the replaced fragment, so the second step is looked up
        // again.
        step2 = visible(forget, NewPswFragment.class).getView();
        ((EditText) step2.findViewById(R.id.edit_new_psw)).setText("qinling88");
        ((EditText) step2.findViewById(R.id.edit_new_psw_again)).setText("qinling88");
        // A matching pair is saved with the success toast and the screen is finishing.
        assertEquals(app.getString(R.string.error_save_successed), toastOnClick(step2, R.id.btn_commit));
        assertTrue(forget.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsOneFirstStepThatStillGoesOn() {
        // recreate destroys the screen and rebuilds it from saved state; exactly one fragment must
        // remain, and its next button must still work.
        ForgetPswActivity forget = Robolectric.buildActivity(ForgetPswActivity.class).setup().recreate().get();
        assertEquals(1, forget.getSupportFragmentManager().getFragments().size());
        click(forget, R.id.btn_next_step);
        assertNotNull(visible(forget, NewPswFragment.class));
    }

    /** The fragment of that class the screen shows, or null. */
    private static Fragment visible(ForgetPswActivity activity, Class<? extends Fragment> type) {
        // isVisible is false for fragments that are hidden or have no view on screen, so only the
        // one shown is returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }
}
