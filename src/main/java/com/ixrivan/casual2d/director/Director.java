/*
 * Runs the engine as an Android activity that hosts a GLView, keeps itself in a static instance,
 * and renders the current Scene every frame. onCreate records the display size, stores the
 * instance and installs the view. runScene sets the scene and registers this class as the
 * renderer; GLView then calls sizeChanged to set up GL and enter the scene, drawFrame each frame,
 * and shutdown at the end. currentScene must be set before those callbacks run, because
 * sizeChanged, drawFrame and update use it without a null check.
 */
package com.ixrivan.casual2d.director;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.ixrivan.casual2d.managers.TextureManager;
import com.ixrivan.casual2d.nodes.Node;
import com.ixrivan.casual2d.nodes.Scene;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

public class Director extends Activity implements SensorEventListener,
		GLView.Renderer {

	public static final float kMaxFrameRate = 60f;
	public static final float kMinFrameRate = 6f;
	/**
	 * 1/6 ≈ 0.167 s is the longest step, matching 6 fps; kMinTimeStep is 1/60 ≈ 0.0167 s.
	 */
	public static final float kMaxTimeStep = 1f / kMinFrameRate;	
	public static final float kMinTimeStep = 1f / (kMaxFrameRate);

	private static final String YO = "YO";
	private static final String SLEEP = "SLEEP";
	private static Director instance;
	private GLView gl;
	public Scene currentScene;
	private SensorManager sensorManager;
	public int width;
	public int height;
	String features;

	public boolean useVBO=false;
	private long mLastTime;
	public static boolean isLandscape=false;
	private Node stage;
	
	/**
	 * Throws a plain Exception until onCreate has stored the instance.
	 */
	public static Director getDirector() throws Exception{
		if(instance!=null){
			return instance;
		}
		throw new Exception("BARF");
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Taken from the default display at creation time. This is not the surface size that
		// sizeChanged receives.
		this.height = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		this.width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		
		instance=this;
		
		gl = new GLView(this);
		setContentView(gl);
	}

	/**
	 * Only looks up the service. The listener is registered in onResume, so this must be called
	 * before onResume for sensor events to arrive.
	 */
	public void enableSensorManager() {
		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent arg0) {
	}

	public synchronized void setScene(Scene s) {
		currentScene = s;
	}

	/**
	 * Unlike setScene, this also attaches the renderer, which starts the GLView callbacks.
	 */
	public synchronized void runScene(Scene s) {
		currentScene = s;
		gl.setRenderer(this);
	}
	
	public void addToStage(Node s){
		if(stage==null){
			stage=new Scene();
		}
		stage.add(s);
	}
	
	protected void onPause() {
		super.onPause();
		gl.onPause();
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		// Empties the path-to-texture cache whenever the activity pauses.
		TextureManager.getInstance().clearTexturesGl();
		
	};

	protected void onResume() {
		super.onResume();
		gl.onResume();
		if (sensorManager != null) {
			Sensor sensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}

	}

	public boolean isScenePaused(){
		return gl.isPaused();
	}
	
	public void pauseScene(){
		gl.onPause();
	}
	
	public void resumeScene(){
		gl.onResume();
	}
		
	public Node getTouchedNode(int x, int y){

		return null;
	}

	@Override
	public void drawFrame(GL10 gl) {
			// The first frame has mLastTime 0, so it steps by 0. After that, frames 16 ms apart
			// step by 0.016 s. The scene is stepped before the screen is cleared and drawn.
			long now = SystemClock.uptimeMillis();		
			long dtRaw=now-mLastTime;
			float diff=0;
			if (mLastTime > 0) {
				diff = (dtRaw) / 1000f;
			}
			
			mLastTime=now;
			
			
			currentScene.visitStep(diff );
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			currentScene.visit(gl);
		
		
	}

	@Override
	public int[] getConfigSpec() {
		// Requests no depth buffer, which fits with depth testing being disabled in sizeChanged.
		int[] configSpec = { EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE };
		return configSpec;

	}

	@Override
	public void surfaceCreated(GL10 gl) {
		
		
	}

	@Override
	public void sizeChanged(GL10 gl, int width, int height) {

		// useVBO becomes true only if the extension string contains "vertex_buffer_object".
		features = gl.glGetString(GL10.GL_EXTENSIONS);
		Log.i("A", features);
		if(features.contains("vertex_buffer_object")){
			useVBO=true;
		}
		
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		

		try {
			// The orthographic projection puts (0,0) at the bottom-left and uses one unit per
			// surface pixel, with y growing upward.
			gl.glOrthof(0.0f, width, 0.0f, height, -1.0f, 1.0f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnableClientState (GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		
		// The scene's onEnter runs on every size change, not only once.
		currentScene.onEnter(gl);
		
	}

	@Override
	public void shutdown(GL10 gl) {
		if (currentScene != null){
			currentScene.onExit(gl);
		}
		
	}

	/**
	 * Steps the scene without drawing it.
	 */
	public void update(float f){
		currentScene.visitStep(f);
	}
}
