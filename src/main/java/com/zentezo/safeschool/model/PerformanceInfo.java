/*
 * Pairs a content string with a contentSpelled string as public fields, with no behaviour.
 */
package com.zentezo.safeschool.model;

public class PerformanceInfo {
	
	public String content;
	public String contentSpelled;

}
