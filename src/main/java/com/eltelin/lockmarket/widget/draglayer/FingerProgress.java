/*
 * Draws a row of nine slot bitmaps over a theme background and animates it through chains of
 * delayed Handler messages. In COMMON, a marker bitmap steps one slot right every 500 ms and wraps
 * around. startPlusUp and startPlusDown cancel whichever chain is running and start one that adds
 * or removes one filled slot per step; the drain ends back in COMMON. FingerDraglayer starts the
 * fill and the drain on touches, and reads getPlusCount and isPlusComplete to judge progress.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.util.ResourceHelper;

import java.util.ArrayList;

/**
 * 百分比进度View
 */
public final class FingerProgress extends RelativeLayout {
	/**
	 * 序列帧集合
	 */
	private ArrayList<Bitmap> progressFrames;
	/**
	 * 序列帧1
	 */
	private Bitmap progress1Bitmap;
	/**
	 * 序列帧2
	 */
	private Bitmap progress2Bitmap;
	/**
	 * 序列帧3
	 */
	private Bitmap progress3Bitmap;
	/**
	 * 序列帧4
	 */
	private Bitmap progress4Bitmap;
	/**
	 * 序列帧5
	 */
	private Bitmap progress5Bitmap;
	/**
	 * 序列帧6
	 */
	private Bitmap progress6Bitmap;
	/**
	 * 序列帧7
	 */
	private Bitmap progress7Bitmap;
	/**
	 * 序列帧8
	 */
	private Bitmap progress8Bitmap;
	/**
	 * 序列帧9
	 */
	private Bitmap progress9Bitmap;
	/**
	 * 加增用
	 */
	private Bitmap plusBitmap;
	/**
	 * 普通状态下逐帧移动绘制的位图
	 */
	private Bitmap wBitmap;
	/**
	 * 资源包
	 */
	private String resourcePackage;
	/**
	 * 画笔
	 */
	private Paint paint = new Paint();
	/**
	 * 第一帧起始绘制偏移距离
	 */
	private int startPadding;
	/**
	 * 垂直坐标偏移量
	 */
	private int verticalOffset;
	/**
	 * 步进宽度
	 */
	private int stepWidth;
	private Drawable bgDrawable;
	private Resources resources;
	enum State {
		/**
		 * 普通状态
		 */
		COMMON,
		/**
		 * 增加过程
		 */
		PLUS_UP,
		/**
		 * 减少过程
		 */
		PLUS_DOWN
	};
	/**
	 * Chooses what dispatchDraw draws on top and which chain restarts on attach.
	 */
	private State state;
	/**
	 * Slot of the COMMON marker, 0..8; it has no effect on drawing while filling or draining.
	 */
	private int frameIndex;
	private final int frameMessage = 0;
	private final int plusUpMessage = 1;
	private final int plusDownMessage = 2;
	private int plusCount;
	private final int frameDelayMs = 500;
	protected Context context;
	/**
	 * Built with the no-argument constructor, so its messages run on the thread that created the
	 * view; each step schedules the next until a chain ends or is removed.
	 */
	private Handler animHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case frameMessage: {
				// Wraps after the last slot: 0, 1, ... 8, 0.
				frameIndex++;
				if (frameIndex >= progressFrames.size()) {
					frameIndex = 0;
				}
				postInvalidate();
				animHandler.sendEmptyMessageDelayed(frameMessage,
						frameDelayMs);
				break;
			}
			case plusUpMessage: {
				// Reaching 9 still schedules one more step, which sees 10, clamps back to 9 and
				// ends the chain. Steps are plusDelay / 9 apart: 166 ms after setSlowPlusDelay,
				// and without delay while plusDelay is 0.
				plusCount++;
				if (plusCount > progressFrames.size())
					plusCount = progressFrames.size();
				else {
					animHandler.sendEmptyMessageDelayed(plusUpMessage,
							plusDelay / 9);
				}
				postInvalidate();
				break;
			}
			case plusDownMessage: {
				// Drains one slot per 100 ms, so six filled slots empty in about half a second; at
				// zero or below, the bar returns to COMMON and the marker resumes from slot 0
				// after 500 ms.
				plusCount--;
				if (plusCount <= 0) {
					state = State.COMMON;
					frameIndex = 0;
					animHandler.sendEmptyMessageDelayed(frameMessage,
							frameDelayMs);
				} else {
					animHandler.sendEmptyMessageDelayed(plusDownMessage, 100);
				}
				postInvalidate();
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * 加增延时,默认为0
	 */
	private int plusDelay = 0;

	public FingerProgress(Context context, Resources resources, String resourcePackage) {
		super(context);
		this.context = context;
		this.resources = resources;
		this.resourcePackage = resourcePackage;
		progressFrames = new ArrayList<Bitmap>();
		progress1Bitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "progress_1");
		progress2Bitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "progress_2");
		progress3Bitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "progress_3");
		progress4Bitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "progress_4");
		progress5Bitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "progress_5");
		progress6Bitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "progress_6");
		progress7Bitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "progress_7");
		progress8Bitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "progress_8");
		progress9Bitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "progress_9");
		// List order sets slot order: dispatchDraw places entry i at startPadding + i * stepWidth.
		progressFrames.add(progress1Bitmap);
		progressFrames.add(progress2Bitmap);
		progressFrames.add(progress3Bitmap);
		progressFrames.add(progress4Bitmap);
		progressFrames.add(progress5Bitmap);
		progressFrames.add(progress6Bitmap);
		progressFrames.add(progress7Bitmap);
		progressFrames.add(progress8Bitmap);
		progressFrames.add(progress9Bitmap);
		plusBitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "progress_plus");
		wBitmap = ResourceHelper.loadBitmap(this.resources, this.resourcePackage, "progress_w");
		bgDrawable = ResourceHelper.getThemeDrawable(this.resources, this.resourcePackage, "progress_bg");
		setBackgroundDrawable(bgDrawable);
		// 计算位置
		int w = bgDrawable.getIntrinsicWidth();
		int h = bgDrawable.getIntrinsicHeight();
		// Centred horizontally, with the top at 820/960 of the screen height; on a 1080x1920
		// screen with a 360 px wide background, that is left 360 and top 1640.
		int left = (ResourceHelper.getScreenWidth() - w) / 2;
		int top = ResourceHelper.getScreenHeight() * 820 / 960;
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.leftMargin = left;
		rlp.topMargin = top;
		setLayoutParams(rlp);
		// With w 360 and 40 px frames, startPadding is 26 and stepWidth is (360 - 52 - 30) / 8 =
		// 34, giving eight gaps for nine slots. Before rounding, the last slot ends at w -
		// startPadding + frameWidth / 4, a quarter frame past the right padding.
		startPadding = 26 * w / 360;
		verticalOffset = (h - progress1Bitmap.getHeight()) / 2;
		stepWidth = (w - 2 * startPadding - progress1Bitmap.getWidth() * 3 / 4) / 8;
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		state = State.COMMON;
		frameIndex = 0;
		this.plusCount = 0;
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {

		// All nine frames are drawn in every state; the state decides only what goes on top.
		for (int i = 0; i < progressFrames.size(); i++) {
			canvas.drawBitmap(progressFrames.get(i), startPadding
					+ i * stepWidth, verticalOffset, paint);
		}
		if (State.COMMON == state) {
			canvas.drawBitmap(wBitmap, startPadding + frameIndex * stepWidth,
					verticalOffset, paint);
		} else if (State.PLUS_DOWN == state || State.PLUS_UP == state) {
			// Filled slots are the leftmost plusCount, so the bar grows and shrinks from the left.
			for (int i = 0; i < plusCount; i++) {
				canvas.drawBitmap(plusBitmap, startPadding + i * stepWidth,
						verticalOffset, paint);
			}
		}
		super.dispatchDraw(canvas);
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A detach recycled the bitmaps, so an attach after it loads them again.
		if (wBitmap.isRecycled()) {
			for (int i = 0; i < progressFrames.size(); i++) {
				// Names rebuilt as progress_1 to progress_9 match the constructor's, and the
				// fields are pointed at the new objects so that the next detach recycles them.
				progressFrames.set(i, ResourceHelper.loadBitmap(resources, resourcePackage, "progress_" + (i + 1)));
			}
			progress1Bitmap = progressFrames.get(0);
			progress2Bitmap = progressFrames.get(1);
			progress3Bitmap = progressFrames.get(2);
			progress4Bitmap = progressFrames.get(3);
			progress5Bitmap = progressFrames.get(4);
			progress6Bitmap = progressFrames.get(5);
			progress7Bitmap = progressFrames.get(6);
			progress8Bitmap = progressFrames.get(7);
			progress9Bitmap = progressFrames.get(8);
			plusBitmap = ResourceHelper.loadBitmap(resources, resourcePackage, "progress_plus");
			wBitmap = ResourceHelper.loadBitmap(resources, resourcePackage, "progress_w");
		}
		// A detach removed every chain: the one of the current state starts again.
		animHandler.sendEmptyMessageDelayed(State.PLUS_UP == state ? plusUpMessage
				: State.PLUS_DOWN == state ? plusDownMessage : frameMessage, frameDelayMs);
	}

	/**
	 * 设置缓慢增加时延,设置为1.5秒
	 */
	public final void setSlowPlusDelay() {
		// plusUpMessage divides this by 9, so each fill step waits 166 ms.
		plusDelay = 1500;
	}

	/**
	 * 向上加增进度条
	 */
	public final void startPlusUp() {
		// A repeat call while filling does nothing. Starting from a drain keeps plusCount, so the
		// fill resumes from the slots still shown; frameIndex is reset only when leaving COMMON.
		if (state != State.PLUS_UP) {
			if (state != State.PLUS_DOWN) {
				frameIndex = 0;
			}
			state = State.PLUS_UP;
			// Removing all three chains leaves only the new one, whose first step runs without
			// delay.
			animHandler.removeMessages(frameMessage);
			animHandler.removeMessages(plusUpMessage);
			animHandler.removeMessages(plusDownMessage);
			animHandler.sendEmptyMessage(plusUpMessage);
		}
	}

	/**
	 * 向下减少进度条
	 */
	public final void startPlusDown() {
		// Drains from the current count; a repeat call while draining does nothing.
		if (state != State.PLUS_DOWN) {
			state = State.PLUS_DOWN;
			animHandler.removeMessages(frameMessage);
			animHandler.removeMessages(plusUpMessage);
			animHandler.removeMessages(plusDownMessage);
			animHandler.sendEmptyMessage(plusDownMessage);
		}
	}

	/**
	 * 得到增加个数
	 * 
	 * @return 加入总数
	 */
	public final int getPlusCount() {
		return this.plusCount;
	}

	/**
	 * Nine in every case: the list is filled once in the constructor and later only replaced
	 * element by element.
	 */
	public final int getFrameCount() {
		return progressFrames.size();
	}

	/**
	 * 是否加满
	 * 
	 * @return 是否已加满
	 */
	public final boolean isPlusComplete() {
		// plusUpMessage never lets plusCount stay above the frame count, so equality means full.
		return plusCount == progressFrames.size();
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancels every pending step first, so no step runs after the bitmaps below are recycled;
		// the list entries are these same objects.
		animHandler.removeCallbacksAndMessages(null);
		if (!progress1Bitmap.isRecycled()) {
			progress1Bitmap.recycle();
		}
		if (!progress2Bitmap.isRecycled()) {
			progress2Bitmap.recycle();
		}
		if (!progress3Bitmap.isRecycled()) {
			progress3Bitmap.recycle();
		}
		if (!progress4Bitmap.isRecycled()) {
			progress4Bitmap.recycle();
		}
		if (!progress5Bitmap.isRecycled()) {
			progress5Bitmap.recycle();
		}
		if (!progress6Bitmap.isRecycled()) {
			progress6Bitmap.recycle();
		}
		if (!progress7Bitmap.isRecycled()) {
			progress7Bitmap.recycle();
		}
		if (!progress8Bitmap.isRecycled()) {
			progress8Bitmap.recycle();
		}
		if (!progress9Bitmap.isRecycled()) {
			progress9Bitmap.recycle();
		}
		if (!plusBitmap.isRecycled()) {
			plusBitmap.recycle();
		}
		if (!wBitmap.isRecycled()) {
			wBitmap.recycle();
		}
	}
}
