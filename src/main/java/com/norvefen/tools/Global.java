/*
 * Exposes the library's version string as a single shared constant.
 */
package com.norvefen.tools;

public class Global {
	public static final String VERSION = "HL-DataDecoderLib-2.1b4";
}
