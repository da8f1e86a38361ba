/*
 * Runs a physics toy in which seventeen emoticon sprites roll around the screen as circles and
 * fall toward whichever way the device is tilted. onCreate builds a walled Box2D world, creates
 * one circle body per sprite and links each sprite to its body through its id. The scene's
 * visitStep then steps the world and copies every body's position and angle onto its sprite each
 * frame. onSensorChanged smooths accelerometer readings into accelX/accelY, which visitStep turns
 * into gravity. Touches drive the world's mouse joint.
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

public class OriginalEmotiParty extends Director {
	
	private static final int FIRST_ROW = 400;
	private static final int SECOND_ROW = 240;
	/**
	 * Screen pixels per world unit: a 480-pixel-wide screen becomes a 48-unit-wide world.
	 */
	private static final int WORLD_SCALE = 10;
	
	/**
	 * Weight of each new accelerometer reading: with 0.1, a steady reading of 9.8 starting from 0
	 * gives 0.98, then 1.862, closing 10% of the gap per event.
	 */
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
		// Four boxes along the bottom, left, right and top edges keep every circle inside the
		// visible area.
		controller.createGroundBox(0,h,wid,1);
		controller.createGroundBox(0,0,1,h);
		controller.createGroundBox(wid,0,1,h);
		controller.createGroundBox(0,0,wid,1);

		final BodyInfo info = new BodyInfo();
		
		Scene s = new Scene() {
			@Override
			public void visitStep(float elapsedTime) {
				// The step runs before the sync so each sprite draws where its body is after this
				// frame's physics.
				controller.step(elapsedTime,2,1);
				int size = children.size();
				for(int i = 0; i < size; i++) {
					Node n = children.get(i);
					controller.getBodyInfo(info, n.id);
					// World y grows upward and screen y downward, so y is flipped against the
					// screen height after scaling up.
					n.setPosition(info.getX()*WORLD_SCALE, OriginalEmotiParty.this.height - info.getY()*WORLD_SCALE);
					n.rotation = (float) Math.toDegrees(info.getAngle());
				}
				// Gravity set here takes effect on the next frame's step; the x reading is negated
				// so the circles roll toward the lowered side.
				controller.setGravity(-accelX*2,accelY*2);
			}};
		
		int[] pics = { R.drawable.emo_im_angel,R.drawable.emo_im_cool,R.drawable.emo_im_crying,
					R.drawable.emo_im_embarrassed,R.drawable.emo_im_foot_in_mouth,R.drawable.emo_im_happy,
					R.drawable.emo_im_kissing,R.drawable.emo_im_laughing,R.drawable.emo_im_lips_are_sealed,
					R.drawable.emo_im_money_mouth,R.drawable.emo_im_sad,
					R.drawable.emo_im_surprised,R.drawable.emo_im_tongue_sticking_out,R.drawable.emo_im_undecided,
					R.drawable.emo_im_winking,R.drawable.emo_im_wtf,R.drawable.emo_im_yelling,
		};
		// Circles per row, 5 units apart; with wid 48 this is 9, so the 17 circles form a row of 9
		// and a row of 8, the second 4 units higher. If wid is under 5, num is 0, counter never
		// matches it, and all circles stay in one row.
		int num = (int) (wid/5);
		int counter = 0;
		int row = 0;
		Random r = new Random();
		float startY = h/2;
		for(int i = 0; i < pics.length; i++) {

			int ball = controller.createCircle(5+counter*5,startY+(row*4),1.5f,10,0.8f);
			
			TextureNode sn = new TextureNode(OriginalEmotiParty.this, pics[i]);
			// This position is only a start value; the first visitStep replaces it with the body's
			// position.
			sn.setPosition(i*16*WORLD_SCALE, 200);
			sn.scaleX = 1.5f;
			sn.scaleY = 1.5f;
			// The id ties the sprite to its body; visitStep looks up every scene child by it, so
			// each child must carry a body id.
			sn.id = ball;
			s.add(sn);
			counter++;
			if (counter == num) {
				row++;
				counter=0;
			}
		}

		runScene(s);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		
		// Forward touches to the physics mouse joint.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Touch coordinates are passed as pixels, flipped so that y is measured up from the
			// bottom edge.
			controller.mouseDown((int)event.getX(), (int)(height-event.getY()));
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			controller.mouseMove((int)event.getX(), (int)(height-event.getY()));
		} else {
			// Any action other than down or move, including cancel, releases the mouse joint.
			controller.mouseUp();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release, the body with id 4 also receives the values 10 and -10 through
			// setBodyLinearVelocity.
			controller.setBodyLinearVelocity(4, 10, -10);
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
		// prevX and prevY hold the last filtered values, so each result is 10% the new reading
		// plus 90% the previous output.
		accelY = event.values[1] * kFilterFactor + prevY * (float)(1.0 - kFilterFactor);
		prevX = accelX;
		prevY = accelY;

	}
}
