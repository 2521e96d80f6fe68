/*
 * Kinds of click that RecordMgr records; each is sent as its ordinal plus one.
 */
package com.teldevia.android.record;

public enum ClickType {

	AD_INTRO,
	AD_INSIDE,
	CHANNEL
	
}
