/*
 * A live wallpaper service whose engine is its own GL renderer. onCreate registers the engine as
 * renderer. onSurfaceChanged reads the extension string, sets up 2D blended texturing with a
 * pixel-sized orthographic projection, then enters the current scene. onDrawFrame steps the scene
 * by the elapsed seconds, clears, and visits it. runScene must set currentScene before the first
 * surface change or frame, since both dereference it.
 */
package com.ixrivan.casual2d.wallpaper.live;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ixrivan.casual2d.nodes.Scene;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WallPaperDirector extends GLWallpaperService
{
	public WallPaperDirector() {
		super();		
	}

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new WallPaperDirectorEngine();
	}

	public class WallPaperDirectorEngine extends GLEngine 
	implements Renderer
	{
		public Scene currentScene;
		protected WallPaperDirectorEngine() {
			super();		
		}
		public boolean useVBO = false;
		private String features;
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setRenderer(this);
		}
		/** The timestamp of the last frame in milliseconds */
		private long mLastTime;
		public void onDrawFrame(GL10 gl) {
			long now = SystemClock.uptimeMillis();
			long delta = now - mLastTime;
			// The first frame has mLastTime 0, so dt is 0; after that, 16 ms between frames gives
			// dt 0.016.
			float dt = (mLastTime > 0) ? (delta / 1000.0f) : 0;
			mLastTime = now;
			this.currentScene.visitStep(dt);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			this.currentScene.visit(gl);
		}
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			features = gl.glGetString( GL10.GL_EXTENSIONS);
			Log.i("A", features);
			// This only ever sets useVBO to true; a later surface without the extension leaves it
			// set.
			if (features.contains("vertex_buffer_object"))
			{
				useVBO = true;
			}			
			gl.glDisable(GL10.GL_DITHER);
			gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
			gl.glShadeModel(GL10.GL_SMOOTH);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_CULL_FACE);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			gl.glDisable(GL10.GL_ALPHA_TEST);
			
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			float right = width;
			float top = height;
			try
			{
				// Maps one unit to one pixel with the origin at bottom-left; a 480x800 surface
				// spans x 0..480 and y 0..800.
				gl.glOrthof(0, right, 0, top, -1, 1);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			
			// Nodes such as TextureNode set vertex and texture-coordinate pointers but never
			// enable these arrays themselves.
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			this.currentScene.onEnter(gl);
		}
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			
			
		}
		public synchronized void runScene(Scene s)
		{
			currentScene = s;
		}
	}		
}
