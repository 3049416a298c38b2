/*
 * Forms a tree of drawable nodes; subclasses supply tick, which advances state by the elapsed
 * milliseconds, and draw, which paints onto a canvas. Each traversal handles the parent before its
 * children, in list order, so children paint over their parent. A node's box is placed at its
 * position minus its anchor. A DrawController set on a node is pushed down to every current child
 * and handed to each child added later.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

public abstract class DrawableView {
	
	/**子控件列表*/
	public ArrayList<DrawableView> children;
	/** 和锚点在同一个坐标系下的坐标 */
	public int X, Y;
	public int width = 0, height = 0;
	/**锚点*/
	public int anchorX, anchorY;
	/**上下文*/
	Context context;
	/**对view的控制*/
	private DrawController drawController;
	
	public DrawableView(Context context) {
		super();
		this.context = context;
		this.children = new ArrayList<DrawableView>();
	}
	
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setAnchor(int anchorX, int anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public void setLoaction(int X, int Y) {
		this.X = X;
		this.Y = Y;
	}

	public void setLayout(int X, int Y, int width, int height) {
		setLoaction(X, Y);
		setSize(width, height);
	}

	/**
	 * The anchor is the offset of (X, Y) inside the box. X = 100, anchorX = 20 and width = 50 give
	 * left 80 and right 130.
	 */
	public int getLeft() {
		return X - anchorX;
	}

	public int getTop() {
		return Y - anchorY;
	}

	public int getRight() {
		return getLeft() + width;
	}

	public int getBotton() {
		return getTop() + height;
	}

	public void addChild(DrawableView child) {
		if (children != null) {
			children.add(child);
			// The child takes the controller this node has at the moment of adding, along with the
			// child's own subtree.
			child.setDrawController(getDrawController());
		}
	}

	public void removeChild(DrawableView child) {
		if (children != null && children.contains(child)) {
			children.remove(child);
		}
	}
	
	/**
	 * Only enterframe and reset use this value; the enterTick and enterDraw path ignores it.
	 */
	private long lastTickTime = 0L;

	/**
	 * @param c
	 * @param iTickTimeIncrement  if <0 then it will count it by itself.
	 */
	public void enterframe(Canvas c, int iTickTimeIncrement) {
		// A negative increment means the node measures the time itself: 0 on the first call, then
		// the milliseconds since this node's previous enterframe. Children receive the parent's t,
		// so they never measure their own time.
		int t = iTickTimeIncrement;
		if (t<0)
		{
			if(lastTickTime > 0)
				t = (int) (System.currentTimeMillis() - lastTickTime);	
			else
				t = 0;
		}
		lastTickTime = System.currentTimeMillis();
		tick(t);
		draw(c);
		if (children != null && children.size() != 0) {
			for (int i = 0; i < children.size(); i++) {
				children.get(i).enterframe(c, t);
			}
		}
	}

	//application call this method. Usually it is the "thread" which is the only one to call this method.
	public void enterTick(int iTickTimeIncrement) {
		this.tick(iTickTimeIncrement);
		if (children != null && children.size() != 0) {
			for (DrawableView child : children) {
				child.enterTick(iTickTimeIncrement);
			}
		}
	}

	public void enterDraw(Canvas c) {
		this.draw(c);
		if (children != null && children.size() != 0) {
			for (DrawableView child : children) {
				child.enterDraw(c);
			}
		}
	}
	
	/**
	 * Reset the view,clear all status information.
	 * Subclass should override it , and reset the each drawableView's status.
	 */
	public void reset(){
		// Zeroing lastTickTime makes the next self-timed enterframe start at t = 0 instead of
		// counting the gap since the last frame.
		lastTickTime = 0;
		if (children != null && children.size() != 0) {
			for (int i = 0; i < children.size(); i++) {
				children.get(i).reset();
			}
		}
	}

	public void onCreate() {
		if (children != null && children.size() != 0) {
			for (int i = 0; i < children.size(); i++) {
				children.get(i).onCreate();
			}
		}
	}

	public void onDestory() {
		if (children != null && children.size() != 0) {
			for (int i = 0; i < children.size(); i++) {
				children.get(i).onDestory();
			}
		}
	}

	abstract public void tick(int elapsedTime);

	abstract public void draw(Canvas c);

	public DrawController getDrawController() {
		return drawController;
	}

	/**
	 * Recursive, so the whole subtree below this node shares one controller.
	 */
	public void setDrawController(DrawController drawController) {
		this.drawController = drawController;
		for (DrawableView v : children) {
			v.setDrawController(drawController);
		}
	}

}
