/*
 * Reuses WXResultActivity for this entry point, adding nothing to it.
 */
package com.zentezo.safeschool.wxapi;

public class WXEntryActivity  extends WXResultActivity {

}
