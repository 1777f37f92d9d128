package com.fenbetor.youjiaxing.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiUser;
import cn.com.renvetra.net.api.BaseResponse;
import cn.com.renvetra.net.api.ResponseCode;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.activity.UserInfoActivity;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.util.MD5;
import com.fenbetor.youjiaxing.util.ToastUtils;

public class UpdatePswFragment extends BaseFragment {
    /**
     * The Volley tag put on the update request; onDestroyView cancels by this tag.
     */
    public static final String TAG="UpdatePswFragment";
    public static UpdatePswFragment newInstance(CharSequence label) {
        UpdatePswFragment f = new UpdatePswFragment();

        Bundle b = new Bundle();
        b.putCharSequence("label", label);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_update_psw, container, false);

        ((TextView) rootView.findViewById(R.id.tv_title_content)).setText(R.string.title_update_psw);

        rootView.findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        rootView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePsw();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    private void goBack() {
        getActivity().onBackPressed();
    }

    private void updatePsw() {
        // The fields are read through getView() at click time, so the current text is used.
        EditText editOldPsw = (EditText) getView().findViewById(R.id.edit_old_psw);
        EditText editNewPsw = (EditText) getView().findViewById(R.id.edit_new_psw);
        EditText editNewPswAgain = (EditText) getView().findViewById(R.id.edit_new_psw_again);
        String oldPsw = editOldPsw.getText().toString().trim();
        String newPsw = editNewPsw.getText().toString().trim();
        String newPswAgain = editNewPswAgain.getText().toString().trim();
        // The old password must be 6 to 24 characters after trimming: "abc12" (5) is rejected and
        // "abc123" (6) passes. Checks run in order, and only the first failing field gets a toast
        // and focus.
        if (TextUtils.isEmpty(oldPsw) || (oldPsw.length() < 6 || oldPsw.length() > 24)) {
            ToastUtils.showToastShort(getActivity(), R.string.error_old_psw);
            focusEditText(editOldPsw);
        } else if (TextUtils.isEmpty(newPsw) || (newPsw.length() < 6 || newPsw.length() > 24)) {
            ToastUtils.showToastShort(getActivity(), R.string.error_new_psw);
            focusEditText(editNewPsw);
        } else if (TextUtils.isEmpty(newPswAgain) || !newPswAgain.equals(newPsw)) {
            ToastUtils.showToastShort(getActivity(), R.string.error_new_psw_again);
            focusEditText(editNewPswAgain);
        } else {
            ((UserInfoActivity) getActivity()).showLoadingDialog(R.string.loading_update_psw, false);
            ApiUser apiUser = new ApiUser();
            // The trimmed old and new passwords are sent as MD5 digests, and the request is tagged
            // TAG so onDestroyView can cancel it.
            apiUser.updatePsw(getActivity(), TAG, MD5.encodeMD5String(oldPsw),
                    MD5.encodeMD5String(newPsw), new Response.Listener<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse response) {
                            ((UserInfoActivity) getActivity()).hideLoadingDialog();
                            // On success the stored user is cleared first, then the login screen
                            // is opened and the host activity is finished.
                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                UserManager.getInstance().clearUser(getActivity());
                                gotoLogin();
                                getActivity().finish();
                            } else {
                                // Any non-OK code is passed, with the server's message, to the
                                // shared handler in BaseFragment.
                                serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ((UserInfoActivity) getActivity()).hideLoadingDialog();
                            // Volley errors, such as network failures, go to the shared
                            // BaseFragment handler after the dialog is hidden.
                            volleyResponseHandle(error);
                        }
                    });
        }
    }
}
