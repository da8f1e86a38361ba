/*
 * Exercises Box2DContext through its public calls in worlds built by walledWorld, which lays four
 * ground boxes around a 48x80 area. steps advances a world in steps of 0.016 s with iteration
 * counts 2 and 1. Each test checks an outcome after a number of steps: body ids, joints, contacts
 * reported through collisionIdKeeper, and mouse dragging.
 */
package com.ixrivan.casual2d.box2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native library's rules, in a 48x80 world walled as the screens wall theirs. Robolectric runs
 * it so that the library loads once, in the same class loader as the screens' tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Box2DContextTest {
	private final Box2DContext box = new Box2DContext();
	private final BodyInfo info = new BodyInfo();

	private void walledWorld(float gravity) {
		box.createWorld(0, 0, 48, 80, 0, gravity);
		box.createGroundBox(0, 80, 48, 1);
		box.createGroundBox(0, 0, 1, 80);
		box.createGroundBox(48, 0, 1, 80);
		box.createGroundBox(0, 0, 48, 1);
	}

	private void steps(int n) {
		for (int i = 0; i < n; i++) {
			box.step(0.016f, 2, 1);
		}
	}

	@Test
	public void idsCountFromZeroAndTheBottomWallHoldsWhatFalls() {
		walledWorld(30);
		// The four walls take ids 0 to 3, so the first circle is 4. After 300 steps, positive
		// gravity has carried it onto the wall at y 80, with its centre at 79 minus the radius
		// 1.5, that is 77.5.
		assertEquals(4, box.createCircle(24, 40, 1.5f, 10, 0.8f));
		steps(300);
		box.getBodyInfo(info, 4);
		assertEquals(24, info.getX(), 0.01);
		assertEquals(79 - 1.5f, info.getY(), 0.05);

		// A new world counts again.
		walledWorld(30);
		// createWorld starts the ids over, so after the four walls the first body is 4 again.
		assertEquals(4, box.createBody(10, 10));
	}

	@Test
	public void jointsPinAndKeepTheirDistance() {
		walledWorld(30);
		int cross = box.createBody(24, 40);
		box.addShapeToBody(cross, 5, .5f, 0, 0, 0);
		box.addShapeToBody(cross, .5f, 5, 0, 0, 0);
		// The pivot ground box is created inside the call, so it takes the next body id before the
		// joint ties the cross to it.
		box.createRevoluteJoint(cross, box.createGroundBox(24, 40, 1, 1), 0, 0);
		box.setBodyAngularVelocity(cross, 2);
		int a = box.createCircle(10, 10, 1.5f, 10, 0.8f);
		int b = box.createCircle(10, 15, 1.5f, 10, 0.8f);
		// Joint ids count apart from body ids: the revolute joint took 0, so this one is 1.
		assertEquals(1, box.createDistanceJoint(a, b, 0, 0, 0, 0));
		steps(30);
		box.getBodyInfo(info, cross);
		assertEquals(24, info.getX(), 0.01);
		assertEquals(40, info.getY(), 0.01);
		// Angular velocity 2 held for 30 × 0.016 = 0.48 s gives 0.96 rad.
		assertEquals(0.96, info.getAngle(), 0.05);
		box.getBodyInfo(info, a);
		float ax = info.getX(), ay = info.getY();
		box.getBodyInfo(info, b);
		// The distance joint keeps the 5 units the circles started with, (10,10) to (10,15).
		assertEquals(5, Math.hypot(info.getX() - ax, info.getY() - ay), 0.05);
		// The linked pair falls from y 10 under gravity 30 for 0.48 s: 10 + 0.5 × 30 × 0.48² ≈
		// 13.46, within 1.
		assertEquals(10 + 0.5 * 30 * 0.48 * 0.48, ay, 1);
	}

	@Test
	public void collisionsReportTrackedTouchingBodiesOnly() {
		walledWorld(0);
		int target = box.createCircle(20, 20, 1.5f, 10, 0.8f);
		// Centres 2.9 apart with radius 1.5 overlap by 0.1, so they touch after one step; the
		// circle at 30 is 10 away.
		int trackedTouching = box.createCircle(22.9f, 20, 1.5f, 10, 0.8f);
		int trackedApart = box.createCircle(30, 20, 1.5f, 10, 0.8f);
		box.createCircle(17.1f, 20, 1.5f, 10, 0.8f);
		collisionIdKeeper keeper = new collisionIdKeeper(5);
		keeper.add(trackedTouching);
		keeper.add(trackedApart);
		steps(1);
		box.getCollisions(keeper, target);
		// Only tracked bodies are reported, and the unused slots stay -1.
		assertArrayEquals(new int[] { trackedTouching, -1, -1, -1, -1 }, keeper.contactIds);
		// A stray value in slot 1; the query for the apart body only checks slot 0, and clear()
		// must wipe slot 1.
		keeper.contactIds[1] = 9;
		box.getCollisions(keeper, trackedApart);
		assertEquals(-1, keeper.contactIds[0]);
		keeper.clear();
		assertArrayEquals(new int[] { -1, -1, -1, -1, -1 }, keeper.contactIds);

		// Once destroyed and stepped, the body no longer shows up as a contact.
		box.destroyBody(trackedTouching);
		steps(1);
		box.getCollisions(keeper, target);
		assertEquals(-1, keeper.contactIds[0]);
	}

	@Test
	public void theMouseDragsOnlyWhatItGrabs() {
		walledWorld(0);
		int head = box.createCircle(20, 40, 1.5f, 10, 0.8f);
		// Pixels at 10 a unit, y up from the bottom edge: world y 40 is pixel y 400.
		box.mouseDown(200, 400);
		// Pixel (300,300) maps to world (30, 50): x is 300/10 and y is 80 - 300/10.
		box.mouseMove(300, 300);
		steps(120);
		box.getBodyInfo(info, head);
		assertEquals(30, info.getX(), 0.2);
		assertEquals(50, info.getY(), 0.2);
		box.mouseUp();
		// The press at world (10, 70) misses the head, so the following move leaves it where the
		// first drag left it.
		box.mouseDown(100, 100);
		box.mouseMove(150, 150);
		steps(30);
		box.getBodyInfo(info, head);
		assertEquals(30, info.getX(), 0.2);
		assertEquals(50, info.getY(), 0.2);
	}
}
