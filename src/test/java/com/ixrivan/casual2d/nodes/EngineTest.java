/*
 * Drives the engine's nodes, textures, rectangles, labels and director inside a Director activity.
 * Drawing goes into a GL object that records each call's method name in gl.calls. The subclass
 * also copies the type argument of every glColorPointer call into colourTypes, so a test can check
 * which colour format a rectangle draws with. Each test starts a fresh activity and clears the
 * TextureManager's GL textures first. The manager is a single shared instance, so without this it
 * would carry texture ids from one test into the next.
 */
package com.ixrivan.casual2d.nodes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.ixrivan.casual2d.director.Director;
import com.ixrivan.casual2d.managers.TextureManager;
import com.ixrivan.casual2d.menu.MenuButton;
import com.mivatro.emotiparty.free.CharSheetUtil;
import com.mivatro.emotiparty.free.R;
import com.mivatro.emotiparty.free.RotateBy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import standin.StandInGL;

/**
 * The engine calls as the screens, or any caller, use them.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private ActivityController<Director> activity;
	private Director director;
	/**
	 * The type of each glColorPointer call.
	 */
	private final List<Object> colourTypes = new ArrayList<Object>();
	private final StandInGL gl = new StandInGL("GL_ARB_vertex_buffer_object") {
		public Object invoke(Object proxy, Method method, Object[] args) {
			if (method.getName().equals("glColorPointer")) {
				// args[1] is the type argument of glColorPointer(size, type, stride, pointer).
				colourTypes.add(args[1]);
			}
			// Delegates so the call is still recorded and answered as for any other method.
			return super.invoke(proxy, method, args);
		}
	};

	@Before
	public void startDirector() {
		activity = Robolectric.buildActivity(Director.class).setup();
		director = activity.get();
		TextureManager.getInstance().clearTexturesGl();
	}

	private int calls(String name) {
		// Counts the calls to the named GL method since gl.calls was last cleared.
		return Collections.frequency(gl.calls, name);
	}

	@Test
	public void childrenDrawAndStepInTheOrderAddedAndAreFoundByIdTheEarliestFirst() {
		final List<String> order = new ArrayList<String>();
		// Logs each draw and step with its id, so the test sees the order in which the scene
		// visits children.
		class Probe extends Node {
			Probe(int id) {
				this.id = id;
			}

			public void draw(GL10 gl) {
				order.add("draw " + id);
			}

			public void step(float dt) {
				order.add("step " + id);
			}
		}
		// Built as a layout would build it; it draws at full scale.
		Scene scene = new Scene(director, null);
		assertEquals(1, scene.scaleX * scene.scaleY, 0);
		// third reuses id 1 to test lookups on a duplicate id; hidden is made invisible only after
		// it has been added.
		Node first = new Probe(1), second = new Probe(2), third = new Probe(1), hidden = new Probe(4);
		scene.add(first);
		scene.add(second);
		scene.add(third);
		scene.add(hidden);
		scene.addBackground(new Probe(3));
		hidden.visible = false;
		scene.visit(gl.gl);
		scene.visitStep(0);
		// The background draws and steps before the children, and the invisible node neither draws
		// nor steps.
		assertEquals(Arrays.asList("draw 3", "draw 1", "draw 2", "draw 1", "step 3", "step 1", "step 2", "step 1"), order);
		assertSame(first, scene.findChildById(1));
		// getChildListById returns every match in the order added; findChildById returns the
		// earliest.
		assertEquals(Arrays.asList(first, third), scene.getChildListById(1));
		assertNull(scene.findChildById(9));
		assertTrue(scene.getChildListById(9).isEmpty());

		RotateBy turn = new RotateBy(90);
		turn.setDuration(1000);
		first.performAnimation(turn);
		// The animation starts at the first draw after it is set.
		scene.visit(gl.gl);
		// Advancing the main looper moves the clock 500 ms past the start of the animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		scene.visit(gl.gl);
		// Half of the 1000 ms duration gives half of the 90 degree turn: 45, within 1.
		assertEquals(45, first.rotation, 1);
		scene.remove(first);
		// Removing a node clears its running animation, and the id lookup falls through to third.
		assertNull(first.currentAnimation);
		assertSame(third, scene.findChildById(1));
		scene.removeAll();
		assertTrue(scene.getChildren().isEmpty());
	}

	@Test
	public void aMenuButtonTakesTheLargerOfItsLabelAndBackgroundOnEachSide() {
		MenuButton both = new MenuButton(director, "WALLPAPER", R.drawable.coolicon);
		MenuButton label = new MenuButton(director, "WALLPAPER");
		MenuButton icon = new MenuButton(director, R.drawable.coolicon);
		for (MenuButton b : new MenuButton[] { both, label, icon }) {
			b.onEnter(gl.gl);
		}
		// The label is wider than the 48-pixel icon but shorter than it, so the combined button
		// takes the label's width and the icon's height.
		assertTrue(label.width > 48 && label.height < 48);
		assertEquals(label.width, both.width);
		assertEquals(48, both.height);
		assertEquals(label.getLabel().height, label.height);
		assertEquals(48, icon.width);
		assertEquals(48, icon.height);
	}

	@Test
	public void labelsWiderThan256PixelsBreakIntoLines() {
		Label one = new Label(director, "EMOTIPARTY");
		Label two = new Label(director, "EMOTIPARTY EMOTIPARTY EMOTIPARTY");
		Label three = new Label(director, "EMOTIPARTY EMOTIPARTY EMOTIPARTY EMOTIPARTY EMOTIPARTY EMOTIPARTY");
		for (Label l : new Label[] { one, two, three }) {
			l.onEnter(gl.gl);
		}
		// A line wider than 256 wraps: the width stays 256 and the height is the one-line height
		// times the line count, rounded up by roundUpPower2.
		assertEquals(128, one.width);
		assertEquals(256, two.width);
		assertEquals(CharSheetUtil.roundUpPower2(2 * one.height), two.height);
		assertEquals(256, three.width);
		assertEquals(CharSheetUtil.roundUpPower2(3 * one.height), three.height);
	}

	@Test
	public void nodesOfOnePictureShareATextureUntilThePauseDropsIt() throws Exception {
		TextureNode a = new TextureNode(director, R.drawable.emo_im_sad);
		TextureNode b = new TextureNode(director, R.drawable.emo_im_sad);
		a.onEnter(gl.gl);
		b.onEnter(gl.gl);
		// Two nodes of one resource get the same texture id.
		assertEquals(a.mTextureID, b.mTextureID);
		assertEquals(20, b.width);

		// Writes a PNG into app storage so that the path constructor has a file to load.
		OutputStream out = director.openFileOutput("head.png", Context.MODE_PRIVATE);
		BitmapFactory.decodeResource(director.getResources(), R.drawable.emo_im_wtf).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		TextureNode file = new TextureNode(director, "head.png");
		TextureNode sameFile = new TextureNode(director, "head.png");
		file.onEnter(gl.gl);
		sameFile.onEnter(gl.gl);
		assertEquals(file.mTextureID, sameFile.mTextureID);
		assertEquals(20, sameFile.height);
		// One texture per picture: one for the resource and one for the file, two in all.
		assertEquals(2, calls("glGenTextures"));

		// A cached node that exits counts as a miss: the next node of its picture, or the node
		// itself on its next draw, gets a working texture.
		a.onExit(gl.gl);
		b.onEnter(gl.gl);
		assertNotEquals(-1, b.mTextureID);
		a.draw(gl.gl);
		assertEquals(b.mTextureID, a.mTextureID);
		file.onExit(gl.gl);
		file.draw(gl.gl);
		assertNotEquals(-1, file.mTextureID);
		TextureNode missing = new TextureNode(director, "missing.png");
		missing.onEnter(gl.gl);
		// A file that cannot be read leaves the node 0 wide and caches nothing under its name.
		assertEquals(0, missing.width);
		assertNull(TextureManager.getInstance().getTexture("missing.png"));

		TextureNode bitmap = new TextureNode(director, Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888), "drawn");
		TextureNode sameName = new TextureNode(director, Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888), "drawn");
		bitmap.onEnter(gl.gl);
		sameName.onEnter(gl.gl);
		// Bitmap nodes are not shared by name: two bitmaps both called "drawn" get separate
		// textures.
		assertNotEquals(bitmap.mTextureID, sameName.mTextureID);
		assertEquals(30, bitmap.width);

		activity.pause();
		TextureNode again = new TextureNode(director, R.drawable.emo_im_sad);
		again.onEnter(gl.gl);
		// Pausing the activity drops the cached textures, so a new node of the same resource gets
		// a new id.
		assertNotEquals(a.mTextureID, again.mTextureID);
	}

	@Test
	public void rectanglesLayOutTheirColoursAndDrawThroughBufferObjectsOnlyWhenSingleColouredOnAGl11() {
		float[] from = { 1, 0, 0, 1 }, to = { 0, 0, 1, 1 }, lower = { 0, 1, 0, 1 }, lowerTo = { 1, 1, 0, 1 };
		int[] types = { RectangleNode.HORIZONTAL, RectangleNode.VERTICAL, RectangleNode.DIAGONAL };
		// Corner order for each layout: horizontal from,from,to,to; vertical from,to,from,to;
		// diagonal from,to,to,from. Each corner is four RGBA floats.
		float[][][] corners = { { from, from, to, to }, { from, to, from, to }, { from, to, to, from } };
		for (int i = 0; i < types.length; i++) {
			RectangleNode r = new RectangleNode(10, 20, 1, 0, 0, 1, 0, 0, 1, 1, types[i]);
			r.onEnter(gl.gl);
			assertArrayEquals(concat(corners[i]), colours(r.mColorBuffer), 0);
		}
		// The four corner constructor takes the last corner as red, blue, green, alpha.
		RectangleNode four = new RectangleNode(10, 20, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 0, 1, 1, 0, 1, 1);
		four.onEnter(gl.gl);
		assertArrayEquals(concat(new float[][] { from, to, lower, lowerTo }), colours(four.mColorBuffer), 0);
		IntBuffer v = four.mVertexBuffer;
		// Vertices are 16.16 fixed point: entry 0 is -5 << 16, minus half the width 10, and entry
		// 10 is 10 << 16, half the height 20.
		assertEquals(-5 << 16, v.get(0));
		assertEquals(10 << 16, v.get(10));

		// With VBOs on, a multi-coloured rectangle still draws from client arrays: it binds no
		// buffer and sets one float colour pointer.
		director.useVBO = true;
		four.draw(gl.gl);
		assertEquals(0, calls("glBindBuffer"));
		assertEquals(Arrays.<Object>asList(GL10.GL_FLOAT), colourTypes);
		RectangleNode single = new RectangleNode(10, 20, 1, 0, 0, 1);
		single.onEnter(gl.gl);
		// Entering a single-coloured rectangle generates buffer objects: two glGenBuffers calls
		// are recorded by then, and no client vertex buffer is kept.
		assertEquals(2, calls("glGenBuffers"));
		assertNull(single.mVertexBuffer);
		gl.calls.clear();
		single.draw(gl.gl);
		// The exact call sequence, with the buffer bound around glVertexPointer and glDrawArrays
		// and a single glColor4f for the one colour.
		assertEquals(Arrays.asList("glDisable", "glDisableClientState", "glBindBuffer", "glVertexPointer", "glColor4f",
				"glDrawArrays", "glBindBuffer", "glBindBuffer", "glEnable", "glEnableClientState", "glDisableClientState"), gl.calls);

		director.useVBO = false;
		gl.calls.clear();
		RectangleNode plain = new RectangleNode(10, 20, 1, 0, 0, 1);
		plain.onEnter(gl.gl);
		plain.draw(gl.gl);
		// Without VBOs, the same rectangle sets its colour before the vertex pointer and binds no
		// buffer.
		assertEquals(Arrays.asList("glDisable", "glDisableClientState", "glColor4f", "glVertexPointer",
				"glDrawArrays", "glEnable", "glEnableClientState", "glDisableClientState"), gl.calls);
	}

	private static float[] concat(float[][] corners) {
		// Flattens four RGBA corners into the 16 floats a colour buffer holds, corner i at offset
		// 4i.
		float[] all = new float[16];
		for (int i = 0; i < 4; i++) {
			System.arraycopy(corners[i], 0, all, i * 4, 4);
		}
		return all;
	}

	private static float[] colours(FloatBuffer buffer) {
		float[] all = new float[16];
		// Reads from the buffer's current position; FloatBuffer.get throws
		// BufferUnderflowException if fewer than 16 floats remain.
		buffer.get(all);
		return all;
	}

	@Test
	public void roundUpPower2() {
		// Exact powers stay as they are and others round up: 100 to 128, 257 to 512.
		assertEquals(128, CharSheetUtil.roundUpPower2(100));
		assertEquals(64, CharSheetUtil.roundUpPower2(64));
		assertEquals(512, CharSheetUtil.roundUpPower2(257));
		assertEquals(1, CharSheetUtil.roundUpPower2(1));
	}

	@Test
	public void theDirectorPausesItsSceneAndRegistersTheSensorItWasAskedFor() {
		director.pauseScene();
		assertTrue(director.isScenePaused());
		director.resumeScene();
		assertFalse(director.isScenePaused());

		SensorManager sm = (SensorManager) director.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		activity.pause().resume();
		// Without enableSensorManager, resuming registers no listener, even with a magnetic sensor
		// present.
		assertFalse(shadowOf(sm).hasListener(director));
		director.enableSensorManager();
		activity.pause().resume();
		// After enableSensorManager, the director registers itself on resume and unregisters on
		// pause.
		assertTrue(shadowOf(sm).hasListener(director));
		activity.pause();
		assertFalse(shadowOf(sm).hasListener(director));
	}
}
