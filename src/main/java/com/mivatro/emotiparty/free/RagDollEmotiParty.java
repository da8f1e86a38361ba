/*
 * Builds a tilt-driven physics scene with three emoticon circles stacked in the middle of a walled
 * world. Two of them are held together by a distance joint. The setup matches the single-row
 * version: onCreate sizes the world from the screen at 10 pixels per unit, and each frame
 * visitStep steps the world, copies body positions and angles onto the sprites and sets gravity
 * from the filtered accelerometer values. onSensorChanged feeds those values, and touches drive
 * the mouse joint. Sensor registration lives in onResume and removal in onPause, so onPause
 * depends on onResume having run first.
 */
package com.mivatro.emotiparty.free;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.ixrivan.casual2d.box2d.BodyInfo;
import com.ixrivan.casual2d.box2d.Box2DContext;
import com.ixrivan.casual2d.director.Director;
import com.ixrivan.casual2d.nodes.Node;
import com.ixrivan.casual2d.nodes.Scene;
import com.ixrivan.casual2d.nodes.TextureNode;

import java.util.Random;

public class RagDollEmotiParty extends Director {
	
	private static final int FIRST_ROW = 400;
	private static final int SECOND_ROW = 240;
	private static final int WORLD_SCALE = 10;
	
	float kFilterFactor = 0.1f;
	private float accelX = 0;
	private float accelY = 0;

	private SensorManager sm;
	private float prevX;
	private float prevY;
	
	@Override
	protected void onPause() {
		super.onPause();
		sm.unregisterListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor mSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sm.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	private Box2DContext controller;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		controller = new Box2DContext();
		float wid = width/(float)WORLD_SCALE;
		float h = height/(float)WORLD_SCALE;
		Log.i("A", "wid " + wid);
		Log.i("A", "h " + h);
		
		controller.createWorld(0,0, wid, h,0,30);
		// Four boxes along the bottom, left, right and top edges keep the circles inside the
		// screen area.
		controller.createGroundBox(0,h,wid,1);
		controller.createGroundBox(0,0,1,h);
		controller.createGroundBox(wid,0,1,h);
		controller.createGroundBox(0,0,wid,1);

		final BodyInfo info = new BodyInfo();
		
		Scene s = new Scene() {
			@Override
			public void visitStep(float elapsedTime) {
				// Stepping before the sync makes each sprite show its body's state after this
				// frame.
				controller.step(elapsedTime,2,1);
				int size = children.size();
				for(int i = 0; i < size; i++) {
					Node n = children.get(i);
					controller.getBodyInfo(info, n.id);
					// World y is flipped against the screen height because world y grows upward.
					n.setPosition(info.getX()*WORLD_SCALE, RagDollEmotiParty.this.height - info.getY()*WORLD_SCALE);
					n.rotation = (float) Math.toDegrees(info.getAngle());
				}
				// Gravity follows tilt: the x reading is negated, both are doubled, and the result
				// applies on the next step.
				controller.setGravity(-accelX*2,accelY*2);
				
			}};
		
		int[] pics = { R.drawable.emo_im_angel,R.drawable.emo_im_cool,R.drawable.emo_im_crying,
					R.drawable.emo_im_embarrassed,R.drawable.emo_im_foot_in_mouth,R.drawable.emo_im_happy,
					R.drawable.emo_im_kissing,R.drawable.emo_im_laughing,R.drawable.emo_im_lips_are_sealed,
					R.drawable.emo_im_money_mouth,R.drawable.emo_im_sad,
					R.drawable.emo_im_surprised,R.drawable.emo_im_tongue_sticking_out,R.drawable.emo_im_undecided,
					R.drawable.emo_im_winking,R.drawable.emo_im_wtf,R.drawable.emo_im_yelling,
		};
		int num = (int) (wid/5);
		int length = pics.length;
		
		
		Random r = new Random();
		
		// The first circle sits at the world centre; the other two are stacked 5 and 10 units
		// above it.
		int ball = controller.createCircle(wid/2,h/2,1.5f,10,0.8f);
		
		// Faces are picked at random for each circle, so the same face can appear more than once.
		TextureNode sn = new TextureNode(RagDollEmotiParty.this, pics[r.nextInt(pics.length)]);
		// Overwritten by the first visitStep with the body's position.
		sn.setPosition(width/2, height/2);
		sn.scaleX = 1.5f;
		sn.scaleY = 1.5f;
		sn.id = ball;
		s.add(sn);

		// Reusing ball drops the first circle's id, so from here on ball refers to the second
		// circle.
		ball = controller.createCircle(wid/2,h/2+5,1.5f,10,0.8f);
		
		sn = new TextureNode(RagDollEmotiParty.this, pics[r.nextInt(pics.length)]);
		sn.setPosition(width/2, height/2);
		sn.scaleX = 1.5f;
		sn.scaleY = 1.5f;
		sn.id = ball;
		s.add(sn);

		

		int ball2 = controller.createCircle(wid/2,h/2+10,1.5f,10,0.8f);
		
		sn = new TextureNode(RagDollEmotiParty.this, pics[r.nextInt(pics.length)]);
		sn.setPosition(width/2, height/2);
		sn.scaleX = 1.5f;
		sn.scaleY = 1.5f;
		sn.id = ball2;
		s.add(sn);

		
		// Joins ball and ball2, which at this point are the second and third circles, with zero
		// anchor offsets; the first circle has no joint.
		controller.createDistanceJoint(ball, ball2, 0, 0, 0, 0);
		
		runScene(s);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		
		// Forward touches to the physics mouse joint.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Pixel coordinates are passed with y flipped to count up from the bottom edge.
			controller.mouseDown((int)event.getX(), (int)(height-event.getY()));
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			controller.mouseMove((int)event.getX(), (int)(height-event.getY()));
		} else {
			// Up, cancel and every other action release the mouse joint.
			controller.mouseUp();
		}
		
		return true;
	}

	/* (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
        // Low-pass filter the accelerometer readings.
		accelX = event.values[0] * kFilterFactor + prevX * (float)(1.0 - kFilterFactor);
		// Each output moves 10% of the way toward the new reading, which smooths jitter at the
		// cost of some lag.
		accelY = event.values[1] * kFilterFactor + prevY * (float)(1.0 - kFilterFactor);
		prevX = accelX;
		prevY = accelY;

	}
}
