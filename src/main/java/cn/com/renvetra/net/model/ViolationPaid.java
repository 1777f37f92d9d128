/*
 * Holds one traffic-violation record as plain fields with getters, setters and a toString; unlike
 * ViolationUnPaid, it does not implement Serializable.
 */
package cn.com.renvetra.net.model;

public class ViolationPaid{
	/** 交通违法记录编号 */
    private String wfbh;
	/**违法时间 */
	private long wfsj;
    /**车牌号码 */
    private String hphm;
    /**违法地点 */
	private String wfdz;
	/**违法行为 */
	private String wfxw;
	/**罚款金额 */
	private String fkje;
	/**分数 */
	private int wfjfs;	
	/**0:未处理,1:已处理 */
	private int wflx;

	public String getWfbh() {
		return wfbh;
	}

	public void setWfbh(String wfbh) {
		this.wfbh = wfbh;
	}

	public String getHphm() {
		return hphm;
	}

	public void setHphm(String hphm) {
		this.hphm = hphm;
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


	public String getWfxw() {
		return wfxw;
	}

	public void setWfxw(String wfxw) {
		this.wfxw = wfxw;
	}

	public int getWfjfs() {
		return wfjfs;
	}

	public void setWfjfs(int wfjfs) {
		this.wfjfs = wfjfs;
	}
	
	/**
	 * fkje is kept as a String, so any arithmetic on the amount requires the caller to parse it
	 * first.
	 */
	public String getFkje() {
		return fkje;
	}

	public void setFkje(String fkje) {
		this.fkje = fkje;
	}

	/**
	 * wflx is an int with no range check, so values other than 0 or 1 are stored as given.
	 */
	public int getWflx() {
		return wflx;
	}

	public void setWflx(int wflx) {
		this.wflx = wflx;
	}

	/**
	 * toString lists hphm second rather than in declaration order, and a null string field prints
	 * as 'null' inside its quotes.
	 */
	@Override
	public String toString() {
		return "ViolationPaid{" +
				"wfbh='" + wfbh + '\'' +
				", hphm='" + hphm + '\'' +
				", wfsj=" + wfsj +
				", wfdz='" + wfdz + '\'' +
				", wfxw='" + wfxw + '\'' +
				", wfjfs=" + wfjfs +
				", fkje='" + fkje + '\'' +
				", wflx=" + wflx +
				'}';
	}
}
