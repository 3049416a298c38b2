/*
 * Plain holder for a title string and a description string, with no behavior.
 */
package com.telmerex.iting.musiclib.model;

public class ScreenProjection {
	
	public String title; // 标题
	public String desc; // 描述

}
