/*
 * Builds a physics scene with a seesaw plank pinned to a static anchor inside four boundary walls,
 * and drops an emoticon ball wherever the screen is touched. onCreate sets up the world and a
 * scene whose per-frame step copies each body's position and angle onto the node with the same id.
 * Touch handling adds a circle body and a texture node that share one id. The accelerometer is
 * registered on resume and unregistered on pause, and its readings are smoothed into accelX and
 * accelY.
 */
package com.mivatro.emotiparty.free;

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

public class SeeSaw extends Director {
	private static final int FIRST_ROW = 400;
	private static final int SECOND_ROW = 240;
	/**
	 * Pixels per physics unit; for example, a 480-pixel-wide screen gives a 24-unit-wide world.
	 */
	private static final int WORLD_SCALE = 20;

	private Box2DContext controller;

	private boolean paused = false;
	public static final int[] pics = { R.drawable.emo_im_angel,
			R.drawable.emo_im_cool, R.drawable.emo_im_crying,
			R.drawable.emo_im_embarrassed, R.drawable.emo_im_foot_in_mouth,
			R.drawable.emo_im_happy, R.drawable.emo_im_kissing,
			R.drawable.emo_im_laughing, R.drawable.emo_im_lips_are_sealed,
			R.drawable.emo_im_money_mouth, R.drawable.emo_im_sad,
			R.drawable.emo_im_surprised, R.drawable.emo_im_tongue_sticking_out,
			R.drawable.emo_im_undecided, R.drawable.emo_im_winking,
			R.drawable.emo_im_wtf, R.drawable.emo_im_yelling };
	/**
	 * Starts at 1, so touches use pics[1] onward; with 17 pictures, 16 touches add heads and later
	 * touches add nothing.
	 */
	int headCount = 1;
	int totalHeads = pics.length;
	Random random = new Random();
	private float prevX;
	private float prevY;
	float kFilterFactor = 0.1f;
	private float accelX = 0;
	private float accelY = 0;
	private SensorManager sensorManager;
	private Scene scene;

	@Override
	protected void onPause() {

		paused = true;
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		paused = false;
		super.onResume();
		// The manager is fetched here, so onPause depends on onResume having run first, which the
		// activity lifecycle ensures.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		sensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		controller = new Box2DContext();

		float worldWidth = (float) width / WORLD_SCALE;
		float worldHeight = (float) height / WORLD_SCALE;
		controller.createWorld(0.0f, 0.0f, worldWidth, worldHeight, 0.0f,
				30.0f);

		// walls around the screen edges
		controller.createGroundBox(0f, worldHeight, (float) worldWidth, 1f);
		controller.createGroundBox(0f, 0f, 1f, worldHeight);
		controller.createGroundBox(worldWidth, 0f, 1f, worldHeight);

		controller.createGroundBox(0f, 0f, worldWidth, 1f);

		final BodyInfo info = new BodyInfo();

		scene = new Scene() {

			@Override
			public void visitStep(float deltaTime) {
				controller.step(deltaTime, 2, 1);

				// sync every node with its physics body
				int nodeCount = this.children.size();
				// Every child's id must name a body in controller; the single info object is
				// reused for each node and each frame.
				for (int i = 0; i < nodeCount; i++) {
					Node n = this.children.get(i);
					controller.getBodyInfo(info, n.id);
					// World y grows upward but screen y is flipped; on an 800-pixel-high screen, a
					// body at y=5 lands at 800 - 100 = 700.
					n.setPosition(info.getX() * WORLD_SCALE, SeeSaw.this.height
							- (info.getY() * WORLD_SCALE));
					// Box2D angles are radians, while node rotation is in degrees.
					n.rotation = (float) Math.toDegrees(info.getAngle());
				}

			}
		};

		int startX = (int) (worldWidth / 5);
		int size = pics.length;
		float halfHeight = worldHeight / 2;

		// the plank pivots on a static anchor box
		int plankBox = controller.createDynamicBox(worldWidth / 3f, worldHeight
				- (worldHeight / 4), 15f, 0.5f, 1f, 0f, 1f);

		// The 300-pixel width matches the plank's 15 world units times WORLD_SCALE.
		RectangleNode b = new RectangleNode(300, 20, 0f, 1f, 0f, 1);
		b.positionY = -60;

		int anchorBox = controller.createGroundBox(worldWidth / 3f, worldHeight
				- (worldHeight / 4), 1f, 1f);

		// Both bodies were created at the same point, so the plank swings about the anchor's
		// position.
		controller.createRevoluteJoint(plankBox, anchorBox, 0f, 0f);

		// Once linked to the plank body, the node's position is overwritten by visitStep each
		// frame, replacing positionY.
		b.id = plankBox;
		scene.add(b);
		runScene(scene);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& (headCount < pics.length)) {
			float x = event.getX();
			float y = event.getY();
			// Converting only the scale here is enough, because visitStep later draws the body at
			// height - y, matching the node's initial position.
			float startX = x / WORLD_SCALE;
			float startY = y / WORLD_SCALE;

			int ball = controller.createCircle(startX, startY, .75f, 5f, .8f);

			TextureNode tn = new TextureNode(this, pics[headCount]);
			tn.setPosition(x, height - y);
			tn.scaleX = 1.5f;
			tn.scaleY = 1.5f;
			tn.id = ball;
			scene.add(tn);

			headCount++;
		}

		// Every touch event is consumed without reaching the superclass.
		return true;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// low-pass filter on the accelerometer readings
		accelX = event.values[0] * kFilterFactor + (1.0f - kFilterFactor)
				* prevX;
		accelY = event.values[1] * kFilterFactor + (1.0f - kFilterFactor)
				* prevY;
		// With factor 0.1, a steady reading of 9.8 from zero gives 0.98, then 1.862, approaching
		// 9.8 gradually.
		prevX = accelX;
		prevY = accelY;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling is left entirely to Director.
		return super.onKeyDown(keyCode, event);
	}

}
