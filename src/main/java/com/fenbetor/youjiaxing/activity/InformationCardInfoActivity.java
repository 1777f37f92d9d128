/*
 * Shows the user's information card and lets them delete it. On create it queries the server and
 * fills in the driver name, card number and driver licence number. A delete tap asks the server to
 * delete the card, and on success clears the card from the locally stored user and closes the
 * screen. If the query returns the card-error code, the local card is also cleared and an
 * InformationCardDialog is shown; its callback, gotoInformationCard, opens the add-card screen.
 * Both requests carry TAG, so onDestroy can cancel any that are still pending.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiInformationCard;
import cn.com.renvetra.net.api.ResponseCode;
import cn.com.renvetra.net.model.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.listener.InformationCardClickListener;

/**
 * 功能描述：信息卡详情
 */
public class InformationCardInfoActivity extends BaseActivity implements InformationCardClickListener {
    /**
     * Volley request tag: both API calls pass it, and onDestroy cancels by it, so no response
     * callback touches views after the activity is gone.
     */
    public static final String TAG = "InformationCardInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_card_info);
        ((TextView) findViewById(R.id.tv_title_content)).setText(R.string.title_information_card_info);
        findViewById(R.id.tv_information_card_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(UnRealizedActivity.class);
            }
        });
        findViewById(R.id.btn_information_card_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informationCardDelete();
            }
        });
        // The query starts right away, so the three fields are filled as soon as the server
        // answers.
        informationCardQuery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled Volley requests deliver no response, so the listeners below never run against
        // a destroyed activity.
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    /**
     * 信息卡查询
     */
    private void informationCardQuery() {
        // A loading dialog stays up until one of the two listeners below hides it.
        showLoadingDialog(R.string.loading_query, false);
        ApiInformationCard api = new ApiInformationCard();
        api.informationCardQuery(this, TAG, new Response.Listener<ApiInformationCard.InformationCardQueryResponse>() {
            @Override
            public void onResponse(ApiInformationCard.InformationCardQueryResponse response) {
                // The dialog is hidden first so that it closes on every branch, including the
                // dialog and error paths.
                hideLoadingDialog();
                // On success, the card number and licence number are passed through
                // ServerDataMatcher before they are displayed; the driver name is shown as
                // returned.
                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                    ((TextView) findViewById(R.id.tv_information_card_user_name)).setText(response.getDriverName());
                    ((TextView) findViewById(R.id.tv_information_card_number)).setText(ServerDataMatcher.matchInformationCardNumber(response.getCard()));
                    ((TextView) findViewById(R.id.tv_information_card_driver_licence_number)).setText(ServerDataMatcher.matchDriverLicenceNumber(response.getDriverNo()));
                } else if (response.getRetCode() == ResponseCode.STATUS_INFORMATION_CARD_ERROR) {
                    // The card is cleared locally before the dialog opens, so the stored user no
                    // longer holds the card the server rejected. This activity serves as both the
                    // dialog's context and its click listener.
                    deleteCard();
                    new InformationCardDialog(InformationCardInfoActivity.this, InformationCardInfoActivity.this).show();
                } else {
                    // Any other return code goes to the shared handler along with the server's
                    // message.
                    serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                // Transport failures such as a timeout or no connection come here instead of
                // onResponse.
                volleyResponseHandle(error);
            }
        });
    }

    /**
     * 删除信息卡
     */
    private void informationCardDelete() {
        showLoadingDialog(R.string.loading_delete, false);
        ApiInformationCard api = new ApiInformationCard();
        api.informationCardDelete(this, TAG, new Response.Listener<ApiInformationCard.InformationCardDeleteResponse>() {
            @Override
            public void onResponse(ApiInformationCard.InformationCardDeleteResponse response) {
                hideLoadingDialog();
                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                    // The local card is removed only after the server confirms the delete, so a
                    // failed delete leaves the stored user unchanged.
                    deleteCard();
                    finish();
                } else {
                    serviceResponseHandle(response.getRetCode(), response.getRetInfo());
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
     * Reads the stored user, sets its card to null and writes the whole user back. The user
     * returned by getUser is used directly, so a logged-in user is required.
     */
    private void deleteCard() {
    	User user = UserManager.getInstance().getUser(this);
    	user.setCard(null);
        UserManager.getInstance().updateUser(this, user);   
    }

    /**
     * 跳转到信息卡绑定页面
     */
    @Override
    public void gotoInformationCard() {
        Intent intent = new Intent(this, InformationCardAddActivity.class);
        startActivity(intent);
        // Finishing here means that Back from the add screen does not return to the details of a
        // card that was removed.
        finish();
    }
}
