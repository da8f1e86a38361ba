/*
 * Lays out MenuButton children in a column or a row and turns touch events into listener
 * callbacks. add places each button at its index times menuOffset. A down event hit-tests the
 * buttons and remembers the selected index; the matching up event reports the release, and reports
 * activation only if the touch is still inside that button.
 */
package com.ixrivan.casual2d.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixrivan.casual2d.nodes.Node;

public class Menu extends Node {

	private boolean isVertical=true;
	private int menuOffset=50;
	private int selected=-1;
	
	public Menu(Context c, AttributeSet set)
	{
	    super(c,set);
	}
	
	public Menu(){
		
	}
	
	/**
	 * Every child must be a MenuButton; any other Node fails the cast.
	 */
	public synchronized void add(Node n){
		addMenuButton((MenuButton)n);
	}
	
	public void addMenuButton(MenuButton n){
		int index=0;
		if(this.children!=null){
			index=children.size();
		}
		
		if(this.isVertical){
			// With an offset of 50, the third button (index 2) gets positionY -100, so a vertical
			// menu stacks downward. Changing the offset later does not move buttons already added.
			n.positionY=0-(menuOffset*index);
		}else{
			n.positionX=(menuOffset*index)+0;	
		}
		super.add(n);
	}

	public void processTouchEvent(MotionEvent ev){

		int x = (int) ev.getX();
		// Flips the touch y so it grows upward, measured from screenHeight*2, to match the y-up
		// drawing coordinates.
		int y = this.screenHeight*2 - (int) ev.getY();
		

		int action=ev.getAction();
		if(action == MotionEvent.ACTION_DOWN){
			int size=children.size()-1;
			// Scans from the last child to the first, so a later button wins where buttons
			// overlap.
			for(int i=size;i>=0;i--){
				MenuButton n = (MenuButton)children.get(i);
				float left=n.positionX+this.positionX;
				float bottom=n.positionY+this.positionY;
	
				// The box is centred on the position. A button 100 wide at x 200 spans 150 to 250.
				float right=left+(n.width/2);
				float top=bottom+(n.height/2);
				left-=n.width/2;
				bottom-=n.height/2;
				
				if(x>=left && x<=right){
					if(y>=bottom && y<=top){
						selected=i;
						IMenuTouchedListener t=n.getTouchListener();
						if(t!=null)
							t.touchTransformDown(n);
						return;
					}
				}
			}
		}else if(action==MotionEvent.ACTION_UP){
			// touchTransformUp fires even if the finger has moved off the button; onMenuTouched
			// fires only if the finger is released inside it.
			if(selected!=-1){
				MenuButton n = (MenuButton)this.children.get(selected);
				IMenuTouchedListener t=n.getTouchListener();
				if(t!=null)
					t.touchTransformUp(n);
				
				float left=n.positionX+this.positionX;
				float bottom=n.positionY+this.positionY;
	
				float right=left+(n.width/2);
				float top=bottom+(n.height/2);
				left-=n.width/2;
				bottom-=n.height/2;
				
				if(x>=left && x<=right && y>=bottom && y<=top){
					if(t!=null){
						t.onMenuTouched();
					}
				}
				
			}
			// Clearing the selection means an up event with no prior hit does nothing.
			selected=-1;
			
		}
		
	}
	
	public int getMenuOffset() {
		return menuOffset;
	}

	public void setMenuOffset(int offset) {
		this.menuOffset = offset;
	}
}
