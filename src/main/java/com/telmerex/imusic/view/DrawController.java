/*
 * Drives frame animation for a DrawableView tree on a background thread and hands each finished
 * frame to a ViewControllable. Each loop pass ticks the tree with the elapsed milliseconds,
 * redraws it into a 200×200 dp cache bitmap held by the controlled view, then asks that view to
 * repaint; passes are about 30 ms plus work time apart. The constructor registers itself on the
 * drawable tree. Starting and pausing toggle isRefreshThread and replace mThread, and the loop
 * checks both to decide when to stop.
 */
package com.telmerex.imusic.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;

import com.telmerex.imusic.utils.ViewUtil;

/**
 * 描画控制器，控制一个view的动画。
 */
public class DrawController {
	public final static String TAG = "DrawController";
	public boolean isRefreshThread = false;
	private ViewControllable controlledView;
	public DrawableView mDrawableView;
	public Bitmap mCacheBitmap;
	public Canvas mCacheCanvas;
	public Thread mThread;
	public Class<Thread> ThreadClass;
	public Handler uiHandler;
	/**
	 * 0 means no pause is pending. A positive value counts the loop passes left before the thread
	 * pauses itself.
	 */
	int delayPauseFrames = 0;

	public DrawController(ViewControllable controlledView,DrawableView mDrawableView) {
		super();
		this.controlledView = controlledView;
		this.mDrawableView = mDrawableView;
		this.mDrawableView.setDrawController(this);
	}

	/**
	 * A new thread is created only when none is alive. An older thread keeps looping only while it
	 * is still mThread, so replacing the reference retires it.
	 */
	public void startRefreshThread() {
		if (isRefreshThread && mThread !=null && mThread.isAlive()) {
			Log.d(TAG, "The draw thread is running,so it will not be restart");
		}else{
			isRefreshThread = true;
			try {
				mThread = new RunThread();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mThread != null) {
				this.mThread.start();
			}
		}
	}
	
	/**
	 * 工作线程延迟pause的桢数
	 * @param frames
	 */
	public void delayPauseRefreshByFrame(int frames){
		delayPauseFrames = frames;
	}

	/**
	 * Does not interrupt the thread. The loop exits at its next check, at most one pass plus a 30
	 * ms sleep later.
	 */
	public void pauseRefreshThread() {
		delayPauseFrames = 0;
		isRefreshThread = false;
		this.mThread = null;
	}

	/**
	 * 获取controller控制的那个view
	 * @return view
	 */
	public ViewControllable getControlledView() {
		return controlledView;
	}

	/**
	 * 把一段代码丢到ui线程执行
	 * @param runable runable
	 */
	public void runOnUIThread(Runnable runable){
		if(controlledView!=null&&controlledView.getHandler()!=null){
			controlledView.getHandler().post(runable);
		}else{
			Log.e(TAG, "can't run on ui thread,the original view is null");
		}
	}

	/**
	 * Creates the cache bitmap lazily on the first draw. Drawing proceeds only when mCacheBitmap
	 * is set, and this method sets it only when it creates the bitmap itself. Erase and draw
	 * happen under a lock on the bitmap, so any code synchronizing on that bitmap sees whole
	 * frames.
	 */
	private void drawToCache() {
		Log.d(TAG, "====  draw");
		try {
			if (controlledView.cacheBitmap == null) {
				try {
					controlledView.cacheBitmap = Bitmap.createBitmap(
							ViewUtil.dip2px(controlledView.getContext(), 200),
							ViewUtil.dip2px(controlledView.getContext(), 200),
							Bitmap.Config.ARGB_8888);
					this.mCacheBitmap = controlledView.cacheBitmap;
					this.mCacheCanvas = new Canvas(controlledView.cacheBitmap);
				} catch (OutOfMemoryError e) {
					System.gc();
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.mCacheCanvas = new Canvas(controlledView.cacheBitmap);
			}
			if (mCacheBitmap == null) {
				Log.e("DrawContraller","An error has occurred in the draw method,"
								+ "can't created the view's cacheBitmap");
				return;
			}
			synchronized (controlledView.cacheBitmap) {
				mCacheBitmap.eraseColor(Color.TRANSPARENT);
				mDrawableView.enterDraw(mCacheCanvas);
			}
			// postInvalidate is the invalidate variant that may be called from the worker thread.
			controlledView.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Redraws on the caller's thread without advancing animation time.
	 */
	public void invalidate(){
		drawToCache();
	}

	public class RunThread extends Thread {
		@Override
		public void run() {
			long time = 0;
			while (isRefreshThread && mThread == this) {
				if (mDrawableView != null) {
					int t = 0;
					// The first pass ticks with 0 ms. After that, a previous pass at 1000 ms and a
					// current one at 1034 ms give t = 34.
					if (time > 0) {
						t = (int) (System.currentTimeMillis() - time);
					}
					time = System.currentTimeMillis();
					mDrawableView.enterTick(t);
					drawToCache();
				}
				// For example, after delayPauseRefreshByFrame(3), three more passes tick and draw,
				// then the thread pauses itself.
				if(delayPauseFrames>0){
					delayPauseFrames--;
					if(delayPauseFrames==0){
						pauseRefreshThread();
					}
				}
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
