/*
 * Renders a label's text into an OpenGL texture and builds a centered quad to show it. onEnter
 * first asks TextureManager for a texture. The key is path, or the resource id as a string when
 * resourceId is not -1. If one exists, its id and size are copied. Otherwise the text is measured,
 * split into lines at most 256 pixels wide and drawn into an ARGB_4444 bitmap, which is uploaded;
 * the bitmap's size becomes the node size. Either way onEnter then fills 16.16 fixed-point vertex
 * and texture-coordinate buffers and calls initVBOs.
 */
package com.ixrivan.casual2d.nodes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.ixrivan.casual2d.managers.TextureManager;
import com.mivatro.emotiparty.free.CharSheetUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Label extends TextureNode {
	private Paint textPaint;
	/**
	 * The paint is only read in onEnter, so it must be set before then; afterwards this throws.
	 */
	public void setTextPaint(Paint paint) throws Exception {
		if (entered) {
			throw new Exception("Cannot set paint after onEnter is called");
		}
		textPaint = paint;
	}
	
	public Label(Context ctx, String text) {
		super(ctx, text);
	}
	
	public Label(Context ctx, String text, Paint paint) {
		super(ctx, text);
		textPaint = paint;
	}
	
	@Override
	public void onEnter(GL10 gl) {
		entered = true;
		TextureNode texture;
		if (resourceId == -1) {
			texture = TextureManager.getInstance().getTexture(path);
		} else {
			texture = TextureManager.getInstance().getTexture(Integer.toString(resourceId));
		}
		if(texture == null) {
			int[] textures = new int[1];
			gl.glGenTextures(1, textures, 0);
			mTextureID = textures[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
				
			// With no paint supplied, white 18-pixel monospace text is used.
			if (textPaint == null) {
				textPaint = new Paint();
				textPaint.setTypeface(Typeface.MONOSPACE);
				textPaint.setColor(Color.WHITE);
				textPaint.setTextSize(18.0f);
			}
			Rect bounds = new Rect();
			// path is the string that is measured and drawn here.
			textPaint.getTextBounds(path, 0, path.length(), bounds);
			int textWidth = CharSheetUtil.roundUpPower2(bounds.right - bounds.left);
			int textHeight = CharSheetUtil.roundUpPower2(bounds.bottom - bounds.top);
			// A line wider than this is wrapped, and the bitmap width is capped at this value.
			int maxWidth = 256;
			ArrayList<String> lines = new ArrayList<String>();
			int breakAt = 0;
		
			// Split the text into lines no wider than maxWidth
			if (textWidth > maxWidth) {
				// breakText returns how many leading characters fit in maxWidth, and that prefix
				// becomes the first line. The rest is measured and rounded with roundUpPower2 to
				// decide whether it fits as the final line.
				int start = breakAt;
				breakAt = textPaint.breakText(path, true, maxWidth, null);
				lines.add(path.substring(start, breakAt));
				textPaint.getTextBounds(path.substring(breakAt), 0, path.substring(breakAt).length(), bounds);
				int lineWidth = (CharSheetUtil.roundUpPower2(bounds.right - bounds.left));
				
				if(lineWidth <= maxWidth) {
					lines.add(path.substring(breakAt));
				}
				
				while(lineWidth > maxWidth) {
					// start moves to the first unconsumed character, and breakAt is then a count
					// relative to start. Each pass adds path[start, start+breakAt) and stops once
					// the rounded remainder fits.
					start += breakAt;
					breakAt = textPaint.breakText(path.substring(start), true, maxWidth, null);
					lines.add(path.substring(start, start + breakAt));
					textPaint.getTextBounds(path.substring(start + breakAt), 0, path.substring(start + breakAt).length(), bounds);
					lineWidth = (CharSheetUtil.roundUpPower2(bounds.right - bounds.left));
					
					if(lineWidth <= maxWidth) {
						lines.add(path.substring(start + breakAt));
					}
				}
			} else {
				lines.add(path);
			}

			// Each line gets a slot textHeight tall; for example, 3 lines with textHeight 32 ask
			// for 96 before rounding.
			Bitmap texttexture = Bitmap.createBitmap((textWidth > maxWidth ? maxWidth : textWidth), CharSheetUtil.roundUpPower2((textHeight*lines.size())), Bitmap.Config.ARGB_4444);
			Canvas textCanvas = new Canvas(texttexture); //create a canvas on which to draw the text
			
			// Draw the text
			texttexture.eraseColor(0);
			for (int i = 0; i < lines.size(); i ++) {
				// The y argument is the baseline, so line i sits at the bottom of slot i+1.
				textCanvas.drawText(lines.get(i), 0.0f, textHeight * (i + 1), textPaint);
			}
			
			// The node size is the bitmap size, not the measured text size, and the quad below is
			// built from it.
			this.height = texttexture.getHeight();
			this.width = texttexture.getWidth();
			
			// Texturize the native bitmap using nio
			ByteBuffer texBB = extract(texttexture);
			((Buffer) texBB).position(0);
			
			// Uploads the buffer from extract as RGBA unsigned bytes into the texture bound above.
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texttexture.getWidth(), texttexture.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, texBB);					
	 		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	 		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

	 		texttexture.recycle();
	 		lines.clear();
		} else {
			// A cached texture supplies its GL id and dimensions, so no bitmap is drawn.
			mTextureID = texture.mTextureID;
			height = texture.height;
			width = texture.width;
		}
		
 		// Half extents in 16.16 fixed point
 		int halfHeight = height / 2 << 16;
 		// Division happens before the shift, so a width of 256 gives 128 << 16 = 8388608, which is
 		// 128.0 in 16.16.
 		int halfWidth = width / 2 << 16;

 		// 65536 is 1.0 in 16.16, so the whole texture spans the quad.
 		int maxT = 65536;
 		int maxS = 65536;
 		
 		// The vertex order is lower-left, lower-right, upper-left, upper-right, as a two-triangle
 		// strip needs.
 		int coords[]  = new int[] {
 			- halfWidth, - halfHeight,   0,
 			  halfWidth, - halfHeight,   0, 
 			- halfWidth,   halfHeight,   0,
 			  halfWidth,   halfHeight,   0, 
  		};

 		// The lower vertices take t = maxT and the upper ones t = 0, so bitmap row 0 (its top)
 		// maps to the +halfHeight edge.
 		int texCoords[] = new int[] {
 			 0, maxT,
 			maxS, maxT,
 			 0,  0,
 			maxS,  0
 		};

 		// Four bytes per int, in native order so GL reads the values as written.
 		ByteBuffer vbb = ByteBuffer.allocateDirect(coords.length*4);
 		vbb.order(ByteOrder.nativeOrder());
 		mVertexBuffer = vbb.asIntBuffer();

 		ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length*4);
 		tbb.order(ByteOrder.nativeOrder());
 		mTextureBuffer = tbb.asIntBuffer();
  		 		
 		for (int i = 0; i < VERTS; i++) {
 			for(int j = 0; j < 3; j++) {
 				mVertexBuffer.put(coords[i*3+j]);
 			}
 		}

 		for(int i = 0; i < VERTS; i++) {
 			for(int j = 0; j < 2; j++) {
 				mTextureBuffer.put(texCoords[i*2+j]);
 			}
 		}
 		
 		((Buffer) mVertexBuffer).position(0);
 		((Buffer) mTextureBuffer).position(0);
 		
 		// Both buffers were rewound just before this call, so any upload starts at the first
 		// element.
 		initVBOs(gl);
	}
}
