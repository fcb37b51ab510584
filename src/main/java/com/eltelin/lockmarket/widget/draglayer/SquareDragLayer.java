/*
 * Shows a full-screen picture that, on a drag, lets a 4 by 7 grid of framed squares swell and fade
 * one by one, and calls the listener's action when a long enough drag plays out. The constructor
 * paints the theme's "bg" into a screen-sized snapshot and loads four optional frame bitmaps.
 * dispatchDraw redraws the background and children into the snapshot and shows either it or the
 * squares. ACTION_DOWN slices the snapshot into squares, and ACTION_MOVE turns finger distance
 * into progress and activates one more random square each time progress grows by stepThreshold.
 * applyProgress then sizes and fades the active squares. On release, one of two Scrollers, read in
 * computeScroll, either plays the effect out or returns it.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.eltelin.lockmarket.listener.DragActionListener;
import com.eltelin.lockmarket.util.BitmapRecycler;
import com.eltelin.lockmarket.util.ResourceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class SquareDragLayer
  extends BaseDragLayer
{
  /**
   * Set once when the class loads; on a 720 px wide screen the drag must go past 288 px to play
   * out.
   */
  private static final int threshold = 2 * ResourceHelper.getScreenWidth() / 5;
  private int touchX;
  private int touchY;
  private int downX;
  private int downY;
  protected int cellWidth;
  protected int cellHeight;
  private ArrayList<Square> squares = null;
  private float pi = 3.1415627F;
  private int columns = 4;
  private int rows = 7;
  private int squareCount = 0;
  private Canvas bufferCanvas = null;
  private Bitmap background = null;
  /**
   * -1 means the plain snapshot is shown; otherwise it is the drag distance in px.
   */
  private int progress = -1;
  /**
   * Progress at the last square spawned during the drag, used to keep spawns stepThreshold apart.
   */
  private int lastProgress = 0;
  private Random random = new Random(System.currentTimeMillis());
  private int speedRange = 10;
  private int shadeRange = 8;
  /**
   * returnScroller eases progress back to 0 after a short release. moveScroller runs it forward at
   * constant speed after a long one and blocks touches until it ends.
   */
  private Scroller returnScroller = null;
  private Scroller moveScroller = null;
  private Bitmap frame0 = null;
  private Bitmap frame1 = null;
  private Bitmap frame2 = null;
  private Bitmap frame3 = null;
  /**
   * Spreads the 28 spawns over two screen widths of drag; 720 px gives 1440 / 28, or 51 px per
   * square.
   */
  private int stepThreshold = 2 * ResourceHelper.getScreenWidth() / (this.columns * this.rows);
  private DragActionListener listener = null;
    private Paint paint;
    private Bitmap snapshot;
  
  public SquareDragLayer(Context paramContext, String _themeId, Resources _resources)
  {
    super(paramContext);
    this.context = paramContext;
    this.paint = new Paint();
    this.squares = new ArrayList<Square>(this.columns * this.rows);
    this.bufferCanvas = new Canvas();
    
    Bitmap bgSource = ResourceHelper.loadBitmap(_resources, _themeId, "bg");
    this.background = BitmapRecycler.prepare(bgSource);
    
    this.snapshot = Bitmap.createBitmap(ResourceHelper.getScreenWidth(), ResourceHelper.getScreenHeight(), Bitmap.Config.ARGB_8888);
    
    bufferCanvas.setBitmap(snapshot);
    bufferCanvas.drawBitmap(background, 0f, 0f, paint);
    
    frame0 = ResourceHelper.loadBitmap(_resources, _themeId, "frame_0");
    frame1 = ResourceHelper.loadBitmap(_resources, _themeId, "frame_1");
    frame2 = ResourceHelper.loadBitmap(_resources, _themeId, "frame_2");
    frame3 = ResourceHelper.loadBitmap(_resources, _themeId, "frame_3");
    
    returnScroller = new Scroller(paramContext, new DecelerateInterpolator());
    moveScroller = new Scroller(paramContext, new LinearInterpolator());
  }
  
  /***
   * merge bitmap
   */
  private static Bitmap mergeFrame(Bitmap paramBitmap1, Bitmap paramBitmap2)
  {
    // The frame is stretched to the cell's size and drawn over a copy of the cell. This gives a
    // new bitmap and leaves the cell for the caller to free.
    int _cellWidth = paramBitmap2.getWidth();
    int _cellHeight = paramBitmap2.getHeight();
    Bitmap scaledFrame = Bitmap.createScaledBitmap(paramBitmap1, _cellWidth, _cellHeight, true);
    Bitmap mergedBitmap = Bitmap.createBitmap(_cellWidth, _cellHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(mergedBitmap);
    canvas.drawBitmap(paramBitmap2,  0.0F,  0.0F, null);
    canvas.drawBitmap(scaledFrame,  0.0F,  0.0F, null);
    // The scaled frame is recycled unless createScaledBitmap returned the frame itself, which can
    // happen when no scaling was needed; that frame must survive for later squares.
    if (scaledFrame != paramBitmap1) {
      scaledFrame.recycle();
    }
    return mergedBitmap;
  }
  
  /**
   * Sets the scale and alpha of each active square from how far progress has gone past the
   * progress at which the square was spawned. Inactive squares keep scale 1 and alpha 255, so they
   * still draw as part of the picture.
   */
  private void applyProgress(int paramInt)
  {
    Iterator<Square> localIterator = this.squares.iterator();
    while (localIterator.hasNext())
    {
      Square localSquare = localIterator.next();
      if (localSquare.active)
      {
        // A square spawned at progress 100 does not change until progress passes 100.
        int i = paramInt - localSquare.delay;
        if (i <= 0) {
          i = 0;
        }
        // With width 720, growRate 1.0 and 100 px past its delay, scale is 1 + 700/720, about
        // 1.97. With rate 1.0, alpha is (1 - 300/720) * 255, about 148, and it stops at 0.
        localSquare.scale = (1.0F + i * localSquare.growRate * 7.0F / ResourceHelper.getScreenWidth());
        localSquare.alpha = ((int)((1.0F - i * localSquare.rate * 3.0F / ResourceHelper.getScreenWidth()) * 255.0F));
        if (localSquare.alpha <= 0) {
          localSquare.alpha = 0;
        }
      }
    }
  }
  
  @Override
  protected final void dispatchDraw(Canvas canvas)
  {
    // Children are rendered into the snapshot, not onto the screen, so they appear only through
    // the snapshot or the squares later cut from it.
    bufferCanvas.drawBitmap(background,  0f,  0f,  null);
    super.dispatchDraw(bufferCanvas);
    // Each square is drawn, inactive ones included. spawnSquare's swaps keep active squares at the
    // tail of the list, so they are drawn over the rest.
    if (progress != -1)
    {
      Iterator<Square> localIterator = squares.iterator();
      while (localIterator.hasNext())
      {
        Square localSquare = localIterator.next();
        Bitmap localBitmap = localSquare.image;
        if (localBitmap != null)
        {
          localSquare.matrix.reset();
          // Scaling pivots on the square's centre, so it grows around its own cell before it is
          // moved to drawX, drawY.
          localSquare.matrix.postScale(localSquare.scale, localSquare.scale, localBitmap.getWidth() / 2, localBitmap.getHeight() / 2);
          localSquare.matrix.postTranslate(localSquare.drawX, localSquare.drawY);
          paint.setAlpha(localSquare.alpha);
          canvas.drawBitmap(localBitmap, localSquare.matrix, paint);
        }
      }
      return;
    }
    canvas.drawBitmap(snapshot, 0f, 0f, null);
  }
  
  @Override
  protected final void onAttachedToWindow()
  {
    super.onAttachedToWindow();
  }
  
  @Override
  protected final void onDetachedFromWindow()
  {
    // Frees the squares, the two screen-sized bitmaps and any loaded frames, and clears those
    // fields.
    super.onDetachedFromWindow();
    recycleSquares();
    
    if (!this.background.isRecycled()) {
      this.background.recycle();
      this.background = null;
    }
    if (!this.snapshot.isRecycled()) {
      this.snapshot.recycle();
      this.snapshot = null;
    }
    if (this.frame0 != null && !this.frame0.isRecycled())
    {
      this.frame0.recycle();
      this.frame0 = null;
    }
    if (this.frame1 != null && !this.frame1.isRecycled())
    {
      this.frame1.recycle();
      this.frame1 = null;
    }
    if (this.frame2 != null && !this.frame2.isRecycled())
    {
      this.frame2.recycle();
      this.frame2 = null;
    }
    if (this.frame3 != null && !this.frame3.isRecycled())
    {
      this.frame3.recycle();
      this.frame3 = null;
    }
  }
  
  /**
   * Activates one more square, with the given progress as its delay; once all 28 are active,
   * further calls only raise squareCount.
   */
  private void spawnSquare(int paramInt)
  {
    this.squareCount += 1;
    if (this.squareCount <= this.columns * this.rows)
    {
      // pick a random inactive square and swap it to the end of the still inactive range
      int i = this.random.nextInt(this.columns * this.rows - this.squareCount + 1);
      // The index range shrinks by one per call. The first spawn picks from 0 to 27 and moves the
      // pick to 27; the second picks from 0 to 26 and moves it to 26. So indexes below 28 -
      // squareCount stay inactive.
      squares.get(i).active = true;
      squares.get(i).delay = paramInt;
      // Integer division makes growRate one of 1.0 to 1.9 and rate one of 1.0 to 1.7.
      squares.get(i).growRate = ((10 + this.random.nextInt(this.speedRange * 1000) / 1000) / 10.0F);
      squares.get(i).rate = ((10 + this.random.nextInt(this.shadeRange * 1000) / 1000) / 10.0F);
      Square localSquare = this.squares.get(i);
      this.squares.set(i, this.squares.get(this.columns * this.rows - this.squareCount));
      this.squares.set(this.columns * this.rows - this.squareCount, localSquare);
    }
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // While a long release is playing out, touches are passed on without changing progress or the
    // squares.
    if (!this.moveScroller.isFinished()) {
      return super.onTouchEvent(paramMotionEvent);
    }
    this.touchX = ((int)paramMotionEvent.getX());
    this.touchY = ((int)paramMotionEvent.getY());
    switch (paramMotionEvent.getAction())
    {
    default: 
      break;
    case MotionEvent.ACTION_UP: 
      // A lift past the threshold runs progress forward by one screen width in 800 ms and keeps
      // spawning squares; otherwise progress eases back to 0 in 600 ms.
      if (this.progress > threshold) {
        this.moveScroller.startScroll(this.progress, 0, ResourceHelper.getScreenWidth(), 0, 800);
      } else {
        this.returnScroller.startScroll(this.progress, 0, -this.progress, 0, 600);
      }
      break;
    case MotionEvent.ACTION_DOWN: 
      this.downX = this.touchX;
      this.downY = this.touchY;
      this.progress = 0;
      this.lastProgress = 0;
      // The per-drag counters are reset and a pending return is cut short before the grid is
      // rebuilt, so computeScroll does not overwrite the new progress.
      this.squareCount = 0;
      this.returnScroller.abortAnimation();
      recycleSquares();
      int width = this.snapshot.getWidth();
      int height = this.snapshot.getHeight();
      // Adding half the cell count rounds each size to the nearest px; a 720 by 1280 snapshot
      // gives cells of 180 by 183 px. The last row takes the remaining 182 px, so the grid ends at
      // the snapshot's edge.
      this.cellWidth = ((int)(width + this.columns * 0.5D) / this.columns);
      this.cellHeight = ((int)(height + this.rows * 0.5D) / this.rows);
      for (int row = 0; row < this.rows; row++) {
        for (int column = 0; column < this.columns; column++)
        {
          Square localSquare = new Square();
          int left = column * this.cellWidth;
          int top = row * this.cellHeight;
          localSquare.drawX = left;
          localSquare.drawY = top;
          Bitmap localBitmap = Bitmap.createBitmap(this.snapshot, left, top, column == this.columns - 1 ? width - this.cellWidth * (this.columns - 1) : this.cellWidth, row == this.rows - 1 ? height - this.cellHeight * (this.rows - 1) : this.cellHeight);
          // Each square gets one of four frames at random; if that frame bitmap is missing, the
          // square shows its plain cell.
          switch (this.random.nextInt(4))
          {
          default: 
            break;
          case 0: 
            if (this.frame0 != null) {
              localSquare.image = mergeFrame(this.frame0, localBitmap);
            }
            break;
          case 1: 
            if (this.frame1 != null) {
              localSquare.image = mergeFrame(this.frame1, localBitmap);
            }
            break;
          case 2: 
            if (this.frame2 != null) {
              localSquare.image = mergeFrame(this.frame2, localBitmap);
            }
            break;
          case 3: 
            if (this.frame3 != null) {
              localSquare.image = mergeFrame(this.frame3, localBitmap);
            }
            break;
          }
          // A missing frame leaves image null, so the uncut cell is used; otherwise the cell copy
          // is freed after merging.
          if (localSquare.image == null) {
            localSquare.image = localBitmap;
          } else if (!localBitmap.isRecycled()) {
            localBitmap.recycle();
          }
          this.squares.add(localSquare);
        }
      }
      // The first square becomes active at once, with delay 0.
      spawnSquare(this.progress);
      break;
    case MotionEvent.ACTION_MOVE: 
      this.progress = ((int)Math.sqrt((this.downX - this.touchX) * (this.downX - this.touchX) + (this.downY - this.touchY) * (this.downY - this.touchY)));
      // Spawning is spaced by distance, not by event. On a 720 px screen, moving from 0 to 120 px
      // in one event spawns only one square, and the next one waits until progress reaches 171.
      if (this.progress - this.lastProgress >= this.stepThreshold)
      {
        this.lastProgress = this.progress;
        spawnSquare(this.lastProgress);
      }
      break;
    case MotionEvent.ACTION_CANCEL: 
      // A cancel makes the same choice as a lift, but both directions take 1000 ms.
      if (this.progress > threshold) {
        this.moveScroller.startScroll(this.progress, 0, ResourceHelper.getScreenWidth(), 0, 1000);
      } else {
        this.returnScroller.startScroll(this.progress, 0, -this.progress, 0, 1000);
      }
      break;
    }
    // Runs after every event, so the squares respond to moves and keep their look on other events.
    applyProgress(this.progress);
    invalidate();
    return super.onTouchEvent(paramMotionEvent);
  }
  
  private void recycleSquares()
  {
    Iterator<Square> localIterator = this.squares.iterator();
    while (localIterator.hasNext())
    {
      Square localSquare = localIterator.next();
      if ((localSquare != null) && (localSquare.image != null) && (!localSquare.image.isRecycled())) {
        localSquare.image.recycle();
      }
      localSquare.image = null;
    }
    this.squares.clear();
  }
  
  @Override
  public final void computeScroll()
  {
    super.computeScroll();
    if (this.returnScroller.computeScrollOffset())
    {
      this.progress = this.returnScroller.getCurrX();
      
      applyProgress(this.progress);
      // When the return reaches its end, progress becomes -1, so dispatchDraw shows the snapshot
      // again.
      if (this.progress == this.returnScroller.getFinalX()) {
        this.progress = -1;
      }
      invalidate();
    }
    if (this.moveScroller.computeScrollOffset())
    {
      this.progress = this.moveScroller.getCurrX();
      
      // Each frame of the forward scroll activates another square at the current progress, so the
      // remaining squares join the effect as it plays out.
      spawnSquare(this.progress);
      
      applyProgress(this.progress);
      // listener.onAction(0) fires on the frame that lands on the final position, so setListener
      // must have been called by then.
      if (this.progress == this.moveScroller.getFinalX()) {
        this.listener.onAction(0);
      }
      invalidate();
    }
  }
  
  public final void setListener(DragActionListener paramDragActionListener)
  {
    this.listener = paramDragActionListener;
  }
  
  /**
   * Data for one cell. drawX/drawY is the cell's top-left corner, delay the progress at
   * activation, and growRate and rate the speeds of growth and fade; scale and alpha start at full
   * size and full opacity.
   */
  private final class Square
  {
    int drawX;
    int drawY;
    float rate;
    float growRate;
    Bitmap image;
    int delay;
    float scale = 1.0F;
    int alpha = 255;
    Matrix matrix = new Matrix();
    boolean active = false;
    
    public Square() {}
  }
}
