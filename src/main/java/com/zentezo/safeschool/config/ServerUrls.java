/*
 * Holds the base hosts and the full endpoint addresses used for server calls. The three hosts are
 * assigned in a static block that comes before the final fields in the source. Java runs static
 * initializers in source order, so every derived address is built from the assigned hosts rather
 * than from null.
 */
package com.zentezo.safeschool.config;

/**
 * 定义所有与服务器交互的接口URL.
 */
public class ServerUrls {

	/** 安全校园主域名 */
	public static String apiBase=null;
	/**
	 * Joined with paths that start with a slash, whereas apiBase and webHost end in one.
	 */
	public static  String apiHost= null;
	public static String webHost=null;
	static{
		apiBase="http://mobile.campus.example/";
		apiHost="http://service.campus.example";
		webHost="http://web.campus.example/";
	}
	/** 安全校园Api请求接口地址. */
	public static final String safeSchoolApiUrl = apiBase + "safeschoolapi";//应用接口根地址
	/** 应用接口根地址（getTicket 等方法） */
	public static final String SET_CAMERA_ALLOW_TIME_URL = safeSchoolApiUrl;
	/** 检查版本更新URL.*/ 
	public static  final String versionUrl =webHost+ "ver.json";//版本更新
	public static  final String yzMailUrl =webHost+"yzmail/yzMailAction.action";
	/**发送邮件*/
	public static  final String sendMailUrl=webHost+"yzmail/sendMailAction.action";
	/**修改密码*/
	public static  final String  revisePasswordUrl =webHost+"home/revisePassWord.action";
	/**意见反馈**/
	public static final String  suggestUrl = apiHost + "/Index/suggest";
	/**服务条款**/
	public static final String  serviceAgreementUrl = apiHost + "/Index/serviceAgreement";
	/**用户协议**/
	public static final String  agreementUrl = apiHost + "/Faq/agreement";
	/**帮助**/
	public static final String  faqUrl = apiHost + "/Faq/faq";
	/**隐私协议**/
	public static final String  privacyAgreementUrl = apiHost + "/Index/privtAgreement";
	/**校验密码是否正确**/
	public static final String  checkPwdUrl = apiHost + "/User/checkPwd";
	/**注册**/
	public static final String  regUrl = apiHost + "/Reg/reg";
	/**加入班级**/
	public static final String  joinClassUrl = apiHost + "/User/joinClass";
	/**我的邀请码**/
	public static final String  myInviteUrl = apiHost + "/Invite/myinvite";
	/**邀请入口**/
	public static final String  inviteUrl = apiHost + "/Invite/invite";
	public static final String  singleInviteUrl = apiHost + "/Invite/singleInvite";
	/**使用代金券**/
	public static final String  useCouponUrl = apiHost + "/Coupon/usecoupon";
	/**我的代金券**/
	public static final String  myCouponUrl = apiHost + "/Coupon/mycoupon";
	/**修改手机号**/
	public static final String  modMobileUrl = apiHost + "/Reg/mod_mobile";
	/**
	 * Unlike the other addresses it ends in /id/, ready for a value to be appended.
	 */
	public static final String  cardPicDetailUrl = apiHost + "/IndexQuery/cardPicDetail/id/";
	/**我的自动续费**/
	public static final String  myAutoRenewUrl = apiHost + "/AutoRenew/my";


}
