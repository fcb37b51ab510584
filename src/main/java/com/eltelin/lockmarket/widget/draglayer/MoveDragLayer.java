/*
 * Lets the user drag a handle sideways, and fires the listener's action when the finger is lifted
 * more than half the layer width from where it went down. onTouchEvent does nothing until
 * setTarget and setDragView have supplied both views. A down in the left third starts the drag,
 * hides the target and plays the "move" sound. Moves update the handle and pass positions to
 * children that follow the touch. Up or cancel either fires the listener or starts a scroll that
 * computeScroll uses to slide the handle back. The drag flag is kept in the static
 * ResourceHelper.dragState rather than in a field of this class.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Scroller;

import com.eltelin.lockmarket.listener.DragActionListener;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.HapticHelper;
import com.eltelin.lockmarket.util.ResourceHelper;
import com.eltelin.lockmarket.widget.CallbackHolder;
import com.eltelin.lockmarket.widget.DragHandleView;
import com.eltelin.lockmarket.widget.TouchAwareView;

public final class MoveDragLayer
  extends BaseDragLayer
{
  /**
   * The target is hidden and stripped of its animation (kept in savedAnimation) while a drag runs,
   * and both are restored on release.
   */
  private CallbackHolder target = null;
  private Animation savedAnimation = null;
  private DragHandleView dragView = null;
  private Point downPoint = null;
  private Point movePoint = null;
  /**
   * True while the finger is more than half the layer width from the down point; it makes the
   * vibration fire once per crossing.
   */
  private boolean triggered = false;
  private Scroller scroller = null;
  private int moveId = 0;
  private DragActionListener listener = null;
  
  public MoveDragLayer(Context context, Resources resources, String packageName)
  {
    super(context);
    this.context = context;
    this.downPoint = new Point(0, 0);
    this.movePoint = new Point(0, 0);
    this.scroller = new Scroller(context);
    // A moveId of 0 means no "move" resource was found, and every SoundPlayer playback call
    // in this class is skipped.
    this.moveId = ResourceHelper.getResourceId(resources, packageName, "move");
    if (this.moveId != 0) {
      SoundPlayer.loadSound(packageName, this.moveId);
    }
  }
  
  /**
   * Passes a point to each direct child that is a TouchAwareView in MODE_FOLLOW; other children
   * and null slots are skipped.
   */
  private void dispatchToChildren(int x, int y)
  {
    int j = getChildCount();
    int i = 0;
    while (i < j)
    {
      View localView = getChildAt(i);
      if (localView != null) {
        if ((localView instanceof TouchAwareView))
        {
          TouchAwareView localTouchAwareView = (TouchAwareView)localView;
          if (localTouchAwareView.getMode() == TouchAwareView.MODE_FOLLOW) {
            localTouchAwareView.handleTouch(x, y);
          }
        }
      }
      i += 1;
    }
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    boolean bool1 = false;
    int x = (int)event.getX();
    int y = (int)event.getY();
    int[] arrayOfInt = new int[2];
    if ((this.dragView != null) && (this.target != null))
    {
      switch (event.getAction())
      {
      case MotionEvent.ACTION_DOWN: 
        // a drag only starts from the left third of the layer
        if ((x < getWidth() / 3) && (x >= 0))
        {
          // Setting dragState to 1 arms the MOVE and UP/CANCEL branches. A down outside the left
          // third leaves it unchanged, so a layer 720 wide starts a drag only for x from 0 to 239.
          ResourceHelper.dragState = 1;
          this.downPoint.set(x, y);
          this.target.setAlpha(0);
          this.savedAnimation = this.target.getAnimation();
          this.target.clearAnimation();
          // Stops a return scroll left from an earlier release, so computeScroll no longer
          // overwrites the handle position during the new drag.
          if (this.scroller.computeScrollOffset()) {
            this.scroller.abortAnimation();
          }
          if (this.moveId != 0)
          {
            SoundPlayer.stopSounds();
            SoundPlayer.playSound(this.moveId, true);
          }
        }
        break;
      case MotionEvent.ACTION_UP: 
      case MotionEvent.ACTION_CANCEL: 
        if (ResourceHelper.dragState == 1)
        {
          this.dragView.getLocationOnScreen(arrayOfInt);
          // The distance is horizontal only. With a width of 720, a release more than 360 px left
          // or right of the down point calls listener.onAction(0), so setListener must have been
          // called by then; a shorter drag slides the handle home.
          if (Math.abs(this.downPoint.x - x) > getWidth() / 2) {
            this.listener.onAction(0);
          } else {
            // Scrolling from x by -x ends the handle at x 0 after 1000 ms.
            this.scroller.startScroll(x, 0, -x, 0, 1000);
          }
          this.target.setAlpha(255);
          this.target.startAnimation(this.savedAnimation);
          // dragState is reset before the check after the switch, so the release event is not
          // passed to the children.
          ResourceHelper.dragState = 0;
          this.downPoint.set(0, 0);
          this.movePoint.set(0, 0);
          if (!this.triggered) {
            this.triggered = false;
          }
          if (this.moveId != 0) {
            SoundPlayer.stopSounds();
          }
        }
        break;
      case MotionEvent.ACTION_MOVE: 
        if (ResourceHelper.dragState == 1)
        {
          this.movePoint.set(x, y);
          this.dragView.setDragX(x);
          // The vibration fires when the finger first passes half the width. It can fire again
          // only after the finger comes back inside, which clears triggered.
          if (Math.abs(this.downPoint.x - x) > getWidth() / 2) {
            if (!this.triggered)
            {
              HapticHelper.vibrate(this.context, 100L);
              this.triggered = true;
            }
          } else if (this.triggered) {
            this.triggered = false;
          }
        }
        break;
      default: 
        break;
      }
      if (ResourceHelper.dragState == 1)
      {
        // Children in MODE_FOLLOW get the finger's x and a y 20 px below the drag handle's top on
        // screen.
        this.dragView.getLocationOnScreen(arrayOfInt);
        dispatchToChildren(x, arrayOfInt[1] + 20);
      }
      // The event reaches super.onTouchEvent only when both views are set; otherwise the method
      // returns false.
      bool1 = super.onTouchEvent(event);
    }
    return bool1;
  }
  
  @Override
  public final void computeScroll()
  {
    // Each call moves the handle to the return scroll's current x. computeScrollOffset returns
    // false once the scroll ends or a new down aborts it, and the handle then stays where it is.
    if (this.scroller.computeScrollOffset())
    {
      int i = this.scroller.getCurrX();
      this.dragView.setDragX(i);
    }
  }
  
  public final void setTarget(CallbackHolder paramCallbackHolder)
  {
    this.target = paramCallbackHolder;
  }
  
  public final void setDragView(DragHandleView paramDragHandleView)
  {
    this.dragView = paramDragHandleView;
  }
  
  public final void setListener(DragActionListener paramDragActionListener)
  {
    this.listener = paramDragActionListener;
  }
}
