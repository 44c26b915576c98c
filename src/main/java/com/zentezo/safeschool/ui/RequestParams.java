/*
 * Builds encrypted request parameters. Each builder writes a flat JSON object by string
 * concatenation, using the current user in GlobalContext and any given values, logs it, and passes
 * it to encodeParams.
 */
package com.zentezo.safeschool.ui;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.model.UserEntity;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.codec.DesCipher;

public class RequestParams {

	public static String buildUserParams() {
		UserEntity userEntity = GlobalContext.getInstance().getUserEntity();
		// Appending an empty string turns the numeric id into text; the user-based builders need
		// GlobalContext to hold a user.
		String userId = userEntity.getUserId() + "";
		String mobileNumber = userEntity.getMobile();
		String paramsString = "{\"userid\":\"" + userId + "\",\"userMobile\":\"" + mobileNumber + "\"}";
		Logger.debug("dcc", "param=" + paramsString);
		return encodeParams(paramsString);
	}

	public static String buildMobileParams(String mobileNumber) {
		String paramsString = "{\"userMobile\":\"" + mobileNumber + "\"}";
		Logger.debug("ssy", "param=" + paramsString);
		return encodeParams(paramsString);
	}

	public static String buildCouponParams(String packageCode, String couponId) {
		UserEntity userEntity = GlobalContext.getInstance().getUserEntity();
		String userId = userEntity.getUserId() + "";
		String mobileNumber = userEntity.getMobile();
		String paramsString = "{\"userid\":\"" + userId + "\",\"userMobile\":\"" + mobileNumber + "\",\"package_code\":\"" + packageCode + "\",\"coupon_id\":\"" + couponId + "\"}";
		Logger.debug("dcc", "param=" + paramsString);
		return encodeParams(paramsString);
	}

	// encrypts the parameters and makes the result URL-safe
	private static String encodeParams(String paramsString) {
		// Replaces '+' with '-', '/' with '_' and '?' with '.' in the cipher text; replaceAll
		// takes a regex, so the plus is escaped.
		return DesCipher.encrypt(paramsString, "YOUR_24_CHARACTER_DESKEY").replaceAll("\\+", "-").replace('/', '_').replace('?', '.');
	}
}
