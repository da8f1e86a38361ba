/*
 * Draws an axis-aligned rectangle centered on the node's origin, in one color or with per-vertex
 * colors. The constructors store the size and colors. onEnter converts the half size to 16.16
 * fixed-point ints and fills vertex and index buffers; for any type other than -1 it also fills a
 * color buffer chosen by type. From onEnter only solid rectangles (type -1) reach initVBOs, which
 * may upload the data to GL11 buffer objects and drop the Java-side vertex buffer. draw renders a
 * four-vertex triangle strip from the buffer objects when mVertexID is nonzero, and from client
 * arrays otherwise.
 */
package com.ixrivan.casual2d.nodes;

import com.ixrivan.casual2d.director.Director;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class RectangleNode extends Node {
	/**
	 * Gradient layouts compared against type; DIAGONAL, and any other value except -1 not matched
	 * in onEnter, takes the diagonal layout.
	 */
	public static int HORIZONTAL = 0;
	public static int VERTICAL   = 1;
	public static int DIAGONAL   = 2;
	public static int FOUR_CORNER  = 3;
	
	float toR;
	float toG;
	float toB;
    float rectWidth;
    float rectHeight;
    /**
     * Stays -1 unless a gradient constructor sets it.
     */
    float toA = -1f;
    /**
     * -1 marks a single-color rectangle with no color buffer.
     */
    private int type = -1;
    
    float lowerR;
    float lowerG;
    float lowerB;
    float lowerA;
    
    float lowerToR;
    float lowerToG;
    float lowerToB;
    float lowerToA;
    
    protected static final int VERTS = 4;
    
    protected IntBuffer   mVertexBuffer;
    protected FloatBuffer mTextureBuffer;
    protected FloatBuffer mColorBuffer;
    protected ShortBuffer mIndexBuffer;
    /**
     * 0 means no vertex buffer object exists yet; draw picks its path from this.
     */
    private int mVertexID = 0;
    /**
     * -1 means no color buffer object, and draw then uses glColor4f.
     */
    private int mColorID  = -1;
    private int mIndexID  = 0;
    
    // Single color node
    public RectangleNode(float width, float height, float r, float g, float b, float a) {
    	super();

        rectWidth = width;
        rectHeight = height;
        this.r = r;
        this.g = g;
        this.b = b;
        // opacity is the alpha glColor4f uses for the solid fill.
        opacity = a;
    }
    
    // To be used as a four corner color node
    public RectangleNode(float width, float height, float fromR, float fromG, float fromB, float fromA, float toR, float toG, float toB, float toA,
    		float lowerR, float lowerG, float lowerB, float lowerA, float lowerToR, float lowerToB, float lowerToG, float lowerToA) {
   	
    	super();
        rectWidth  = width;
        rectHeight = height;
        
        r = fromR;
        g = fromG;
        b = fromB;
        opacity    = fromA;

        this.toR = toR;
        this.toG = toG;
        this.toB = toB;
        this.toA = toA;

        this.lowerR = lowerR;
        this.lowerG = lowerG;
        this.lowerB = lowerB;
        this.lowerA = lowerA;

        // The parameters arrive as lowerToR, lowerToB, lowerToG, and each is stored under its own
        // name, so the sixteenth argument is the blue component.
        this.lowerToR = lowerToR;
        this.lowerToG = lowerToG;
        this.lowerToB = lowerToB;
        this.lowerToA = lowerToA;
        
        type = FOUR_CORNER;
    }
    
    // Two color gradient node; type selects the gradient direction
    public RectangleNode(float width, float height, float fromR, float fromG, float fromB, float fromA, float toR, float toG, float toB, float toA, int type) {
   	
    	super();
        rectWidth = width;
        rectHeight = height;
        
        this.r = fromR;
        this.g = fromG;
        this.b = fromB;
        opacity    = fromA;

        this.toR = toR;
        this.toG = toG;
        this.toB = toB;
        this.toA = toA;
        
        // Any int is accepted; onEnter treats values other than HORIZONTAL, VERTICAL, FOUR_CORNER
        // and -1 as the diagonal layout.
        this.type = type;
    }
  
    @Override
    public void onEnter(GL10 gl) {
    	// The cast truncates to 16.16: a height of 10.5 gives 5.25 * 65536 = 344064.
    	int halfHeight = (int) ((rectHeight / 2f) * 0x10000);
 		int halfWidth  = (int) ((rectWidth / 2f) * 0x10000);
    	
      	// Lower-left, lower-right, upper-left, upper-right, the order the triangle strip in draw
      	// expects.
      	int coords[]  = new int[] {
     			- halfWidth, - halfHeight,   0,
     			  halfWidth, - halfHeight,   0, 
     			- halfWidth,   halfHeight,   0,
     			  halfWidth,   halfHeight,   0, 
      		};
    	
      	// 12 bytes per vertex, three 4-byte ints, so 48 bytes in all.
      	ByteBuffer vbb = ByteBuffer.allocateDirect(VERTS * 12);
     	vbb.order(ByteOrder.nativeOrder());
     	mVertexBuffer  = vbb.asIntBuffer();
     	
     	// Four shorts of 2 bytes each, holding indices 0 to 3.
     	ByteBuffer ibb = ByteBuffer.allocateDirect(VERTS*2);
     	ibb.order(ByteOrder.nativeOrder());
     	mIndexBuffer = ibb.asShortBuffer();	

     	for (int i = 0; i < VERTS; i++) {
     		for(int j = 0; j < 3; j++) {
     			mVertexBuffer.put(coords[i*3+j]);
     		}
     	}
     	
     	for (short i = 0; i < VERTS; i++) {
     		mIndexBuffer.put(i);
     	}
     	
     	if (type != -1) {
     		// Both vertices at -halfHeight get the from color and both at +halfHeight get the to
     		// color, so the blend runs along y.
     		if (type == HORIZONTAL) {
     			float colors[] = new float[] {
         	      	r, g, b, opacity,
         	      	r, g, b, opacity,
         	      	
         	      	toR, toG, toB, toA,
         	      	toR, toG, toB, toA
         		};	
     			  		
         		ByteBuffer cBuffer = ByteBuffer.allocateDirect(colors.length * 4);
         		cBuffer.order(ByteOrder.nativeOrder());
         		mColorBuffer = cBuffer.asFloatBuffer();
         		mColorBuffer.put(colors);
         		((Buffer) mColorBuffer).position(0);
         	} else if (type == VERTICAL) {
     			// The left vertices take the from color and the right ones the to color, so the
     			// blend runs along x.
     			float colors[] = new float[] {
         	      	r, g, b, opacity,
         	      	toR, toG, toB, toA,
         	      	
         	      	r, g, b, opacity,
         	      	toR, toG, toB, toA
         		};	
     			  		
         		ByteBuffer cBuffer = ByteBuffer.allocateDirect(colors.length * 4);
         		cBuffer.order(ByteOrder.nativeOrder());
         		mColorBuffer = cBuffer.asFloatBuffer();
         		mColorBuffer.put(colors);
         		((Buffer) mColorBuffer).position(0);
         	} else if (type == FOUR_CORNER) {
     			// Lower-left gets from, lower-right gets to, upper-left gets lower and upper-right
     			// gets lowerTo.
     			float colors[] = new float[] {
         	      	r, g, b, opacity,
         	      	toR, toG, toB, toA,
         	      	
         	      	lowerR, lowerG, lowerB, lowerA,
         	      	lowerToR, lowerToG, lowerToB, lowerToA
         		};	
     			  		
         		ByteBuffer cBuffer = ByteBuffer.allocateDirect(colors.length * 4);
         		cBuffer.order(ByteOrder.nativeOrder());
         		mColorBuffer = cBuffer.asFloatBuffer();
         		mColorBuffer.put(colors);
         		((Buffer) mColorBuffer).position(0);
         	} else {
     			// Opposite corners share a color: lower-left and upper-right take from,
     			// lower-right and upper-left take to.
     			float colors[] = new float[] {
         	      		r, g, b, opacity,
         	      		toR, toG, toB, toA,
     	      	
         	      		toR, toG, toB, toA,
         	      		r, g, b, opacity,
         		};	
     			  		
         		ByteBuffer cBuffer = ByteBuffer.allocateDirect(colors.length * 4);
         		cBuffer.order(ByteOrder.nativeOrder());
         		mColorBuffer = cBuffer.asFloatBuffer();
         		mColorBuffer.put(colors);
         		((Buffer) mColorBuffer).position(0);
         	}
     	}
     	
     	((Buffer) mVertexBuffer).position(0);
      	((Buffer) mIndexBuffer).position(0);
      	      	
      	// Only solid rectangles are passed to initVBOs here; gradient ones keep their client-array
      	// buffers, including mColorBuffer.
      	if (type == -1) {
      		initVBOs(gl);
      	}
    }
    
    /**
     * Runs only when the Director enables VBOs, no vertex buffer object exists yet and gl is a
     * GL11. Any exception, including one from the Director lookup, is printed and swallowed,
     * leaving the client buffers in place.
     */
    public void initVBOs(GL10 gl) {
    	try {
			if (Director.getDirector().useVBO)
				if (mVertexID == 0)
					if (gl instanceof GL11) {
						GL11 gl11 = (GL11) gl;

						int[] buffer = new int[1];

						// ***** VBO of vertex *****
						gl11.glGenBuffers(1, buffer, 0);
						mVertexID = buffer[0];
						gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertexID);
						// Sizes are in bytes: 12 ints times 4 gives 48.
						int vsize = mVertexBuffer.capacity() * 4;
						gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vsize, mVertexBuffer, GL11.GL_STATIC_DRAW);

						// ***** VBO of color *****
						if (mColorBuffer != null) {
							gl11.glGenBuffers(1, buffer, 0);
							mColorID = buffer[0];
							gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mColorID);
							// 16 floats times 4 gives 64 bytes.
							int csize = mColorBuffer.capacity()
									* 4;
							gl11.glBufferData(GL11.GL_ARRAY_BUFFER, csize,
									mColorBuffer, GL11.GL_STATIC_DRAW);
						}

						// ***** unbind *****
						gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

						// ***** Index Buffer *****
						gl11.glGenBuffers(1, buffer, 0);
						mIndexID = buffer[0];
						gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mIndexID);
						// Four shorts at 2 bytes each give 8 bytes.
						int size = mIndexBuffer.capacity() * 2;
						gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, size,
								mIndexBuffer, GL11.GL_STATIC_DRAW);

						// ***** unbind *****
						gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

						// The java-side vertex data is no longer needed
						((Buffer) mVertexBuffer).clear();
						// From here on the vertex data lives only in the buffer object, so draw
						// must take the mVertexID path.
						mVertexBuffer = null;
					}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }   
    
    @Override
    public void draw(GL10 gl) {
    	// A nonzero mVertexID means buffer objects exist; the cast to GL11 relies on initVBOs
    	// having created them through GL11.
    	if(mVertexID != 0){
    		GL11 gl11 = (GL11) gl;
    		// Texturing and the texture-coordinate array are switched off so the fill is
    		// untextured, and switched back on after drawing.
    		gl.glDisable(GL10.GL_TEXTURE_2D);
    		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);    		
    		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertexID);
    		// GL_FIXED matches the 16.16 ints in the vertex data, read from offset 0 of the bound
    		// buffer.
    		gl11.glVertexPointer(3, GL11.GL_FIXED, 0, 0); 
    		
    		if(mColorID != -1){
    			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mColorID);   			
    			gl11.glColorPointer(4, GL11.GL_FLOAT, 0, 0);
    		} else {
    			gl.glColor4f(r, g, b, opacity);
    		}
    		
    		// Four vertices as a strip give two triangles covering the rectangle; the index buffer
    		// is not used for drawing.
    		gl11.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTS);
    		
    		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
    		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
    		gl.glEnable(GL10.GL_TEXTURE_2D);
    		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    		// The color array is left disabled on exit in both paths.
    		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    		
    	} else {
    		gl.glDisable(GL10.GL_TEXTURE_2D);
    		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

    		if(mColorBuffer != null) {
	    		//	 Enable the color array buffer to be used during rendering.
	    		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	    		// One RGBA color per vertex, in the same order as the vertex buffer.
	    		gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer); 
	    	} else {
	    		gl.glColor4f(r, g, b, opacity);
	    	}
    		
    		gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
    	 	gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTS);

	    	gl.glEnable(GL10.GL_TEXTURE_2D);
	    	
	    	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    	gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    	}
    }
        
    /**
     * Resets the IDs to their empty markers (0, 0, -1) without any GL call, so draw stops using
     * buffer objects and the mVertexID == 0 check in initVBOs passes again.
     */
    public void forgetHardwareBuffers() {
		mVertexID = 0;
		mIndexID  = 0;
		mColorID = -1;
	}
	
	/**
	 * When a vertex buffer exists, deletes all three buffer objects through GL11, then clears the
	 * IDs; if gl is not a GL11, the IDs are still cleared.
	 */
	public void freeHardwareBuffers(GL10 gl) {
		if (mVertexID != 0) {
			if (gl instanceof GL11) {
				GL11 gl11 = (GL11) gl;
				int[] buffer = new int[1];
				buffer[0] = mVertexID;
				gl11.glDeleteBuffers(1, buffer, 0);
				buffer[0] = mColorID;
				gl11.glDeleteBuffers(1, buffer, 0);
				buffer[0] = mIndexID;
				gl11.glDeleteBuffers(1, buffer, 0);
			}
			forgetHardwareBuffers();
		}
	}
	
	@Override
	public void onExit(GL10 gl) {
		super.onExit(gl);
	}
}
