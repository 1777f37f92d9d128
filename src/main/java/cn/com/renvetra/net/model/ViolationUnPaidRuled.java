/*
 * Holds a violation record that repeats the core fields of ViolationUnPaid, without wfbh and wfdd.
 * It adds archive, party, issuing authority, decision number, licence class, late fee and handling
 * time. It is Serializable and works as a plain bean: each field has one getter and one setter,
 * and nothing is derived.
 */
package cn.com.renvetra.net.model;

import java.io.Serializable;

public class ViolationUnPaidRuled implements Serializable {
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
	/**档案编号 */
	private String dabh;
	/**当事人 */
	private String dsr;
	/**发证机关 */
	private String fzjg;
	/**交通违法处罚决定书编号 */
	private String jdsbh;
	/**准驾车型 */
	private String zjcx;
	/**滞纳金 */
	private String znj;
	/**处理时间 */
	private long clsj;
	/**
	 * This class does not extend ViolationUnPaid, so shared fields must be copied one by one when
	 * converting between the two.
	 */
	public String getCllx() {
		return cllx;
	}
	public void setCllx(String cllx) {
		this.cllx = cllx;
	}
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
	public int getWflx() {
		return wflx;
	}
	public void setWflx(int wflx) {
		this.wflx = wflx;
	}
	public String getDabh() {
		return dabh;
	}
	public void setDabh(String dabh) {
		this.dabh = dabh;
	}
	public String getDsr() {
		return dsr;
	}
	public void setDsr(String dsr) {
		this.dsr = dsr;
	}
	public String getFzjg() {
		return fzjg;
	}
	public void setFzjg(String fzjg) {
		this.fzjg = fzjg;
	}
	public String getJdsbh() {
		return jdsbh;
	}
	public void setJdsbh(String jdsbh) {
		this.jdsbh = jdsbh;
	}
	public String getZjcx() {
		return zjcx;
	}
	public void setZjcx(String zjcx) {
		this.zjcx = zjcx;
	}
	/**
	 * znj, like fkje, is a String, so any fee total requires the caller to parse both values.
	 */
	public String getZnj() {
		return znj;
	}
	public void setZnj(String znj) {
		this.znj = znj;
	}
	/**
	 * clsj and wfsj are both longs defaulting to 0, so an unset time reads as 0.
	 */
	public long getClsj() {
		return clsj;
	}
	public void setClsj(long clsj) {
		this.clsj = clsj;
	}

	/**
	 * toString prints every field in declaration order; string fields are quoted, so a null shows
	 * as 'null'.
	 */
	@Override
	public String toString() {
		return "ViolationUnPaidRuled{" +
				"cllx='" + cllx + '\'' +
				", wfsj=" + wfsj +
				", wfdz='" + wfdz + '\'' +
				", fkje='" + fkje + '\'' +
				", hphm='" + hphm + '\'' +
				", wfjfs=" + wfjfs +
				", wfxw='" + wfxw + '\'' +
				", wfxwstr='" + wfxwstr + '\'' +
				", wflx=" + wflx +
				", dabh='" + dabh + '\'' +
				", dsr='" + dsr + '\'' +
				", fzjg='" + fzjg + '\'' +
				", jdsbh='" + jdsbh + '\'' +
				", zjcx='" + zjcx + '\'' +
				", znj='" + znj + '\'' +
				", clsj=" + clsj +
				'}';
	}
}
