package com.ixrivan.casual2d.nodes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.util.AttributeSet;

import com.ixrivan.casual2d.director.Director;
import com.ixrivan.casual2d.managers.TextureManager;
import com.mivatro.emotiparty.free.CharSheetUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Draws one bitmap as a textured quad centred on the origin, four vertices as a triangle strip.
 * Nodes with the same path or resource id share one GL texture through TextureManager.
 */
public class TextureNode extends Node {
	protected static final int VERTS = 4;

	/**
	 * -1 means no texture has been assigned yet. onExit resets it to this value.
	 */
	public int mTextureID = -1;

	protected IntBuffer mVertexBuffer;
	protected IntBuffer mTextureBuffer;

	protected Context mContext;
	public int resourceId = -1;
	public boolean entered = false;

	public int flags = 0;
	
	/**
	 * These hold the vertex buffer, etc. on the hardware, if it exists.
	 */
	protected int mVertexID = 0;
	protected int mTextureBufferID = 0;
	protected int mIndexBufferID = 0;

	protected String path;

	public TextureNode(Context context, int resourceId, int flags) {
		mContext = context;
		this.resourceId = resourceId;
		this.positionX = 0;
		this.positionY = 0;
		this.flags = flags;
	}

	public TextureNode(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public TextureNode(Context context, int resourceId) {
		mContext = context;
		this.resourceId = resourceId;
		this.positionX = 0;
		this.positionY = 0;
	}

	public TextureNode(Context context, String path) {
		mContext = context;
		resourceId = -1;
		this.positionX = 0;
		this.positionY = 0;
		this.path = path;
	}
	
	
	/**
	 * When set, onEnter uploads this bitmap instead of loading by path or resource, then recycles
	 * it and drops the reference.
	 */
	private Bitmap bm;
	public TextureNode(Context context, Bitmap bm, String path) {
		mContext = context;
		this.positionX = 0;
		this.positionY = 0;
		this.bm = bm;
		this.path = path;
	}

	@Override
	public void onExit(GL10 gl) {
		// Clearing entered makes the next draw run onEnter again, so the context stays for it. The
		// GL texture and buffers are not deleted here.
		mTextureID = -1;
		entered = false;
		mVertexID = 0;

	}

	/**
	 * Draw the previously defined object.
	 * 
	 * @param gl
	 *            an opengl interface
	 */
	@Override
	public void draw(GL10 gl) {

		if (!entered) {
			onEnter(gl);
		}

		// A nonzero mVertexID means vertices and texture coordinates live in VBOs, so the pointer
		// arguments are byte offsets (0) into the bound buffer.
		if (mVertexID != 0) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
			GL11 gl11 = ((GL11) gl);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertexID);
			gl11.glVertexPointer(3, GL10.GL_FIXED, 0, 0);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mTextureBufferID);
			gl11.glTexCoordPointer(2, GL10.GL_FIXED, 0, 0);
			gl11.glColor4f(r, g, b, opacity);
			gl11.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTS);
			// Unbind so later client-array draws are not read as offsets into this VBO.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

		} else {
			// Point to our buffers
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
			gl.glColor4f(r, g, b, opacity);
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, mTextureBuffer);			
			// Draw the vertices as triangle strip
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTS);
		}
	}

	@Override
	public void onEnter(GL10 gl) {
		super.onEnter(gl);
		entered = true;
		
		TextureManager textureManager = TextureManager.getInstance();
		mVertexID = 0;
		TextureNode cached;
		
		// The cache key is the path when resourceId is -1, else the id as a decimal string, e.g.
		// 42 gives "42".
		if (resourceId==-1)
		{
			cached = textureManager.getTexture(path);	
		}else
		{		
			cached = textureManager.getTexture(""+ this.resourceId);
		}
		// A supplied bitmap always gets a fresh texture, even when the cache already holds one for
		// this key.
		if (this.bm != null)
		{
			int[] textures = new int[1];

			// Generate one texture pointer...
			gl.glGenTextures(1, textures, 0);
			// ...and bind it to our array
			mTextureID = textures[0];

			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);

			this.height = bm.getHeight();
			this.width = bm.getWidth();

			// The bitmap is copied into the top-left of a larger one sized by roundUpPower2. The
			// ratios record the used fraction, e.g. height 60 in 64 gives 0.9375.
			int potHeight = CharSheetUtil.roundUpPower2(this.height);
			int potWidth = CharSheetUtil.roundUpPower2(this.width);

			if ((this.height != potHeight)
					|| ((this.width != potWidth))) {
				Bitmap padded = Bitmap.createBitmap(potWidth, potHeight, bm.getConfig());
				Canvas canvas = new Canvas(padded);
				canvas.drawBitmap(bm, 0, 0, new Paint());
				canvas.save();
				bm.recycle();
				bm = padded;

				textureHeightRatio = this.height / (float) potHeight;
				textureWidthRatio = this.width / (float) potWidth;
			}

			// Create Linear Filtered Texture
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);

			// Upload the bitmap to the bound texture
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bm, 0);

			// Clean up
			bm.recycle();
			// The recycled bitmap cannot be uploaded again, so a later onEnter must not see it.
			bm = null;
			textureManager.addTexture(path, this);

		}		
		else if (cached == null || cached.mTextureID == -1) {
			// A cached node that has exited holds texture id -1, so it counts as a miss.
			int[] textures = new int[1];
			// Generate one texture pointer...
			gl.glGenTextures(1, textures, 0);
			// ...and bind it to our array
			mTextureID = textures[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);

			InputStream is = null;
			// A resource id wins over a path. If the private file is missing, is stays null.
			if (this.resourceId!=-1)
			{			
				is = mContext.getResources().openRawResource(resourceId);
			}else
			{
				try {
					is =   mContext.openFileInput(path);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			Bitmap bm = null;
			// Only flags 0 decodes an image. Any other value, a missing file or data that does not
			// decode leaves bm null and the new texture without pixels and unregistered.
			if (flags==0) {
				try {
					bm = BitmapFactory.decodeStream(is);				
				} finally {
					// Always close
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}

				}
			}
			if (bm != null) {
				this.height = bm.getHeight();
				this.width = bm.getWidth();

				int potHeight = CharSheetUtil.roundUpPower2(this.height);
				int potWidth = CharSheetUtil.roundUpPower2(this.width);

				if ((this.height != potHeight)
						|| ((this.width != potWidth))) {
					Bitmap.Config config = bm.getConfig();
					// getConfig can return null for formats outside the public configs.
					// createBitmap needs a concrete one.
					if (config == null) {
						config = Bitmap.Config.ARGB_8888;
					}

					Bitmap padded = Bitmap.createBitmap(potWidth, potHeight, config);
					Canvas canvas = new Canvas(padded);
					canvas.drawBitmap(bm, 0, 0, new Paint());
					canvas.save();
					bm.recycle();
					bm = padded;

					textureHeightRatio = this.height / (float) potHeight;
					textureWidthRatio = this.width / (float) potWidth;
				}

				// Create Linear Filtered Texture
				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

				// Upload the bitmap to the bound texture
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bm, 0);

				// Clean up
				bm.recycle();
				textureManager.addTexture(resourceId == -1 ? path : "" + resourceId, this);
			}

		} else {
			// Cache hit: reuse the cached node's texture, buffers and VBO ids instead of creating
			// GL objects. freeHardwareBuffers on either node deletes them for both.
			this.mTextureID = cached.mTextureID;
			this.height = cached.height;
			this.width = cached.width;
			this.mVertexBuffer = cached.mVertexBuffer;
			this.mTextureBuffer = cached.mTextureBuffer;
			this.mVertexID = cached.mVertexID;
			this.mTextureBufferID = cached.mTextureBufferID;
			this.mIndexBufferID = cached.mIndexBufferID;

		}
		// Order matters: initBuffers needs width, height and the ratios, and initVBOs uploads the
		// buffers initBuffers filled.
		initBuffers();
		initVBOs(gl);		
	}

	/**
	 * -1 means no padding happened, so initBuffers keeps full texture coordinates of 1.0.
	 */
	float textureWidthRatio = -1.0f;
	float textureHeightRatio = -1.0f;

	/**
	 * The initial vertex definition
	 * 
	 * Note the mapping of texture coordinates versus vertex definitions
	 * 
	 */
	public void initBuffers() {
		// Only init if someone hasn't already (e.g. a subclass)
		if ((mVertexBuffer == null) && (mVertexID == 0)) {
			// Buffers to be passed to gl*Pointer() functions
			// must be direct, i.e., they must be placed on the
			// native heap where the garbage collector cannot
			// move them.
			//
			// Buffers with multi-byte datatypes (e.g., short, int, float)
			// must have their byte order set to native order

			int halfHeight = this.height / 2;
			// Half extents in 16.16 fixed point for GL_FIXED, e.g. height 60 gives 30 << 16 =
			// 1966080. Integer division drops an odd pixel.
			halfHeight = halfHeight << 16;

			int halfWidth = this.width / 2;
			halfWidth = halfWidth << 16;

			int maxT = 1 << 16;
			int maxS = 1 << 16;
			if (textureWidthRatio != -1.0f || textureHeightRatio != -1.0f) {
				maxT = (int) (textureHeightRatio * (1 << 16));
				// Used fraction in 16.16, e.g. 0.9375 * 65536 = 61440.
				maxS = (int) (textureWidthRatio * (1 << 16));
			}

			int vertices[] = new int[VERTS * 3];
			// Strip order: (-w,-h), (w,-h), (-w,h), (w,h), with half width for x and half height
			// for y.
			vertices[0] = -halfWidth;
			vertices[1] = -halfHeight;
			vertices[2] = 0;

			vertices[3] = halfWidth;
			vertices[4] = -halfHeight;
			vertices[5] = 0;

			vertices[6] = -halfWidth;
			vertices[7] = halfHeight;
			vertices[8] = 0;

			vertices[9] = halfWidth;
			vertices[10] = halfHeight;
			vertices[11] = 0;

			ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			mVertexBuffer = vbb.asIntBuffer();

			int textures[] = new int[VERTS * 2];
			// Pairs are (s, t). s spans the used width fraction (maxS), and t runs from maxT at the
			// bottom corners to 0 at the top, matching bitmap rows stored top first.
			textures[0] = 0;
			textures[1] = maxT;

			textures[2] = maxS;
			textures[3] = maxT;

			textures[4] = 0;
			textures[5] = 0;

			textures[6] = maxS;
			textures[7] = 0;

			ByteBuffer tbb = ByteBuffer.allocateDirect(textures.length * 4);
			tbb.order(ByteOrder.nativeOrder());
			mTextureBuffer = tbb.asIntBuffer();

			// Put in vertices
			for (int i = 0; i < VERTS; i++) {
				for (int j = 0; j < 3; j++) {
					mVertexBuffer.put(vertices[i * 3 + j]);
				}
			}

			// Put in texture coordinates
			for (int i = 0; i < VERTS; i++) {
				for (int j = 0; j < 2; j++) {
					mTextureBuffer.put(textures[i * 2 + j]);
				}
			}

			// Rewind so gl*Pointer and glBufferData read from the first value.
			mVertexBuffer.position(0);
			mTextureBuffer.position(0);
		}
	}

	/**
	 * Extract bitmap pixels to a byte buffer as RGBA, rows flipped.
	 * 
	 * @param bmp the source bitmap
	 * @return a direct buffer holding the pixel data
	 */
	public static ByteBuffer extract(Bitmap bmp) {
		// 4 bytes per pixel, e.g. 64x32 gives 8192 bytes.
		int bytes = bmp.getHeight() * bmp.getWidth();

		bytes *= 4; // convert using bits per pixel RGBA = 8 * 4;

		ByteBuffer bb = ByteBuffer.allocateDirect(bytes);

		// Make sure byte order is correct.
		bb.order(ByteOrder.BIG_ENDIAN);

		IntBuffer ib = bb.asIntBuffer();

		// align pixels
		for (int y = bmp.getHeight() - 1; y > -1; y--) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				int pixel = bmp.getPixel(x, bmp.getHeight() - y - 1);

				int alpha = (pixel >> 24) & 0xff;
				int red = (pixel >> 16) & 0xff;
				int green = (pixel >> 8) & 0xff;
				int blue = pixel & 0xff;

				// Repacks Android's ARGB int as RGBA.
				ib.put((red << 24) | (green << 16) | (blue << 8) | (alpha));
			}
		}

		bb.position(0);

		return bb;
	}

	public void initVBOs(GL10 gl) {		
		try {
			// Runs only when no VBO exists yet. Nodes that copied a cached mVertexID skip it.
			if (Director.getDirector().useVBO&&(mVertexID == 0 && (gl instanceof GL11))) {
				GL11 gl11 = (GL11) gl;

				int[] buffer = new int[2];

				mVertexBuffer.rewind();
				gl11.glGenBuffers(2, buffer, 0); // get 2 buffer pointers

				mVertexID = buffer[0]; // we have the pointer now
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertexID);

				//
				// An int is 4 bytes, therefore we multiply the number of
				// values with 4.
				//
				int vertices = mVertexBuffer.capacity() * 4;
				gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertices,
						mVertexBuffer, GL11.GL_STATIC_DRAW);

				//
				// Do the texture buffer
				//
				mTextureBuffer.rewind();

				mTextureBufferID = buffer[1];
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mTextureBufferID);

				//
				// An int is 4 bytes, therefore we multiply the number of
				// values with 4.
				//
				vertices = mTextureBuffer.capacity() * 4;
				gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertices,
						mTextureBuffer, GL11.GL_STATIC_DRAW);
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

				//
				// Saves a bit of memory
				//
				mVertexBuffer.clear();
				// From here draw takes the VBO path, and initBuffers will not rebuild, since
				// mVertexID is nonzero.
				mVertexBuffer = null;

				mTextureBuffer.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//
	// Must be called after OpenGLES context has been lost (e.g., when an app is
	// suspended) before VBOs are recreated.
	//
	public void forgetHardwareBuffers() {
		// Only drops the ids without deleting them. Use this when the context is gone and the
		// names are already invalid.
		mVertexID = 0;
		mIndexBufferID = 0;
		mTextureBufferID = 0;
	}

	public void freeHardwareBuffers(GL10 gl) {
		// Ids are forgotten even when gl is not GL11, in which case nothing is deleted.
		if (mVertexID != 0) {
			if (gl != null && (gl instanceof GL11)) {
				GL11 gl11 = ((GL11) gl);
				int tmp[] = new int[1];

				tmp[0] = mVertexID;
				gl11.glDeleteBuffers(1, tmp, 0);

				tmp[0] = mTextureBufferID;
				gl11.glDeleteBuffers(1, tmp, 0);

				tmp[0] = mIndexBufferID;
				gl11.glDeleteBuffers(1, tmp, 0);
			}
			forgetHardwareBuffers();
		}
	}
}
