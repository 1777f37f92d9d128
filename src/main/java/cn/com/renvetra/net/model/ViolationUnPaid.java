/*
 * Holds one violation record with vehicle type, time, place, amount, points, both a short and a
 * detailed behaviour text, a status, a record number and a location code. It is Serializable and
 * has only accessors and a toString.
 */
package cn.com.renvetra.net.model;

import java.io.Serializable;

public class ViolationUnPaid implements Serializable {
	/**车辆类型 */
	private String cllx;
	/**违法时间 */
	private long wfsj;
	/**违法地点 */
	private String wfdz;
	/** 缴款金额*/
	private String fkje;
	/**车牌号码 */
	private String hphm;
	/**记分数 */
	private int wfjfs;
	/**违法内容 */
	private String wfxw;
	/**违法行为(详细) */
	private String wfxwstr;
	/**0:未处理,1:已处理 */
	private int wflx;
	/**交通违法记录编号 */
	private String wfbh;
	/**违法地点代码 */
	private String wfdd;

	public String getCllx() {
		return cllx;
	}

	public void setCllx(String cllx) {
		this.cllx = cllx;
	}

	/**
	 * wfsj is a long that stays 0 until set, and this class does not fix its unit or time zone.
	 */
	public long getWfsj() {
		return wfsj;
	}

	public void setWfsj(long wfsj) {
		this.wfsj = wfsj;
	}

	public String getWfdz() {
		return wfdz;
	}

	public void setWfdz(String wfdz) {
		this.wfdz = wfdz;
	}

	/**
	 * fkje is a String, so amounts are neither validated nor parsed here.
	 */
	public String getFkje() {
		return fkje;
	}

	public void setFkje(String fkje) {
		this.fkje = fkje;
	}

	public String getHphm() {
		return hphm;
	}

	public void setHphm(String hphm) {
		this.hphm = hphm;
	}

	public int getWfjfs() {
		return wfjfs;
	}

	public void setWfjfs(int wfjfs) {
		this.wfjfs = wfjfs;
	}

	public String getWfxw() {
		return wfxw;
	}

	public void setWfxw(String wfxw) {
		this.wfxw = wfxw;
	}

	public String getWfxwstr() {
		return wfxwstr;
	}

	public void setWfxwstr(String wfxwstr) {
		this.wfxwstr = wfxwstr;
	}

	/**
	 * setWflx accepts any int, not only 0 or 1.
	 */
	public int getWflx() {
		return wflx;
	}

	public void setWflx(int wflx) {
		this.wflx = wflx;
	}
	
	public String getWfbh() {
		return wfbh;
	}

	public void setWfbh(String wfbh) {
		this.wfbh = wfbh;
	}

	public String getWfdd() {
		return wfdd;
	}

	public void setWfdd(String wfdd) {
		this.wfdd = wfdd;
	}

	/**
	 * toString prints fields in declaration order and wraps strings in single quotes, so a null
	 * string field prints as 'null', indistinguishable from the literal text null.
	 */
	@Override
	public String toString() {
		return "ViolationUnPaid{" +
				"cllx='" + cllx + '\'' +
				", wfsj=" + wfsj +
				", wfdz='" + wfdz + '\'' +
				", fkje='" + fkje + '\'' +
				", hphm='" + hphm + '\'' +
				", wfjfs=" + wfjfs +
				", wfxw='" + wfxw + '\'' +
				", wfxwstr='" + wfxwstr + '\'' +
				", wflx=" + wflx +
				", wfbh='" + wfbh + '\'' +
				", wfdd='" + wfdd + '\'' +
				'}';
	}
}
