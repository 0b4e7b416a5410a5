package com.norvefen.tools.bp;

/**
 * The memory header of a blood-pressure meter, as HeadDataParser reads it: memory type, base
 * year, current user and, per user, the slot of the newest record and whether the memory has
 * wrapped.
 */
public class BPHeader {

	private int iMemType;
	private int iBaseYear;
	private int iCurrentUser;
	private int[] aPersonIndex;
	private boolean[] aPersonFull;

	public BPHeader(int iMemType, int iBaseYear, int iCurrentUser, int[] aPersonIndex, boolean[] aPersonFull) {
		this.iMemType = iMemType;
		this.iBaseYear = iBaseYear;
		this.iCurrentUser = iCurrentUser;
		this.aPersonIndex = aPersonIndex;
		this.aPersonFull = aPersonFull;
	}

	public int getMemType() {
		return iMemType;
	}

	/**
	 * Years after 2000; 0 when the meter keeps no year.
	 */
	public int getBaseYear() {
		return iBaseYear;
	}

	/**
	 * Counted from 0.
	 */
	public int getCurrentUser() {
		return iCurrentUser;
	}

	/**
	 * The 1-based slot of the user's newest record, which is also the record count while the
	 * memory is not full.
	 */
	public int getPersonIndex(int iUser) {
		return aPersonIndex[iUser];
	}

	public boolean getPersonFull(int iUser) {
		return aPersonFull[iUser];
	}
}
