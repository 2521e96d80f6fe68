/*
 * Holds one click event: a numeric type code, click time in epoch seconds as text, and a name.
 */
package com.teldevia.android.record;

public class Click {

	public int code;
	public String click_time;
	public String name;
	
	public Click(int code, String click_time, String name) {
		super();
		this.code = code;
		this.click_time = click_time;
		this.name = name;
	}
	
}
