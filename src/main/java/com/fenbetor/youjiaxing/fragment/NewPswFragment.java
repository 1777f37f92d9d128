/*
 * Shows the new-password screen with its title. It wires the back arrow to the activity's back
 * handling and the commit button to commit. commit reads both fields and checks them, then either
 * shows an error toast and focuses the field at fault, or shows a success toast and finishes the
 * activity. newInstance is the way to create it; it stores the label under the "label" argument
 * key.
 */
package com.fenbetor.youjiaxing.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.util.ToastUtils;

/**
 * Second step of the forgot-password flow: the new password, entered twice. There is no server
 * call for this step; valid entries close the flow.
 */
public class NewPswFragment extends BaseFragment {

    public static NewPswFragment newInstance(CharSequence label) {
        NewPswFragment f = new NewPswFragment();

        Bundle b = new Bundle();
        b.putCharSequence("label", label);

        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_new_psw, container, false);

        ((TextView) rootView.findViewById(R.id.tv_title_content)).setText(R.string.title_forget_psw);

        // Back returns to the first step, which the activity keeps on its back stack.
        rootView.findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        rootView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        return rootView;
    }

    /**
     * Same checks as UpdatePswFragment: 6 to 24 characters, and both entries equal.
     */
    private void commit() {
        EditText editNewPsw = (EditText) getView().findViewById(R.id.edit_new_psw);
        EditText editNewPswAgain = (EditText) getView().findViewById(R.id.edit_new_psw_again);
        // Both entries are trimmed before checking, so leading or trailing spaces neither count
        // toward the length nor break the match. For example, "abc12" (5 characters) fails the
        // first check, while "abc123 " and "abc123" pass both.
        String newPsw = editNewPsw.getText().toString().trim();
        String newPswAgain = editNewPswAgain.getText().toString().trim();
        if (TextUtils.isEmpty(newPsw) || (newPsw.length() < 6 || newPsw.length() > 24)) {
            ToastUtils.showToastShort(getActivity(), R.string.error_new_psw);
            focusEditText(editNewPsw);
        } else if (TextUtils.isEmpty(newPswAgain) || !newPswAgain.equals(newPsw)) {
            ToastUtils.showToastShort(getActivity(), R.string.error_new_psw_again);
            focusEditText(editNewPswAgain);
        } else {
            ToastUtils.showToastShort(getActivity(), R.string.error_save_successed);
            // Finishing the activity, rather than popping the back stack, ends the whole flow,
            // first step included.
            getActivity().finish();
        }
    }
}
