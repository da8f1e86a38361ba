/*
 * Adapts GLSurfaceView to the narrower Renderer interface. setRenderer installs a config chooser
 * that takes the first config eglChooseConfig returns for the renderer's attribute list. It also
 * forwards surface creation, size changes and frames to the renderer on the GL thread. The GL10
 * from onSurfaceCreated is kept so that surfaceDestroyed can queue shutdown with it, ahead of the
 * base class's release of the surface. onPause and onResume record the paused flag that isPaused
 * reports.
 */
package com.ixrivan.casual2d.director;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Director's view. A GLSurfaceView whose GL thread drives a GLView.Renderer.
 */
public class GLView extends GLSurfaceView {

	public interface Renderer {
		/**
		 * The attribute list handed to eglChooseConfig.
		 */
		int[] getConfigSpec();
		void surfaceCreated(GL10 gl);
		void sizeChanged(GL10 gl, int width, int height);
		void drawFrame(GL10 gl);
		void shutdown(GL10 gl);
	}

	private Renderer renderer;
	private GL10 surfaceGl;
	private boolean paused = false;

	public GLView(Context context) {
		super(context);
	}

	public void setRenderer(final Renderer r) {
		renderer = r;
		setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				EGLConfig[] configs = new EGLConfig[1];
				// At most one config is asked for; if none matches, configs[0] stays null and that
				// null is what GLSurfaceView receives.
				egl.eglChooseConfig(display, r.getConfigSpec(), configs, 1, new int[1]);
				return configs[0];
			}
		});
		super.setRenderer(new GLSurfaceView.Renderer() {
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				// Kept for shutdown, which runs later in a queued Runnable that is handed no GL10
				// of its own.
				surfaceGl = gl;
				r.surfaceCreated(gl);
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
				r.sizeChanged(gl, width, height);
			}

			public void onDrawFrame(GL10 gl) {
				r.drawFrame(gl);
			}
		});
	}

	/**
	 * The renderer shuts down on the GL thread, queued ahead of the surface's release.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (renderer != null) {
			queueEvent(new Runnable() {
				public void run() {
					renderer.shutdown(surfaceGl);
				}
			});
		}
		super.surfaceDestroyed(holder);
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		paused = false;
		super.onResume();
	}

	public boolean isPaused() {
		return paused;
	}
}
