/*
 * Static helpers that turn server values into display values: a weather description into an icon
 * resource, gender text to and from a code, masked identifier numbers, and a capped count.
 */
package com.fenbetor.youjiaxing.activity;

import android.content.Context;

import com.fenbetor.youjiaxing.R;

public class ServerDataMatcher {

	/**
	 * Branches are tested top to bottom, and the first substring match wins; text that matches
	 * none keeps the sunny icon. For example, "小雨转晴" contains "晴", which is tested first, so it
	 * gets the sunny icon rather than light rain. weather must not be null.
	 */
	public static int matchWeatherIconRes(String weather) {
		int res = R.mipmap.ic_weather_qing;
		if (weather.contains("晴") || weather.contains("转晴")) {
				res = R.mipmap.ic_weather_qing;
		} else if (weather.contains("阴") || weather.contains("转阴")) {
			res = R.mipmap.ic_weather_yin;
		} else if (weather.contains("多云") || weather.contains("转多云")) {
				res = R.mipmap.ic_weather_duoyun;
		} else if (weather.contains("小雨") || weather.contains("转小雨")) {
			res = R.mipmap.ic_weather_xiaoyu;
		} else if (weather.contains("中雨") || weather.contains("转中雨")) {
			res = R.mipmap.ic_weather_zhongyu;
		} else if (weather.contains("大雨") || weather.contains("转大雨")) {
			res = R.mipmap.ic_weather_dayu;
		} else if (weather.contains("暴雨") || weather.contains("转暴雨") || weather.equals("大暴雨") || weather.contains("转大暴雨")) {
			res = R.mipmap.ic_weather_baoyu;
		} else if (weather.contains("雷阵雨") || weather.contains("转雷阵雨")) {
			res = R.mipmap.ic_weather_leizhenyu;
		} else if (weather.contains("小雪") || weather.contains("转小雪")) {
			res = R.mipmap.ic_weather_xiaoxue;
		} else if (weather.contains("中雪") || weather.contains("转中雪")) {
			res = R.mipmap.ic_weather_zhongxue;
		} else if (weather.contains("大雪") || weather.contains("转大雪")) {
			res = R.mipmap.ic_weather_daxue;
		} else if (weather.contains("暴雪") || weather.contains("转暴雪") || weather.equals("大暴雪") || weather.contains("转大暴雪")) {
			res = R.mipmap.ic_weather_baoxue;
		} else if (weather.contains("雨夹雪") || weather.contains("雨夹雪")) {
			res = R.mipmap.ic_weather_yujiaxue;
		} else if (weather.contains("雾霾") || weather.contains("转雾霾")) {
			// 需先于“雾”判断，否则“雾霾”会被当作“雾”
			res = R.mipmap.ic_weather_wumai;
		} else if (weather.contains("雾") || weather.contains("转雾")) {
			res = R.mipmap.ic_weather_wu;
		} else if (weather.contains("冰雹") || weather.contains("转冰雹")) {
			res = R.mipmap.ic_weather_bingbao;
		} else if (weather.contains("沙尘暴") || weather.contains("转沙尘暴")) {
			res = R.mipmap.ic_weather_shachenbao;
		}
		return res;
	}

	public static final String GENDER_CODE_MAN = "1";
    public static final String GENDER_CODE_WOMAN = "2";
    public static final String GENDER_CODE_UNKOWN = "0";

	/**
	 * Compares with the localized man and woman labels; any other text, including null, maps to
	 * the unknown code "0".
	 */
	public static String matchUserGenderString(Context context, String genderString) {
		return context.getString(R.string.desc_sex_man).equals(genderString) ? GENDER_CODE_MAN
				: context.getString(R.string.desc_sex_woman).equals(genderString) ? GENDER_CODE_WOMAN
						: GENDER_CODE_UNKOWN;
	}

	/**
	 * Returns null for "0" and for any other code that is neither man nor woman.
	 */
	public static String matchUserGenderCode(Context context, String genderCode) {
		return GENDER_CODE_MAN.equals(genderCode) ? context.getString(R.string.desc_sex_man)
				: GENDER_CODE_WOMAN.equals(genderCode) ? context.getString(R.string.desc_sex_woman) : null;
	}

	/**
	 * 获取证件号码（倒数第8位至倒数第3位共6位替换成******）
	 */
	public static String matchInformationCardNumber(String cardNumber) {
		// Length is kept: an 18-character number keeps its first 10 and last 2 characters around
		// the six stars. Inputs shorter than 8 characters throw StringIndexOutOfBoundsException.
		return cardNumber.substring(0, cardNumber.length() - 8) + "******"
				+ cardNumber.substring(cardNumber.length() - 2);
	}

	/**
	 * 获取驾驶证编号（倒数第8位至倒数第5位共4位替换成****）
	 */
	public static String matchDriverLicenceNumber(String driverLicenceNumber) {
		// Length is kept: a 12-character number becomes its first 4 characters, four stars and its
		// last 4. At least 8 characters are needed.
		return driverLicenceNumber.substring(0, driverLicenceNumber.length() - 8) + "****"
				+ driverLicenceNumber.substring(driverLicenceNumber.length() - 4);
	}

	public static String matchDABH(String dabh) {
		// Keeps all but the last 6 characters, adds four stars and keeps the last 2, so 12
		// characters give 6 + 4 + 2; inputs shorter than 6 characters throw.
		return dabh.substring(0, dabh.length() - 6) + "****" + dabh.substring(dabh.length() - 2);
	}
	
	public static String matchCount(int count) {
		// 10000 and above show as "9999+", while 9999 prints in full.
		return count > 9999 ? "9999+" : String.valueOf(count);
	}
}
