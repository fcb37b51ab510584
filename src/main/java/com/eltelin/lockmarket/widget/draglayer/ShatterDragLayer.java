/*
 * Shows a full-screen picture that breaks, on a drag, into a 6 by 10 grid of shards flying out
 * from the centre, and calls the listener's action once a long enough drag plays out. The
 * constructor draws the theme's "bg" bitmap into a screen-sized snapshot. Each dispatchDraw
 * redraws the background and children into that snapshot, then paints either the snapshot or,
 * while an effect runs, the shards. ACTION_DOWN cuts the snapshot into shards with random motion,
 * and ACTION_MOVE sets progress to the finger's distance from the down point. A release hands
 * progress to a Scroller, which computeScroll reads until it either calls the listener or returns
 * to the plain picture.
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
import android.widget.Scroller;

import com.eltelin.lockmarket.listener.DragActionListener;
import com.eltelin.lockmarket.util.BitmapRecycler;
import com.eltelin.lockmarket.util.ResourceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class ShatterDragLayer
  extends BaseDragLayer
{
  /**
   * Computed once when the class loads, from the screen width reported then; a width of 720 gives
   * 288 px of drag needed to complete the effect.
   */
  private static final int threshold = 2 * ResourceHelper.getScreenWidth() / 5;
  private float touchX;
  private float touchY;
  private float downX;
  private float downY;
  protected int cellWidth;
  protected int cellHeight;
  private ArrayList<Shard> shards = null;
  private float pi = 3.1415627F;
  private int columns = 6;
  private int rows = 10;
  /**
   * bufferCanvas draws into snapshot, so each redraw of background and children updates the
   * picture that the next ACTION_DOWN slices.
   */
  private Canvas bufferCanvas = null;
  private Bitmap background = null;
  private int speedRange = 5;
  private int shiftRange = 20;
  private int spinRange = 20;
  /**
   * -1 means no effect is shown; otherwise it is the drag distance in px, which drives each
   * shard's offset, turn, size and alpha.
   */
  private int progress = -1;
  private int releaseProgress = 0;
  private Scroller scroller = null;
  /**
   * 0 is idle, 1 follows a short release that scrolls back, and 2 follows a long release that
   * plays out. Touches are ignored in state 2, and computeScroll sets it back to 0 when the
   * listener fires.
   */
  private int state = 0;
  private Bitmap frame = null;
  private DragActionListener listener = null;
  private Paint paint;
  private Bitmap snapshot;
  
  public ShatterDragLayer(Context context, String themeName, Resources resources)
  {
    super(context);
    this.context = context;
    this.paint = new Paint();
    this.shards = new ArrayList<Shard>(this.columns * this.rows);
    this.bufferCanvas = new Canvas();
    
    Bitmap sourceBitmap = ResourceHelper.loadBitmap(resources, themeName, "bg");
    this.background = BitmapRecycler.prepare(sourceBitmap);
    
    this.snapshot = Bitmap.createBitmap(ResourceHelper.getScreenWidth(), ResourceHelper.getScreenHeight(), Bitmap.Config.ARGB_8888);
    this.bufferCanvas.setBitmap(this.snapshot);
    this.bufferCanvas.drawBitmap(this.background,  0.0F,  0.0F, this.paint);
    this.scroller = new Scroller(context, new DecelerateInterpolator());
    this.frame = ResourceHelper.loadBitmap(resources, themeName, "frame");
  }
  
  /**
   * Gives each shard a random direction from its quadrant and four rates of its own; seeding from
   * the clock makes each drag differ.
   */
  private void randomizeShards()
  {
    Random localRandom = new Random(System.currentTimeMillis());
    Iterator localIterator = this.shards.iterator();
    while (localIterator.hasNext())
    {
      Shard localShard = (Shard)localIterator.next();
      if (localShard != null)
      {
        // each quadrant flies out within a 60 degree range pointing away from the centre
        switch (localShard.group)
        {
        default: 
          break;
        case 1: 
          // Degrees become radians through pi/180. Group 1 gets 195 to 254 degrees, where cosine
          // and sine are both negative, so on a screen whose y grows downward its shards move up
          // and left.
          localShard.spin = ((195 + localRandom.nextInt(60)) * this.pi / 180.0F);
          break;
        case 2: 
          localShard.spin = ((285 + localRandom.nextInt(60)) * this.pi / 180.0F);
          break;
        case 3: 
          localShard.spin = ((105 + localRandom.nextInt(60)) * this.pi / 180.0F);
          break;
        case 4: 
          localShard.spin = ((15 + localRandom.nextInt(60)) * this.pi / 180.0F);
        }
        // nextInt(speedRange*1000)/1000 is integer division giving 0 to 4. So drift is one of 0.3
        // to 0.7 px per px of progress, spinRate 0.8 to 1.2 degrees per px, and fadeRate, with its
        // range of 0 to 19, spans 0.7 to 2.6.
        localShard.drift = ((3 + localRandom.nextInt(this.speedRange * 1000) / 1000) / 10.0F);
        localShard.spinRate = ((8 + localRandom.nextInt(this.speedRange * 1000) / 1000) / 10.0F);
        localShard.fadeRate = ((7 + localRandom.nextInt(this.shiftRange * 1000) / 1000) / 10.0F);
        // The integer part here comes from spinRange, giving values from 0.12 to 2.02.
        localShard.fallSpeed = ((float)((1.2D + localRandom.nextInt(this.spinRange * 1000) / 1000) / 10.0D));
      }
    }
  }
  
  @Override
  protected final void dispatchDraw(Canvas canvas)
  {
    // Children are drawn into the offscreen snapshot, not onto the screen, so they reach the
    // screen only through the snapshot or the shards cut from it.
    this.bufferCanvas.drawBitmap(this.background,  0,  0f, null);
    super.dispatchDraw(this.bufferCanvas);
    // Shards are drawn while progress is set or a completing release is playing; otherwise only
    // the snapshot is drawn.
    if ((this.progress != -1) || (this.state == 2))
    {
      Iterator localIterator = this.shards.iterator();
      while (localIterator.hasNext())
      {
        Shard localShard = (Shard)localIterator.next();
        // Each shard moves along its spin angle by progress times drift; progress 300 with drift
        // 0.5 puts it 150 px from its cell's corner.
        localShard.drawX = ((int)(localShard.originX + Math.cos(localShard.spin) * this.progress * localShard.drift));
        localShard.drawY = ((int)(localShard.originY + Math.sin(localShard.spin) * this.progress * localShard.drift));
        localShard.rotation = ((int)(this.progress * localShard.spinRate));
        // Scale shrinks with progress and is clamped at 0: fadeRate 2.0 at progress 300 on a 1280
        // px tall screen gives 1 - 600/1280, about 0.53. Alpha fades with fallSpeed over the
        // screen width and stops at 50: fallSpeed 1.0, progress 300 and width 720 give about 148.
        localShard.scale = ((float)(1.0D - this.progress * localShard.fadeRate / ResourceHelper.getScreenHeight()));
        localShard.alpha = ((int)((1.0D - this.progress * localShard.fallSpeed / ResourceHelper.getScreenWidth()) * 255.0D));
        if (localShard.scale <= 0.0F) {
          localShard.scale = 0.0F;
        }
        if (localShard.alpha < 50) {
          localShard.alpha = 50;
        }
      }
      localIterator = shards.iterator();
      while (localIterator.hasNext())
      {
        Shard localShard = (Shard)localIterator.next();
        Bitmap localBitmap = localShard.image;
        if (localBitmap != null)
        {
          localShard.matrix.reset();
          // Scale and rotation pivot on the shard's centre before the translate, so each piece
          // shrinks and spins in place while it moves to drawX, drawY.
          localShard.matrix.postScale(localShard.scale, localShard.scale, localBitmap.getWidth() / 2, localBitmap.getHeight() / 2);
          localShard.matrix.postRotate(localShard.rotation, localBitmap.getWidth() / 2, localBitmap.getHeight() / 2);
          localShard.matrix.postTranslate(localShard.drawX, localShard.drawY);
          paint.setAlpha(localShard.alpha);
          canvas.drawBitmap(localBitmap, localShard.matrix, paint);
        }
      }
      return;
    }
    // With no effect running, the screen shows the snapshot, which now holds the background and
    // the children.
    canvas.drawBitmap(this.snapshot,  0.0F,  0.0F, null);
  }
  
  @Override
  protected final void onAttachedToWindow()
  {
    super.onAttachedToWindow();
  }
  
  @Override
  protected final void onDetachedFromWindow()
  {
    // Frees the shard images and both screen-sized bitmaps when the view leaves its window.
    super.onDetachedFromWindow();
    recycleShards();
    if (!this.background.isRecycled()) {
      this.background.recycle();
    }
    if (!this.snapshot.isRecycled()) {
      this.snapshot.recycle();
    }
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    // During a completing release, touches are passed on without changing progress or the scroll.
    if (this.state == 2) {
      return super.onTouchEvent(event);
    }
    this.touchX = event.getX();
    this.touchY = event.getY();
    switch (event.getAction())
    {
    default: 
      break;
    case MotionEvent.ACTION_UP: 
      this.releaseProgress = this.progress;
      // releaseProgress is the distance at lift. On a 720 px screen, 288 or more plays the effect
      // on by one screen width in 800 ms; less scrolls progress back to 0.
      if (this.releaseProgress >= threshold)
      {
        this.state = 2;
        this.scroller.startScroll(this.releaseProgress, 0, ResourceHelper.getScreenWidth(), 0, 800);
      }
      else
      {
        this.state = 1;
        this.scroller.startScroll(this.releaseProgress, 0, -this.releaseProgress, 0, 800);
      }
      break;
    case MotionEvent.ACTION_DOWN: 
      this.progress = 0;
      // A return scroll left from the last gesture is stopped, so computeScroll does not
      // overwrite the new drag's progress.
      this.scroller.abortAnimation();
      recycleShards();
      int width = this.snapshot.getWidth();
      int height = this.snapshot.getHeight();
      // Adding 3 before dividing lets the cell size round up slightly; a 720 by 1280 snapshot
      // gives cells of 120 by 128 px.
      this.cellWidth = ((int)(width + 3.0) / this.columns);
      this.cellHeight = ((int)(height + 5.0) / this.rows);
      for (int i = 0; i < this.rows; i++) {
        for (int j = 0; j < this.columns; j++)
        {
          Shard localShard = new Shard();
          int left = j * this.cellWidth;
          int top = i * this.cellHeight;
          localShard.originX = left;
          localShard.drawX = left;
          localShard.originY = top;
          localShard.drawY = top;
          // The last column and row take whatever remains, so the grid covers the snapshot
          // exactly; a height of 1283 gives cells 128 high and a last row 131 high.
          Bitmap localBitmap = Bitmap.createBitmap(this.snapshot, left, top, j == this.columns - 1 ? width - this.cellWidth * (this.columns - 1) : this.cellWidth, i == this.rows - 1 ? height - this.cellHeight * (this.rows - 1) : this.cellHeight);
          // With a frame bitmap the frame is scaled to the cell and drawn over it; without one the
          // shard shows its plain cell.
          if (this.frame != null)
          {
            int _cellWidth = localBitmap.getWidth();
            int _cellHeight = localBitmap.getHeight();
            Bitmap scaledFrame = Bitmap.createScaledBitmap(frame,_cellWidth, _cellHeight,true);
            Bitmap mergedBitmap = Bitmap.createBitmap(_cellWidth, _cellHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mergedBitmap);
            canvas.drawBitmap(localBitmap,  0.0F,  0.0F, null);
            canvas.drawBitmap(scaledFrame,  0.0F,  0.0F, null);
            localShard.image = mergedBitmap;
            // createScaledBitmap can return the frame itself when the size already matches, and
            // that bitmap is still needed for later cells.
            if (scaledFrame != frame) {
              scaledFrame.recycle();
            }
          }
          // When a merged image was made, the plain cell copy is no longer needed and is recycled.
          if (localShard.image == null) {
            localShard.image = localBitmap;
          } else if (!localBitmap.isRecycled()) {
            localBitmap.recycle();
          }
          // Columns 0 to 2 and 3 to 5, with rows 0 to 4 and 5 to 9, split the grid into quadrants
          // 1 to 4: top-left, top-right, bottom-left and bottom-right.
          if ((j >= 0) && (j < 3) && (i >= 0) && (i < 5)) {
            localShard.group = 1;
          } else if ((j >= 3) && (j < 6) && (i >= 0) && (i < 5)) {
            localShard.group = 2;
          } else if ((j >= 0) && (j < 3) && (i >= 5) && (i < 10)) {
            localShard.group = 3;
          } else if ((j >= 3) && (j < 6) && (i >= 5) && (i < 10)) {
            localShard.group = 4;
          }
          shards.add(localShard);
        }
      }
      // Runs after each shard has its group, since the spin angle depends on it.
      randomizeShards();
      this.downX = this.touchX;
      this.downY = this.touchY;
      break;
    case MotionEvent.ACTION_MOVE: 
      // Straight-line distance from the down point in px; from (100, 100) to (400, 500) gives 500.
      this.progress = ((int)Math.sqrt((this.downX - this.touchX) * (this.downX - this.touchX) + (this.downY - this.touchY) * (this.downY - this.touchY)));
      break;
    case MotionEvent.ACTION_CANCEL: 
      this.releaseProgress = this.progress;
      if (this.releaseProgress >= threshold)
      {
        this.state = 2;
        // A cancel uses its own timing. Past the threshold it plays on by half a screen width over
        // 1500 ms; short of it, it scrolls to -5 over 1000 ms, and computeScroll then sets
        // progress to -1.
        this.scroller.startScroll(this.releaseProgress, 0, ResourceHelper.getScreenWidth() / 2, 0, 1500);
      }
      else
      {
        this.state = 1;
        this.scroller.startScroll(this.releaseProgress, 0, -this.releaseProgress - 5, 0, 1000);
      }
      break;
    }
    // Each event redraws, so the shards follow progress at once.
    invalidate();
    return super.onTouchEvent(event);
  }
  
  /**
   * Recycles each shard image and empties the list; it runs before a new grid is built and on
   * detach.
   */
  private void recycleShards()
  {
    Iterator localIterator = this.shards.iterator();
    while (localIterator.hasNext())
    {
      Shard localShard = (Shard)localIterator.next();
      if ((localShard != null) && (localShard.image != null) && (!localShard.image.isRecycled())) {
        localShard.image.recycle();
      }
      localShard.image = null;
    }
    this.shards.clear();
  }
  
  @Override
  public final void computeScroll()
  {
    super.computeScroll();
    // Copies the scroller's position into progress each frame. On the frame that reaches the end,
    // state 2 fires listener.onAction(0) and returns to 0, while a return sets progress to -1 so
    // dispatchDraw shows the snapshot again.
    if (this.scroller.computeScrollOffset())
    {
      this.progress = this.scroller.getCurrX();
      if (this.scroller.getFinalX() == this.scroller.getCurrX()) {
        if (this.state == 2)
        {
          this.listener.onAction(0);
          this.state = 0;
        }
        else
        {
          this.progress = -1;
        }
      }
      invalidate();
    }
  }
  
  public final void setListener(DragActionListener paramDragActionListener)
  {
    this.listener = paramDragActionListener;
  }
  
  /**
   * Data for one piece. originX/originY is its cell's top-left corner, image its bitmap, group its
   * quadrant and spin its angle in radians; the other fields are rates set by randomizeShards and
   * values dispatchDraw derives from them.
   */
  private final class Shard
  {
    int drawX;
    int drawY;
    int originX;
    int originY;
    float spin;
    float drift;
    int alpha;
    float fallSpeed;
    float scale;
    float fadeRate;
    int rotation;
    float spinRate;
    int group;
    Bitmap image;
    Matrix matrix = new Matrix();
    
    public Shard() {}
  }
}
