/*
 * Key/value pair in a Record's act_data, such as an ad item id with its show count.
 */
package com.teldevia.android.record;

public class RecordActData {

	public String key;
	public String value;

	public RecordActData(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}
	
}
