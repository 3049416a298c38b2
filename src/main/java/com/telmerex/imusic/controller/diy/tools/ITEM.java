/*
 * Holds a record's integer ID, byte type and byte flag, which callers can reach through the public
 * fields or through the getters and setters.
 */
package com.telmerex.imusic.controller.diy.tools;

public class ITEM {
	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public byte getRecordType() {
		return recordType;
	}

	public void setRecordType(byte recordType) {
		this.recordType = recordType;
	}

	public byte getFlag() {
		return flag;
	}

	public void setFlag(byte flag) {
		this.flag = flag;
	}

	public int recordID;
	public byte recordType;
	public byte flag;
}
