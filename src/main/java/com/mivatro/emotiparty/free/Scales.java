/*
 * Builds a balance toy: two bodies with coloured bar sprites hang from pulley joints, so one sinks
 * as the other rises, and each is tied to the ceiling by a prismatic joint. onCreate builds the
 * walled world at 20 pixels per unit, sets up the two pans with their joints and drops the first
 * face onto the left pan. Each later touch drops the next face at the touch point. Every frame,
 * visitStep steps the world and copies body positions and angles onto the scene's direct children.
 * Gravity is left at the value passed to createWorld.
 */
package com.mivatro.emotiparty.free;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrivan.casual2d.box2d.BodyInfo;
import com.ixrivan.casual2d.box2d.Box2DContext;
import com.ixrivan.casual2d.director.Director;
import com.ixrivan.casual2d.nodes.Node;
import com.ixrivan.casual2d.nodes.RectangleNode;
import com.ixrivan.casual2d.nodes.Scene;
import com.ixrivan.casual2d.nodes.TextureNode;

import java.util.Random;

public class Scales extends Director {
	
	private static final int FIRST_ROW = 400;
	private static final int SECOND_ROW = 240;
	/**
	 * A world unit is 20 pixels here, so a 480-pixel-wide screen gives a 24-unit world.
	 */
	private static final int WORLD_SCALE = 20;


	
	private boolean paused = false;

	public final static int[] pics = { R.drawable.emo_im_angel,R.drawable.emo_im_cool,R.drawable.emo_im_crying,
		R.drawable.emo_im_embarrassed,R.drawable.emo_im_foot_in_mouth,R.drawable.emo_im_happy,
		R.drawable.emo_im_kissing,R.drawable.emo_im_laughing,R.drawable.emo_im_lips_are_sealed,
		R.drawable.emo_im_money_mouth,R.drawable.emo_im_sad,
		R.drawable.emo_im_surprised,R.drawable.emo_im_tongue_sticking_out,R.drawable.emo_im_undecided,
		R.drawable.emo_im_winking,R.drawable.emo_im_wtf,R.drawable.emo_im_yelling,
	};
	
	/**
	 * Starts at 1 because pics[0] is placed in onCreate; touches use pics[1] through pics[16].
	 */
	int headCount = 1;
	int totalHeads = pics.length;
	Random r = new Random();
	
	float kFilterFactor = 0.1f;
	private float accelX = 0;
	private float accelY = 0;

	private SensorManager sm;
	private float prevX;
	private float prevY;
	
	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
		sm.unregisterListener(this);
	}
	
	@Override
	protected void onResume() {
		paused = false;
		super.onResume();	
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor mSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sm.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	private Box2DContext controller;
	/**
	 * Kept as a field because the touch handler adds new faces to this scene after onCreate
	 * returns.
	 */
	private Scene s;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
		controller = new Box2DContext();
		float wid = width/(float)WORLD_SCALE;
		float h = height/(float)WORLD_SCALE;
		
		controller.createWorld(0,0, wid, h,0,30);
		controller.createGroundBox(0,h,wid,1);
		controller.createGroundBox(0,0,1,h);
		controller.createGroundBox(wid,0,1,h);
		// The id is kept for the prismatic joints. This box lies at world y 0, which draws at the
		// top screen edge.
		int ceiling = controller.createGroundBox(0,0,wid,1);

		final BodyInfo info = new BodyInfo();
		
		s = new Scene() {
			@Override
			public void visitStep(float elapsedTime) {
				// Only direct scene children are synced, and each must carry a valid body id.
				controller.step(elapsedTime,2,1);
				int size = children.size();
				for(int i = 0; i < size; i++) {
					Node n = children.get(i);
					controller.getBodyInfo(info, n.id);
					n.setPosition(info.getX()*WORLD_SCALE, Scales.this.height - info.getY()*WORLD_SCALE);
					n.rotation = (float) Math.toDegrees(info.getAngle());
				}
			}};
		
		int num = (int) (wid/5);
		int length = pics.length;
		int counter = 0;
		int row = 0;
		float startY = h/2;
		
		int ball,ball2;
		// Left pan body at a quarter of the width; the right one mirrors it at three quarters.
		ball = controller.createBody(wid/4,h/2);
		controller.addShapeToBody(ball, 5, 0.5f, 0, 3, 0);
		Node n = new Node();

		// The pan drawing is a 200x20 bar 60 pixels below the node's origin, plus a 20x400 bar
		// below that; both are children of n, so visitStep does not look them up.
		RectangleNode rn = new RectangleNode(200,20,0,1,0,1);
		rn.positionY = -60;
		n.add(rn);
		rn = new RectangleNode(20,400,0,0,1,1);
		rn.setPosition(0,-275);
		n.add(rn);
		// Only the parent node carries the body id, so visitStep moves the node as a whole.
		n.id = ball;
		
		ball2 = controller.createBody(wid/4*3,h/2);
		controller.addShapeToBody(ball2, 5, 0.5f, 0, 3, 0);
		Node n2 = new Node();

		rn = new RectangleNode(200,20,1,0,0,1);
		rn.positionY = -60;
		n2.add(rn);
		rn = new RectangleNode(20,400,1,1,0,1);
		rn.setPosition(0,-275);
		n2.add(rn);
		n2.id = ball2;

		s.add(n);
		s.add(n2);
		
		// Three pulleys connect the pans at left, right and centre offsets, with both ground
		// anchors h/2 from the pan centres, which spreads the coupling across each pan.
		controller.createPulleyJoint(ball, ball2, -5, 0, 5, 0, 0, -h/2, 0,-h/2, 1, h-2, h-2);
		controller.createPulleyJoint(ball, ball2, 5, 0, -5, 0, 0, -h/2, 0,-h/2, 1, h-2, h-2);
		controller.createPulleyJoint(ball, ball2, 0,0, 0,0, 0, -h/2, 0,-h/2, 1, h-2, h-2);
		
		// Both pans are jointed to the ceiling box whose id was kept earlier.
		controller.createPrismaticJoint(ball, ceiling, 0, 1, -h, h, true, 1, 0, false);
		controller.createPrismaticJoint(ball2, ceiling, 0, 1, -h, h, true, 1, 0, false);
		
		// The first face starts 6 units below the left pan's centre; the left pan's body sits at
		// world y h/2.
		ball = controller.createCircle(wid/4,h/2-6,0.75f,5,0.5f);
		
		TextureNode sn = new TextureNode(Scales.this, pics[0]);
		// Start value only; the first visitStep replaces it with the body's position.
		sn.setPosition(320, 480);
		sn.scaleX = 1.5f;
		sn.scaleY = 1.5f;
		sn.id = ball;
		s.add(sn);
		counter++;
		if (counter == num) {
			row++;
			counter=0;
		}
		
		runScene(s);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		
		// Each touch drops the next head until all have been used.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Once all 17 faces are out, further touches do nothing, but they are still consumed.
			if (headCount < pics.length) {
				float x = event.getX();
				float y = event.getY();
				// Touch pixels divide straight into world units: a touch at (200, 100) places the
				// body at (10, 5). visitStep then sets the sprite from the body on the next frame.
				int ball = controller.createCircle(x/WORLD_SCALE,y/WORLD_SCALE,0.75f,5,0.5f);
				
				TextureNode sn = new TextureNode(Scales.this, pics[headCount]);
				// The sprite's start position, with y flipped against the screen height.
				sn.setPosition(x, height-y);
				sn.scaleX = 1.5f;
				sn.scaleY = 1.5f;
				sn.id = ball;
				s.add(sn);
				headCount++;
			}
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
		// The filtered values are stored, but this scene's visitStep does not read them.
		accelY = event.values[1] * kFilterFactor + prevY * (float)(1.0 - kFilterFactor);
		prevX = accelX;
		prevY = accelY;

	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }
}
