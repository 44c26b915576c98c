/*
 * Single no-argument notification that some operation has finished; implementers decide the
 * reaction.
 */
package com.zentezo.safeschool.callback;

public interface FinishCallback {

	public void onFinish();
}
