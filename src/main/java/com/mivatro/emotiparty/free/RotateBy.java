/*
 * Animates a Node's rotation by a fixed number of degrees over the animation's duration, using a
 * linear interpolator so the rotation advances evenly. setNode must be called before the animation
 * runs, because it supplies the target node and captures its starting angle.
 */
package com.mivatro.emotiparty.free;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.ixrivan.casual2d.nodes.Node;

public class RotateBy extends Animation implements ICasual2DAnimation {

	private Node node;
	private int rotate = 0;
	private float originalAngle;

	public RotateBy(int rotate) {
		this.rotate = rotate;
		setInterpolator(new LinearInterpolator());
	}

	public RotateBy(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		// With a start angle of 30 and rotate 90, halfway through (0.5) the node is at 75 and it
		// ends at 120.
		node.rotation = originalAngle + rotate * interpolatedTime;
	}


	@Override
	public void setNode(Node node) {
		this.node = node;
		// The current angle becomes the base, so the turn is relative to wherever the node already
		// points.
		this.originalAngle = node.rotation;
	}
}
