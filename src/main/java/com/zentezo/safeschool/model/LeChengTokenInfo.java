/*
 * Serializable holder whose public string fields match the code, msg, expireTime and accessToken
 * keys of a token response.
 */
package com.zentezo.safeschool.model;

import java.io.Serializable;

/**
 * {"code":200,"msg":"OK","expireTime":"...","accessToken"
 * :"<ACCESS_TOKEN>"}
 * 
 */
public class LeChengTokenInfo implements Serializable {
	public String code;
	public String msg;
	public String expireTime;
	public String accessToken;

}
