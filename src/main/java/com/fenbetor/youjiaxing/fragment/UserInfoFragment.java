/*
 * Shows the signed-in user's profile (avatar, nickname, sex, area and registration date) from the
 * cached User held by UserManager, and lets each editable field be changed. An edit updates the
 * screen at once and then goes through updateUser, which sends only the non-null fields to the
 * server. On success the same fields are copied into the cached User and saved; on any failure
 * initData redraws from the unchanged cache, which undoes the edit on screen. A new avatar is
 * picked through ImageMenuPopupView, comes back through onActivityResult in camera or pick, then
 * crop, order, and is uploaded on a background thread before its URL is saved. The address editor
 * loads the city list once through two chained requests and keeps it in citys, and every Volley
 * request carries TAG so onDestroyView can cancel them together.
 */
package com.fenbetor.youjiaxing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiAddress;
import cn.com.renvetra.net.api.ApiUser;
import cn.com.renvetra.net.api.BaseResponse;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.City;
import cn.com.renvetra.net.model.Province;
import cn.com.renvetra.net.model.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.activity.AddressPopupView;
import com.fenbetor.youjiaxing.activity.CommonMenuPopupView;
import com.fenbetor.youjiaxing.activity.ImageMenuPopupView;
import com.fenbetor.youjiaxing.activity.ServerDataMatcher;
import com.fenbetor.youjiaxing.activity.UserInfoActivity;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.listener.FragmentClickListener;
import com.fenbetor.youjiaxing.listener.OnAddressSelectListener;
import com.fenbetor.youjiaxing.listener.OnMenuClickListener;
import com.fenbetor.youjiaxing.util.TimeUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.util.Utils;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class UserInfoFragment extends BaseFragment implements View.OnClickListener, OnMenuClickListener, OnAddressSelectListener {
    /**
     * Tag passed to each ApiUser and ApiAddress call here, so the single cancelAll in
     * onDestroyView drops every request still pending.
     */
    public static final String TAG ="UserInfoFragment";

    private ImageView mIvAvatar;
    private TextView mTvNickName;
    private TextView mTvSex;
    private TextView mTvAddress;
    private TextView mTvRegisterDate;

    private FragmentClickListener mFragmentClickListener;
    /**
     * Avatar menu, created anew on each avatar tap. onActivityResult reuses it to start and finish
     * cropping, so the camera, pick and crop results rely on it having been set by that tap first.
     */
    private ImageMenuPopupView mMenu;
    /**
     * City names of the province matched in getProvinces. It stays null until getCitys succeeds,
     * and is then kept for later address edits, so the two lists are fetched only once per
     * fragment instance.
     */
    private String[] citys;

    public static UserInfoFragment newInstance(CharSequence label) {
        UserInfoFragment fragment = new UserInfoFragment();
        // Supply label input as an argument.
        Bundle bundle = new Bundle();
        bundle.putCharSequence("label", label);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_info, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.tv_title_content);
        title.setText(R.string.title_user_info);

        mIvAvatar = (ImageView) rootView.findViewById(R.id.iv_user_avatar);
        mTvNickName = (TextView) rootView.findViewById(R.id.tv_nickname);
        mTvSex = (TextView) rootView.findViewById(R.id.tv_sex);
        mTvAddress = (TextView) rootView.findViewById(R.id.tv_address);
        mTvRegisterDate = (TextView) rootView.findViewById(R.id.tv_register_date);

        // The avatar, nickname, sex and address rows all go to onClick; the registration date row
        // has no handler.
        rootView.findViewById(R.id.layout_update_avatar).setOnClickListener(this);
        rootView.findViewById(R.id.layout_update_nickname).setOnClickListener(this);
        rootView.findViewById(R.id.layout_update_sex).setOnClickListener(this);
        rootView.findViewById(R.id.layout_update_address).setOnClickListener(this);

        // 设置用户资料显示
        initData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 取消时取消网络请求
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }


    /**
     * 设置用户资料显示
     */
    private void initData() {
        // Reads the cached user. This runs both to fill the view the first time and to restore it
        // after a failed save, which works because the cache only changes after the server accepts
        // a save.
        User user = UserManager.getInstance().getUser(getActivity());

        // 设置头像
        ImageLoader.getInstance().displayImage(user.getPhoto(), mIvAvatar, getImageOptions());

        // 设置昵称
        mTvNickName.setText(user.getNickName());

        // 设置性别
        mTvSex.setText(ServerDataMatcher.matchUserGenderCode(getActivity(), user.getSex()));

        // 设置所在地
        mTvAddress.setText(user.getArea());

        // 注册日期
        mTvRegisterDate.setText(TimeUtils.millisToString(user.getAddTime()));
    }

    /**
     * 更新头像URL
     *
     * @param url
     */
    public void updateAvatar(String url) {
        // update
        updateUser(url, null, null, null);
    }

    /**
     * 更新昵称
     *
     * @param nickName
     */
    public void updateNickName(String nickName) {
        // update UI
        mTvNickName.setText(nickName);

        // update
        updateUser(null, nickName, null, null);
    }

    /**
     * 更新性别
     *
     * @param sex
     */
    public void updateSex(String sex) {
        // update UI
        mTvSex.setText(sex);


        // update
        updateUser(null, null, ServerDataMatcher.matchUserGenderString(getActivity(), sex), null);
    }

    /**
     * 更新地址
     *
     * @param address
     */
    public void updateAddress(String address) {
        // update UI
        mTvAddress.setText(address);

        // update
        updateUser(null, null, null, address);
    }

    /**
     * Listener that receives the nickname-row click; until it is set, that click does nothing.
     */
    public void setFragmentClickListener(FragmentClickListener listener) {
        mFragmentClickListener= listener;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_update_avatar:
                // 弹出菜单选择头像来源
                mMenu = new ImageMenuPopupView(getActivity(), getString(R.string.desc_avatar_selection));

                // 弹出菜单
                mMenu.slideShowMenu(getActivity().getWindow());

                break;
            // Editing the nickname is left to the host: the click is forwarded only when the
            // activity implements FragmentClickListener and a listener was given through
            // setFragmentClickListener.
            case R.id.layout_update_nickname:
                // 接口传递数据
                if (getActivity() instanceof FragmentClickListener && mFragmentClickListener != null)
                    mFragmentClickListener.fragmentClick(v);

                break;
            // This fragment is passed as the menu's listener, so the chosen row arrives in
            // onMenuClick.
            case R.id.layout_update_sex: {
                // 弹出菜单
                CommonMenuPopupView menu = new CommonMenuPopupView(getActivity(), getString(R.string.desc_sex_selection), getResources().getStringArray(R.array.text_sex_menu), this);
                menu.slideShowMenu(getActivity().getWindow());

            }

            break;
            case R.id.layout_update_address: {
                onUpdateAddress();
            }
            break;

            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 相机返回
        if (requestCode == ImageMenuPopupView.REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                // The photo is cropped from the menu's camera file rather than from the returned
                // Intent.
                mMenu.beginCrop(Uri.fromFile(mMenu.getCameraFile()));
            }
        }
        //相册返回
        else if (requestCode == ImageMenuPopupView.REQUEST_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                mMenu.beginCrop(data.getData());
            }
        }
        // 截图返回
        else if (requestCode == ImageMenuPopupView.REQUEST_CROP) {
            // handleCrop hands back null when there is no image to use, and the flow ends there
            // with no upload.
            Uri imgUri = mMenu.handleCrop(resultCode, data);

            if (imgUri != null) {
                uploadPic(imgUri);
            }
        }
    }

    private void uploadPic(final Uri imgUri) {
        // Shows the cropped local image at once so it is visible during the upload. If the upload
        // fails, initData puts the old avatar back.
        ImageLoader.getInstance().displayImage(imgUri.toString(), mIvAvatar, getImageOptions());
        // 线程内用此Activity：用户可能在上传期间离开本界面
        final Activity activity = getActivity();

        // The upload is blocking network I/O, so it runs off the main thread. The thread is not in
        // the request queue, so onDestroyView does not stop it; that is why both UI callbacks
        // check getActivity() before touching the view.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Sardine sardine = SardineFactory.begin("USERNAME", "PASSWORD");

                InputStream is = null;
                try {
                    is = activity.getContentResolver().openInputStream(imgUri);
                    // Target URL is a fixed folder plus a time-stamped file name that
                    // Utils.getPicFileName builds from the given pattern.
                    String imgUrl = "http://203.0.113.1:800/caricon/" + Utils.getPicFileName("'user'_yyyyMMdd_HHmmss");
                    // Blocking upload of the opened stream. An IOException here skips the avatar
                    // update and goes to the restore branch below.
                    sardine.put(imgUrl, is);

                    // 更新头像（在主线程，界面已离开时不再更新）
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getActivity() is null once the fragment is detached. The captured
                            // activity is used only to reach the UI thread, and updateAvatar then
                            // saves the uploaded URL through updateUser.
                            if (getActivity() != null) {
                                updateAvatar(imgUrl);
                            }
                        }
                    });

                    Log.d("test", "imgUrl = " + imgUrl);
                } catch (FileNotFoundException e) {
                    // If the source cannot be opened, the thread ends with no UI change, and the
                    // local image stays on screen.
                    e.printStackTrace();
                } catch (IOException e) {
                    // 上传失败：恢复原头像并提示
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                initData();
                                ToastUtils.showToastShort(getActivity(), R.string.error_upload_pic_failed);
                            }
                        }
                    });
                } finally {
                    // Closes the stream whether or not the upload succeeded.
                    if (is != null)
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }
        }.start();
    }


    private DisplayImageOptions getImageOptions() {
        // Builds fresh options on each call. An empty or failing image URL falls back to the
        // default avatar, and corners are rounded with a 150-pixel radius.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.bg_default_avatar)  //default
                .showImageOnFail(R.mipmap.bg_default_avatar)  //default
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(150))
                .build();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onMenuClick(int pos, Bundle bundle) {
        // Positions 0 and 1 map to the two sex labels, and any other position is ignored.
        // updateSex shows the label and converts it for the server.
        if (pos == 0)
            updateSex(getString(R.string.desc_sex_man));
        else if (pos == 1)
            updateSex(getString(R.string.desc_sex_woman));
    }

    /**
     * Joins the two names with no separator, e.g. "A" and "B" become "AB", which is both shown and
     * sent as the area.
     */
    @Override
    public void selectAddress(String province, String city) {
        // 更新地址
        updateAddress(province + city);
    }

    //-------------------------更新个人资料-------------------------

    private void updateUser(final String avatar, final String nickName, final String sex, final String address) {
        // A null argument means leave that field unchanged, so updateAvatar, updateNickName,
        // updateSex and updateAddress each fill exactly one slot. The final parameters are
        // captured by the listeners, which Volley runs on the main thread when the reply arrives.
        ApiUser apiUser = new ApiUser();
        apiUser.updateBBSUser(getActivity(), TAG, avatar, nickName, sex, address, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                    // The cached user changes only after the server accepts, so it always holds
                    // the last saved values. Only the fields sent as non-null are copied in before
                    // the user is stored again.
                    User user = UserManager.getInstance().getUser(getActivity());

                    if (avatar != null) {
                        user.setPhoto(avatar);
                    }

                    if (nickName != null) {
                        user.setNickName(nickName);
                    }

                    if (sex != null) {
                        user.setSex(sex);
                    }

                    if (address != null) {
                        user.setArea(address);
                    }

                    // 更新本地用户信息
                    UserManager.getInstance().updateUser(getActivity(), user);

                    // 提示保存成功
                    ToastUtils.showToastShort(getActivity(), R.string.error_save_successed);
                } else {
                    //恢复显示
                    initData();

                    // 业务异常提醒
                    serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                }
            }
        }, new Response.ErrorListener() {
            // A network failure also restores the screen from the cache, undoing the text the
            // caller had already shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                // 恢复显示
                initData();

                // 网络异常提醒
                volleyResponseHandle(error);
            }
        });
    }

    /**
     * The first call only starts the fetch and returns. getCitys calls this method again once
     * citys is filled, and that second pass opens the popup.
     */
    private void onUpdateAddress() {
        if (citys != null) {
            // 弹出菜单选择省市
            AddressPopupView menu = new AddressPopupView(getActivity(), citys, this);
            menu.slideShowMenu(getActivity().getWindow());
        } else {
            getProvinces();
        }
    }

    /**
     * 获取省份列表
     */
    private void getProvinces() {
        ((UserInfoActivity) getActivity()).showLoadingDialog("", false);

        // The loading dialog assumes the host is UserInfoActivity. It stays open across both
        // requests and is closed in getCitys or in this method's error paths.
        ApiAddress apiAddress = new ApiAddress();
        apiAddress.getProvinces(getActivity(), TAG, new Response.Listener<ApiAddress.GetProvincesResponse>() {
            @Override
            public void onResponse(ApiAddress.GetProvincesResponse response) {
                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                    List<Province> provinceList = response.getList();

                    if (provinceList != null) {
                        for (int i = 0; i < provinceList.size(); i++) {
                            // Requests cities for each province whose name contains the
                            // R.string.desc_province_shanxi text; only getCitys closes the dialog
                            // on this path.
                            if (provinceList.get(i).getName().contains(getString(R.string.desc_province_shanxi))) {
                                getCitys(provinceList.get(i).getId());
                            }
                        }
                    }

                } else {
                    // 关闭加载对话框
                    ((UserInfoActivity) getActivity()).hideLoadingDialog();

                    // 业务异常响应
                    serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 关闭加载对话框
                ((UserInfoActivity) getActivity()).hideLoadingDialog();

                volleyResponseHandle(error);
            }
        });
    }

    /**
     * 获取城市列表
     *
     * @param provinceId
     */
    private void getCitys(int provinceId) {
        ApiAddress apiAddress = new ApiAddress();
        apiAddress.getCitys(getActivity(), TAG, provinceId, new Response.Listener<ApiAddress.GetCitysResponse>() {
            @Override
            public void onResponse(ApiAddress.GetCitysResponse response) {
                // 关闭加载对话框
                ((UserInfoActivity) getActivity()).hideLoadingDialog();

                // The dialog is closed before the result code is checked, so it goes away whatever
                // the outcome.
                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                    List<City> cityList = response.getList();

                    if (cityList != null) {
                        // Replaces citys with the names in list order. An empty list gives an
                        // empty but non-null array, so the popup still opens and no refetch
                        // follows.
                        citys = new String[cityList.size()];
                        for (int i = 0; i < cityList.size(); i++) {
                            citys[i] = cityList.get(i).getName();
                        }

                        onUpdateAddress();
                    }
                } else {
                    serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 关闭加载对话框
                ((UserInfoActivity) getActivity()).hideLoadingDialog();

                volleyResponseHandle(error);
            }
        });
    }

}
