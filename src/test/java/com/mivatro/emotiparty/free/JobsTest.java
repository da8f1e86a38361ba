/*
 * Plays each screen of the app through Launch: it starts the screen by class name, touches nodes
 * where they are drawn, feeds tilt readings and steps frames. It then checks node positions, the
 * scene tree and which activities were started. Scene positions have y up, while touches and play
 * strings take screen pixels with y down. touch converts between them by subtracting from the
 * screen height, so on the 800-high screen, scene y 700 is screen y 100. Bodies are found by id
 * through scene().findChildById.
 */
package com.mivatro.emotiparty.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.ixrivan.casual2d.menu.MenuButton;
import com.ixrivan.casual2d.nodes.Node;
import com.ixrivan.casual2d.nodes.TextureNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Each job of shared/JOBS.md on a 480x800 screen, started and played as Launch does it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * The menu's buttons in the order they were added: title, FLING, NEXUS, SCALES, WALLPAPER.
	 */
	private static MenuButton button(Launch menu, int i) {
		// The buttons sit in the first child of the scene, and the list is counted from its end,
		// so index 0 is the list's last entry.
		List<Node> buttons = menu.scene().children.get(0).children;
		return (MenuButton) buttons.get(buttons.size() - 1 - i);
	}

	/**
	 * Touches a node where it is drawn, adding up its parents' positions.
	 */
	private static void touch(Launch screen, int action, Node n) {
		float x = 0, y = 0;
		// Only positions add up; a parent's rotation and scale are not applied.
		for (Node p = n; p != null; p = p.parent) {
			x += p.positionX;
			y += p.positionY;
		}
		// Flips scene y into screen y: a node at y 700 on an 800-high screen is touched at 100.
		screen.touch(action, x, screen.height - y);
	}

	private static void tap(Launch screen, Node n) {
		touch(screen, MotionEvent.ACTION_DOWN, n);
		touch(screen, MotionEvent.ACTION_UP, n);
	}

	private static String opened(Launch screen) throws Exception {
		String all = screen.describe();
		// Drops the node dump and keeps the activity report, from the first "started " line or, if
		// nothing started, from the "finishing " line.
		return all.substring(all.contains("started ") ? all.indexOf("started ") : all.indexOf("finishing "));
	}

	private static Node body(Launch screen, int id) {
		return screen.scene().findChildById(id);
	}

	@Test
	public void menuButtonsOpenTheirScreensAndCloseTheMenu() throws Exception {
		// Short class names of the started activities, or the action when the intent has no
		// component.
		String[] opens = { ".OriginalEmotiParty", ".EmotiParty", ".Scales", "android.intent.action.SET_WALLPAPER" };
		for (int i = 0; i < opens.length; i++) {
			Launch menu = Launch.start("MenuParty");
			// i + 1 skips the title at index 0. Each round starts a fresh menu, since a tap on a
			// button finishes it.
			tap(menu, button(menu, i + 1));
			assertEquals("started " + opens[i] + "\nfinishing true\n", opened(menu));
		}
	}

	@Test
	public void menuPressGrowsAndOnlyAReleaseOnThePressedButtonOpens() throws Exception {
		Launch menu = Launch.start("MenuParty");
		MenuButton fling = button(menu, 1), nexus = button(menu, 2);
		touch(menu, MotionEvent.ACTION_DOWN, fling);
		// Pressing grows the button to 1.2, and a release over another button shrinks it back and
		// opens nothing.
		assertEquals(1.2f, fling.scaleX, 0);
		touch(menu, MotionEvent.ACTION_UP, nexus);
		assertEquals(1f, fling.scaleX, 0);
		assertEquals(1f, nexus.scaleX, 0);
		// Taps on the title and on empty space, then a release over FLING with no press on it, all
		// open nothing; only "finishing false" is reported.
		tap(menu, button(menu, 0));
		menu.play("tap:10,10 down:10,10");
		touch(menu, MotionEvent.ACTION_UP, fling);
		assertEquals("finishing false\n", opened(menu));
	}

	@Test
	public void menuPartyPausesAndEntersAgainOnTheNextSurface() throws Exception {
		Launch menu = Launch.start("MenuParty");
		assertEquals(5, menu.scene().children.get(0).children.size());
		TextureNode icon = (TextureNode) button(menu, 1).getBg();
		int texture = icon.mTextureID;
		menu.activity.pause();
		assertTrue(menu.director.isScenePaused());
		// The GL view shuts the renderer down when the surface goes.
		menu.director.shutdown(menu.gl.gl);
		menu.activity.resume();
		assertFalse(menu.director.isScenePaused());
		// Gives the renderer its size again, as a new surface would. Two frames then enter the
		// scene again, which loads the icon under a new texture id.
		menu.director.sizeChanged(menu.gl.gl, menu.width, menu.height);
		menu.frames(2);
		assertNotEquals(texture, icon.mTextureID);
		assertEquals(20, icon.width);
	}

	@Test
	public void fallingMenuButtonsSettleOnTheBottomAndOpenTheirScreens() throws Exception {
		Launch menu = Launch.start("CopyOfMenuParty");
		// 1500 frames of 16 ms, 24 s in all, let the falling buttons come to rest.
		menu.frames(1500);
		List<Node> nodes = menu.scene().children;
		// The background is the list's last entry and stays at the origin.
		Node background = nodes.get(nodes.size() - 1);
		assertEquals(0, background.positionX, 0);
		assertEquals(0, background.positionY, 0);
		// The menu tries the title first, then FLING, WHEEL and SCALES: tap a point of a button
		// that none tried before it holds.
		String[] opens = { ".Scales", ".EmotiParty", ".OriginalEmotiParty" };
		List<Node> tried = new ArrayList<Node>();
		for (int i = nodes.size() - 2; i >= 0; i--) {
			Node b = nodes.get(i);
			assertTrue(b.positionY < 200);
			// Probes an 8-pixel grid inside each button, 4 pixels in from its edges. The i < 3
			// condition skips probing for entries at index 3 and above, though each is still
			// checked for height and added to tried.
			for (int dx = 4 - b.width / 2; dx < b.width / 2 - 4 && i < 3; dx += 8) {
				for (int dy = 4 - b.height / 2; dy < b.height / 2 - 4; dy += 8) {
					int x = (int) b.positionX + dx, y = (int) b.positionY + dy;
					// A probe counts only if it is on screen and outside every button tried
					// earlier, so the tap reaches this button.
					boolean free = x > 0 && x < menu.width && y > 0;
					for (Node t : tried) {
						free &= !t.isTouched(x, y);
					}
					if (free) {
						menu.play("tap:" + x + "," + (menu.height - y));
						assertEquals("started " + opens[i] + "\nfinishing true\n", opened(menu));
						return;
					}
				}
			}
			tried.add(b);
		}
		// Reached only when no probe on any button was free.
		throw new AssertionError("every button lies under another");
	}

	@Test
	public void flingHeadsFallWithTiltAndFollowTheFinger() throws Exception {
		Launch fling = Launch.start("OriginalEmotiParty");
		HashSet<Integer> pictures = new HashSet<Integer>();
		for (Node n : fling.scene().children) {
			pictures.add(((TextureNode) n).resourceId);
		}
		// The heads show 17 distinct pictures.
		assertEquals(17, pictures.size());
		// A y reading of 9.8 held for 150 frames brings every head below scene y 100.
		fling.play("tilt:0,9.8 wait:150");
		for (Node n : fling.scene().children) {
			assertTrue(n.positionY < 100);
		}
		Node first = body(fling, 4);
		touch(fling, MotionEvent.ACTION_DOWN, first);
		// Screen (240,300) is scene (240,500); after 60 frames the head is within 5 pixels of it.
		fling.play("move:240,300 wait:60");
		assertEquals(240, first.positionX, 5);
		assertEquals(500, first.positionY, 5);
		fling.play("up:240,300 wait:5");
		// After the release the head goes on past the point where it was let go.
		assertTrue(first.positionX > 245 && first.positionY > 505);
	}

	@Test
	public void wheelTurnsOnItsPivotAndTapsAddHeadsUpToSeventeen() throws Exception {
		Launch wheel = Launch.start("EmotiParty");
		wheel.tilt(0, 9.8f);
		for (int i = 0; i < 17; i++) {
			// Tap i lands at x 300 + (i % 4)·25 and screen y 100 + (i / 4)·40, which is scene y
			// 700 - (i / 4)·40. Index 0 holds the newest head.
			wheel.play("tap:" + (300 + i % 4 * 25) + "," + (100 + i / 4 * 40));
			Node head = wheel.scene().children.get(0);
			if (i < 16) {
				assertEquals(300 + i % 4 * 25, head.positionX, 0);
				assertEquals(700 - i / 4 * 40, head.positionY, 0);
			}
		}
		// 17 heads plus three other children.
		assertEquals(17 + 3, wheel.scene().children.size());
		wheel.frames(120);
		Node cross = body(wheel, 4);
		// The cross stays at the screen centre, 240,400, while turning more than 5 degrees.
		assertEquals(240, cross.positionX, 1);
		assertEquals(400, cross.positionY, 1);
		assertTrue(Math.abs(cross.rotation) > 5);
	}

	@Test
	public void aLoadedPanSinksAndLiftsTheOther() throws Exception {
		Launch scales = Launch.start("Scales");
		// Three heads dropped at screen x 100 to 140 load the left pan.
		scales.play("tap:100,300 wait:10 tap:120,300 wait:10 tap:140,300 wait:150");
		Node left = body(scales, 4), right = body(scales, 5);
		assertEquals(120, left.positionX, 1);
		assertEquals(360, right.positionX, 1);
		assertTrue(left.positionY < 300 && right.positionY > 500);
	}

	@Test
	public void headsOnOneEndTipTheSeeSaw() throws Exception {
		Launch seeSaw = Launch.start("SeeSaw");
		// Heads dropped near x 400 load one end; the plank stays at 160,200 and tilts past 20
		// degrees.
		seeSaw.play("tap:400,300 wait:10 tap:420,300 wait:10 tap:380,300 wait:100");
		Node plank = body(seeSaw, 4);
		assertEquals(160, plank.positionX, 1);
		assertEquals(200, plank.positionY, 1);
		assertTrue(plank.rotation > 20);
	}

	@Test
	public void ragDollKeepsItsLinkedHeadsApartAndDrags() throws Exception {
		Launch doll = Launch.start("RagDollEmotiParty");
		doll.play("tilt:0,9.8 wait:100");
		Node second = body(doll, 5), third = body(doll, 6);
		assertTrue(third.positionY < 200);
		// The link keeps the two heads 50 pixels apart.
		assertEquals(50, Math.hypot(second.positionX - third.positionX, second.positionY - third.positionY), 1);
		touch(doll, MotionEvent.ACTION_DOWN, body(doll, 4));
		// Dragging to screen (100,100) puts head 4 at scene (100,700).
		doll.play("move:100,100 wait:60");
		assertEquals(100, body(doll, 4).positionX, 5);
		assertEquals(700, body(doll, 4).positionY, 5);
	}

	@Test
	public void matchRemovesTheTappedHeadWithTouchingHeadsOfItsPicture() throws Exception {
		Launch match = Launch.start("EmotiPartyMatch");
		// The test picks the pictures: the first two heads match, the third and the spread ones
		// do not touch both.
		((EmotiPartyMatch) match.director).r = new Random() {
			int taps = 0;

			// The third call returns 2 and every other call returns 1, so the first two taps get
			// one picture and the third a different one.
			public int nextInt(int bound) {
				return ++taps == 3 ? 2 : 1;
			}
		};
		match.play("tap:100,300 tap:125,300 tap:75,300");
		for (int i = 0; i < 13; i++) {
			// 13 more heads on a grid 6 wide, 70 pixels apart.
			match.play("tap:" + (60 + i % 6 * 70) + "," + (500 + i / 6 * 70));
		}
		match.frames(10);
		List<Node> heads = match.scene().children.get(0).children;
		assertEquals(17, heads.size());
		Node first = heads.get(heads.size() - 2);
		match.play("tap:" + first.positionX + "," + (match.height - first.positionY) + " wait:1");
		// The tapped head and the matching head touching it are both removed, taking 17 to 15, and
		// id 6 is gone.
		assertEquals(15, heads.size());
		assertFalse(heads.contains(first));
		assertNull(match.scene().children.get(0).findChildById(6));
		// A tap on empty space removes nothing.
		match.play("tap:460,20 wait:2");
		assertEquals(15, heads.size());
	}

	@Test
	public void liveWallpaperSpinsSixHeadsAndFollowsTiltWhileVisible() throws Exception {
		Launch wallpaper = Launch.start("EmotiPartyLiveWallPaper");
		assertEquals(7, wallpaper.scene().children.size());
		wallpaper.frames(64);
		for (int id = 5; id <= 10; id++) {
			// After 64 frames, heads 5 to 10 have each turned to 90 degrees, within 6.
			assertEquals(90, body(wallpaper, id).rotation, 6);
		}
		wallpaper.surface(800, 480);
		// A new 800x480 surface moves head 4 to the new centre, 400,240.
		assertEquals(400, body(wallpaper, 4).positionX, 0);
		assertEquals(240, body(wallpaper, 4).positionY, 0);
		wallpaper.play("tilt:-10,0 wait:60");
		// An x reading of -10 moves the head right, past 440.
		assertTrue(body(wallpaper, 4).positionX > 440);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The engine itself listens to the sensor while visible; hiding it leaves no listeners.
		assertTrue(shadowOf(sm).hasListener((SensorEventListener) wallpaper.engine));
		wallpaper.engine.onVisibilityChanged(false);
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void nexusWallpaperAddsAnAngelHeadWhereTouched() throws Exception {
		Launch nexus = Launch.start("EmotiPartyLiveWallPaperNexus");
		assertEquals(4, nexus.scene().children.size());
		// A tap at screen (100,100) adds an angel head at index 0, at scene (100,700).
		nexus.play("tap:100,100 wait:1");
		TextureNode angel = (TextureNode) nexus.scene().children.get(0);
		assertEquals(R.drawable.emo_im_angel, angel.resourceId);
		assertEquals(100, angel.positionX, 0.5);
		assertEquals(700, angel.positionY, 0.5);
		nexus.play("tilt:-10,0 wait:30");
		assertTrue(angel.positionX > 110);
	}

	@Test
	public void tiltGravityIsTheLowPassFilteredReadingDoubled() throws Exception {
		Launch fling = Launch.start("OriginalEmotiParty");
		// Two readings of 10 smooth to 1.9; gravity is twice that, 3.8 units/s/s, downwards.
		fling.tilt(0, 10f);
		fling.tilt(0, 10f);
		// With reading null, frames stop reporting, so the filter keeps the two readings.
		fling.reading = null;
		fling.frames(1);
		Node head = body(fling, 4);
		float y = head.positionY;
		fling.frames(31);
		// Gravity 3.8 with frames of 0.016 s and the sum 1 + … + 31 = 31·32/2 gives 3.8 × 0.016² ×
		// 496 ≈ 0.48 units, which is about 4.8 pixels at 10 pixels a unit.
		double fall = 3.8 * 0.016 * 0.016 * 31 * 32 / 2 * 10;
		assertEquals(y - fall, head.positionY, 0.5);
	}

	@Test
	public void sensorReadingsDoNotHoldUpThePlayScreens() throws Exception {
		for (String name : new String[] { "OriginalEmotiParty", "EmotiParty", "Scales", "SeeSaw", "RagDollEmotiParty", "EmotiPartyMatch" }) {
			Launch screen = Launch.start(name);
			long start = System.nanoTime();
			for (int i = 0; i < 50; i++) {
				screen.tilt(0, 9.8f);
			}
			// Fifty readings must take less than half a second, 500 000 000 ns.
			assertTrue(name, System.nanoTime() - start < 500000000L);
		}
	}
}
