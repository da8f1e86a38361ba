package com.ixrivan.casual2d.box2d;

import java.util.Arrays;

/**
 * The bodies whose contacts getCollisions may report, and the contacts it found.
 */
public class collisionIdKeeper {
	/**
	 * Ids of the tracked bodies touching the queried one, ended by -1.
	 */
	public int[] contactIds;
	int[] bodyIds;
	int count = 0;

	public collisionIdKeeper(int size) {
		contactIds = new int[size];
		bodyIds = new int[size];
		clear();
	}

	public void add(int bodyId) {
		bodyIds[count++] = bodyId;
	}

	/**
	 * Empties contactIds for the next query. The tracked bodies stay.
	 */
	public void clear() {
		Arrays.fill(contactIds, -1);
	}
}
