/*
 * Pairs a mark key with its display name; toString returns showName, so the object prints as its
 * display text.
 */
package com.ralrevo.showjiong.commtypes;

public class MarkStruct {
	public String markName;
	public String showName;
	public MarkStruct() {
		markName = "";
		showName = "";
	}
	public String GetID()
	{
		return markName;
	}
	public String GetValue() {
		return showName;
	}
	public String toString() {
		return showName;
	}
}
