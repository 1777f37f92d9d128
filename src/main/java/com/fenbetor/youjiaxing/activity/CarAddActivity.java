/*
 * Collects a plate number and an engine number, checks them, and then either registers the car for
 * the logged-in user or only looks up its record. Either way it opens the violation list with the
 * plate and engine number the server returns. Logged-out users see a query-only form. Logged-in
 * users can also pick a car model in CarModelActivity; its name and picture come back through
 * onActivityResult and are kept as tags on the model label until addCar reads them. Both network
 * paths go through ApiCar with Volley callbacks, and each callback hides the loading dialog before
 * handling the result.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiCar;
import cn.com.renvetra.net.api.ResponseCode;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.YJXApplication;
import com.fenbetor.youjiaxing.controller.CarManager;
import com.fenbetor.youjiaxing.controller.UserManager;
import com.fenbetor.youjiaxing.widget.AllCapTransformationMethod;

public class CarAddActivity extends BaseActivity {
    public static final String TAG = "CarAddActivity";

    /**
     * Request codes tell apart the two screens started for a result; onActivityResult only handles
     * the car-model one.
     */
    private static final int REQUEST_CODE_CAR_VIOLATION_AGREEMENT = 1;
    private static final int REQUEST_CODE_CAR_MODEL = 2;

    private EditText mEditCarNumber;
    private EditText mEditEngineNumber;
    private ImageView mIvCarModel;
    private TextView mTextCarModel;
    private DisplayImageOptions mOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_car_add);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_content);
        tvTitle.setText(R.string.title_car_add);

        findViewById(R.id.iv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HelpDialog(CarAddActivity.this).show(R.mipmap.ic_sample_engine_number);
            }
        });

        findViewById(R.id.layout_car_model).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model screen's choice comes back under REQUEST_CODE_CAR_MODEL and is applied
                // in onActivityResult.
                Intent intent = new Intent(CarAddActivity.this, CarModelActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CAR_MODEL);
            }
        });

        findViewById(R.id.tv_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarAddActivity.this, AgreementDescriptionActivity.class);
                intent.putExtra("type", "car_violation");
                startActivityForResult(intent, REQUEST_CODE_CAR_VIOLATION_AGREEMENT);
            }
        });

        findViewById(R.id.btn_car_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCar();
            }
        });

        findViewById(R.id.btn_car_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryCar();
            }
        });

        mEditCarNumber = (EditText) findViewById(R.id.edit_car_number);
        mEditEngineNumber = (EditText) findViewById(R.id.edit_engine_number);
        mIvCarModel = ((ImageView) findViewById(R.id.iv_car_model_pic));
        mTextCarModel = ((TextView) findViewById(R.id.tv_car_model_name));

        // Memory-cached options for loading the chosen model's picture into mIvCarModel.
        mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        //车牌号和发动机号编辑框自动变大写
        mEditCarNumber.setTransformationMethod(new AllCapTransformationMethod());
        mEditEngineNumber.setTransformationMethod(new AllCapTransformationMethod());

        //未登录只显示车辆查询
        if (!UserManager.getInstance().isLogin(this)) {
            tvTitle.setText(R.string.title_car_query);
            findViewById(R.id.layout_car_model).setVisibility(View.GONE);
            findViewById(R.id.layout_violation_notice).setVisibility(View.GONE);
            findViewById(R.id.layout_inspection_notice).setVisibility(View.GONE);
            findViewById(R.id.btn_car_add).setVisibility(View.GONE);
            findViewById(R.id.btn_car_query).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE hides the agreement row but keeps its space in the
            // layout.
            findViewById(R.id.layout_agreement).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so any returned Intent with data is applied. The name and
        // picture URL are stored as view tags because addCar reads them back from there; the tags
        // stay null if no model was ever picked.
        if (requestCode == REQUEST_CODE_CAR_MODEL && data != null) {
            mTextCarModel.setTag(R.id.car_model_name, data.getStringExtra("carModelName"));
            mTextCarModel.setTag(R.id.car_model_pic, data.getStringExtra("carModelPic"));
            mTextCarModel.setText(data.getStringExtra("carModelName"));
            ImageLoader.getInstance().displayImage(data.getStringExtra("carModelPic"), mIvCarModel, mOptions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels queued Volley requests tagged with TAG, the same tag passed to the ApiCar calls
        // below, so their responses are not delivered to a destroyed screen.
        YJXApplication.getRequestQueue().cancelAll(TAG);
    }

    /**
     * 验证用户输入车牌号和发动机号是否合法
     */
    private boolean validateInput(String carNumber, String engineNumber) {
        // Checks the plate first and stops at the first failure, showing that error and focusing
        // that field. The plate must be exactly 6 characters and start with a letter: "a12345"
        // passes, "123456" fails. The engine number only needs exactly 6 characters. Case is not
        // checked here because the format methods uppercase later.
        boolean result = false;
        if (TextUtils.isEmpty(carNumber) || carNumber.length() != 6 || !Character.isLetter(carNumber.charAt(0))) {
            showConfirmDialog(R.string.error_car_number);
            focusEditText(mEditCarNumber);
        } else if (TextUtils.isEmpty(engineNumber) || engineNumber.length() != 6) {
            showConfirmDialog(R.string.error_engine_number);
            focusEditText(mEditEngineNumber);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * 添加车辆
     */
    private void addCar() {
        //未登录
        if (!UserManager.getInstance().isLogin(this)) {
            // The user must be logged out at the moment of the tap to reach this branch; onCreate
            // hides this button for users who were logged out when the screen was built.
            startActivity(LoginActivity.class);
        }
        else {
            final String carNumber = mEditCarNumber.getText().toString().trim();
            final String engineNumber = mEditEngineNumber.getText().toString().trim();
            // Both tags are null when no model was chosen, and they are passed to the request as
            // they are.
            final String carModelName = (String) mTextCarModel.getTag(R.id.car_model_name);
            final String carModelPic = (String) mTextCarModel.getTag(R.id.car_model_pic);
            final boolean violationNotice = ((CheckBox) findViewById(R.id.check_violation_notice)).isChecked();
            final boolean inspectionNotice = ((CheckBox) findViewById(R.id.check_inspection_notice)).isChecked();

            if (validateInput(carNumber, engineNumber)) {
                // Validation ran on the trimmed raw text; only the values sent to the server are
                // uppercased, and the plate is also prefixed.
                final String queryCarNumber = formatCarNumber(carNumber);
                final String queryEngineNumber = formatEngineNumber(engineNumber);

                showLoadingDialog(R.string.loading_add, false);

                ApiCar apiCar = new ApiCar();
                apiCar.carQueryWithAdd(this, TAG, queryCarNumber, queryEngineNumber, carModelPic, carModelName, violationNotice,
                        inspectionNotice, new Response.Listener<ApiCar.CarQueryResponse>() {
                            @Override
                            public void onResponse(ApiCar.CarQueryResponse response) {
                                hideLoadingDialog();

                                // On success the car is saved locally with the server's plate,
                                // engine number and picture URL, not the typed values, and the
                                // violation list opens with the same pair.
                                if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                    CarManager.getInstance().addCar(CarAddActivity.this,
                                            response.getHphm(), response.getFdjh(), response.getPicUrl());

                                    gotoViolationList(response.getHphm(), response.getFdjh());
                                }
                                else {
                                    // A non-OK code goes to the shared handler with the server's
                                    // message, and the form stays open for correction.
                                    serviceResponseHandle(response.getRetCode(), response.getRetInfo());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideLoadingDialog();
                                volleyResponseHandle(error);
                            }
                        }
                );
            }
        }
    }

    /**
     * 车辆查询
     */
    private void queryCar() {
        String carNumber = mEditCarNumber.getText().toString().trim();
        String engineNumber = mEditEngineNumber.getText().toString().trim();

        // Uses the same validation and formatting as addCar, but stores nothing locally and sends
        // no model or notice settings.
        if (validateInput(carNumber, engineNumber)) {
            final String queryCarNumber = formatCarNumber(carNumber);
            final String queryEngineNumber = formatEngineNumber(engineNumber);

            showLoadingDialog(R.string.loading_query, false);

            ApiCar apiCar = new ApiCar();
            apiCar.carQuery(this, TAG, queryCarNumber, queryEngineNumber,
                    new Response.Listener<ApiCar.CarQueryResponse>() {
                        @Override
                        public void onResponse(ApiCar.CarQueryResponse response) {
                            hideLoadingDialog();

                            if (response.getRetCode() == ResponseCode.STATUS_OK) {
                                gotoViolationList(response.getHphm(), response.getFdjh());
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
                    }
            );
        }
    }

    /**
     * 跳转到该车辆的违章列表界面
     */
    private void gotoViolationList(String carNumber, String carEngineNumber) {
        Intent intent = new Intent(this, ViolationListActivity.class);
        intent.putExtra("carNumber", carNumber);
        intent.putExtra("carEngineNumber", carEngineNumber);
        startActivity(intent);

        // Finishing removes this form from the back stack, so Back from the violation list skips
        // it.
        finish();
    }

    private String formatCarNumber(String carNumber) {
        // Prefixes the string resource desc_range to the uppercased plate; for example, "a12345"
        // becomes that prefix followed by "A12345".
        return getString(R.string.desc_range) + carNumber.toUpperCase();
    }

    private String formatEngineNumber(String engineNumber) {
        return engineNumber.toUpperCase();
    }
}
