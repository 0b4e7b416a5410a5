/*
 * Stand-in for the SpinKit loading-indicator library's factory (com.spinkit.SpriteFactory):
 * makes the animated drawable of a style.
 */
package com.spinkit;

import com.spinkit.sprite.Sprite;

public class SpriteFactory {

	public static Sprite create(Style style) {
		return new Sprite(style);
	}
}
