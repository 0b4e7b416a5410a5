/*
 * Stand-in for the SpinKit loading-indicator library's animation styles (com.spinkit.Style). The
 * app picks a style by its position (Style.values()[2]).
 */
package com.spinkit;

public enum Style {
	ROTATING_ARC,
	PULSE,
	THREE_BOUNCE
}
