/*
 * Shared helpers for the fragments in this package: opening the login screen, detaching a cached
 * root view so it can be shown again, focusing an edit box with the cursor at the end, and turning
 * Volley errors or service return codes into short toasts. serviceResponseHandle ties two of these
 * together, because a rejected auth code both shows a toast and calls gotoLogin. Every helper uses
 * getActivity(), so it is meant to be called while the fragment is attached.
 */
package com.fenbetor.youjiaxing.fragment;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.com.renvetra.net.api.ResponseCode;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.activity.LoginActivity;
import com.fenbetor.youjiaxing.util.ToastUtils;

public class BaseFragment extends Fragment {

	/**
	 * serviceResponseHandle calls this on STATUS_AUTH_CODE_ERROR, so any subclass that routes
	 * service codes through it can send the user to login.
	 */
	public void gotoLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
	}

	    /**
     *  Fragment添加xml被多次解析
     */
	public void removeRootView(View rootView) {
        // A view that still has a parent cannot be added to another container, so a fragment that
        // keeps its root view between onCreateView calls must detach it before returning it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // On first creation the inflated view has no parent yet, and nothing is removed.
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    public void focusEditText(EditText editText) {
        editText.requestFocus();
        // Puts the cursor after the last character; for the text "abc" the selection becomes 3.
        editText.setSelection(editText.getText().length());
    }

    /**
     * The order of tests matters: in Volley, NoConnectionError is a subclass of NetworkError, so
     * it is checked first or it would get the generic network message.
     */
    public void volleyResponseHandle(VolleyError error) {
        if (error instanceof ServerError) {
            ToastUtils.showToastShort(getActivity(), R.string.error_server);
        } else if (error instanceof TimeoutError) {
            ToastUtils.showToastShort(getActivity(), R.string.error_timeout);
        } else if (error instanceof ParseError) {
            ToastUtils.showToastShort(getActivity(), R.string.error_parse);
        } else if (error instanceof NoConnectionError) {
            ToastUtils.showToastShort(getActivity(), R.string.error_noconnection);
        } else if (error instanceof NetworkError) {
            ToastUtils.showToastShort(getActivity(), R.string.error_network);
        } else if (error instanceof AuthFailureError) {
            ToastUtils.showToastShort(getActivity(), R.string.error_auth);
        } else {
            ToastUtils.showToastShort(getActivity(), R.string.error_unknow);
        }
    }

    /**
     * The four API, parameter, permission and server codes all share one server message. An auth
     * code error also opens the login screen. Any other code shows the server's own errorInfo
     * text.
     */
    public void serviceResponseHandle(int errorCode, String errorInfo) {
        switch (errorCode) {
            case ResponseCode.STATUS_API_ERROR:
            case ResponseCode.STATUS_PARAMS_ERROR:
            case ResponseCode.STATUS_PERMISSION_ERROR:
            case ResponseCode.STATUS_SERVER_ERROR:
                ToastUtils.showToastShort(getActivity(), R.string.error_server);
                break;
            case ResponseCode.STATUS_AUTH_CODE_ERROR:
                ToastUtils.showToastShort(getActivity(), R.string.error_not_login);
                gotoLogin();
                break;
            default:
                ToastUtils.showToastShort(getActivity(), errorInfo);
                break;
        }
    }
}
