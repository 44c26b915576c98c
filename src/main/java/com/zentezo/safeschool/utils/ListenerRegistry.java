/*
 * Copies the "resultStatus" and "result" entries out of a result map once at construction; a null
 * map or a missing key leaves that field null.
 */
package com.zentezo.safeschool.utils;

import java.util.Map;

/**
 * 支付宝支付结果（payV2 返回的 Map）。resultStatus 为 "9000" 表示支付成功。
 */
public class ListenerRegistry {

	private String resultStatus;
	private String result;

	public ListenerRegistry(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
