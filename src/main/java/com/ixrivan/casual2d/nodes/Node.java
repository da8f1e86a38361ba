/*
 * Holds a scene-graph node's transform, color, size and child list, and walks the tree for setup,
 * per-frame updates, drawing and teardown. onEnter, onExit, visitStep and visit each handle the
 * node, then recurse into children from the last index down to 0. Because add inserts at index 0,
 * the earliest-added child is visited first and the newest last, so newer children draw over older
 * ones. visit nests each child's drawing inside its parent's translate, rotate and scale.
 * Animations are attached through performAnimation and cleared by stop or stopAnimation.
 */
package com.ixrivan.casual2d.nodes;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.ixrivan.casual2d.director.Director;
import com.mivatro.emotiparty.free.ICasual2DAnimation;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Node {
	/**
	 * Receives the current animation's state each time visit runs while an animation is set.
	 */
	protected Transformation out = new Transformation();
	public boolean     visible  = true;
	
    public float positionX;
    public float positionY;
    public float rotation;
    public float scaleX;
    public float scaleY;
    public int  transformAnchorX = 0;
    public int  transformAnchorY = 0;

    public float r     = 1.0f;
    public float g     = 1.0f;
    public float b     = 1.0f;
    public float opacity = 1.0f;
    
    public int width;
    public int height;
    /**
     * Holds half the Director's height and width, not the full size.
     */
    public int screenHeight;
    public int screenWidth;
    public int id = 0;
    
    public ArrayList<Node> children;
    public Node parent;

    public Animation currentAnimation;

    public Node(){
        positionX = 0.0f;
        positionY = 0.0f;
        rotation = 0.0f;
        scaleX = 1.0f;
        scaleY = 1.0f;
        transformAnchorX = 0;
        transformAnchorY = 0;
        height = 0;
        width = 0;
        
        // If the Director cannot be obtained, the exception is swallowed and screenHeight and
        // screenWidth stay 0.
        try {
        	Director d = Director.getDirector();
        	screenHeight = d.height / 2;
        	screenWidth = d.width / 2;
        } catch (Exception e) {
        	
        }
    }
    
    /**
     * Starts as the plain constructor does; the context and attributes are not read.
     */
    public Node(Context ctx, AttributeSet attrs) {
    	this();
    }
    
    public void onEnter(GL10 gl) {
    	if (children != null) {
			List<Node> childrenCopy = children;
        	int i = childrenCopy.size() - 1;
        	while (i >= 0) {
        		Node node = childrenCopy.get(i);
        		node.onEnter(gl);
        		i--;
        	}
    	}
	}
    
	public Node setPosition (float x, float y){
        positionX = x;
        positionY = y;
        return this;
    }
	
	/**
	 * Tests against a box of width by height centered on the position, ignoring scale, rotation
	 * and parents' transforms. Halves use integer division: width 100 at positionX 50 accepts x
	 * from 0 to 100, and width 5 gives a half of 2.
	 */
	public boolean isTouched(float x, float y) {
		int halfWidth = (width / 2);
		int halfHeight = (height / 2);
		
		if (x >= positionX - halfWidth && x <= positionX + halfWidth) {
			if (y >= positionY - (halfHeight) && y <= positionY + halfHeight) {
				return true;
			}			
		}
		
		return false;
	}
	
	public Node setHeightWidth (int h, int w) {
        height = h;
        width = w;
        return this;
    }
	
    /**
     * Adds the specified Node into the current Node's list or children.
     */
    public synchronized void add(Node child){
        if (children == null){
            children = new ArrayList<Node>();
        }
        
        child.parent = this;
        // Insertion at the front keeps children newest-first, while the traversals run from the
        // end.
        children.add(0, child);
    }
    
    /**
     * Removes a specific child
     */
    public synchronized void remove(Node n) {
		children.remove(n);
        // Stopping resets any running animation on the removed node.
        n.stop();
	}
    
    /**
     * Removes all children and cleans them up. 
     */
    public void removeAll() {
    	// Each child's animation is stopped before the list is emptied.
    	for (Node n : children) {
    		n.stop();
    	}
    	children.clear();
    }
   
	public void step (float timeDelta){}
    
	public void visitStep (float timeDelta) {
		// This node's own visible flag is not checked here; only hidden children are skipped,
		// together with their whole subtrees.
		step(timeDelta);
		ArrayList<Node> childrenCopy = children;
        
        if(childrenCopy != null) {
            int i = childrenCopy.size() - 1;
        	while (i >= 0) {
        		Node n = childrenCopy.get(i);
        		
        		if(n.visible) {
        			n.visitStep(timeDelta);
        		}
        		
        		i--;
        	}
        }
	}
	
    /**
     * Draws the current Node and all it's children.
     */
    public void visit(GL10 gl) {
    	if (visible) {
	        // The push here and the pop at the end keep this node's transforms from reaching its
	        // siblings.
	        gl.glPushMatrix();
	        
			if (currentAnimation != null) {
				currentAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), out);
			}
	
	        float positionXCached = positionX;
	        float positionYCached = positionY;
	        gl.glTranslatef(positionXCached, positionYCached, 0);
	        
	        float rotationCached = rotation;
	        			
	        if (rotationCached != 0.0f){
	            // The angle is negated before glRotatef, which turns counter-clockwise for
	            // positive angles about +z.
	            gl.glRotatef(-rotationCached, 0.0f, 0.0f, 1.0f);
	        }        
	
	        gl.glScalef(scaleX,  scaleY, 1);
	        	    			
	        // draw runs after this node's transform and before the children, so the children
	        // render on top within the same transform.
	        draw(gl);
	    		    		        	            
			ArrayList<Node> childrenCopy = children;
	        
	        if(childrenCopy != null) {
	            int i = childrenCopy.size() - 1;       	
	        	while (i >= 0) {
	        		Node n = childrenCopy.get(i);
	        		n.visit(gl);        		
	        		i--;
	        	}
	        }
	        
	        gl.glPopMatrix();
    	}
    }

    public void draw(GL10 gl) {}
    public void stop() {
    	stopAnimation();
    }

    public void onExit(GL10 gl){
    	if (children != null) {
			List<Node> childrenCopy = children;
        	int i = childrenCopy.size() - 1;
        	while (i >= 0) {
        		Node node = childrenCopy.get(i);
        		node.onExit(gl);
        		i--;
        	}
    	}
    }
    
    /**
     * Performs a specific animation.
     */
    public void performAnimation (Animation action) {
    	this.currentAnimation = action;
    	
    	if (action instanceof AnimationSet) {
    		AnimationSet anims = (AnimationSet) action;
    		List<Animation> animList = anims.getAnimations();
        	int i = animList.size() - 1;
        	while (i >= 0) {
        		i--;
        	}
    	} else {
        	((ICasual2DAnimation) currentAnimation).setNode(this);    		
    	}
    	
    	// The start time uses the uptime clock, the same clock
    	// AnimationUtils.currentAnimationTimeMillis reads in visit.
    	action.setStartTime(SystemClock.uptimeMillis());
    	action.start();
    }
    
    /**
     * Stops the current animation that is running. 
     */
    public void stopAnimation() {
    	if (currentAnimation != null) {
    		// reset returns the animation to its initial state before the reference is dropped.
    		currentAnimation.reset();
    		currentAnimation = null;
    	}
    }
    
    /**
     * This can be called by a node to search for another node it contains by it's id.  This goes through the
     * direct children of this Node.
     * @param id
     * @return The found child.
     */
    public Node findChildById(int id) {
    	// Stays null when there are no children or none matches.
    	Node child = null;
    	ArrayList<Node> childrenCopy = this.children;
        
        if(childrenCopy != null) {
            // Scanning from the end returns the earliest-added matching child, since add puts new
            // children first.
            int i = childrenCopy.size() - 1;
        	while (i >= 0) {
        		Node childSelect = childrenCopy.get(i);
        		
        		if (id == childSelect.id) {
        			child = childSelect;
        			break;
        		}
        		
        		i--;
        	}
        }
        
        return child;
    }
    
	/**
	 * Like findChildById(id), but returns a list in case more than one id is found.
	 * @param id
	 * @return The list of children with their ids found.
	 */
    public ArrayList<Node> getChildListById(int id) {
    	// The result lists matches oldest-added first, and is empty rather than null when nothing
    	// matches.
    	ArrayList<Node> childList = new ArrayList<Node>();
    	
    	if(children != null) {
            int i = children.size() - 1;
        	while (i >= 0) {
        		Node child = children.get(i);    		
        		
        		if (child.id == id) {
        			childList.add(child);
        		}
        		
        		i--;
        	}
    	}
    	
        return childList;
    }
}
