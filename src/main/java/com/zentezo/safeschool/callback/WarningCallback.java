/*
 * Delivers a WarningInfo object to whoever listens for warnings.
 */
package com.zentezo.safeschool.callback;

import com.zentezo.safeschool.model.WarningInfo;

public interface WarningCallback {

	public void onWarning(WarningInfo info);
}
