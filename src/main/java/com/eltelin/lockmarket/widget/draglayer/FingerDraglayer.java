/*
 * Runs a press-and-hold gesture over a bitmap drawn at the screen centre: a press inside its box
 * makes the FingerProgress bar fill, while releasing or sliding out drains it. If the bar is full
 * on a move event with the finger still inside, an opening animation starts. computeScroll
 * advances two Scrollers on each frame. One sweeps the finger view's top margin back and forth
 * across the door background's height, at a speed set by the current fill. The other moves
 * doorPercent from 0 to 100, which dispatchDraw turns into two growing door halves, and when it
 * ends the listener gets onAction(0). The views and progress bar used by onAttachedToWindow must
 * be set before the layer is attached.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.eltelin.lockmarket.listener.DragActionListener;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ResourceHelper;
import com.eltelin.lockmarket.widget.CallbackHolder;

public final class FingerDraglayer extends BaseDragLayer {
	private CallbackHolder overlayView;
	private CallbackHolder dragView;
	private CallbackHolder fingerView;
	private CallbackHolder circleOutView;
	private CallbackHolder circleInView;
	private CallbackHolder circle3View;
	private CallbackHolder doorBgView;
	/**
	 * 百分比进度条
	 */
	private FingerProgress progressView;
	/**
	 * 监听器
	 */
	private DragActionListener listener = null;
	/**
	 * 画笔
	 */
	private Paint paint = new Paint();
	private final int maxScrollDuration = 2800;
	private final int scrollDuration = 1500;
	/**
	 * 裁剪居矩形
	 */
	private Rect srcRect = new Rect();
	/**
	 * 最终摆放位置矩形
	 */
	private Rect dstRect = new Rect();
	/**
	 * 门高度
	 */
	private int doorHeight;
	/**
	 * 门百分比值,0-100
	 */
	private int doorPercent;
	/**
	 * 门打开动画
	 */
	private Scroller overScroller;
	/**
	 * Its Y value runs between 0 and doorHeight and is added to baseTopMargin to place fingerView;
	 * the X axis is not used.
	 */
	private Scroller moveScroller;
	/**
	 * 级别对应的移动动画时长 <BR/>
	 * level1: 100毫秒 <BR/>
	 * level2: 300毫秒 <BR/>
	 * level3: 500毫秒 <BR/>
	 * level4: 3000毫秒 <BR/>
	 */
	enum Level {
		Level_1, Level_2, Level_3, Level_4
	}

	private final int durationLevel1 = 100;
	private final int durationLevel2 = 300;
	private final int durationLevel3 = 500;
	private final int durationDefault = 3000;
	/**
	 * 当前移动级别
	 */
	private Level level = Level.Level_4;
	/**
	 * false 默认从上往下移动 ; true 从下往上
	 */
	private boolean reversed = false;
	Animation circleAnimation;
	/**
	 * 是否停留扫描行为触发
	 */
	private boolean pressed = false;
	/**
	 * 中心点X
	 */
	private int centerX;
	/**
	 * 中心点Y
	 */
	private int centerY;
	/**
	 * 门基础时的顶部外边距
	 */
	private int baseTopMargin;
	/**
	 * 手指位图
	 */
	private Bitmap fingerBitmap;
	private Bitmap circleBgBitmap;
	private Bitmap circle1Bitmap;
	private Bitmap circle2Bitmap;
	private Bitmap circle3Bitmap;
	private Drawable circleOutDrawable;
	private Drawable circleInDrawable;
	private Bitmap doorBgBitmap;
	/**
	 * 门下半部分位图
	 */
	private Bitmap doorDownBitmap;
	/**
	 * 门上半部分位图
	 */
	private Bitmap doorUpBitmap;
	/**
	 * 手指触控范围Rect
	 */
	private Rect fingerRect;
	private State state;
	private int scanSoundId;
	private int failSoundId;
	private int succeedSoundId;

	/**
	 * Loads the bitmaps, drawables, animation and sounds from the given resource package, and
	 * fixes the centre and fingerRect from the screen size once, so later size changes do not move
	 * them.
	 */
	public FingerDraglayer(Context context, Resources resources, String pName) {
		super(context);
		this.context = context;
		this.resources = resources;
		this.resourcePackage = pName;
		circleBgBitmap = ResourceHelper.loadBitmap(this.resources,
				this.resourcePackage, "circle_bg");
		fingerBitmap = ResourceHelper.loadBitmap(this.resources,
				this.resourcePackage, "circle_finger");
		circle1Bitmap = ResourceHelper.loadBitmap(this.resources,
				this.resourcePackage, "circle1");
		circle2Bitmap = ResourceHelper.loadBitmap(this.resources,
				this.resourcePackage, "circle2");
		circle3Bitmap = ResourceHelper.loadBitmap(this.resources,
				this.resourcePackage, "circle3");
		circleOutDrawable = ResourceHelper.getThemeDrawable(this.resources,
				this.resourcePackage, "circle_out");
		circleInDrawable = ResourceHelper.getThemeDrawable(this.resources,
				this.resourcePackage, "circle_in");
		doorBgBitmap = ResourceHelper.loadBitmap(this.resources,
				this.resourcePackage, "door_bg");
		doorDownBitmap = ResourceHelper.loadBitmap(this.resources,
				this.resourcePackage, "door_down");
		doorUpBitmap = ResourceHelper.loadBitmap(this.resources,
				this.resourcePackage, "door_up");
		// The centre is half the screen size, e.g. (540, 960) on a 1080x1920 screen; both drawing
		// and touch tests use it in this view's own coordinates.
		centerX = ResourceHelper.getScreenWidth() / 2;
		centerY = ResourceHelper.getScreenHeight() / 2;
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// The touch target is the finger bitmap's box around that centre; a 200x200 bitmap on that
		// screen spans x 440..640 and y 860..1060.
		fingerRect = new Rect(centerX - fingerBitmap.getWidth() / 2, centerY
				- fingerBitmap.getHeight() / 2, centerX + fingerBitmap.getWidth()
				/ 2, centerY + fingerBitmap.getHeight() / 2);
		circleAnimation = ResourceHelper.loadAnimation(this.context,
				this.resources, this.resourcePackage, "circle1_anim");
		// Both Scrollers move linearly with time, which keeps the remaining-time scaling in
		// restartMoveAnimation proportional to distance.
		overScroller = new Scroller(this.context, new LinearInterpolator());
		moveScroller = new Scroller(this.context, new LinearInterpolator());
		state = State.COMMON;
		scanSoundId = ResourceHelper.getResourceId(this.resources,
				this.resourcePackage, "unlock_scan");
		// A sound is loaded only when its id is positive, and every playback below checks the same
		// condition.
		if (scanSoundId > 0) {
			SoundPlayer.loadSound(this.resourcePackage, scanSoundId);
		}
		failSoundId = ResourceHelper.getResourceId(this.resources,
				this.resourcePackage, "unlock_fail");
		if (failSoundId > 0) {
			SoundPlayer.loadSound(this.resourcePackage, failSoundId);
		}
		succeedSoundId = ResourceHelper.getResourceId(this.resources,
				this.resourcePackage, "unlock_succeed");
		if (succeedSoundId > 0) {
			SoundPlayer.loadSound(this.resourcePackage, succeedSoundId);
		}
	}

	/**
	 * Moves only forward: COMMON until the bar is full on a move event, then OVER_ANIM while
	 * overScroller runs, then OVER once computeScroll sees it finish; nothing sets COMMON again.
	 */
	enum State {
		/**
		 * 解锁阶段
		 */
		COMMON,
		/**
		 * 门开启动画中
		 */
		OVER_ANIM,
		/**
		 * 门全开阶段
		 */
		OVER
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		// The finger bitmap is drawn first in every state, under the door halves and under the
		// child views drawn by super.dispatchDraw.
		canvas.drawBitmap(fingerBitmap, centerX - fingerBitmap.getWidth() / 2,
				centerY - fingerBitmap.getHeight() / 2, paint);
		if (State.OVER == state || State.OVER_ANIM == state) {
			canvas.drawBitmap(circleBgBitmap, centerX - circleBgBitmap.getWidth()
					/ 2, centerY - circleBgBitmap.getHeight() / 2, paint);
			// The upper half reveals from its top edge down: only the top doorPercent share of
			// rows is copied, to a fixed top. For a 200 px half at 50 percent, rows 0..100 are
			// drawn from centerY - 200 + 2dp downwards.
			srcRect.left = 0;
			srcRect.top = 0;
			srcRect.right = doorUpBitmap.getWidth();
			srcRect.bottom = doorUpBitmap.getHeight() * doorPercent / 100;
			dstRect.left = centerX - doorUpBitmap.getWidth() / 2;
			dstRect.top = centerY - doorUpBitmap.getHeight()
					+ ResourceHelper.dpToPx(context, 2);
			dstRect.right = dstRect.left + srcRect.width();
			dstRect.bottom = dstRect.top + srcRect.height();
			canvas.drawBitmap(doorUpBitmap, srcRect, dstRect, paint);
			// The lower half reveals from its bottom edge up: the copied rows start at (100 -
			// doorPercent) percent of its height, and the destination top shifts by the same
			// amount, so the bottom stays at centerY + height - 3. At 50 percent with 200 px, rows
			// 100..200 are drawn from centerY + 97.
			srcRect.left = 0;
			srcRect.top = doorDownBitmap.getHeight() * (100 - doorPercent) / 100;
			srcRect.right = doorDownBitmap.getWidth();
			srcRect.bottom = doorDownBitmap.getHeight();
			dstRect.left = centerX - doorDownBitmap.getWidth() / 2;
			dstRect.top = centerY + srcRect.top - 3;
			dstRect.right = dstRect.left + srcRect.width();
			dstRect.bottom = dstRect.top + srcRect.height();
			canvas.drawBitmap(doorDownBitmap, srcRect, dstRect, paint);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Called by the framework while drawing; once state is OVER, neither Scroller is advanced,
	 * which ends both the door update and the sweep loop.
	 */
	@Override
	public final void computeScroll() {
		super.computeScroll();
		if (State.OVER != state) {
			// overScroller reports no motion until onTouchEvent starts it, so during COMMON this
			// falls to the else branch, where the OVER_ANIM check keeps the listener from firing
			// early.
			if (overScroller.computeScrollOffset()) {
				doorPercent = overScroller.getCurrX();
				invalidate();
			} else {
				if (State.OVER_ANIM == state) {
					state = State.OVER;
					// Fires once, because state is OVER before the call and the outer check then
					// skips later frames; the listener must be set by this point.
					listener.onAction(0);
				}
			}
			// While the sweep runs, its Y offset plus the base margin becomes fingerView's top
			// margin.
			if (moveScroller.computeScrollOffset()) {
				// 设置移动元素fingerView外边距,使其顶部实时变换
				int y = moveScroller.getCurrY();
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) fingerView
						.getLayoutParams();
				rlp.topMargin = y + baseTopMargin;
				fingerView.setLayoutParams(rlp);
				fingerView.invalidate();
			} else {
				/* 循环播放动画 */
				reversed = !reversed;
				// The direction was just flipped, so true tells restartMoveAnimation not to flip
				// it again; each finished sweep starts a full sweep back from the end it reached.
				restartMoveAnimation(true);
			}
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Positions the circle views and door background, then parks fingerView so that an offset of 0
	 * puts its top at the door background's top edge.
	 */
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		centerViewOnDrawable(circleOutView, circleOutDrawable);
		centerViewOnDrawable(circleInView, circleInDrawable);
		centerViewOnBitmap(circle3View, circle3Bitmap);
		centerViewOnBitmap(doorBgView, doorBgBitmap);
		// 上下移动View
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) fingerView
				.getLayoutParams();
		rlp.leftMargin = 0;
		int bitmapH = doorBgBitmap.getHeight();
		// E.g. centerY 960 with a 400 px door background gives a base margin of 760, so the sweep
		// covers margins 760..1160.
		rlp.topMargin = centerY - (bitmapH / 2);
		baseTopMargin = rlp.topMargin;
		fingerView.setLayoutParams(rlp);
		// doorHeight must be set before the sweep starts, since restartMoveAnimation uses it as
		// the sweep length and divisor. Because reversed starts false and the starting call flips
		// it, the first sweep runs from doorHeight up to 0.
		doorHeight = doorBgBitmap.getHeight();
		// 开启动画
		restartMoveAnimation(false);
		// Makes each fill step 1500 / 9 = 166 ms, so a fill from empty takes about 1.3 s.
		progressView.setSlowPlusDelay();
	}

	/**
	 * Recycles six of the loaded bitmaps, each guarded by isRecycled so that a second detach does
	 * not recycle them again.
	 */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!circleBgBitmap.isRecycled()) {
			circleBgBitmap.recycle();
		}
		if (!fingerBitmap.isRecycled()) {
			fingerBitmap.recycle();
		}
		if (!circle1Bitmap.isRecycled()) {
			circle1Bitmap.recycle();
		}
		if (!circle2Bitmap.isRecycled()) {
			circle2Bitmap.recycle();
		}
		if (!doorDownBitmap.isRecycled()) {
			doorDownBitmap.recycle();
		}
		if (!doorUpBitmap.isRecycled()) {
			doorUpBitmap.recycle();
		}
	}

	/**
	 * 重置移动动画
	 * 
	 * @param continueRepeat 是否为继续重复(循环)
	 */
	private void restartMoveAnimation(boolean continueRepeat) {
		// The level sets how long a full-height sweep takes; a partial sweep is given time at the
		// same speed.
		int duration = durationDefault;
		switch (level) {
		case Level_1:
			duration = durationLevel1;
			break;
		case Level_2:
			duration = durationLevel2;
			break;
		case Level_3:
			duration = durationLevel3;
			break;
		default:
			break;
		}
		// Mid-sweep, the direction is kept and only the speed changes: the rest of the sweep gets
		// time in proportion to the distance left. With doorHeight 400, currY 100 and 500 ms, a
		// downward sweep ends in 300 * 500 / 400 = 375 ms, and an upward one ends in 500 * 100 /
		// 400 = 125 ms.
		if (moveScroller.computeScrollOffset()) {
			int currY = moveScroller.getCurrY();
			moveScroller.abortAnimation();
			if (reversed) {
				int temp = duration * currY / doorHeight;
				moveScroller.startScroll(0, currY, 0, -currY, temp);
			} else {
				int temp = (doorHeight - currY) * duration / doorHeight;
				moveScroller.startScroll(0, currY, 0, doorHeight - currY, temp);
			}
		} else {
			// From rest, a caller passing false gets the direction flipped here; computeScroll
			// passes true because it has already flipped it.
			if (!continueRepeat) {
				reversed = !reversed;
			}
			if (reversed) {
				moveScroller.startScroll(0, doorHeight, 0, -doorHeight, duration);
			} else {
				moveScroller.startScroll(0, 0, 0, doorHeight, duration);
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored once the opening has started, yet true is still returned so that the
		// gesture's later events keep coming to this view.
		if (State.OVER != state && State.OVER_ANIM != state) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press inside fingerRect starts a fill; a press elsewhere leaves pressed
				// false, so moves do nothing, but a release still resets the sweep speed.
				boolean isTarget = isTouchInside(x, y);
				if (isTarget) {
					progressView.startPlusUp();
					pressed = true;
					if (scanSoundId > 0) {
						// Other sounds are stopped first so that the looping scan sound plays
						// alone.
						SoundPlayer.stopSounds();
						SoundPlayer.playSound(scanSoundId, true);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pressed) {
					progressView.startPlusDown();
					if (failSoundId > 0) {
						SoundPlayer.stopSounds();
						SoundPlayer.playSound(failSoundId, false);
					}
					pressed = false;
				}
				// Any release returns the sweep to the slowest level; if a sweep is still running,
				// it keeps its direction.
				level = Level.Level_4;
				restartMoveAnimation(false);
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressed) {
					boolean inside = isTouchInside(x, y);
					// Leaving the box drains the bar and plays the fail sound, but leaves pressed
					// set and skips the rest of this event.
					if (!inside) {
						progressView.startPlusDown();
						if (failSoundId > 0) {
							SoundPlayer.stopSounds();
							SoundPlayer.playSound(failSoundId, false);
						}
						break;
					}
					// The bar's completion is polled here, so the opening starts from a move
					// event.
					if (progressView.isPlusComplete()) {
						// doorPercent follows the X value, going from 0 to 100 over 1300 ms.
						overScroller.startScroll(0, 0, 100, 0, 1300);
						state = State.OVER_ANIM;
						if (succeedSoundId > 0) {
							SoundPlayer.stopSounds();
							SoundPlayer.playSound(succeedSoundId, false);
						}
					}
					// 进度越高移动动画越快
					Level temp = Level.Level_3;
					// The fill is the number of filled slots over the nine frames: 4/9 = 0.44
					// keeps level 3 (500 ms), 5/9 = 0.56 gives level 2 (300 ms), and 9/9 gives
					// level 1.
					float percent = progressView.getPlusCount()
							/ (float) progressView.getFrameCount();
					if (percent >= 1) {
						temp = Level.Level_1;
					} else if (percent > 0.5) {
						temp = Level.Level_2;
					}
					// Restarting only on a change keeps each move event from resetting the sweep.
					if (level != temp) {
						level = temp;
						restartMoveAnimation(false);
					}
				}
				break;
			default:
				break;
			}
			super.onTouchEvent(event);
		}
		return true;
	}

	private boolean isTouchInside(int x, int y) {
		return fingerRect.contains(x, y);
	}

	public final void setListener(DragActionListener listener) {
		this.listener = listener;
	}

	public final void setCircleInView(CallbackHolder circleInView) {
		this.circleInView = circleInView;
	}

	public final void setCircleOutView(CallbackHolder circleOutView) {
		this.circleOutView = circleOutView;
	}

	/**
	 * 根据Drawable设置View至到指定位置
	 * 
	 * @param view 居中指定位置位式的view
	 * @param drawable view背景图drawable
	 */
	private static void centerViewOnDrawable(CallbackHolder view,
			Drawable drawable) {
		// 中心点
		int centerX = ResourceHelper.getScreenWidth() * 100 / 540;
		// Unlike centerViewOnBitmap, this uses its own point and not the layer's centre, and these
		// locals hide those fields. On a 1080x1920 screen the point is (200, 420), so a 120x120
		// drawable gets margins 140 and 360.
		int centerY = ResourceHelper.getScreenHeight() * 210 / 960;
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		// 计算位置
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		rlp.leftMargin = centerX - w / 2;
		rlp.topMargin = centerY - h / 2;
		view.setLayoutParams(rlp);
	}

	public final void setOverlayView(CallbackHolder overlayView) {
		this.overlayView = overlayView;
	}

	public final void setDragView(CallbackHolder dragView) {
		this.dragView = dragView;
	}

	public final void setCircle3View(CallbackHolder circle3View) {
		this.circle3View = circle3View;
	}

	public final void setDoorBgView(CallbackHolder doorBgView) {
		this.doorBgView = doorBgView;
	}

	public final void setFingerView(CallbackHolder fingerView) {
		this.fingerView = fingerView;
	}

	/**
	 * 根据Bitmap设置View居中于中心点
	 * 
	 * @param view 需要设置的view
	 * @param bitmap view对应的位图
	 */
	private void centerViewOnBitmap(CallbackHolder view, Bitmap bitmap) {
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		// 计算位置
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Uses the layer's screen centre: on a 1080x1920 screen a 400x400 bitmap gets margins 340
		// and 760.
		rlp.leftMargin = centerX - w / 2;
		rlp.topMargin = centerY - h / 2;
		view.setLayoutParams(rlp);
	}

	/**
	 * Must be set before attaching, because onAttachedToWindow and onTouchEvent use it without a
	 * null check.
	 */
	public final void setProgressView(FingerProgress progressView) {
		this.progressView = progressView;
	}
}
