package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.d.ResourceHelper;
import com.eltelin.lockmarket.e.a.DragItemData;
import com.eltelin.lockmarket.f.DragListener;
import com.eltelin.lockmarket.f.Draggable;
import com.eltelin.lockmarket.f.DropTarget;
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
	
	/**
	 * Reused output buffer for findDropTarget.
	 */
	private final int[] location = new int[2];
	/**
	 * Pointer offset inside the dragged view, set in onDragStart. A value of 0 or less falls back
	 * to half the view size, centring the view under the finger.
	 */
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;
	/**
	 * False while snapped onto a drop target, so finger moves do not relayout the view away from
	 * the zone centre.
	 */
	private boolean relayoutEnabled = true;
	private DragItemData dragItemData = null;
	public CallbackHolder callButton = null;
	public CallbackHolder unlockButton = null;
	public CallbackHolder smsButton = null;
	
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
		final boolean isIntercept = isDragging || super.onInterceptTouchEvent(event);
		String text = "draglayer onInterceptTouch:" + isIntercept;
		return isIntercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Starts as the raw touch point. While a DragItemView is dragged it becomes the view's
		// centre, which the drop lookups use.
		this.dragCenterX = x;
		this.dragCenterY = y;
    	for (int i = 0, len = getChildCount(); i < len; i++) {
    		View view = getChildAt(i);
    		if (view != null && view instanceof TouchAwareView) {
    			// Only children in touch mode 2 receive the coordinates of every event.
    			if (((TouchAwareView) view).getTouchMode() == 2) {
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
			if (dragSource != null) {
				View dragView = (View) dragSource;
				if (dragOffsetX <= 0) {
					dragOffsetX = dragView.getWidth()/2;
				}
				if (dragOffsetY <= 0) {
					dragOffsetY = dragView.getHeight()/2;
				}
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dragView.getLayoutParams();
				if (params != null) {					
					int tempX = x - dragOffsetX;
					int tempY = y - dragOffsetY;
					if (dragView instanceof DragItemView) {
						//如果设置了X,Y角度，则四个方向都可以找到角度移动
						dragItemData = ((DragItemView) dragView).itemData;
						if (dragItemData != null && !TextUtils.isEmpty(dragItemData.distance)) {
							// Constrained drag: the view slides along a line at angle from
							// (startLeft, startTop), clamped between the start and distance d
							// along it. Screen y grows downward, hence the subtraction.
							int d = ResourceHelper.parseDimension(getContext(), dragItemData.distance);
							if (d > 0) {
								// Example: d=100, angle=30 gives xoffset=86, yoffset=50. With
								// start (40,300), tempX=200 clamps to (126,250). tempX=100 gives
								// (100, 300-60*tan30) = (100,265). tempX=10 returns to (40,300).
								int xoffset = (int)(d * Math.cos(dragItemData.angle * Math.PI / 180)); 
								int yoffset = (int)(d * Math.sin(dragItemData.angle * Math.PI / 180));
								int beginLeft = startLeft;
								int beginTop = startTop;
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
						// Only DragItemView sources get new margins, but requestLayout still runs
						// for any source while relayout is enabled.
						params.leftMargin = tempX;
						params.topMargin = tempY;
						dragCenterX = params.leftMargin + dragView.getWidth()/2;
						dragCenterY = params.topMargin + dragView.getHeight()/2;
					}if (relayoutEnabled) {
						requestLayout();
					}					
				}				
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (dragSource != null) {
						dragSource.onDropCompleted(false);
					}
					onDragEnd();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The drop is found at the view centre, not at the finger.
					DropTarget newTarget = findDropTarget(dragCenterX, dragCenterY, location);
					if (newTarget != null) {
						newTarget.onDrop(dragSource, dragItemData.snapToTarget);
						dragSource.onDropCompleted(true);
					} else {
						dragSource.onDropCompleted(false);
					}
					onDragEnd();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					int _x = dragCenterX;
					int _y = dragCenterY;
					View child = (View) dragSource;
					DropTarget curTarget = findDropTarget(_x, _y, location);
					// Leaving a target sends exit, entering sends enter, and switching sends exit
					// then enter. The same target twice is no change.
					if (curTarget == null && activeTarget != null) {
						activeTarget.onDragExit();
						dragSource.onExitTarget();
						if (dragItemData != null && dragItemData.snapToTarget) {
							relayoutEnabled = true;
						}
					} else if (activeTarget == null && curTarget != null) {
						curTarget.onDragEnter();
						dragSource.onEnterTarget();
						if (dragItemData != null && dragItemData.snapToTarget) {
							relayoutEnabled = false;
							if (curTarget instanceof DropZone) {
								DropZone zone = (DropZone) curTarget;
								int loc[] = new int[2];
								zone.getLocationOnScreen(loc);
								int width = zone.getWidth();
								int height = zone.getHeight();
								RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) child.getLayoutParams();
								// Centres the view on the zone, using getLocationOnScreen
								// coordinates directly as margins.
								params2.leftMargin = loc[0] + width/2 - child.getWidth()/2;
								params2.topMargin = loc[1] + height/2 - child.getHeight()/2;
								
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
						dragSource.onEnterTarget();
						if (dragItemData != null && dragItemData.snapToTarget) {
							relayoutEnabled = false;
						}
					}
					// Remembered so the next move can detect enter, exit or switch.
					activeTarget = curTarget;
				}
			}			
			flag = super.onTouchEvent(event);
		}
		return flag;
	}
	
	@Override
	public final void onDragStart(Draggable dragController, int x, int y) {
		// dragState is 1 while dragging and 0 after onDragEnd.
		ResourceHelper.dragState = 1;
		for (DragCallback listener : dragCallbacks) {
			listener.onDragStart(dragController);
		}
		isDragging = true;
    	dragSource = dragController;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) dragController).getLayoutParams();
        if (params != null) {
        	// Start margins anchor the constrained path and are where the view returns in
        	// onDragEnd.
        	startLeft = params.leftMargin;
        	startTop = params.topMargin;
        }
		performDragFeedback(dragFeedback);
        if (listeners != null) {
        	for (CallbackHolder listener : listeners) {
        		// 3001 marks drag start for touch targets, and onDragEnd sends 3003.
        		listener.handler.sendEmptyMessage(3001);
        	}
        }
        if (dragSource instanceof DragItemView) {
        	DragItemView item = (DragItemView) dragSource;
        	// The tag picks which button shows its pressed image.
        	if (item.getTag() != null) {
        		if (item.getTag().equals("call")) {
        			if (callButton != null) {
        				Drawable drawable = ResourceHelper.getDrawable(themeName, themeContext, "call_press");
        				callButton.setImageDrawable(drawable);
        			}
        		} else if (item.getTag().equals("unlock")) {
        			if (unlockButton != null) {
        				Drawable drawable = ResourceHelper.getDrawable(themeName, themeContext, "unlock_press");
        				unlockButton.setImageDrawable(drawable);
        			}
        		} else if (item.getTag().equals("sms")) {
        			if (smsButton != null) {
        				Drawable drawable = ResourceHelper.getDrawable(themeName, themeContext, "sms_press");
        				smsButton.setImageDrawable(drawable);
        			}
        		}
        	}
        }
        // x, y is the touch point inside the dragged view, kept as the drag offset.
        dragOffsetX = x;
        dragOffsetY = y;
        // The cast is unconditional, so the drag controller must be a DragItemView.
        DragItemData dragItem = ((DragItemView) dragController).itemData;
        // The parsed initX/initY dimension plus the touch offset.
        ResourceHelper.initX = ResourceHelper.parseDimension(context, dragItem.initX) + x;
        ResourceHelper.initY = ResourceHelper.parseDimension(context, dragItem.initY) + y;
	}

	@Override
	public final void onDragEnd() {
		ResourceHelper.dragState = 0;
        isDragging = false;
		for (DragCallback listener : dragCallbacks) {
			listener.onDragEnd();
		}
		// Every drag, dropped or not, ends with the view back at its start margins.
		if (dragSource != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) dragSource).getLayoutParams();
			if (params != null) {
				params.leftMargin = startLeft;
				params.topMargin = startTop;
			}
			requestLayout();
		}
		dragSource = null;
		if (listeners != null) {
			for (CallbackHolder listener : listeners) {
				listener.handler.sendEmptyMessage(3003);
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
		// Cleared on detach, after which onDragStart would parse dimensions with a null context.
		context = null;
	}
	
}
