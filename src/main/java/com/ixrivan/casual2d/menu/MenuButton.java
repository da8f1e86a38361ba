/*
 * Builds a Node from an optional text Label and an optional background node; each constructor
 * creates one or both. add sends a Label to setLabel, which puts it at the front of children, and
 * any other node to setBg, which appends it. onEnter sets the button's size, per axis, to the
 * larger of its parts, and Menu uses that size for hit testing. Menu reads the stored listener to
 * deliver touch callbacks.
 */
package com.ixrivan.casual2d.menu;

import android.content.Context;
import android.graphics.Paint;

import com.ixrivan.casual2d.nodes.Label;
import com.ixrivan.casual2d.nodes.Node;
import com.ixrivan.casual2d.nodes.TextureNode;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MenuButton extends Node {
	
	private Node label;
	private Node bg;
	private IMenuTouchedListener mTouchListener;

	public IMenuTouchedListener getTouchListener() {
		return mTouchListener;
	}
	public void setMenuTouchedListener(IMenuTouchedListener menuTouchedListener) {
		this.mTouchListener = menuTouchedListener;
	}

	public MenuButton(Context ctx, String text) {
		super();
		addLabel(ctx, text,null);
	}
	
	public MenuButton(Context ctx, String text,Paint p) {
		super();
		addLabel(ctx, text,p);
	}

	public MenuButton(Context ctx, String text, int imageResource) {
		super();
		// The background is added first, yet the label still ends up at index 0 because setLabel
		// inserts at the front.
		addBackgroundNode(ctx, imageResource);
		addLabel(ctx, text,null);
	}
	
	public MenuButton(Context ctx, String text, int imageResource,Paint p) {
		super();
		addBackgroundNode(ctx, imageResource);
		addLabel(ctx, text,p);
	}

	public MenuButton(Context ctx, int imageResource) {
		super();
		addBackgroundNode(ctx, imageResource);
	}

	public MenuButton() {
		super();
	}
	
	private void addBackgroundNode(Context ctx,int resourceId){
		bg = new TextureNode(ctx,resourceId);
		add(bg);
	}
	
	public Node getLabel() {
		return label;
	}

	public void setLabel(Node label) {
		if(this.children==null){
			this.children=new ArrayList<Node>();
		}
		
		this.label = label;
		// Inserting at index 0 keeps the label first in child order.
		this.children.add(0,this.label);
	}

	private void addLabel(Context ctx, String text,Paint p) {
		if(p!=null){
			label = new Label(ctx,text,p);
		}else{
			label = new Label(ctx,text);
		}
		label.positionX=0;
		add(label);
	}

	/**
	 * Any node that is not a Label becomes the background. A second call replaces the field, but
	 * the earlier node stays in children.
	 */
	public synchronized void add(Node n){
		if(n instanceof Label){
			setLabel(n);
		}else{
			setBg(n);
		}
	}

	@Override
	public void onEnter(GL10 gl) {
		super.onEnter(gl);
		if(this.label!=null&&this.bg!=null){
			// For a label of 80×20 and a background of 100×40, the button becomes 100 wide and 40
			// high.
			this.height=label.height>bg.height?label.height:bg.height;
			this.width=label.width>bg.width?label.width:bg.width;			
		}else if(this.label!=null){
			this.height=label.height;
			this.width=label.width;			
		}else{
			this.height=bg.height;
			this.width=bg.width;			
		}
		
	}

	public Node getBg() {
		return bg;
	}

	public void setBg(Node bg) {
		if(this.children==null){
			this.children=new ArrayList<Node>();
		}
		
		this.bg = bg;
		this.children.add(this.bg);
	}
	
	
}
