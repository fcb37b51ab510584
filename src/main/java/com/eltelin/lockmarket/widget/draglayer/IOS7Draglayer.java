/*
 * Runs a lock-screen layer with two swipe gestures and an animated hint. A touch that starts in
 * the bottom-right corner scrolls the view up while onDraw paints camera_bg into the strip this
 * uncovers, and a release past 420 px reports action 4. Any other touch slides the content
 * sideways, and a rightward release past 200 px animates it off screen, with computeScroll
 * reporting action 0. A thread started on attach moves hintOffset, which places a sweeping mask
 * over the lock hint.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.eltelin.lockmarket.util.HapticHelper;
import com.eltelin.lockmarket.util.ResourceHelper;
import com.eltelin.lockmarket.listener.DragActionListener;
import com.eltelin.lockmarket.drag.Draggable;
import com.eltelin.lockmarket.drag.DragListener;
import com.eltelin.lockmarket.widget.CallbackHolder;

public class IOS7Draglayer extends BaseDragLayer implements DragListener
{
	/**
	 * Design-to-screen factors for a 720x1280 layout; they are static, so the latest
	 * three-argument construction sets them for every instance.
	 */
	public static float scaleX;
	public static float scaleY;
	public static float screenHeight;
	public static float screenWidth;
	private Scroller scrollerX;
	private Scroller scrollerBounce;
	private Scroller scrollerBack;
	private int downX;
	private int downY;
	private int startY;
	private Paint paint;
	private Rect srcRect;
	private Rect dstRect;
	private int deltaX;
	private int deltaY;
	private Bitmap lockHintBitmap;
	private Bitmap hintMaskBitmap;
	private DragActionListener listener = null;
	private Bitmap lockHintMaskBitmap;
	boolean attached = true;
	/**
	 * Limits action 0 to one report from computeScroll per release; ACTION_UP and ACTION_CANCEL
	 * clear it.
	 */
	private boolean notified = false;
	private int dragY = 0;
	/**
	 * Horizontal mask position in 720-wide design units, scaled by scaleX when drawn.
	 */
	int hintOffset;
	/**
	 * Each latch allows one 80 ms vibration when its threshold is crossed and re-arms once the
	 * drag falls back under it.
	 */
	private boolean horizontalTriggered = true;
	private boolean verticalTriggered = true;
	/**
	 * Chosen on ACTION_DOWN; picks vertical or horizontal handling until the next down.
	 */
	private boolean inHintArea = false;
	private Drawable cameraBg;

	/**
	 * Only the three-argument constructor creates the scrollers, paint, bitmaps and scale fields
	 * that onDraw and onTouchEvent use.
	 */
	public IOS7Draglayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The offscreen layer makes the SRC_IN step blend only against lock_hint_mask, not against
		// what the view drew earlier.
		int l = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(),
				null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		canvas.drawBitmap(lockHintMaskBitmap, scaleX * 181, scaleY * 967, paint);

		// SRC_IN keeps hint_mask pixels only where lock_hint_mask is opaque, so the sweep shows
		// inside the hint's shape; the xfermode is cleared before paint is reused.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(hintMaskBitmap, hintOffset * scaleX, scaleY * 867,
				paint);
		paint.setXfermode(null);
		canvas.restoreToCount(l);
		canvas.drawBitmap(lockHintBitmap, scaleX * 181, scaleY * 967, null);
		if (inHintArea) {

			int height = ((BitmapDrawable) cameraBg).getBitmap().getHeight();
			int width = ((BitmapDrawable) cameraBg).getBitmap().getWidth();

			// With a 1280-row bitmap on a 1920-px screen, scale is 0.667, and dragY 300 takes rows
			// 1080 to 1280 and stretches them into 300 px.
			float scale = (height * 1.0f) / screenHeight;
			srcRect = new Rect(0, (int) (height - scale * dragY), width, height);
			// The target lies just below the screen in content coordinates; the view is scrolled
			// up by the same dragY, so the strip appears at the bottom edge.
			dstRect = new Rect(0, (int) screenHeight, (int) screenWidth,
					(int) (screenHeight + dragY));
			paint.setAntiAlias(true);

			if (cameraBg != null)
				canvas.drawBitmap(((BitmapDrawable) cameraBg).getBitmap(),
						srcRect, dstRect, paint);
		}
		super.onDraw(canvas);

	}

	public IOS7Draglayer(Context context, Resources resources, String packageName)
	{
		super(context);

		this.context = context;
		this.resources = resources;
		this.resourcePackage = packageName;
		scrollerX = new Scroller(this.context);
		scrollerBounce = new Scroller(this.context, new BounceInterpolator());
		scrollerBack = new Scroller(this.context);
		paint = new Paint();
		scaleX = ResourceHelper.getScreenWidth() / 720.0f;
		scaleY = ResourceHelper.getScreenHeight() / 1280.0f;
		screenHeight = ResourceHelper.getScreenHeight();
		screenWidth = ResourceHelper.getScreenWidth();
		hintMaskBitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "hint_mask");
		lockHintBitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "lock_hint");
		lockHintMaskBitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "lock_hint_mask");
		cameraBg = ResourceHelper.getThemeDrawable(this.resources, this.resourcePackage, "camera_bg");

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isDragging || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int touchX = (int) ev.getX();
		int touchY = (int) ev.getY();
		int lastY = (int) ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			startY = (int) ev.getY();

			HapticHelper.vibrate(context, 20);
			// The hint area is the bottom-right 110 by 160 raw pixels, unscaled.
			if (touchX > screenWidth - 110 && touchY > screenHeight - 160) {
				inHintArea = true;
			} else {
				inHintArea = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragY = startY - lastY;
			if (!inHintArea) {

				// Scroll x is downX minus touchX, so a rightward drag gives a negative scroll and
				// moves the content right; leftward scroll updates stop at 400 px.
				if ((downX - touchX) < 400) {
					this.scrollTo(downX - touchX, 0);
				}
				if (touchX - downX > 200 && horizontalTriggered) {
					HapticHelper.vibrate(context, 80);
					horizontalTriggered = false;
				} else if (touchX - downX < 200) {
					horizontalTriggered = true;
				}
			} else if (inHintArea) {
				if (downY - touchY > 0) {
					// 上滑
					scrollTo(0, (downY - touchY));
					if ((downY - touchY) > 600 && verticalTriggered) {
						HapticHelper.vibrate(context, 80);
						verticalTriggered = false;
					} else if ((downY - touchY) < 600) {
						verticalTriggered = true;
					}
				}
				invalidate();
			}

			break;
		case MotionEvent.ACTION_UP:
			deltaX = touchX - downX;
			deltaY = downY - touchY;

			if (!inHintArea) {
				if (deltaX > 200) {
					// Animates from -deltaX to -screenWidth in 200 ms; with deltaX 300 on a 720-px
					// screen, it starts at -300 and moves by -420.
					scrollerX.startScroll(-deltaX, 0,
							deltaX - (int) screenWidth, 0, 200);
					invalidate();
				} else {
					scrollerBack.startScroll(downX - touchX, 0, touchX - downX,
							0);
					invalidate();
				}
			} else if (inHintArea) {
				if (deltaY > 420) {
					// A vertical release past 420 px needs a listener set through
					// setDragStateListener.
					listener.onAction(4);
				} else {
					// Springs back from deltaY to 0 over 500 ms; computeScroll copies each y into
					// dragY, so the camera strip shrinks with it.
					scrollerBounce.startScroll(0, deltaY, 0, -deltaY, 500);
					invalidate();
				}
			}
			notified = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			deltaX = touchX - downX;
			deltaY = downY - touchY;
			if (!inHintArea) {
				if (deltaX > 200) {
					scrollerX.startScroll(-deltaX, 0,
							deltaX - (int) screenWidth, 0, 200);
					invalidate();
				} else {
					// A cancel below the threshold jumps straight back with no animation.
					this.scrollTo(0, 0);
				}

			} else if (inHintArea) {
				if (deltaY > 420) {
					listener.onAction(4);
				} else {
					scrollerBounce.startScroll(0, deltaY, 0, -deltaY, 500);
					invalidate();
				}
			}

			notified = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scrollerX.computeScrollOffset()) {
			scrollTo(scrollerX.getCurrX(), 0);
			// Action 0 is sent once the x position is at or above finalX - 20.
			if (scrollerX.getCurrX() >= scrollerX.getFinalX() - 20
					&& !inHintArea) {
				if (!notified) {
					listener.onAction(0);
					notified = true;
				}
			}
		}

		if (scrollerBounce.computeScrollOffset()) {
			dragY = scrollerBounce.getCurrY();
			this.scrollTo(0, dragY);
			invalidate();
		}

		if (scrollerBack.computeScrollOffset()) {
			scrollTo(scrollerBack.getCurrX(), 0);
		}
		super.computeScroll();

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		hintOffset = -300;
		attached = true;
		// Every 200 ms this adds 50 to hintOffset until it reaches 300, where it holds; each
		// attach and each screen-on put it back to -300. The invalidate is posted through mHandler
		// so that it runs on the handler's thread.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				while (attached) {
					try {
						Thread.sleep(200);
						if(hintOffset < 300)
							hintOffset += 50;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (hintOffset > 300) {
						hintOffset = -300;
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							invalidate();
						}
					});
				}
			}
		};
		new Thread(runnable).start();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	@Override
	final public void onDragStart(Draggable source, int offsetX, int offsetY) {
		ResourceHelper.dragState = 1;
		for (DragCallback dragCallback : dragCallbacks) {
			dragCallback.onDragStart(source);
		}

		isDragging = true;
		draggable = source;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) source)
				.getLayoutParams();
		if (lp != null) {
			originLeft = lp.leftMargin;
			originTop = lp.topMargin;
		}
		applyDragInfo(dragInfo);
		if (holders != null) {
			for (CallbackHolder holder : holders) {
				holder.handler.sendEmptyMessage(CallbackHolder.DRAG_STARTED);
			}
		}
	}

	@Override
	final public void onDragEnd() {
	}

	public final void setDragStateListener(DragActionListener lsr) {
		listener = lsr;
	}

	@Override
	public void onScreenStateChanged(int screenState) {

		super.onScreenStateChanged(screenState);
		switch (screenState) {
		case SCREEN_STATE_ON:
			// Turning the screen on restarts the hint sweep from the left.
			hintOffset = -300;
			break;

		case SCREEN_STATE_OFF:
			break;
		}
	}
}
