package com.ixrivan.casual2d.nodes;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Scene extends Node {
	
	public Scene () {
		super();
	}
	
	@Override
	public void onEnter(GL10 gl) {
		super.onEnter(gl);
	}
	
	public Scene (Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	/**
	 * This is the live list, not a copy, and it is null until a child is added.
	 */
	public ArrayList<Node> getChildren() {
		return children;
	}
	
	/**
	 * Adds background nodes to children.  These should be added in the order you want them drawn.  
	 * @param bg Background node.
	 */
	public void addBackground(Node bg) {
		if (children == null){
            children = new ArrayList<Node>();
        }
		// Appended at the end, which traversal visits first, so backgrounds draw beneath nodes
		// added with add.
		children.add(bg);
	}
}
