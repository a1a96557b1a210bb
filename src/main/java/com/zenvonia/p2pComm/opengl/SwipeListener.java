/*
 * Gets one finger's touch from GLESMyCamView, which ignores the boolean result.
 */
package com.zenvonia.p2pComm.opengl;

public interface SwipeListener
{
	/**
	 * Start and end point of one finger's touch, a tap included.
	 */
	boolean onSwipeGesture(int startX, int startY, int endX, int endY);
}
