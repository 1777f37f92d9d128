/*
 * Hosts the profile screen as fragments in one container: the info fragment is added on first
 * creation, and a nickname editor is stacked over it on request. Both fragments report clicks back
 * through fragmentClick, which either opens the editor or passes a committed nickname to the info
 * fragment. Listeners are not restored with fragments, so a recreated activity reattaches itself
 * to each one. Activity results reach the info fragment only while it is the sole fragment.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;

import cn.com.renvetra.net.model.User;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.fragment.UpdateNicknameFragment;
import com.fenbetor.youjiaxing.fragment.UserInfoFragment;
import com.fenbetor.youjiaxing.listener.FragmentClickListener;

import java.util.List;

/**功能：修改个人信息
 */
public class UserInfoActivity extends BaseActivity implements FragmentClickListener {

    /**
     * Kept so that clicks and activity results can reach the info fragment; it is taken from the
     * fragment manager after recreation.
     */
    private UserInfoFragment userInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A recreated screen gets its fragments back from the fragment manager: the info fragment
        // first, then the nickname editor if it was open; they only need the listener again.
        if (savedInstanceState != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            userInfoFragment = (UserInfoFragment) fragments.get(0);
            userInfoFragment.setFragmentClickListener(this);
            if (fragments.size() > 1) {
                ((UpdateNicknameFragment) fragments.get(1)).setFragmentClickListener(this);
            }
            return;
        }

        userInfoFragment = UserInfoFragment.newInstance("");
        userInfoFragment.setFragmentClickListener(this);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.layout_container, userInfoFragment);
        fragmentTransaction.commit();
    }

    /**点击回调*/
    @Override
    public void fragmentClick(View view) {

        if(view.getId() == R.id.layout_update_nickname) {
            User user = UserManager.getInstance().getUser(this);
            // The editor starts with the nickname currently held by UserManager.
            UpdateNicknameFragment updateNicknameFragment = UpdateNicknameFragment.newInstance(user.getNickName());
            updateNicknameFragment.setFragmentClickListener(this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.layout_container, updateNicknameFragment);
            // The info fragment is hidden rather than removed, so its state remains; the back
            // stack entry lets back undo the add and the hide together.
            fragmentTransaction.hide(userInfoFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }else if(view.getId() == R.id.btn_commit) {
            // The commit button carries the new nickname as a tag keyed by user_nickname.
            String nickName = (String) view.getTag(R.id.user_nickname);
            if(userInfoFragment != null)  userInfoFragment.updateNickName(nickName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Two fragments mean the editor is open; a result that arrives then is not forwarded and
        // is dropped.
        if(fragmentManager.getFragments().size() == 1) {
            userInfoFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
