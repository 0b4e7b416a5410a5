package com.norvefen.tools.bp;

import java.util.ArrayList;

/**
 * The records read from a blood-pressure meter, oldest first.
 */
public class BPValues {

	private ArrayList<BPRecord> aRecordList = new ArrayList<BPRecord>();

	public void addRecord(BPRecord aRecord) {
		aRecordList.add(aRecord);
	}

	public ArrayList<BPRecord> getRecordList() {
		return aRecordList;
	}
}
