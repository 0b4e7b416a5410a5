/*
 * Carries one flag saying whether scrolling is allowed; it is false until set.
 */
package com.hc.event;

public class CtrlViewPagerEvent {

	/**
	 * 是否可以滑动
	 */
	private boolean isScrollble = false;

	public void setScrollble(boolean flag) {
		isScrollble = flag;
	}

	public boolean getScrollble() {

		return isScrollble;
	}

}
