/*
 * Shows a nickname edit form, filled in from the "nickName" argument, with TextWatcherLength
 * attached to the field and given 30. On commit the text is trimmed. An empty result shows a toast
 * and keeps the screen open. Otherwise the text is stored as tag R.id.user_nickname on the commit
 * button, handed to the listener set by setFragmentClickListener, and the screen is closed. Both
 * the back icon and a successful commit close it through the host activity's onBackPressed.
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
import com.fenbetor.youjiaxing.listener.FragmentClickListener;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.widget.TextWatcherLength;

public class UpdateNicknameFragment extends BaseFragment {

    private FragmentClickListener mFragmentClickListener;

    public static UpdateNicknameFragment newInstance(CharSequence nickName) {
        UpdateNicknameFragment f = new UpdateNicknameFragment();

        Bundle b = new Bundle();
        b.putCharSequence("nickName", nickName);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_update_nickname, container, false);

        ((TextView) rootView.findViewById(R.id.tv_title_content)).setText(R.string.title_update_nickname);

        final EditText editNickName = (EditText) rootView.findViewById(R.id.edit_nick_name);
        // Needs the arguments bundle set by newInstance; getArguments() is read directly here.
        editNickName.setText(getArguments().getCharSequence("nickName"));
        editNickName.addTextChangedListener(new TextWatcherLength(editNickName, 30));

        rootView.findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        rootView.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means "   " counts as empty and is refused, while "  Tom " is sent as
                // "Tom".
                String nickName = editNickName.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.showToastShort(getActivity(), R.string.error_nick_name_null);
                } else {
                    // The listener receives only the view, so the nickname travels on the view as
                    // this tag.
                    v.setTag(R.id.user_nickname, nickName);
                    // The listener is called only if the host activity implements
                    // FragmentClickListener and a listener was set; otherwise the name is dropped
                    // but the screen still closes.
                    if (getActivity() instanceof FragmentClickListener) {
                        if (mFragmentClickListener != null)
                            mFragmentClickListener.fragmentClick(v);
                    }
                    goBack();
                }
            }
        });

        return rootView;
    }

    private void goBack() {
        getActivity().onBackPressed();
    }

    public void setFragmentClickListener(FragmentClickListener listener) {
        mFragmentClickListener = listener;
    }
}
