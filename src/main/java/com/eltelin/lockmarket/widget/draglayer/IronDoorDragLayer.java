/*
 * Moves a dragged item with the finger and opens a set of door views as it nears a centre view.
 * Each touch is first forwarded to MODE_FOLLOW children. While a drag runs, the item's margins
 * follow the finger unless it is snapped to a drop zone, door and lock margins are recomputed on
 * every move, and drop-target enter and exit events are raised. A release over a target drops the
 * item and leaves it in place; a release elsewhere, or a cancel, goes through onDragEnd, which
 * puts the item and doors back. onDragStart records start margins, the grab offset and a shared
 * start position, and plays the down sound.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ResourceHelper;
import com.eltelin.lockmarket.model.item.DragItemData;
import com.eltelin.lockmarket.drag.DragListener;
import com.eltelin.lockmarket.drag.Draggable;
import com.eltelin.lockmarket.drag.DropTarget;
import com.eltelin.lockmarket.widget.CallbackHolder;
import com.eltelin.lockmarket.widget.DoorPanel;
import com.eltelin.lockmarket.widget.DragItemView;
import com.eltelin.lockmarket.widget.DropZone;
import com.eltelin.lockmarket.widget.TouchAwareView;

public class IronDoorDragLayer extends BaseDragLayer implements DragListener {
	private final int[] screenLocation = new int[2];
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * False while the item is snapped onto a drop zone; this stops the finger-follow margin update
	 * and its requestLayout.
	 */
	private boolean allowRelayout = true;
	/**
	 * Data of the dragged DragItemView, refreshed on each drag event; it supplies the home
	 * position and snapToTarget.
	 */
	private DragItemData hintInfo = null;
	public CallbackHolder leftDoor = null;
	public CallbackHolder rightDoor = null;
	public CallbackHolder topDoor = null;
	public CallbackHolder centerView = null;
	public DoorPanel bottomDoor = null;
	/**
	 * The four door params must be set by the owner before a drag; moves and onDragEnd write their
	 * margins directly.
	 */
	public RelativeLayout.LayoutParams leftDoorParams;
	public RelativeLayout.LayoutParams rightDoorParams;
	public RelativeLayout.LayoutParams cameraParams;
	public RelativeLayout.LayoutParams lockParams;
	/**
	 * Resting margins the right door and the lock return to when the doors close.
	 */
	public int baseLeftMargin = 0;
	public int baseTopMargin = 0;
	private int targetX = 0;
	private int targetY = 0;
	private int centerX = 0;
	private int centerY = 0;
	/**
	 * Distance from centerView's centre to the item's home centre, where the doors are fully
	 * closed; centerDistance is the finger's distance to that same centre.
	 */
	private double targetDistance = 0;
	private double centerDistance = 0;
	private int downSoundId = 0;

	public IronDoorDragLayer(Context context, AttributeSet attrs) {
		this(context, null, null);
		this.context = context;
	}

	public IronDoorDragLayer(Context context, Resources resources, String packageName) {
		super(context);

		// The sound loads only for a positive id, and onDragStart checks the same id before
		// playing it.
		downSoundId = ResourceHelper.getResourceId(resources, packageName, "down");
		if( downSoundId > 0 ){
			SoundPlayer.loadSound(packageName, downSoundId);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isDragging || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		// Without centerView, the previous centre and distance stay in use, starting from 0.
		if (centerView != null) {
			centerX = centerView.getLeft() + centerView.getWidth() / 2;
			centerY = centerView.getTop() + centerView.getHeight() / 2;
			centerDistance = Math.sqrt((centerX - x) * (centerX - x) + (centerY - y) * (centerY - y));
		}

		int count = getChildCount();
		this.dragCenterX = x;
		this.dragCenterY = y;

		// Follow-mode children get every touch, whether or not a drag is running.
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child != null && child instanceof TouchAwareView) {
				if (((TouchAwareView) child).getMode() == TouchAwareView.MODE_FOLLOW) {
					((TouchAwareView) child).handleTouch(x, y);
				}
			}
		}

		if (!isDragging) {
			return super.onTouchEvent(ev);
		} else {

			if (draggable != null) {
				final View child = (View) draggable;

				// A grab offset of 0 or less falls back to half the item size, which centres the
				// item on the finger.
				if (offsetX <= 0)
					offsetX = child.getWidth() / 2;
				if (offsetY <= 0)
					offsetY = child.getHeight() / 2;
				if (child instanceof DragItemView) {
					hintInfo = ((DragItemView) child).itemData;
					// posX and posY are the item's home top-left in dp; adding half the size gives
					// its home centre in pixels.
					targetX = ResourceHelper.dpToPx(context, hintInfo.posX) + child.getWidth() / 2;
					targetY = ResourceHelper.dpToPx(context, hintInfo.posY) + child.getHeight() / 2;
					targetDistance = Math.sqrt((centerX - targetX) * (centerX - targetX) + (centerY - targetY) * (centerY - targetY));
				}

				final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
				if (lp != null && allowRelayout) {
					// The item keeps the grab offset under the finger, unless it is snapped onto a
					// target.
					lp.leftMargin = x - offsetX;
					lp.topMargin = y - offsetY;
				}
				// The door update below requests layout on every move regardless.
				if (allowRelayout) {
					requestLayout();
				}

				if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
					if (draggable != null) {
						draggable.onDragActive(false);
					}

					onDragEnd();

				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
						
					// After a drop, the item and doors keep their current margins; only dragState
					// and isDragging are reset.
					DropTarget dropTarget = findDropTarget(dragCenterX, dragCenterY, screenLocation);
					
					if( dropTarget != null ){
						dropTarget.onDrop(draggable, hintInfo.snapToTarget);
						draggable.onDragActive(true);

						ResourceHelper.dragState = 0;
						isDragging = false;
					}else{
						draggable.onDragActive(false);
						onDragEnd();
					}
				} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				
					int canvasX = dragCenterX;
					int canvasY = dragCenterY;
					
					final View draggable = (View) this.draggable;

					// open the doors in proportion to how close the item is to the centre
					if (targetDistance - centerDistance < 0) {
						centerDistance = targetDistance;
					}
					// dm runs from 0, with the finger at the home distance, to 1 at the centre;
					// the clamp stops it going negative. On a 1080-px-wide screen each door
					// travels up to 1080*186/720 = 279 px, or about 139 at dm 0.5.
					double dm = (targetDistance - centerDistance) / targetDistance;
					leftDoorParams.leftMargin = (int) (-ResourceHelper.getScreenWidth() * 186 / 720 * dm);
					rightDoorParams.leftMargin = baseLeftMargin + (int) (ResourceHelper.getScreenWidth() * 186 / 720 * dm);
					rightDoorParams.rightMargin = -(int) (ResourceHelper.getScreenWidth() * 186 / 720 * dm);
					// The camera and lock rise by up to 100/1280 of the screen height, using the
					// same fraction.
					cameraParams.topMargin = (int) (-ResourceHelper.getScreenHeight() * 100 / 1280 * dm);
					lockParams.topMargin = baseTopMargin - (int) (ResourceHelper.getScreenHeight() * 100 / 1280 * dm);
					requestLayout();

					DropTarget dropTarget = findDropTarget(canvasX, canvasY, screenLocation);
					
					// Enter and exit fire only when the target changes from the one recorded on
					// the previous move.
					if (dropTarget == null && activeTarget != null) {
						activeTarget.onDragExit();
						this.draggable.onDragExit();
						
						if (hintInfo != null && hintInfo.snapToTarget ) {
							allowRelayout = true;
						}

					} else if (activeTarget == null && dropTarget != null) {
						dropTarget.onDragEnter();
						this.draggable.onDragEnter();
						
						if (hintInfo != null && hintInfo.snapToTarget) {
							allowRelayout = false;
							
							// snap the dragged item onto the centre of the drop zone
							if(dropTarget instanceof DropZone){
								DropZone zone = (DropZone) dropTarget;
								int[] location = new int[2];
								zone.getLocationOnScreen(location);
								
								int zoneWidth = zone.getWidth();
								int zoneHeight = zone.getHeight();
								
								RelativeLayout.LayoutParams zoneParams = (RelativeLayout.LayoutParams) draggable.getLayoutParams();
								// The zone's on-screen position sets the margins, so the item's
								// centre lands on the zone's centre.
								zoneParams.leftMargin = location[0]+zoneWidth/2 - draggable.getWidth()/2;
								zoneParams.topMargin = location[1]+zoneHeight/2 - draggable.getHeight()/2;
								requestLayout();
							}
						}
						
					} else {

						// Staying over the same target keeps a snapped item frozen.
						if (activeTarget != null && dropTarget != null && activeTarget == dropTarget) {
							if (hintInfo != null  && hintInfo.snapToTarget) {
								allowRelayout = false;
							}
						} else {
							// Moving straight from one target to another raises exit and then
							// enter, but does not re-centre the item.
							if (activeTarget != null && dropTarget != null) {
								activeTarget.onDragExit();
								dropTarget.onDragEnter();
								this.draggable.onDragEnter();
								
								if (hintInfo != null  && hintInfo.snapToTarget) {
									allowRelayout = false;
								}
							}
						}
					}
					activeTarget = dropTarget;
				}

				
			}
			return super.onTouchEvent(ev);
		}
	}

	@Override
	final public void onDragStart(Draggable source, int offsetX, int offsetY) {
		ResourceHelper.dragState = 1;
		isDragging = true;
		draggable = source;
		// A drop ends without onDragEnd, so the last drag's target and snap are cleared here.
		activeTarget = null;
		allowRelayout = true;
		for (DragCallback dragCallback : dragCallbacks) {
			// the item carrying the same tag as the dragged one is not notified
			if (dragCallback instanceof DragItemView && ((DragItemView) dragCallback).getTag() != null
					&& ((DragItemView) source).getTag() != null && ((DragItemView) dragCallback)
					.getTag().toString().equalsIgnoreCase(((DragItemView) source).getTag().toString())) {
				continue;
			}
			dragCallback.onDragStart(source);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) source).getLayoutParams();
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

		// Grab offset inside the item; each move subtracts it so the item does not jump under the
		// finger.
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		DragItemData hintInfo = ((DragItemView) source).itemData;
		// Shared start position: the item's home position in pixels plus the grab offset.
		ResourceHelper.dragOffsetX = ResourceHelper.dpToPx(context, hintInfo.posX) + offsetX;
		ResourceHelper.dragOffsetY = ResourceHelper.dpToPx(context, hintInfo.posY) + offsetY;

		if( downSoundId > 0 ){
			// Any sound already playing is stopped before the down sound starts.
			SoundPlayer.stopSounds();
			SoundPlayer.playSound(downSoundId, false);
		}
	}

	@Override
	final public void onDragEnd() {
		// Every callback gets onDragFinish, including one skipped in onDragStart because its tag
		// matched.
		ResourceHelper.dragState = 0;
		for (DragCallback dragCallback : dragCallbacks) {
			dragCallback.onDragFinish();
		}

		if (draggable != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) draggable).getLayoutParams();
			if (lp != null) {
				lp.leftMargin = originLeft;
				lp.topMargin = originTop;
			}
			// Closes the doors with the resting margins, the same values dm 0 produces.
			leftDoorParams.leftMargin = 0;
			rightDoorParams.leftMargin = baseLeftMargin;
			rightDoorParams.rightMargin = 0;
			cameraParams.topMargin = 0;
			lockParams.topMargin = baseTopMargin;
			requestLayout();
		}

		isDragging = false;

		// applyDragInfo receives resetInfo here, where onDragStart passed dragInfo.
		applyDragInfo(resetInfo);

		draggable = null;
		if (holders != null) {
			for (CallbackHolder holder : holders) {
				holder.handler.sendEmptyMessage(CallbackHolder.DRAG_ENDED);
			}
		}
	}
}
