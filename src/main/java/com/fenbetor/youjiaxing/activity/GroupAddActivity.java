/*
 * Builds a screen for creating a user group. On start it loads selectable labels from the server
 * into a flow layout. The user can then pick an avatar, which is taken with the camera or from the
 * gallery, cropped and uploaded on a background thread, and can pick a city from a province and
 * city lookup. Three fields collect the choices: mTags, mCity and mImgUrl. On send they are copied
 * into mGroup and submitted. Every Volley request is tagged with TAG so that onDestroy can cancel
 * them all.
 */
package com.fenbetor.youjiaxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiAddress;
import cn.com.renvetra.net.api.ApiGroup;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.BBSLabel;
import cn.com.renvetra.net.model.City;
import cn.com.renvetra.net.model.Group;
import cn.com.renvetra.net.model.GroupType;
import cn.com.renvetra.net.model.Province;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.controller.GroupManager;
import com.fenbetor.youjiaxing.listener.OnAddressSelectListener;
import com.fenbetor.youjiaxing.util.SharedPreferencesUtils;
import com.fenbetor.youjiaxing.util.ToastUtils;
import com.fenbetor.youjiaxing.util.Utils;
import com.fenbetor.youjiaxing.widget.FlowLayout;
import com.fenbetor.youjiaxing.widget.TextWatcherLength;

import de.ralrenor.sardine.Sardine;
import de.ralrenor.sardine.SardineFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GroupAddActivity extends BaseActivity implements View.OnClickListener,OnAddressSelectListener{
	
	/**
	 * Tag passed with every Volley request made here; onDestroy cancels all requests carrying it.
	 */
	public static final String TAG = GroupAddActivity.class.getSimpleName();
	
    private ImageMenuPopupView mMenu;
    /**
     * Set by selectAddress. If it is still empty at send time, the "location_city" preference is
     * used instead.
     */
    private String mCity;
	private EditText editGroupName;
	/**
	 * Names of the checked labels in the order they were checked, kept in step with the check
	 * boxes by onSelect.
	 */
	private List<String> mTags = new ArrayList<String>();
	private FlowLayout mFlowLayout;
	private TextView mTextLabelTips;
	private TextView mTextLoadingFailed;
	private Group mGroup;
	private ApiGroup mApiGroup;
	/**
	 * City names cached after the first successful lookup, so later address clicks open the popup
	 * without any network call.
	 */
	private String[] citys;
	private DisplayImageOptions mOption;
	private ImageView mHeaderView;
	/**
	 * Assigned only on the UI thread after a successful upload; while it is null the group is sent
	 * without a picture.
	 */
	private String mImgUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_add);
		((TextView)findViewById(R.id.tv_title_content)).setText(R.string.text_group_create);
		setupView();
		loadLabel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops pending listeners from running against this screen after it is
		// gone.
		YJXApplication.getRequestQueue().cancelAll(TAG);
	}

	/**
	 * 初始化界面
	 */
	private void setupView(){
		editGroupName = (EditText)findViewById(R.id.edit_group_name);
        //内容长度，防止过长
		editGroupName.addTextChangedListener(new TextWatcherLength(editGroupName, 30));
		mFlowLayout = (FlowLayout)findViewById(R.id.flowlayout);
		mFlowLayout.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.bbs_group_label_margin_horizontal));
		mFlowLayout.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.bbs_group_label_margin_vertical));
		mTextLabelTips = (TextView) findViewById(R.id.tv_label_tips);
		mTextLoadingFailed = (TextView)findViewById(R.id.tv_loading_failed);
		mTextLoadingFailed.setOnClickListener(this);
		findViewById(R.id.layout_update_address).setOnClickListener(this);
		mHeaderView = (ImageView)findViewById(R.id.iv_header);
		mHeaderView.setOnClickListener(this);
		mMenu = new ImageMenuPopupView(this,getString(R.string.desc_avatar_selection));
		mGroup = new Group();
		mApiGroup = new ApiGroup();
		
        // Rounded display options for the avatar preview that uploadPic shows before the upload
        // finishes.
        mOption = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.mipmap.bg_default_group)
        .showImageOnFail(R.mipmap.bg_default_group)
        .cacheInMemory(true)
		.displayer(new RoundedBitmapDisplayer(150))
        .build();
		
		ImageView ivGroupBg = (ImageView)findViewById(R.id.ll_group_bg);
        DisplayImageOptions option = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.mipmap.bg_default_advert)
        .showImageOnFail(R.mipmap.bg_default_advert)
        .displayer(new SimpleBitmapDisplayer())
        .cacheInMemory(true)
        .build();
        
        // The background image URL comes from the "img_group" preference, and the default image is
        // shown on failure.
        String groupBg = SharedPreferencesUtils.getStringPreference(this,"img_group","");
		ImageLoader.getInstance().displayImage(groupBg, ivGroupBg, option);
	}
	
    /**
     * 初始化标签列表
     * @param bbsLabels
     */
    private void initLabelView(List<BBSLabel> bbsLabels) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
        for(int i=0;i<bbsLabels.size();i++){
        	View view = layoutInflater.inflate(R.layout.grid_bbs_label, null);
        	CheckedTextView tvLabel = (CheckedTextView) view.findViewById(R.id.tv_item);
        	tvLabel.setText(bbsLabels.get(i).getName());
        	// The label name is stored as the view tag so the shared click logic can hand it to
        	// onSelect.
        	tvLabel.setTag(bbsLabels.get(i).getName());
        	tvLabel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    // The state is read before toggling. An unchecked label becomes checked, turns
                    // color_text_5 and is added by onSelect(true); a checked one reverts to
                    // color_text_2 and is removed.
                    boolean bLabelSeleted = ((CheckedTextView)v).isChecked();
					((CheckedTextView)v).setChecked(!bLabelSeleted);
					((CheckedTextView)v).setTextColor(getResources().getColor(bLabelSeleted?R.color.color_text_2:R.color.color_text_5));
					onSelect(!bLabelSeleted, (String)v.getTag());
				}
			});
        	mFlowLayout.addView(tvLabel);
        }
        // Reverses the failure layout set by loadLabel, hiding the retry text once labels exist.
        mFlowLayout.setVisibility(View.VISIBLE);
        mTextLabelTips.setVisibility(View.VISIBLE);
        mTextLoadingFailed.setVisibility(View.GONE);
    }
    
    /**
     * 加载组标签列表
     */
    private void loadLabel() {
    	showLoadingDialog(R.string.loading_info, false);
    	ApiGroup apiGroup = new ApiGroup();
    	// The arguments 0 and 10 are passed straight to ApiGroup. Only this one response is
    	// displayed, with no later paging.
    	apiGroup.getGroupLabel(this, TAG, 0, 10, new Response.Listener<ApiGroup.LabelResponse>() {
			
			@Override
			public void onResponse(ApiGroup.LabelResponse response) {
				hideLoadingDialog();
				// An empty list is treated like an error: the labels are hidden and
				// tv_loading_failed is shown, and clicking it runs loadLabel again.
				if(response!=null&&response.getList()!=null&&response.getList().size()>0){
					initLabelView(response.getList());
				}else{
					serviceResponseHandle(response.getRetCode(),response.getRetInfo());
					mFlowLayout.setVisibility(View.GONE);
				    mTextLabelTips.setVisibility(View.GONE);
				    mTextLoadingFailed.setVisibility(View.VISIBLE);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingDialog();
				volleyResponseHandle(error);
				mFlowLayout.setVisibility(View.GONE);
			    mTextLabelTips.setVisibility(View.GONE);
			    mTextLoadingFailed.setVisibility(View.VISIBLE);
			}
		});
    }
		
	/**
	 * add appends and remove drops the first equal entry. Because every check is followed by at
	 * most one uncheck of the same view, each name appears at most once.
	 */
	public void onSelect(boolean bSelect,String label) {
		if (bSelect) {
			mTags.add(label);
		} else {
			mTags.remove(label);
		}
	}

	/**
	 * Joins the labels with a trailing comma, so ["a","b"] gives "a,b," and an empty selection
	 * gives "".
	 */
	private String convertTags() {
		StringBuffer tags = new StringBuffer();
		for (String tag : mTags) {
			tags.append(tag);
			tags.append(',');
		}
        return tags.toString();
	}
	
	/**
	 * The name is trimmed, so a name of only spaces counts as empty. A missing name and a missing
	 * city both give the same error toast, and nothing is sent.
	 */
	public void onClickSend(View v) {
		// 圈子名称
		String groupName = editGroupName.getText().toString().trim();
		if(TextUtils.isEmpty(mCity)){
			mCity = SharedPreferencesUtils.getStringPreference(this, "location_city", null);
		}
		if(TextUtils.isEmpty(groupName) || TextUtils.isEmpty(mCity)){
        	ToastUtils.showToastShort(this, R.string.error_group_name);
		}else{
			showLoadingDialog(R.string.text_group_creating, false);
			mGroup.setName(groupName);
			mGroup.setCity(mCity);
			mGroup.setTags(convertTags());
			mGroup.setPic(mImgUrl);
			mGroup.setType(GroupType.USER.value());
			// mGroup is reused across attempts. STATUS_OK hands it to GroupManager and closes the
			// screen. A permission error shows the server's text, and other codes go to
			// serviceResponseHandle. In both of those cases the screen stays open for another try.
			mApiGroup.createGroup(this, TAG, mGroup, new Response.Listener<ApiGroup.GroupResponse>() {
				
				@Override
				public void onResponse(ApiGroup.GroupResponse response) {
					checkApi();
					switch (response.getRetCode()) {
					case ResponseCode.STATUS_OK:
						GroupManager.getInstance().setFlag(mGroup); 
						finish();
						break;
					case ResponseCode.STATUS_PERMISSION_ERROR:
						ToastUtils.showToastShort(GroupAddActivity.this, response.getRetInfo());
						break;
					default:
						serviceResponseHandle(response.getRetCode(),response.getRetInfo());
						break;
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					checkApi();
					volleyResponseHandle(error);
				}
			});
		}
	}
	
    /**
     * Called first in both create callbacks so the "creating" dialog always closes, whatever the
     * outcome.
     */
    private void checkApi() {
		hideLoadingDialog();
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header:
			// Hides the soft keyboard before the avatar menu slides up over the window.
			Utils.colseInputMethod(this, getWindow());
			mMenu.slideShowMenu(getWindow());
			break;
		case R.id.layout_update_address:
			onUpdateAddress();
			break;
		case R.id.tv_loading_failed:
			loadLabel();
			break;
		default:
			break;
		}
	}
	
    /**
     * Shows the local crop at once, then uploads it on a new thread, because stream and network
     * I/O cannot run on the UI thread. A FileNotFoundException or IOException leaves imgUrl null,
     * and the result is handed back through runOnUiThread.
     */
    private void uploadPic(final Uri imgUri){
		ImageLoader.getInstance().displayImage(imgUri.toString(), mHeaderView, mOption);
		showLoadingDialog(R.string.loading_upload_pic, false);
		new Thread(){
			@Override
			public void run() {
				super.run();
				Sardine sardine=SardineFactory.begin("USERNAME","PASSWORD");
				InputStream is = null;
				String imgUrl = null;
				try {
					is = getContentResolver().openInputStream(imgUri);
					// The stored picture address is exactly this URL: the upload folder plus a
					// name from Utils.getPicFileName.
					String url = "http://203.0.113.10:800/caricon/"+Utils.getPicFileName("'group'_yyyyMMdd_HHmmss");
					sardine.put(url, is);
					imgUrl = url;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.d("zzz", "e--"+e.toString());
				} catch (IOException e) {
					Log.d("zzz", "e--"+e.toString());
				}finally{
					// The stream is closed in finally whether or not the put succeeded.
					if(is!=null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// 上传成功后才在主线程记下图片地址，失败则提示；上传期间加载框挡住发送
				final String uploadedUrl = imgUrl;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideLoadingDialog();
						if(uploadedUrl != null){
							mImgUrl = uploadedUrl;
						}else{
							ToastUtils.showToastShort(GroupAddActivity.this, R.string.error_upload_pic_failed);
						}
					}
				});
			}
		}.start();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Camera and gallery results only start a crop. The crop result is then turned into a URI
    	// by handleCrop, and only a non-null URI is uploaded.
    	if (requestCode == ImageMenuPopupView.REQUEST_CAMERA) { // 拍照
    		if(resultCode == Activity.RESULT_OK){
    			mMenu.beginCrop(Uri.fromFile(mMenu.getCameraFile()));
            }
    	} else if (requestCode == ImageMenuPopupView.REQUEST_PICK) {  	    //相册
    		if(resultCode == Activity.RESULT_OK){
    			// data is read only under RESULT_OK, where the picker returns the chosen image
    			// URI.
    			mMenu.beginCrop(data.getData());
        	}
    	} else if (requestCode == ImageMenuPopupView.REQUEST_CROP) {  	    //裁剪
    		Uri croppedUri = mMenu.handleCrop(resultCode, data);
    		if(croppedUri!=null){
    			uploadPic(croppedUri);
    		}
    	}
	}
    
    /**
     * 更新地址信息
     */
    private void onUpdateAddress() {
    	// Lazy lookup: the first call fetches the provinces and then the cities, and getCitys
    	// calls this method again once citys is filled.
    	if(citys != null){
    		new AddressPopupView(this, citys, this).slideShowMenu(getWindow());
    	}else{
    		getProvinces();
    	}
    }
    
    /**
     * 获取省列表
     */
    private void getProvinces(){
    	showLoadingDialog("",false);
		ApiAddress apiAddress = new ApiAddress();
		apiAddress.getProvinces(this, TAG, new Response.Listener<ApiAddress.GetProvincesResponse>() {

			@Override
			public void onResponse(ApiAddress.GetProvincesResponse response) {
				// Only provinces whose name contains the desc_province_shanxi string are used.
				// Each match starts its own city request, and that request later closes the
				// dialog.
				if(response.getRetCode()==ResponseCode.STATUS_OK){
					List<Province> provinceList = response.getList();
					boolean bCityRequested = false;
					if(provinceList!=null){
						for(int i=0;i<provinceList.size();i++){
							if(provinceList.get(i).getName().contains(getString(R.string.desc_province_shanxi))){
								getCitys(provinceList.get(i).getId());
								bCityRequested = true;
							}
						}
					}
					// With no match no city request is running, so the dialog must be closed here
					// or it would stay up.
					if(!bCityRequested){
						hideLoadingDialog();
					}
				}else{
					hideLoadingDialog();
					serviceResponseHandle(response.getRetCode(),response.getRetInfo());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingDialog();
				volleyResponseHandle(error);
			}
		});
    }
    
    /**
     * 获取市列表
     * @param provinceId
     */
    private void getCitys(int provinceId){
		ApiAddress apiAddress = new ApiAddress();
		apiAddress.getCitys(this, TAG, provinceId, new Response.Listener<ApiAddress.GetCitysResponse>() {

			@Override
			public void onResponse(ApiAddress.GetCitysResponse response) {
				// Closes the dialog opened in getProvinces, on success and on a service error
				// alike.
				hideLoadingDialog();
				if(response.getRetCode()==ResponseCode.STATUS_OK){
					List<City> cityList = response.getList();
					if(cityList!=null){
						// City names keep the server's order, and the popup lists them in that
						// order.
						citys = new String[cityList.size()];
						for(int i=0;i<cityList.size();i++){
							citys[i] = cityList.get(i).getName();
						}
						onUpdateAddress();
					}
				}else{
					serviceResponseHandle(response.getRetCode(),response.getRetInfo());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingDialog();
				volleyResponseHandle(error);
			}
		});
    }

	@Override
	public void selectAddress(String province, String city) {
		((TextView)findViewById(R.id.tv_address)).setText(city);
		// The province argument is ignored; only the city is shown and kept for onClickSend.
		mCity = city;
	}
}
