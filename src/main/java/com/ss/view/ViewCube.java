/*
 * Shows up to six child views as the faces of a cube, with one face in front at rest, and turns to
 * a neighbouring face with a 3D rotation when the user drags or a caller flips. Touches go through
 * a lazily built GestureDetector, which sets the shared turn state: the direction in scrollTo and
 * the progress in scrollPos. updateChildrenVisibility then shows only the front face and the face
 * being turned to, and drawChild gives each of them a Camera rotation matrix. On release, turn()
 * or back() posts the settle runnable, which eases scrollPos to 1 or 0. At 1 it rotates the
 * CubeIndex mapping so the new face becomes the front. shouldSkip decides which faces count as
 * empty, and every lookup and rotation loop honours it.
 */
package com.ss.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewCube extends ViewGroup {

	public static final int POSITION_FRONT = 0;
	public static final int POSITION_LEFT = 1;
	public static final int POSITION_BACK = 2;
	public static final int POSITION_RIGHT = 3;
	public static final int POSITION_TOP = 4;
	public static final int POSITION_BOTTOM = 5;

	/**
	 * Face views by the slot number given to setView; null marks an empty slot. setView and
	 * clearView keep this array and the actual children in step.
	 */
	private View[] views = new View[6];

	/**
	 * Maps each cube position (front, left, ...) to a slot in views; turning the cube permutes
	 * this mapping and never moves the views themselves.
	 */
	private CubeIndex cubeIndex = new CubeIndex();

	private Camera camera = new Camera();
	/**
	 * Scratch matrix, overwritten for each child drawn during a turn.
	 */
	private Matrix m = new Matrix();

	private boolean horizontalScrollDisallowed = false;
	private boolean verticalScrollDisallowed = false;
	
	/**
	 * Set by onFling so that ACTION_UP judges the release by the projected flingPos instead of the
	 * finger's last scrollPos.
	 */
	private boolean fling;
	private float flingPos;

	private GestureDetector gd;

	/**
	 * Direction of the turn in progress (Gravity LEFT, RIGHT, TOP or BOTTOM), or CENTER when the
	 * cube is at rest.
	 */
	private int scrollTo = Gravity.CENTER;

	/**
	 * Turn progress from 0 (current face square to the viewer) to 1 (next face fully in front).
	 */
	private float scrollPos;

	/**
	 * Shorter side of the display in pixels, so a drag of this length makes a full turn in either
	 * orientation.
	 */
	private float minScreenWidth;

	private int touchSlop;

	/**
	 * Target for settle: true eases to 1 and advances the cube, false springs back to 0.
	 */
	private boolean shouldTurn;

	/**
	 * Records the face slot for a child; the two-argument addView casts to this type, so params of
	 * any other type fail there.
	 */
	private static class LayoutParams extends ViewGroup.LayoutParams {

		public int position;

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public ViewCube(Context context) {
		super(context);
		onCreate();
	}

	public ViewCube(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate();
	}

	public ViewCube(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate();
	}

	/**
	 * Runs from every constructor; reads the scaled touch slop and the display size once.
	 */
	private void onCreate() {
		touchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();

		DisplayMetrics m = getContext().getResources().getDisplayMetrics();
		minScreenWidth = Math.min(m.widthPixels, m.heightPixels);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Camera.setLocation exists only from HONEYCOMB_MR1 on. The camera is pushed back in
		// proportion to density and to the view's longer side over the screen's shorter side. For
		// example, density 3, a 1920 px long side and a 1080 px short side give scale ≈ 5.33 and z
		// ≈ -64.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			float scale = getContext().getResources().getDisplayMetrics().density
					* Math.max(w, h) / minScreenWidth;

			camera.setLocation(0, 0, -12 * scale);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// Mid-turn the whole content shrinks about its centre by f = 1 - 0.05·(1 - (2p-1)^6). At p
		// = 0.5 that is 0.95, at p = 0.25 about 0.951, and it returns to 1 as p nears 0 or 1.
		if (scrollPos > 0 && scrollPos < 1) {

			float f = (float) -Math.pow((scrollPos - 0.5f) * 2f, 6) + 1;
			f = 1f - 0.05f * f;

			canvas.save();
			canvas.scale(f, f, getWidth() / 2f, getHeight() / 2f);
			super.dispatchDraw(canvas);
			canvas.restore();
		} else {
			super.dispatchDraw(canvas);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

		// At rest only the front face is drawn; during a turn the target face found by the same
		// fallback lookups as updateChildrenVisibility is drawn as well.
		View current = getCurrentViewAt(POSITION_FRONT);
		View next = null;

		switch (scrollTo) {
			case Gravity.LEFT:
				next = getLeftVisible();
				break;
			case Gravity.RIGHT:
				next = getRightVisible();
				break;
			case Gravity.TOP:
				next = getTopVisible();
				break;
			case Gravity.BOTTOM:
				next = getBottomVisible();
				break;
			default:
				if (current != child) {
					return false;
				}
				break;
		}

		switch (scrollTo) {

			// Leftward turn: the current face pivots about its right edge and the next face about
			// its left edge. Both edges are placed at x = width·(1-p), so they share a moving
			// seam. At p = 0.5 the seam is mid-view and each face is turned 45°.
			case Gravity.LEFT: {

				float cY = getHeight() / 2f;

				if (current == child) {

					// save/restore keeps the camera's base state, so rotations do not pile up
					// across children or frames.
					camera.save();
					camera.rotateY(-90 * scrollPos);
					camera.getMatrix(m);
					camera.restore();

					// preTranslate puts the pivot edge at the origin before rotating;
					// postTranslate moves it back to its vertical centre and to the seam position.
					m.preTranslate(-child.getWidth(), -cY);
					m.postTranslate(child.getWidth() * (1 - scrollPos), cY);

				} else if (next == child) {

					camera.save();
					camera.rotateY(90 * (1 - scrollPos));
					camera.getMatrix(m);
					camera.restore();

					m.preTranslate(0f, -cY);
					m.postTranslate(child.getWidth() * (1 - scrollPos), cY);
				}
			}
				break;

			// Mirror of LEFT: the current face pivots about its left edge, and the seam moves from
			// x = 0 to the full width as p grows.
			case Gravity.RIGHT: {

				float cY = getHeight() / 2f;

				if (current == child) {

					camera.save();
					camera.rotateY(90 * scrollPos);
					camera.getMatrix(m);
					camera.restore();

					m.preTranslate(0f, -cY);
					m.postTranslate(child.getWidth() * scrollPos, cY);

				} else if (next == child) {

					camera.save();
					camera.rotateY(-90 * (1 - scrollPos));
					camera.getMatrix(m);
					camera.restore();

					m.preTranslate(-child.getWidth(), -cY);
					m.postTranslate(child.getWidth() * scrollPos, cY);
				}
			}
				break;

			// Upward turn: the current face pivots about its bottom edge and the next face about
			// its top edge, both at y = height·(1-p).
			case Gravity.TOP: {

				float cX = getWidth() / 2f;

				if (current == child) {

					camera.save();
					camera.rotateX(90 * scrollPos);
					camera.getMatrix(m);
					camera.restore();

					m.preTranslate(-cX, -child.getHeight());
					m.postTranslate(cX, child.getHeight() * (1 - scrollPos));

				} else if (next == child) {

					camera.save();
					camera.rotateX(-90 * (1 - scrollPos));
					camera.getMatrix(m);
					camera.restore();

					m.preTranslate(-cX, 0);
					m.postTranslate(cX, child.getHeight() * (1 - scrollPos));
				}
			}
				break;

			// Downward turn: the current face pivots about its top edge, and the seam travels from
			// 0 down to the full height.
			case Gravity.BOTTOM: {

				float cX = getWidth() / 2f;

				if (current == child) {

					camera.save();
					camera.rotateX(-90 * scrollPos);
					camera.getMatrix(m);
					camera.restore();

					m.preTranslate(-cX, 0f);
					m.postTranslate(cX, child.getHeight() * scrollPos);

				} else if (next == child) {

					camera.save();
					camera.rotateX(90 * (1 - scrollPos));
					camera.getMatrix(m);
					camera.restore();

					m.preTranslate(-cX, -child.getHeight());
					m.postTranslate(cX, child.getHeight() * scrollPos);
				}
			}
				break;

			default:
				return current == child ? super.drawChild(canvas, child, drawingTime) : false;
		}

		// The matrix applies only to this child's drawing; restore leaves the canvas clean for the
		// next child.
		canvas.save();
		canvas.concat(m);
		boolean ret = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return ret;
	}

	/**
	 * Changes visibility only when it differs, and invalidates a newly shown child so it redraws
	 * with the current state.
	 */
	private void setChildVisibility(View child, int visibility) {
		if (child.getVisibility() != visibility) {

			child.setVisibility(visibility);

			if (visibility == View.VISIBLE) {
				child.invalidate();
			}
		}
	}

	/**
	 * The front face is shown unless skipped, and of the other five positions only the current
	 * turn's target is shown. Visible faces get hardware layers while turning, so each rotated
	 * frame reuses a cached bitmap; at rest the layers are dropped.
	 */
	private void updateChildrenVisibility() {

		View child = views[cubeIndex.getAt(POSITION_FRONT)];
		if (child != null) {
			setChildVisibility(child, shouldSkip(child) ? View.INVISIBLE : View.VISIBLE);

			if (scrollTo != Gravity.CENTER && child.getVisibility() == View.VISIBLE) {
				setChildLayerType(child, View.LAYER_TYPE_HARDWARE);
			} else {
				setChildLayerType(child, View.LAYER_TYPE_NONE);
			}

		}

		View toDraw = null;
		switch (scrollTo) {
		case Gravity.LEFT:
			toDraw = getLeftVisible();
			break;
		case Gravity.RIGHT:
			toDraw = getRightVisible();
			break;
		case Gravity.TOP:
			toDraw = getTopVisible();
			break;
		case Gravity.BOTTOM:
			toDraw = getBottomVisible();
			break;
		}

		for (int i = 1; i < 6; ++i) {

			child = views[cubeIndex.getAt(i)];
			if (child != null) {
				setChildVisibility(child, child == toDraw ? View.VISIBLE : View.INVISIBLE);

				if (scrollTo != Gravity.CENTER && child.getVisibility() == View.VISIBLE) {
					setChildLayerType(child, View.LAYER_TYPE_HARDWARE);
				} else {
					setChildLayerType(child, View.LAYER_TYPE_NONE);
				}

			}
		}
	}
	
	/**
	 * Skips setLayerType when the type is unchanged, which avoids needless layer rebuilds.
	 */
	protected void setChildLayerType(View child, int layerType) {
		if (child.getLayerType() != layerType) {
			child.setLayerType(layerType, null);
		}
	}

	/**
	 * Checked through isHorizontallyScrollable on every onScroll; while set, horizontal drags
	 * start or update no turn.
	 */
	public void requestDisallowHorizontalScrolling(boolean disallow) {
		horizontalScrollDisallowed = disallow;
	}

	public boolean isHorizontalScrollingDisallowed() {
		return horizontalScrollDisallowed;
	}

	public void requestDisallowVerticalScrolling(boolean disallow) {
		verticalScrollDisallowed = disallow;
	}

	public boolean isVerticalScrollingDisallowed() {
		return verticalScrollDisallowed;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// Built on the first intercepted event; onTouchEvent uses the same detector and relies on
		// it existing by then.
		if (gd == null) {

			gd = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

				// A new touch first ends a turn or spring-back still settling, then discards any
				// leftover direction, position and fling.
				@Override
				public boolean onDown(MotionEvent e) {
					if (scrollTo != Gravity.CENTER) {
						scrollPos = shouldTurn ? 1 : 0;
						settle.run();
					}
					scrollTo = Gravity.CENTER;
					scrollPos = 0;
					fling = false;
					return true;
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

					// Horizontal movement counts while vertical drift is under twice the slop, or
					// when no turn or a horizontal one is active. The vertical block below has the
					// mirror rule, so once one axis is chosen the other takes over only if the
					// first axis' drift falls back under twice the slop.
					if (isHorizontallyScrollable() && getWidth() > 0
							&& ((int) Math.abs(e2.getRawY() - e1.getRawY()) < touchSlop * 2 || scrollTo == Gravity.CENTER || scrollTo == Gravity.LEFT || scrollTo == Gravity.RIGHT)) {

						// Movement within the slop leaves direction and position unchanged. For
						// example, a 540 px drag to the right with a 1080 px minScreenWidth gives
						// RIGHT at 0.5.
						if ((int) (e2.getRawX() - e1.getRawX()) > touchSlop) {
							scrollTo = Gravity.RIGHT;
							scrollPos = (e2.getRawX() - e1.getRawX()) / minScreenWidth;
						} else if ((int) (e1.getRawX() - e2.getRawX()) > touchSlop) {
							scrollTo = Gravity.LEFT;
							scrollPos = (e1.getRawX() - e2.getRawX()) / minScreenWidth;
						}
					}

					if (isVerticallyScrollable() && getHeight() > 0
							&& ((int) Math.abs(e2.getRawX() - e1.getRawX()) < touchSlop * 2 || scrollTo == Gravity.CENTER || scrollTo == Gravity.TOP || scrollTo == Gravity.BOTTOM)) {

						if ((int) (e2.getRawY() - e1.getRawY()) > touchSlop) {
							scrollTo = Gravity.BOTTOM;
							scrollPos = (e2.getRawY() - e1.getRawY()) / minScreenWidth;
						} else if ((int) (e1.getRawY() - e2.getRawY()) > touchSlop) {
							scrollTo = Gravity.TOP;
							scrollPos = (e1.getRawY() - e2.getRawY()) / minScreenWidth;
						}
					}

					
					// Caps a drag longer than minScreenWidth at a full turn.
					scrollPos = Math.min(1, scrollPos);

					updateChildrenVisibility();

					if (scrollTo != Gravity.CENTER) {
						invalidate();
					}

					return true;
				}
				
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					
					// projected position change after t seconds of flinging
					float v = 0;
					// Normalised by the view's width or height, not by minScreenWidth. RIGHT at
					// 2000 px/s in a 1000 px wide view gives v = 1.0. A fling against the turn
					// direction makes v negative and can send the cube back.
					float t = 0.5f;

					switch (scrollTo) {
					case Gravity.LEFT:
						v = -velocityX * t / getWidth();
						break;
					case Gravity.RIGHT:
						v = velocityX * t / getWidth();
						break;
					case Gravity.TOP:
						v = -velocityY * t / getHeight();
						break;
					case Gravity.BOTTOM:
						v = velocityY * t / getHeight();
						break;
					default:
						v = 0f;
					}

					fling = true;
					flingPos = scrollPos + v;
					
					return true;
				}
			});
		}

		// Captured before the detector runs, so the MOVE that first sets a direction returns true
		// and takes the gesture from the children.
		int oldScrollTo = scrollTo;
		gd.onTouchEvent(ev);

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			if (oldScrollTo == Gravity.CENTER && scrollTo != Gravity.CENTER) {
				return true;
			}
			break;

		// Reached only while this group has not intercepted; any partial turn springs back.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			back();
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gd.onTouchEvent(ev);

		// A release past halfway completes the turn, otherwise it springs back. For example,
		// scrollPos 0.3 with a fling projecting 0.8 still turns.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				float pos;
				if (fling) {
					pos = flingPos;
				} else {
					pos = scrollPos;
				}
				if (pos > 0.5f) {
					turn();
				}
			
				else {
					back();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				back();
				break;
		}

		return true;
	}

	/**
	 * Animated flips start a turn from 0 and let settle carry it to 1. Immediate flips rotate the
	 * index repeatedly until the front face is not skipped, then reset to rest.
	 */
	public void flipTo(int direction, boolean animate) {
		
		if (animate) {
			
			scrollTo = direction;
			scrollPos = 0;

			updateChildrenVisibility();
			invalidate();
			
			turn();
			
		} else {
		
			do {
			
				switch (direction) {
				case Gravity.LEFT:
					cubeIndex.toLeft();
					break;
				case Gravity.RIGHT:
					cubeIndex.toRight();
					break;
				case Gravity.TOP:
					cubeIndex.toTop();
					break;
				case Gravity.BOTTOM:
					cubeIndex.toBottom();
					break;
				}
				
			} while (shouldSkip(getCurrentViewAt(POSITION_FRONT)));
			
			scrollPos = 0;
			scrollTo = Gravity.CENTER;
			
			updateChildrenVisibility();
			invalidate();
		}
	}
	
	/**
	 * The 10 ms delay starts the settle loop; settle removes its own pending posts first, so
	 * repeated turn/back calls never run two loops.
	 */
	private void turn() {
		shouldTurn = true;
		postDelayed(settle, 10);
	}

	private void back() {
		shouldTurn = false;
		postDelayed(settle, 10);
	}

	/**
	 * Each step moves 30% of the remaining distance, snaps within 0.05 and reposts every 10 ms.
	 * From 0.6 the steps run 0.72, 0.804, 0.863, 0.904, 0.933 and 0.953, then snap to 1. At 1 the
	 * index rotates in scrollTo's direction past skipped faces, and progress returns to 0.
	 */
	private Runnable settle = new Runnable() {

		@Override
		public void run() {

			removeCallbacks(this);

			float dst = shouldTurn ? 1f : 0f;
			scrollPos += (dst - scrollPos) * 0.3f;

			if (Math.abs(scrollPos - dst) < 0.05f) {
				scrollPos = dst;
			}

			if (scrollPos != dst) {
				postDelayed(settle, 10);
			} else {

				if (scrollPos == 1f) {
					do {
						switch (scrollTo) {
							case Gravity.LEFT:
								cubeIndex.toLeft();
								break;
							case Gravity.RIGHT:
								cubeIndex.toRight();
								break;
							case Gravity.TOP:
								cubeIndex.toTop();
								break;
							case Gravity.BOTTOM:
								cubeIndex.toBottom();
								break;
						}
					} while (shouldSkip(getCurrentViewAt(POSITION_FRONT)));
					
					scrollPos = 0f;
				}

				scrollTo = Gravity.CENTER;
				updateChildrenVisibility();
			}

			invalidate();
		}
	};

	/**
	 * Default treats only empty slots as skipped; overriding this hides faces from every lookup,
	 * turn and rotation loop.
	 */
	protected boolean shouldSkip(View view) {
		return view == null;
	}

	/**
	 * A non-null left lookup covers left, back and right, so the right lookup is non-null too.
	 */
	public boolean isHorizontallyScrollable() {
		return !horizontalScrollDisallowed  && getLeftVisible() != null;
	}

	public boolean isVerticallyScrollable() {
		return !verticalScrollDisallowed && getTopVisible() != null;
	}

	public View getCurrentViewAt(int position) {
		return views[cubeIndex.getAt(position)];
	}
	
	/**
	 * Falls back left, then back, then right, and returns the first face not skipped, or null.
	 * With only the front and right faces filled, this returns the right face.
	 */
	public View getLeftVisible() {
		
		View left = views[cubeIndex.getAt(POSITION_LEFT)];
		
		if (shouldSkip(left)) {
			left = views[cubeIndex.getAt(POSITION_BACK)];
			
			if (shouldSkip(left)) {
				left = views[cubeIndex.getAt(POSITION_RIGHT)];
				
				if (shouldSkip(left)) {
					left = null;
				}
			}
		}
		
		return left;
	}

	public View getRightVisible() {
		
		View right = views[cubeIndex.getAt(POSITION_RIGHT)];
		
		if (shouldSkip(right)) {
			right = views[cubeIndex.getAt(POSITION_BACK)];
			
			if (shouldSkip(right)) {
				right = views[cubeIndex.getAt(POSITION_LEFT)];
				
				if (shouldSkip(right)) {
					right = null;
				}
			}
		}
		
		return right;
	}
	
	public View getTopVisible() {
		
		View top = views[cubeIndex.getAt(POSITION_TOP)];
		
		if (shouldSkip(top)) {
			top = views[cubeIndex.getAt(POSITION_BACK)];
			
			if (shouldSkip(top)) {
				top = views[cubeIndex.getAt(POSITION_BOTTOM)];
				
				if (shouldSkip(top)) {
					top = null;
				}
			}
		}
		
		return top;
	}
	
	public View getBottomVisible() {
		
		View bottom = views[cubeIndex.getAt(POSITION_BOTTOM)];
		
		if (shouldSkip(bottom)) {
			bottom = views[cubeIndex.getAt(POSITION_BACK)];
			
			if (shouldSkip(bottom)) {
				bottom = views[cubeIndex.getAt(POSITION_TOP)];
				
				if (shouldSkip(bottom)) {
					bottom = null;
				}
			}
		}
		
		return bottom;
	}

	/**
	 * Every child is measured to exactly this view's size, whatever its own layout params say.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		final int N = getChildCount();
		for (int i = 0; i < N; ++i) {

			final View child = getChildAt(i);

			int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
					MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
					MeasureSpec.EXACTLY);
			child.measure(widthSpec, heightSpec);
		}
	}

	/**
	 * All faces are stacked at the origin; drawChild's matrices do the positioning.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		final int N = getChildCount();
		for (int i = 0; i < N; ++i) {
			final View child = getChildAt(i);
			child.layout(0, 0, child.getMeasuredWidth(),
					child.getMeasuredHeight());
		}
	}

	/**
	 * Restores slot 0 to the front without checking shouldSkip.
	 */
	public void resetPosition() {
		cubeIndex.reset();
		updateChildrenVisibility();
		invalidate();
	}

	/**
	 * Brings the lowest non-skipped slot to the front. After reset each slot needs one rotation,
	 * except BACK, which needs two left turns, and FRONT, which needs none.
	 */
	public void flipToTheFirstVisiblePosition() {
		cubeIndex.reset();

		for (int i = 0; i < 6; ++i) {

			if (shouldSkip(views[i])) {
				continue;
			}

			switch (i) {

			case POSITION_LEFT:
				cubeIndex.toLeft();
				break;
			case POSITION_BOTTOM:
				cubeIndex.toBottom();
				break;
			case POSITION_RIGHT:
				cubeIndex.toRight();
				break;
			case POSITION_TOP:
				cubeIndex.toTop();
				break;
			case POSITION_BACK:
				cubeIndex.toLeft();
				cubeIndex.toLeft();
				break;
			}

			break;
		}

		updateChildrenVisibility();
		invalidate();
	}

	/**
	 * position must be 0 to 5, since clearView indexes the array first. Any previous face in that
	 * slot is removed from the group.
	 */
	public void setView(int position, View view) {
		clearView(position);
		views[position] = view;

		if (view != null) {
			LayoutParams lp = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			lp.position = position;

			addView(view, lp);
		}
	}

	/**
	 * Returns the removed view, or null if the slot was empty.
	 */
	public View clearView(int position) {
		View view = null;
		if (views[position] != null) {
			removeView(views[position]);
			view = views[position];
			views[position] = null;
		}
		return view;
	}

	/**
	 * Looks up by slot number; getCurrentViewAt looks up by cube position through the index.
	 */
	public View getViewAt(int position) {
		return views[position];
	}
	
	public int getFrontPosition() {
		return cubeIndex.getAt(POSITION_FRONT);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		LayoutParams lp = (LayoutParams) params;
		super.addView(child, lp);
	}

	/**
	 * index[position] holds the slot at that cube position. Each rotation is a four-cycle: left
	 * and right turns cycle front, left, back and right, while top and bottom turns cycle front,
	 * top, back and bottom. Each pair undoes the other.
	 */
	private static class CubeIndex {

		private int[] index = { 0, 1, 2, 3, 4, 5 };

		int getAt(int position) {
			return index[position];
		}

		/**
		 * Brings the left face to the front; from identity this gives {1,2,3,0,4,5}.
		 */
		int toLeft() {
			int f = index[0];
			index[0] = index[1];
			index[1] = index[2];
			index[2] = index[3];
			index[3] = f;
			return index[0];
		}

		int toRight() {
			int f = index[0];
			index[0] = index[3];
			index[3] = index[2];
			index[2] = index[1];
			index[1] = f;
			return index[0];
		}

		/**
		 * Brings the top face to the front and keeps left and right in place; from identity this
		 * gives {4,1,5,3,2,0}.
		 */
		int toTop() {
			int f = index[0];
			index[0] = index[4];
			index[4] = index[2];
			index[2] = index[5];
			index[5] = f;
			return index[0];
		}

		int toBottom() {
			int f = index[0];
			index[0] = index[5];
			index[5] = index[2];
			index[2] = index[4];
			index[4] = f;
			return index[0];
		}

		public void reset() {
			for (int i = 0; i < 6; ++i) {
				index[i] = i;
			}
		}
	}
}
