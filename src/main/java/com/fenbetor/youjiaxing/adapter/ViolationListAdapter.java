/*
 * Binds a list of traffic violation records, unpaid ViolationUnPaid or ruled ViolationUnPaidRuled
 * objects, to list rows and marks the rows that can't be handled online. The caller passes the
 * list to the constructor and sets the binding flag, car info and driving licence through the
 * setters. isHint reads all three to decide, and getView uses its answer to pick each row's text
 * colors and icon variants. getHintStr gives the reason text for an unpaid record by testing the
 * same conditions one at a time. Each row's views are held in the nested ViewHolder.
 */
package com.fenbetor.youjiaxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.renvetra.net.api.ApiCar;
import cn.com.renvetra.net.model.DrivingLicence;
import cn.com.renvetra.net.model.ViolationUnPaid;
import cn.com.renvetra.net.model.ViolationUnPaidRuled;

import com.fenbetor.youjiaxing.R;
import com.fenbetor.youjiaxing.util.TimeUtils;

import java.util.List;

public class ViolationListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds ViolationUnPaid and ViolationUnPaidRuled items, since getView casts every item to one
     * of the two. It may be null, which getCount reports as zero rows.
     */
    private List<Object> mViolationUnPaids;
    /**
     * Starts false, so isHint reports every row as a hint until the setter turns it on.
     */
    private boolean informationCardBundle = false; // 是否绑定情况
    /**
     * Both the car info and the licence must be set before isHint can return false, and getHintStr
     * reads them without a null check.
     */
    private ApiCar.CarInfo mCarInfo; // 车辆信息
    private DrivingLicence mDrivingLicence; // 驾驶证信息

    /**
     * The list is stored by reference, so later changes the caller makes to it are what the
     * adapter shows.
     */
    public ViolationListAdapter(Context mContext, List<Object> mViolationUnPaids) {
        this.mContext = mContext;
        this.mViolationUnPaids = mViolationUnPaids;
    }

    public void setInformationCardBundle(boolean informationCardBundle) {
        this.informationCardBundle = informationCardBundle;
    }

    public void setCarInfo(ApiCar.CarInfo carInfo) {
        this.mCarInfo = carInfo;
    }

    public void setDrivingLicence(DrivingLicence mDrivingLicence) {
        this.mDrivingLicence = mDrivingLicence;
    }

    /**
     * 请去交管提示
     *
     * @param object 违章记录
     * @return true  未绑定、未查到车辆或驾驶证、已裁决或不满足在线处理条件
     * false 满足全部在线处理条件
     */
    public boolean isHint(Object object) {
        // If binding is off, or the car or licence is missing, the method falls through to true.
        if (informationCardBundle && mCarInfo != null && mDrivingLicence != null) {
            // Ruled records always get the hint, and only unpaid ones are tested.
            if (!(object instanceof ViolationUnPaidRuled)) {
                ViolationUnPaid entity = (ViolationUnPaid) object;
                // False needs every condition to hold. Points and fine must not both be zero.
                // There can be at most 6 points and a fine of at most 200. The violation time must
                // not be before the licence's cclzrq. The new points plus ljjf must be at most 11,
                // and ljjf itself at most 11. wfxw must not be "30191", and both statuses must be
                // among the listed string resources. For example, wfjfs 3 with ljjf "8" gives 11
                // and passes, while ljjf "9" gives 12 and yields a hint. fkje and ljjf are parsed
                // from strings, so a non-numeric value throws.
                if (!(entity.getWfjfs() == 0 && Double.valueOf(entity.getFkje()) == 0)
                        && entity.getWfjfs() <= 6
                        && !(Double.valueOf(entity.getFkje()) > 200)
                        && entity.getWfsj() >= mDrivingLicence.getCclzrq()
                        && entity.getWfjfs() + Integer.valueOf(mDrivingLicence.getLjjf()) <= 11    // 受到处罚后，累计扣分不超过11分
                        && Integer.valueOf(mDrivingLicence.getLjjf()) <= 11    // 已经累计扣分不超过11分
                        && !entity.getWfxw().equals("30191")
                        && (mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_1))
                        || mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_2))
                        || mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_3))
                        || mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_4))
                        || mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_5))
                        || mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_6))
                        || mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_7)))
                        && (mCarInfo.getZt().equals(mContext.getString(R.string.desc_car_status_1))
                        || mCarInfo.getZt().equals(mContext.getString(R.string.desc_car_status_2)))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Expects an unpaid ViolationUnPaid with the licence and car info already set, as when isHint
     * returned true for it. The checks follow isHint's conditions in order, and the first failing
     * one picks the message. So a record with 8 points and a fine of 300 reports the points
     * message. Null means no check failed.
     */
    public String getHintStr(Object object) {
        ViolationUnPaid entity = (ViolationUnPaid) object;
        if (entity.getWfjfs() == 0 && Double.valueOf(entity.getFkje()) == 0) {
            return mContext.getString(R.string.info_violation_paid_2);
        }

        if (entity.getWfjfs() > 6) {
            return mContext.getString(R.string.info_violation_paid_3);
        }

        if (Double.valueOf(entity.getFkje()) > 200) {
            return mContext.getString(R.string.info_violation_paid_4);
        }

        if (entity.getWfsj() < mDrivingLicence.getCclzrq()) {
            return mContext.getString(R.string.info_violation_paid_5);
        }

        // A licence already over 11 points is left to the ljjf check below (message 8).
        if (entity.getWfjfs() + Integer.valueOf(mDrivingLicence.getLjjf()) > 11
                && Integer.valueOf(mDrivingLicence.getLjjf()) <= 11) {
            return mContext.getString(R.string.info_violation_paid_7);
        }

        if (Integer.valueOf(mDrivingLicence.getLjjf()) > 11) {
            return mContext.getString(R.string.info_violation_paid_8);
        }

        if (entity.getWfxw().equals("30191")) {
            return mContext.getString(R.string.info_violation_paid_9);
        }

        if (!mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_1)) &&
                !mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_2)) &&
                !mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_3)) &&
                !mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_4)) &&
                !mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_5)) &&
                !mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_6)) &&
                !mDrivingLicence.getZt().equals(mContext.getString(R.string.desc_driving_license_status_7))) {
            // The two status messages are format strings filled with the actual zt value.
            return String.format(mContext.getString(R.string.info_violation_paid_10), mDrivingLicence.getZt());
        }

        if (!mCarInfo.getZt().equals(mContext.getString(R.string.desc_car_status_1)) &&
                !mCarInfo.getZt().equals(mContext.getString(R.string.desc_car_status_2))) {
            return String.format(mContext.getString(R.string.info_violation_paid_11), mCarInfo.getZt());
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of throwing.
        return mViolationUnPaids == null ? 0 : mViolationUnPaids.size();
    }

    @Override
    public Object getItem(int position) {
        return mViolationUnPaids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Gets the row's ViewHolder from BaseViewHolder for the list_violation_item layout,
        // passing convertView so a recycled row can be used.
        ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class, R.layout.list_violation_item, convertView, parent);
        Object violationUnPaided = mViolationUnPaids.get(position);

        // Unpaid records have no ruling yet, so the ruled-date field shows a fixed placeholder and
        // the late fee shows "0".
        if (violationUnPaided instanceof ViolationUnPaid) {
            ViolationUnPaid entity = (ViolationUnPaid) violationUnPaided;

            holder.mTextViolationDate.setText(TimeUtils.millisToDateTimeString(entity.getWfsj()));
            holder.mTextViolationScore.setText(String.format(mContext.getString(R.string.format_violation_score), String.valueOf(entity.getWfjfs())));
            holder.mTextViolationPayMoney.setText(String.format(mContext.getString(R.string.format_violation_pay_money), entity.getFkje()));
            holder.mTextViolationAddress.setText(entity.getWfdz());
            holder.mTextViolationAction.setText(entity.getWfxwstr());
            holder.mTextViolationRuledDate.setText(String.format(mContext.getString(R.string.format_violation_ruled_date), "未裁决"));
            holder.mTextViolationNopayment.setText(String.format(mContext.getString(R.string.format_violation_nopayment_money), "0"));
        } else {
            // Any item that isn't a ViolationUnPaid is cast to the ruled type, which adds the
            // ruling time clsj and the late fee znj.
            ViolationUnPaidRuled entity = (ViolationUnPaidRuled) violationUnPaided;

            holder.mTextViolationDate.setText(TimeUtils.millisToDateTimeString(entity.getWfsj()));
            holder.mTextViolationScore.setText(String.format(mContext.getString(R.string.format_violation_score), String.valueOf(entity.getWfjfs())));
            holder.mTextViolationPayMoney.setText(String.format(mContext.getString(R.string.format_violation_pay_money), entity.getFkje()));
            holder.mTextViolationAddress.setText(entity.getWfdz());
            holder.mTextViolationAction.setText(entity.getWfxwstr());
            holder.mTextViolationRuledDate.setText(String.format(mContext.getString(R.string.format_violation_ruled_date), TimeUtils.millisToDateTimeString(entity.getClsj())));
            holder.mTextViolationNopayment.setText(String.format(mContext.getString(R.string.format_violation_nopayment_money), entity.getZnj()));
        }

        // Every field is recolored on each bind, in both branches, because a recycled row may
        // still carry the other state's colors. A hinted row uses color_text_2 throughout.
        // Otherwise the score and fine use color_text_6 and the other fields color_text_3.
        holder.mTextViolationDate.setTextColor(mContext.getResources().getColor(isHint(violationUnPaided) ? R.color.color_text_2 : R.color.color_text_3));
        holder.mTextViolationScore.setTextColor(mContext.getResources().getColor(isHint(violationUnPaided) ? R.color.color_text_2 : R.color.color_text_6));
        holder.mTextViolationPayMoney.setTextColor(mContext.getResources().getColor(isHint(violationUnPaided) ? R.color.color_text_2 : R.color.color_text_6));
        holder.mTextViolationAddress.setTextColor(mContext.getResources().getColor(isHint(violationUnPaided) ? R.color.color_text_2 : R.color.color_text_3));
        holder.mTextViolationAction.setTextColor(mContext.getResources().getColor(isHint(violationUnPaided) ? R.color.color_text_2 : R.color.color_text_3));
        holder.mTextViolationRuledDate.setTextColor(mContext.getResources().getColor(isHint(violationUnPaided) ? R.color.color_text_2 : R.color.color_text_3));
        holder.mTextViolationNopayment.setTextColor(mContext.getResources().getColor(isHint(violationUnPaided) ? R.color.color_text_2 : R.color.color_text_3));

        // The arrow and the address and action icons switch to their hint variants in the same
        // way.
        holder.mIvRightArrow.setImageResource(isHint(violationUnPaided) ? R.mipmap.ic_right_arrow_2 : R.mipmap.ic_right_arrow);
        holder.mTextViolationAddress.setCompoundDrawablesWithIntrinsicBounds(isHint(violationUnPaided) ? mContext.getResources().getDrawable(R.mipmap.ic_violation_address_1) : mContext.getResources().getDrawable(R.mipmap.ic_violation_address_0), null, null, null);
        holder.mTextViolationAction.setCompoundDrawablesWithIntrinsicBounds(isHint(violationUnPaided) ? mContext.getResources().getDrawable(R.mipmap.ic_violation_action_1) : mContext.getResources().getDrawable(R.mipmap.ic_violation_action_0), null, null, null);

        return holder.getView();
    }

    /**
     * Keeps the row's views, looked up once by init from the list_violation_item layout.
     */
    static class ViewHolder extends BaseViewHolder {
        private TextView mTextViolationDate;
        private TextView mTextViolationScore;
        private TextView mTextViolationPayMoney;
        private TextView mTextViolationAddress;
        private TextView mTextViolationAction;
        private TextView mTextViolationRuledDate;
        private TextView mTextViolationNopayment;
        private ImageView mIvRightArrow;

        @Override
        public void init(View view) {
            super.init(view);
            mTextViolationDate = (TextView) view.findViewById(R.id.tv_violation_date);
            mTextViolationScore = (TextView) view.findViewById(R.id.tv_violation_score);
            mTextViolationPayMoney = (TextView) view.findViewById(R.id.tv_violation_pay_money);
            mTextViolationAddress = (TextView) view.findViewById(R.id.tv_violation_address);
            mTextViolationAction = (TextView) view.findViewById(R.id.tv_violation_action);
            mTextViolationRuledDate = (TextView) view.findViewById(R.id.tv_violation_ruled_date);
            mTextViolationNopayment = (TextView) view.findViewById(R.id.tv_violation_nonpayment_money);
            mIvRightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
        }
    }
}
