package com.ixrivan.casual2d.wallpaper.live;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * WallpaperService whose engines render with GL on their own surface.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer extends GLSurfaceView.Renderer {
	}

	/**
	 * Runs its renderer on a GL thread that pauses while the wallpaper is hidden and ends with the
	 * engine.
	 */
	public class GLEngine extends Engine {
		private EngineView view;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			view = new EngineView();
		}

		public void setRenderer(Renderer renderer) {
			view.setRenderer(renderer);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				view.onResume();
			} else {
				view.onPause();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			view.end();
		}

		/**
		 * A GLSurfaceView on the engine's surface holder, so it follows that surface's callbacks.
		 */
		class EngineView extends GLSurfaceView {
			EngineView() {
				super(GLWallpaperService.this);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			void end() {
				onDetachedFromWindow();
			}
		}
	}
}
