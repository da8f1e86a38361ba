package com.ixrivan.casual2d.box2d;

/**
 * A body's pose as getBodyInfo fills it: world position and angle in radians.
 */
public class BodyInfo {
	float x;
	float y;
	float angle;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getAngle() {
		return angle;
	}
}
