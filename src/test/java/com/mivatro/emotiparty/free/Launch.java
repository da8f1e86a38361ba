/*
 * Starts a screen from this package by class name. A Director subclass runs as an activity through
 * create, start and resume, and gets sizeChanged at its own width and height. Any other class is
 * taken as a WallPaperDirector service, whose engine is created, made visible and given a surface
 * at the display's size. After that, play turns input strings into touches, tilts and frames, and
 * frames moves the main looper's clock 16 ms before each draw. describe prints the visible scene
 * tree, then the activities started since the last call. Once tilt sets reading, it is reported
 * again before every frame until reading is set back to null.
 */
package com.mivatro.emotiparty.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.ixrivan.casual2d.director.Director;
import com.ixrivan.casual2d.nodes.Node;
import com.ixrivan.casual2d.nodes.TextureNode;
import com.ixrivan.casual2d.wallpaper.live.WallPaperDirector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.StandInGL;

/**
 * Does the host's part for one screen or live wallpaper: Android's lifecycle, a GL surface (the
 * stand-in) at the screen's size, frames, touches and sensor readings. Run as
 * mvn -B -q test -Dtest=Launch -Dlaunch=MenuParty -Dinput="tap:175,210 wait:30"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	public final StandInGL gl = new StandInGL("GL_ARB_vertex_buffer_object");
	public ActivityController<? extends Director> activity;
	public Director director;
	public WallPaperDirector.WallPaperDirectorEngine engine;
	public int width;
	public int height;
	/**
	 * Last accelerometer values; while null, frames report nothing.
	 */
	float[] reading;
	/**
	 * Only sensors[0], the accelerometer, is ever reported, though both sensors are added for
	 * screens to find.
	 */
	private final Sensor[] sensors = { ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
			ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD) };

	@Test
	public void launch() throws Exception {
		// Defaults to MenuParty with no input.
		Launch screen = start(System.getProperty("launch", "MenuParty"));
		screen.play(System.getProperty("input", ""));
		System.out.print(screen.describe());
	}

	/**
	 * Builds the named Director activity or wallpaper engine and gives it its surface.
	 */
	public static Launch start(String name) throws Exception {
		Launch screen = new Launch();
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Sensors are added before the screen starts, so it can find them when it registers.
		for (Sensor sensor : screen.sensors) {
			shadowOf(sm).addSensor(sensor);
		}
		// A simple name such as MenuParty becomes a class of this package.
		Class<?> type = Class.forName(Launch.class.getPackage().getName() + "." + name);
		if (Director.class.isAssignableFrom(type)) {
			screen.activity = Robolectric.buildActivity(type.asSubclass(Director.class)).create().start().resume();
			screen.director = screen.activity.get();
			screen.width = screen.director.width;
			screen.height = screen.director.height;
			screen.director.sizeChanged(screen.gl.gl, screen.width, screen.height);
		} else {
			WallPaperDirector service = Robolectric.buildService(type.asSubclass(WallPaperDirector.class)).create().get();
			screen.engine = (WallPaperDirector.WallPaperDirectorEngine) service.onCreateEngine();
			// The engine's onCreate is handed its own surface holder.
			screen.engine.onCreate(screen.engine.getSurfaceHolder());
			screen.engine.onVisibilityChanged(true);
			DisplayMetrics metrics = service.getResources().getDisplayMetrics();
			screen.surface(metrics.widthPixels, metrics.heightPixels);
		}
		return screen;
	}

	public void surface(int w, int h) {
		width = w;
		height = h;
		engine.onSurfaceChanged(gl.gl, w, h);
	}

	/**
	 * Inputs such as "down:x,y move:x,y up:x,y tap:x,y tilt:x,y wait:N", in screen pixels.
	 */
	public void play(String input) {
		// Splits on runs of whitespace; an empty input yields one empty step, which is skipped.
		for (String step : input.trim().split("\\s+")) {
			if (step.isEmpty()) {
				continue;
			}
			// The values follow the first colon, split on commas. For a step with no colon,
			// substring(0, -1) on the next line throws StringIndexOutOfBoundsException.
			String[] v = step.substring(step.indexOf(':') + 1).split(",");
			String what = step.substring(0, step.indexOf(':'));
			if (what.equals("wait")) {
				frames(Integer.parseInt(v[0]));
			} else if (what.equals("tilt")) {
				tilt(Float.parseFloat(v[0]), Float.parseFloat(v[1]));
			} else {
				float x = Float.parseFloat(v[0]);
				float y = Float.parseFloat(v[1]);
				// tap sends a down then an up at one point; any other word that is not wait or
				// tilt parses two numbers and sends nothing.
				if (what.equals("tap") || what.equals("down")) {
					touch(MotionEvent.ACTION_DOWN, x, y);
				}
				if (what.equals("tap") || what.equals("up")) {
					touch(MotionEvent.ACTION_UP, x, y);
				}
				if (what.equals("move")) {
					touch(MotionEvent.ACTION_MOVE, x, y);
				}
			}
		}
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; the final 0 is the meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// Activities receive the event through dispatchTouchEvent and engines through
		// onTouchEvent.
		if (director != null) {
			director.dispatchTouchEvent(event);
		} else {
			engine.onTouchEvent(event);
		}
	}

	/**
	 * Holds the device at an accelerometer reading: it is reported now and before every frame, to
	 * whichever listeners the screen registered. The magnetic field sensor reports nothing.
	 */
	public void tilt(float x, float y) {
		reading = new float[] { x, y, 0 };
		report();
	}

	private void report() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The event goes only to listeners registered for the accelerometer.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors[0]).setValues(reading).build(), sensors[0]);
	}

	/**
	 * Each frame the clock moves 16 ms, then the renderer draws.
	 */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Moving the clock first runs anything posted for those 16 ms, so it happens before
			// the frame draws.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (reading != null) {
				report();
			}
			if (director != null) {
				director.drawFrame(gl.gl);
			} else {
				engine.onDrawFrame(gl.gl);
			}
		}
	}

	public Node scene() {
		return director != null ? director.currentScene : engine.currentScene;
	}

	public String describe() throws Exception {
		StringBuilder out = new StringBuilder();
		describe(scene(), 0, out);
		if (director != null) {
			// Drains the queue of started activities, so each intent is reported once and a later
			// describe sees only newer starts.
			for (Intent i = shadowOf(director).getNextStartedActivity(); i != null; i = shadowOf(director).getNextStartedActivity()) {
				out.append("started ").append(i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction()).append('\n');
			}
			out.append("finishing ").append(director.isFinishing()).append('\n');
		}
		return out.toString();
	}

	private void describe(Node n, int depth, StringBuilder out) throws Exception {
		// An invisible node is left out together with its whole subtree.
		if (!n.visible) {
			return;
		}
		// The greedy pattern removes everything up to the last dot, keeping the simple name, with
		// any $ part of a nested class.
		out.append("  ".repeat(depth)).append(n.getClass().getName().replaceAll(".*\\.", ""));
		if (n instanceof TextureNode) {
			TextureNode t = (TextureNode) n;
			// path is private to TextureNode and is read by reflection for nodes with resourceId
			// -1, which were not loaded from a resource.
			Field path = TextureNode.class.getDeclaredField("path");
			path.setAccessible(true);
			out.append(' ').append(t.resourceId != -1 ? RuntimeEnvironment.getApplication().getResources()
					.getResourceEntryName(t.resourceId) : "\"" + path.get(t) + "\"");
		}
		out.append(String.format(" id %d at %.0f,%.0f rotation %.0f size %dx%d", n.id, n.positionX, n.positionY,
				n.rotation, n.width, n.height));
		// Only scaleX is printed, even when only scaleY differs from 1.
		if (n.scaleX != 1 || n.scaleY != 1) {
			out.append(String.format(" scale %.1f", n.scaleX));
		}
		out.append('\n');
		if (n.children != null) {
			// Children are listed from the end of the list, the same order button() counts in.
			for (int i = n.children.size() - 1; i >= 0; i--) {
				describe(n.children.get(i), depth + 1, out);
			}
		}
	}
}
