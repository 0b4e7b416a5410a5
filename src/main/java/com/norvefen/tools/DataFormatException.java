package com.norvefen.tools;

/**
 * Raised when bytes read from a meter do not form a valid header or record.
 */
public class DataFormatException extends Exception {

	public DataFormatException(String message) {
		super(message);
	}
}
