/*
 * Drag layer for a lock screen built around draggable items and drop zones. Every touch is first
 * forwarded to follow-mode children and to each registered CallbackHolder. onDragStart, through
 * DragListener, records the item's start margins and press images, after which onTouchEvent moves
 * the view by its margins. That movement can be limited to a line at a set angle. Moves track
 * entering and leaving drop targets, and items flagged snapToTarget are centred on the zone they
 * enter. An up drops on the target under the view's centre, and a cancel abandons the drag. Both
 * paths end in onDragEnd, which puts the view back at its start margins and tells callbacks and
 * holders.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.util.ResourceHelper;
import com.eltelin.lockmarket.model.item.DragItemData;
import com.eltelin.lockmarket.drag.DragListener;
import com.eltelin.lockmarket.drag.Draggable;
import com.eltelin.lockmarket.drag.DropTarget;
import com.eltelin.lockmarket.widget.CallbackHolder;
import com.eltelin.lockmarket.widget.DragItemView;
import com.eltelin.lockmarket.widget.DropZone;
import com.eltelin.lockmarket.widget.TouchAwareView;

import java.util.ArrayList;
import java.util.List;

/**
 * 专供粉盒类型锁屏
 */

public class PowderBoxDragLayer extends BaseDragLayer implements DragListener {
	
	private final int[] location = new int[2];
	/**
	 * Grab point inside the dragged view, set by onDragStart. A value of 0 or less makes
	 * onTouchEvent fall back to half the view's size.
	 */
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;
	/**
	 * False while a snapping item rests on a zone. Only requestLayout is skipped then; the margins
	 * are still written on each touch.
	 */
	private boolean relayoutEnabled = true;
	private DragItemData dragItemData = null;
	/**
	 * Buttons whose images change to the theme's press image when the item with the matching tag
	 * starts dragging.
	 */
	public CallbackHolder callButton = null;
	public CallbackHolder unlockButton = null;
	public CallbackHolder smsButton = null;
	
	/**
	 * Holders from addTouchTarget. They get every touch point plus drag-start and drag-end
	 * messages.
	 */
	private List<CallbackHolder> listeners = new ArrayList<CallbackHolder>(); 
	private Context context;
	

	public PowderBoxDragLayer(Context context) {
		super(context);
		this.context = context;
	}
	
	public PowderBoxDragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isDragging || super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();
		// The drag centre starts at the finger and is replaced by the view's centre once a
		// DragItemView is placed.
		this.dragCenterX = x;
		this.dragCenterY = y;
    	// Follow-mode children track the finger whether or not a drag is active.
    	for (int i = 0, len = getChildCount(); i < len; i++) {
    		View view = getChildAt(i);
    		if (view != null && view instanceof TouchAwareView) {
    			if (((TouchAwareView) view).getMode() == TouchAwareView.MODE_FOLLOW) {
    				((TouchAwareView) view).handleTouch(x, y);
    			}
    		}
    	}
    	if (listeners != null) {
    		for (CallbackHolder listener : listeners) {
    			listener.handleTouch(x, y);
    		}
    	}
		boolean flag;
		if (!isDragging) {
			flag = super.onTouchEvent(event);
		} else {			
			if (draggable != null) {
				View dragView = (View) draggable;
				// Taking a 100x60 view as an example, the offsets become 50 and 30. A finger at
				// (200, 300) then puts the margins at (150, 270), which centres the view under the
				// finger.
				if (dragOffsetX <= 0) {
					dragOffsetX = dragView.getWidth()/2;
				}
				if (dragOffsetY <= 0) {
					dragOffsetY = dragView.getHeight()/2;
				}
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
				if (params != null) {					
					// Candidate margins, before any line constraint is applied.
					int tempX = x - dragOffsetX;
					int tempY = y - dragOffsetY;
					if (dragView instanceof DragItemView) {
						//如果设置了X,Y角度，则四个方向都可以找到角度移动
						dragItemData = ((DragItemView) dragView).itemData;
						if (dragItemData != null && !TextUtils.isEmpty(dragItemData.distance)) {
							// Constrained drag: the view slides along a line at angle from
							// (originLeft, originTop), clamped between the start and distance d
							// along it. Screen y grows downward, hence the subtraction.
							int d = ResourceHelper.parseDimension(getContext(), dragItemData.distance);
							if (d > 0) {
								// With angle 0 and d 100, xoffset is 100 and yoffset is 0. A
								// finger 150 px right of the start clamps the view to 100 px right
								// at beginTop. A finger 40 px right puts it at 40 px, and one left
								// of the start pins it to the start.
								int xoffset = (int)(d * Math.cos(dragItemData.angle * Math.PI / 180)); 
								int yoffset = (int)(d * Math.sin(dragItemData.angle * Math.PI / 180));
								int beginLeft = originLeft;
								int beginTop = originTop;
								// The line points right: beyond the far end clamps to the end,
								// between the ends follows the line, and behind the start pins to
								// the start.
								if (xoffset > 0) {
									if (tempX - beginLeft > xoffset) {
										tempX = beginLeft + xoffset;
										tempY = beginTop - yoffset;
									} else if (tempX - beginLeft >= 0) {
										tempX = beginLeft + (tempX - beginLeft);
										tempY = (int) (beginTop - (tempX - beginLeft) * Math.tan(dragItemData.angle * Math.PI / 180));
									} else {
										tempX = beginLeft;
										tempY = beginTop;
									}
								} else if (xoffset < 0) {
									if (tempX - beginLeft < xoffset) {
										tempX = beginLeft + xoffset;
										tempY = beginTop - yoffset;
									} else if (tempX - beginLeft <= 0) {
										tempX = beginLeft + (tempX - beginLeft);
										tempY = (int) (beginTop - (tempX - beginLeft) * Math.tan(dragItemData.angle * Math.PI / 180));
									} else {
										tempX = beginLeft;
										tempY = beginTop;
									}
								} else {
									if (yoffset > 0) {
										if (beginTop - tempY > yoffset) {
											tempX = beginLeft;
											tempY = beginTop - yoffset;
										} else if (beginTop - tempY >= 0) {
											tempX = beginLeft;
											tempY = tempY;
										} else {
											tempX = beginLeft;
											tempY = beginTop;
										}
									} else {
										if (beginTop - tempY < yoffset) {
											tempX = beginLeft;
											tempY = beginTop - yoffset;
										} else if (beginTop - tempY <= 0) {
											tempX = beginLeft;
											tempY = tempY;
										} else {
											tempX = beginLeft;
											tempY = beginTop;
										}
									}
								}
							}
						}
						// Only DragItemView draggables are repositioned. Any other draggable keeps
						// its margins, and its centre stays at the finger.
						params.leftMargin = tempX;
						params.topMargin = tempY;
						dragCenterX = params.leftMargin + dragView.getWidth()/2;
						dragCenterY = params.topMargin + dragView.getHeight()/2;
					}if (relayoutEnabled) {
						requestLayout();
					}					
				}				
				// A cancel drops nothing, and the draggable is told the drag failed.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (draggable != null) {
						draggable.onDragActive(false);
					}
					onDragEnd();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The drop target is found by the view's centre, not the finger. dragItemData
					// is whatever was last read from a DragItemView.
					DropTarget newTarget = findDropTarget(dragCenterX, dragCenterY, location);
					if (newTarget != null) {
						newTarget.onDrop(draggable, dragItemData.snapToTarget);
						draggable.onDragActive(true);
					} else {
						draggable.onDragActive(false);
					}
					onDragEnd();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// The target under the centre is compared with the one from the last move.
					// That gives four cases: left a target, entered one, stayed on one, or
					// switched between two.
					int _x = dragCenterX;
					int _y = dragCenterY;
					View child = (View) draggable;
					DropTarget curTarget = findDropTarget(_x, _y, location);
					// Leaving a zone lets a snapping item follow the finger again.
					if (curTarget == null && activeTarget != null) {
						activeTarget.onDragExit();
						draggable.onDragExit();
						if (dragItemData != null && dragItemData.snapToTarget) {
							relayoutEnabled = true;
						}
					} else if (activeTarget == null && curTarget != null) {
						// On entering, the target and the draggable are each told once. A snapping
						// item is then moved onto the zone and freed from the finger.
						curTarget.onDragEnter();
						draggable.onDragEnter();
						if (dragItemData != null && dragItemData.snapToTarget) {
							relayoutEnabled = false;
							if (curTarget instanceof DropZone) {
								DropZone zone = (DropZone) curTarget;
								int loc[] = new int[2];
								zone.getLocationOnScreen(loc);
								int width = zone.getWidth();
								int height = zone.getHeight();
								RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) child.getLayoutParams();
								// Centres the view on the zone. Margins count from the layer, so
								// its own screen position comes off the zone's.
								int origin[] = new int[2];
								getLocationOnScreen(origin);
								params2.leftMargin = loc[0] - origin[0] + width/2 - child.getWidth()/2;
								params2.topMargin = loc[1] - origin[1] + height/2 - child.getHeight()/2;
								
								requestLayout();
							}
						}
					} else if (activeTarget != null && curTarget != null && activeTarget == curTarget) {
						//当两次回调都是同一个DropZone的时候，认为状态没有改变
						if (dragItemData != null && dragItemData.snapToTarget) {
							relayoutEnabled = false;
						}
					} else if (activeTarget != null && curTarget != null) {
						activeTarget.onDragExit();
						curTarget.onDragEnter();
						draggable.onDragEnter();
						if (dragItemData != null && dragItemData.snapToTarget) {
							relayoutEnabled = false;
						}
					}
					// This becomes the reference for the next move. onDragEnd clears it.
					activeTarget = curTarget;
				}
			}			
			flag = super.onTouchEvent(event);
		}
		return flag;
	}
	
	@Override
	public final void onDragStart(Draggable dragController, int x, int y) {
		// Static shared flag, 1 during a drag and 0 once onDragEnd runs.
		ResourceHelper.dragState = 1;
		for (DragCallback listener : dragCallbacks) {
			listener.onDragStart(dragController);
		}
		isDragging = true;
    	draggable = dragController;
        // The start margins are the point the constrained line measures from and where onDragEnd
        // returns the view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) dragController).getLayoutParams();
        if (params != null) {
        	originLeft = params.leftMargin;
        	originTop = params.topMargin;
        }
		applyDragInfo(dragInfo);
        if (listeners != null) {
        	for (CallbackHolder listener : listeners) {
        		// Holders are told through their handlers, so they react after this method
        		// returns.
        		listener.handler.sendEmptyMessage(CallbackHolder.DRAG_STARTED);
        	}
        }
        // The view's tag picks which button gets its press image. Other tags change nothing.
        if (draggable instanceof DragItemView) {
        	DragItemView item = (DragItemView) draggable;
        	if (item.getTag() != null) {
        		if (item.getTag().equals("call")) {
        			if (callButton != null) {
        				Drawable drawable = ResourceHelper.getThemeDrawable(resources, resourcePackage, "call_press");
        				callButton.setImageDrawable(drawable);
        			}
        		} else if (item.getTag().equals("unlock")) {
        			if (unlockButton != null) {
        				Drawable drawable = ResourceHelper.getThemeDrawable(resources, resourcePackage, "unlock_press");
        				unlockButton.setImageDrawable(drawable);
        			}
        		} else if (item.getTag().equals("sms")) {
        			if (smsButton != null) {
        				Drawable drawable = ResourceHelper.getThemeDrawable(resources, resourcePackage, "sms_press");
        				smsButton.setImageDrawable(drawable);
        			}
        		}
        	}
        }
        // x and y act as the grab point within the view, so the spot that was touched stays under
        // the finger.
        dragOffsetX = x;
        dragOffsetY = y;
        // This cast expects every controller passed here to be a DragItemView.
        DragItemData dragItem = ((DragItemView) dragController).itemData;
        // The home position (posX/posY in dp) in px plus the touch offset.
        ResourceHelper.dragOffsetX = ResourceHelper.dpToPx(getContext(), dragItem.posX) + x;
        ResourceHelper.dragOffsetY = ResourceHelper.dpToPx(getContext(), dragItem.posY) + y;
	}

	@Override
	public final void onDragEnd() {
		// The shared state is cleared before callbacks run, so they already see 0.
		ResourceHelper.dragState = 0;
        isDragging = false;
		for (DragCallback listener : dragCallbacks) {
			listener.onDragFinish();
		}
		// Even after a successful drop, the view is put back at its start margins.
		if (draggable != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) draggable).getLayoutParams();
			if (params != null) {
				params.leftMargin = originLeft;
				params.topMargin = originTop;
			}
			requestLayout();
		}
		draggable = null;
		// The next drag starts over no target and follows the finger from its first move.
		activeTarget = null;
		// Relayout is re-enabled so the next drag starts out following the finger.
		relayoutEnabled = true;
		if (listeners != null) {
			for (CallbackHolder listener : listeners) {
				listener.handler.sendEmptyMessage(CallbackHolder.DRAG_ENDED);
			}
		}
	}
	
	@Override
	public final void addTouchTarget(CallbackHolder holder) {
		listeners.add(holder);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Cleared on detach; onDragStart reads the view's own context instead.
		context = null;
	}
	
}
