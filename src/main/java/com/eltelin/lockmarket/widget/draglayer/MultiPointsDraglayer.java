/*
 * Turns a lock screen into a pad of sound zones, with a two-way switch between an unlock mode and
 * a game mode. On attach it registers a screen on/off receiver and looks up one sound id per zone
 * key in the theme package, preloading each id it finds. It also loads four switch images and
 * schedules the hint to fade. Each ACTION_DOWN on a DropZone is matched by its config key. Sound
 * keys play and may be counted, while state keys change the mode and clear the count.
 * messageHandler carries the delayed work: finishing the unlock and hiding the hint. setLeftView,
 * setRightView and setHintView have to run before attach, because onAttachedToWindow and the hint
 * message use those views.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ResourceHelper;
import com.eltelin.lockmarket.listener.DragActionListener;
import com.eltelin.lockmarket.drag.DropTarget;
import com.eltelin.lockmarket.widget.CallbackHolder;
import com.eltelin.lockmarket.widget.DropZone;
import com.eltelin.lockmarket.widget.HintTextView;

/**
 * Lock-screen layer where touching theme zones plays preloaded sounds. Three counted presses in
 * unlock mode end the layer and notify the unlock listener.
 */
public final class MultiPointsDraglayer extends BaseDragLayer {
	/**
	 * 模式：
	 * unlock：解锁模式
	 * game：游戏模式
	 * over：结束
	 */
	private enum Mode {
		/**
		 * over is terminal: once it is set, onTouchEvent hands every event to super, and no zone
		 * press can change the mode again.
		 */
		unlock, game, over
	}
	/**
	 * Scratch buffer passed to findDropTarget on each press.
	 */
	private final int[] location = new int[2];
	/**
	 * Counted presses since the last reset. It is cleared on attach, on screen-on and on every
	 * state-zone press.
	 */
	private int hitCount;
	/**
	 * Sound resource ids stay 0 until onAttachedToWindow resolves them.
	 */
	private int leftTopId = 0;
	private int leftBottomId = 0;
	private int centerId = 0;
	private int rightTopId = 0;
	private int rightBottomId = 0;
	private int leftQiaId = 0;
	private int rightQiaId = 0;
	private Drawable unlockOpenDrawable;
	private Drawable unlockCloseDrawable;
	private Drawable gameOpenDrawable;
	private Drawable gameCloseDrawable;
	private DropZone leftView;
	private DropZone rightView;
	private HintTextView hintView;
	
	/**
	 * Compared with a touched zone's config.key. They are also the resource names looked up for
	 * each zone's sound.
	 */
	private final String leftTopKey = "gu_lt";
	private final String leftBottomKey = "gu_lb";
	private final String centerKey = "gu_center";
	private final String rightTopKey = "gu_rt";
	private final String rightBottomKey = "gu_rb";
	
	private final String leftQiaKey = "qia_left";
	private final String rightQiaKey = "qia_right";
	
	/**
	 * Zones with these keys switch modes instead of playing a sound.
	 */
	private final String unlockStateKey = "state_unlock";
	private final String gameStateKey = "state_game";
	
	private Mode mode;
	
	public MultiPointsDraglayer(Context context) {
		super(context);
		this.context = context;
		mode = Mode.unlock;
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter screenIntent = new IntentFilter();
		screenIntent.addAction(Intent.ACTION_SCREEN_OFF);
		screenIntent.addAction(Intent.ACTION_SCREEN_ON);
		// Registering on every attach means one unregister is needed per attach, done either in
		// onDetachedFromWindow or by message 1.
		context.registerReceiver(screenReceiver, screenIntent);
		
		// An id of 0 or less means the theme has no such sound. The zone still counts as a hit,
		// but nothing is preloaded or triggered for it.
		leftTopId = ResourceHelper.getResourceId(resources, resourcePackage, leftTopKey);
		leftBottomId = ResourceHelper.getResourceId(resources, resourcePackage, leftBottomKey);
		centerId = ResourceHelper.getResourceId(resources, resourcePackage, centerKey);
		rightTopId = ResourceHelper.getResourceId(resources, resourcePackage, rightTopKey);
		rightBottomId = ResourceHelper.getResourceId(resources, resourcePackage, rightBottomKey);
		leftQiaId = ResourceHelper.getResourceId(resources, resourcePackage, leftQiaKey);
		rightQiaId = ResourceHelper.getResourceId(resources, resourcePackage, rightQiaKey);
		if (leftTopId > 0) {
			SoundPlayer.loadSound(resourcePackage, leftTopId);
		}
		if (leftBottomId > 0) {
			SoundPlayer.loadSound(resourcePackage, leftBottomId);
		}
		if (centerId > 0) {
			SoundPlayer.loadSound(resourcePackage, centerId);
		}
		if (rightTopId > 0) {
			SoundPlayer.loadSound(resourcePackage, rightTopId);
		}
		if (rightBottomId > 0) {
			SoundPlayer.loadSound(resourcePackage, rightBottomId);
		}
		if (leftQiaId > 0) {
			SoundPlayer.loadSound(resourcePackage, leftQiaId);
		}
		if (rightQiaId > 0) {
			SoundPlayer.loadSound(resourcePackage, rightQiaId);
		}
		unlockOpenDrawable = ResourceHelper.getThemeDrawable(resources, resourcePackage, "unlock_open");
		unlockCloseDrawable = ResourceHelper.getThemeDrawable(resources, resourcePackage, "unlock_close");
		gameOpenDrawable = ResourceHelper.getThemeDrawable(resources, resourcePackage, "game_open");
		gameCloseDrawable = ResourceHelper.getThemeDrawable(resources, resourcePackage, "game_close");
		// Left open and right closed marks unlock mode, matching the mode the constructor sets.
		leftView.setBackgroundDrawable(unlockOpenDrawable);
		rightView.setBackgroundDrawable(gameCloseDrawable);
		hitCount = 0;
		// Message 2 hides the hint view after 3000 ms.
		messageHandler.sendEmptyMessageDelayed(2, 3000);
	}
	
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		return isDragging || super.onInterceptTouchEvent(event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		boolean ret = false;
		// When the layer is over, events skip zone matching entirely.
		if (mode == Mode.over) {
			ret = super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press counts. Moving or lifting over a zone plays nothing and adds no
				// hit.
				DropTarget dropTarget = findDropTarget(x, y, location);
				if (dropTarget != null && dropTarget instanceof DropZone) {
					DropZone touchedZone = (DropZone) dropTarget;
					if (leftTopKey.equals(touchedZone.config.key)) {
						if (leftTopId > 0) {
							SoundPlayer.playSound(leftTopId, false);
						}
						countUnlockHit();
					} else if (leftBottomKey.equals(touchedZone.config.key)) {
						if (leftBottomId > 0) {
							SoundPlayer.playSound(leftBottomId, false);
						}
						countUnlockHit();
					} else if (centerKey.equals(touchedZone.config.key)) {
						if (centerId > 0) {
							SoundPlayer.playSound(centerId, false);
						}
						countUnlockHit();
					} else if (rightTopKey.equals(touchedZone.config.key)) {
						if (rightTopId > 0) {
							SoundPlayer.playSound(rightTopId, false);
						}
						countUnlockHit();
					} else if (rightBottomKey.equals(touchedZone.config.key)) {
						if (rightBottomId > 0) {
							SoundPlayer.playSound(rightBottomId, false);
						}
						countUnlockHit();
					} else if (leftQiaKey.equals(touchedZone.config.key)) {
						if (leftQiaId > 0) {
							SoundPlayer.playSound(leftQiaId, false);
						}
						countUnlockHit();
					} else if (rightQiaKey.equals(touchedZone.config.key)) {
						if (rightQiaId > 0) {
							SoundPlayer.playSound(rightQiaId, false);
						}
						countUnlockHit();
					} else if (unlockStateKey.equals(touchedZone.config.key)) {
						mode = Mode.unlock;
						leftView.setBackgroundDrawable(unlockOpenDrawable);
						rightView.setBackgroundDrawable(gameCloseDrawable);
						hitCount = 0;
					} else if (gameStateKey.equals(touchedZone.config.key)) {
						mode = Mode.game;
						leftView.setBackgroundDrawable(unlockCloseDrawable);
						rightView.setBackgroundDrawable(gameOpenDrawable);
						hitCount = 0;
					}
					// This runs after every zone press. Presses one and two leave hitCount at 1
					// and 2, and the third reaches 3. The mode then becomes over, so no further
					// press can queue a second message 1.
					if (hitCount >= 3) {
						mode = Mode.over;
						messageHandler.sendEmptyMessageDelayed(1, 300);
					}
				}
				break;
			default:
				break;
			}
			// The base class still gets the event after zone matching.
			ret = super.onTouchEvent(event);
		}
		return ret;
	}
	
	/**
	 * Zone presses in game mode play their sound but add nothing.
	 */
	private void countUnlockHit() {
		if (mode == Mode.unlock) {
			hitCount++;
		}
	}
	
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The receiver registered on attach goes with the detach. After the third hit, message 1
		// unregisters it instead.
		if (mode != Mode.over) {
			context.unregisterReceiver(screenReceiver);
		}
	}
	
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// Turning the screen on gives a fresh count and reschedules the hint fade.
				// Screen-off does nothing.
				hitCount = 0;
				messageHandler.sendEmptyMessageDelayed(2, 3000);
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				
			}
		}
		
	};
	
	@Override
	public final void addTouchTarget(CallbackHolder holder) {
		holders.add(holder);
	}
	
	/**
	 * what 1 ends the unlock and what 2 hides the hint. Both arrive delayed from the touch path,
	 * the receiver or onAttachedToWindow.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 1) {
				unlockListener.onAction(0);
				// Nulling the receiver after unregistering keeps this block from running twice.
				if (context != null && screenReceiver != null) {
					context.unregisterReceiver(screenReceiver);
					screenReceiver = null;
				}
			} else if (msg.what == 2) {
				// View.setAlpha exists only from API 11. Older systems instead get a text colour
				// of 0, which is fully transparent.
				if (Build.VERSION.SDK_INT <= 10) {
	    			hintView.setTextColor(Color.alpha(0));
	    		} else {
	    			hintView.setAlpha(0);
	    		}
			}
		}
		
	};
	
	/**
	 * This must be set before the third counted press, because message 1 calls the listener.
	 */
	public final void setUnlockListener(DragActionListener listener) {
		unlockListener = listener;
	}
	
	private DragActionListener unlockListener = null;

	public final void setLeftView(DropZone view) {
		leftView = view;
	}

	public final void setRightView(DropZone view) {
		rightView = view;
	}

	public final void setHintView(HintTextView view) {
		hintView = view;
	}
	
}
