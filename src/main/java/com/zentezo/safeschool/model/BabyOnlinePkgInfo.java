package com.zentezo.safeschool.model;

/**
 * 宝宝在线套餐 (an item of GetPackageVoList's safeSchoolPackage). discount is the price to pay,
 * renewal the price with auto-renewal; price and months are shown as text.
 */
public class BabyOnlinePkgInfo implements Cloneable {

	/** 是否自动续费，订购页面共用 */
	public static boolean autoRenewal = false;

	public String code;
	public String name;
	public String endtime;
	public String discount_desc;
	public String price;
	public String months;
	public double discount;
	public double renewal;
	public int recommend;
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
