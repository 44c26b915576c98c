/*
 * Groups a coupon count, one CouponInfo and one BabyOnlinePkgInfo behind accessors.
 */
package com.zentezo.safeschool.model;

public class PkgListCoupon {

	private int couponCount;
	private CouponInfo coupon;
	private BabyOnlinePkgInfo safeSchoolPackage;

	/**
	 * The accessor names differ from the fields they use: getNumber/setNumber use couponCount,
	 * getOrderCoupon/setOrderCoupon use coupon, and getSchoolPackage/setSchoolPackage use
	 * safeSchoolPackage.
	 */
	public int getNumber() {
		return couponCount;
	}

	public CouponInfo getOrderCoupon() {
		return coupon;
	}

	public BabyOnlinePkgInfo getSchoolPackage() {
		return safeSchoolPackage;
	}

	public void setNumber(int number) {
		this.couponCount = number;
	}

	public void setOrderCoupon(CouponInfo orderCoupon) {
		this.coupon = orderCoupon;
	}

	public void setSchoolPackage(BabyOnlinePkgInfo schoolPackage) {
		this.safeSchoolPackage = schoolPackage;
	}
}
