// Stand-in for Getui push's Tag: a name the device is tagged with.
package com.igexin.sdk;

public class Tag {
	private String mName;

	public void setName(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}
