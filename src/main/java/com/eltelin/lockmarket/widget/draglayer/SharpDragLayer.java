/*
 * Shows a randomly chosen wallpaper in a ViewPager and lets the user drag an unlock button up
 * toward SMS, phone or camera shortcuts, or down to unlock. The constructor inflates the layout,
 * loads five wallpaper bitmaps and applies themed drawables. onTouchEvent then follows a single
 * drag: ACTION_DOWN must land on the button, and each ACTION_MOVE shifts the button, window,
 * bottom background, pager and any added slide views. On release it either sends an action code to
 * the drag listener or animates everything back to rest. Button bounds are measured on the first
 * touch, and the bitmaps are recycled when the view is detached.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.listener.DragActionListener;
import com.eltelin.lockmarket.util.BitmapRecycler;
import com.eltelin.lockmarket.util.HapticHelper;
import com.eltelin.lockmarket.util.ResourceHelper;
import com.eltelin.unlock.ios7.independent.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SharpDragLayer extends BaseDragLayer {
	
	
	/**
	 * 滑动的指示按钮
	 */
	private ImageView unlockButton = null;
	
	private LinearLayout windowMove = null;
	
	private ImageView bottomBg = null;
	
	private RelativeLayout windowBg = null;
	
	private Bitmap wallpaperOne,wallpaperTwo,wallpaperThree,wallpaperFour,wallpaperFive;

	private int startX,startY;
	
	/**
	 * Rest offset of the unlock button and the moving window, read from the window_translate
	 * dimension on the first touch; upward drags reduce it toward zero.
	 */
	private int translateDistance = 0;
	/**
	 * Layer height, cached on the first touch and used to turn a downward drag into a fraction of
	 * the distance left below the start point.
	 */
	private int viewHeight = 0;
	private boolean dragging = false;
	private Rect unlockButtonRect,smsRect,phoneRect,cameraRect;
	/**
	 * Stays true until the first touch has measured the button rects and sizes; by then the layer
	 * has been laid out.
	 */
	private boolean needsInit = true;
	
	/**
	 * Action codes passed to DragActionListener.onAction. targetNone is never sent: it means the
	 * release animates everything back to rest.
	 */
	private final int targetNone = 5;
	private final int targetUnlock = 0;
	private final int targetPhone = 1;
	private final int targetSms = 2;
	private final int targetCamera = 4;
	/**
	 * Shortcut under the finger during an upward drag, kept so that vibration fires only when the
	 * shortcut changes.
	 */
	private enum Target {
		NONE,
		SMS,
		PHONE,
		CAMERA
	};
	
	private Target currentTarget = Target.NONE;
	
	private ImageView smsButton = null;
	private ImageView phoneButton = null;
	private ImageView cameraButton = null;
	private ImageView smsTopButton = null;
	private ImageView phoneTopButton = null;
	private ImageView cameraTopButton = null;
	private ViewPager viewPager = null;
	
	/**
	 * Extra views registered through addSlideView; they follow downward drags and are animated
	 * back on release.
	 */
	private List<View> slideViews = new ArrayList<View>();
	private List<View> wallpaperViews = new ArrayList<View>();
	private DragActionListener dragListener = null;
	
	/**
	 * Serves a fixed list of views in which each page object is the view itself, so
	 * isViewFromObject compares identity and no state is saved.
	 */
	public class MyPagerAdapter extends PagerAdapter {
	    public List<View> views;
	    
	    public MyPagerAdapter(List<View> views) {
	    	this.views = views;
	    }

	    @Override
	    public void destroyItem(View arg0, int arg1, Object arg2) {
	        ((ViewPager) arg0).removeView(views.get(arg1));
	    }

	    @Override
	    public void finishUpdate(View arg0) {}

	    @Override
	    public int getCount() {
	        return views.size();
	    }

	    @Override
	    public Object instantiateItem(View arg0, int arg1) {
	        ((ViewPager) arg0).addView(views.get(arg1),0);
	        return views.get(arg1);
	    }

	    @Override
	    public boolean isViewFromObject(View arg0, Object arg1)  {
	        return arg0 == arg1;
	    }

	    @Override
	    public void restoreState(Parcelable arg0, ClassLoader arg1) {}

	    @Override
	    public Parcelable saveState() { return null; }

	    @Override
	    public void startUpdate(View arg0) {}
	}
	
	/**
	 * Uses the loaded bitmap center-cropped when there is one; when the bitmap is null it falls
	 * back to the named themed drawable as a full-size background.
	 */
	private View createPageView(Resources res, String themeName, String name, Bitmap mapBg) {
		ImageView imageView = new ImageView(context);
		
		if(mapBg ==null) {
			android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(layoutParams);
			imageView.setBackgroundDrawable(ResourceHelper.getThemeDrawable(res, themeName, name));
		} else {
			imageView.setImageBitmap(mapBg);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
        
        return imageView;
	}
	
	
	/**
	 * Passes null for both the resources and the theme name to the themed constructor.
	 */
	public SharpDragLayer(Context context, AttributeSet attrs) {
		this(context, null, null);
	}
	
	public SharpDragLayer(Context context,Resources res,String themeName) {
		super(context);
		this.context = context;
		
		LayoutInflater.from(context).inflate( R.layout.sharp_layout,  this,true);
	
		/* init the viewPager */
		viewPager = (ViewPager)findViewById(R.id.viewpaper);
		
    	// Files 0.jpg to 4.jpg are paired with themed fallbacks wallpaper_1 to wallpaper_5; the
    	// bitmaps are kept in fields so onDetachedFromWindow can recycle them.
    	wallpaperOne = ResourceHelper.loadBitmap(ResourceHelper.wallpaperDir + "/0.jpg");
    	wallpaperViews.add(createPageView(res, themeName, "wallpaper_1", wallpaperOne));
    	wallpaperTwo = ResourceHelper.loadBitmap(ResourceHelper.wallpaperDir + "/1.jpg");
    	wallpaperViews.add(createPageView(res, themeName, "wallpaper_2", wallpaperTwo));
    	wallpaperThree = ResourceHelper.loadBitmap(ResourceHelper.wallpaperDir + "/2.jpg");
    	wallpaperViews.add(createPageView(res, themeName, "wallpaper_3", wallpaperThree));
    	wallpaperFour = ResourceHelper.loadBitmap(ResourceHelper.wallpaperDir + "/3.jpg");
    	wallpaperViews.add(createPageView(res, themeName, "wallpaper_4", wallpaperFour));
    	wallpaperFive = ResourceHelper.loadBitmap(ResourceHelper.wallpaperDir + "/4.jpg");
    	wallpaperViews.add(createPageView(res, themeName, "wallpaper_5", wallpaperFive));
    	

    	viewPager.setAdapter(new MyPagerAdapter(wallpaperViews));
    
    	 /* 设置装载的list中那个元素被显示 */  
    	Random r = new Random();
    	// nextInt(5) yields 0 to 4, so any of the five pages can be shown first.
    	int nNum = r.nextInt(wallpaperViews.size());         
        viewPager.setCurrentItem(nNum); 			
		/* init the unlock button */
		unlockButton = (ImageView)findViewById(R.id.bt_unlock);
		unlockButton.setImageDrawable(ResourceHelper.getThemeDrawable(res, themeName, "bt_unlock"));
		
		/* init the bottom bg */
		windowMove = (LinearLayout)findViewById(R.id.window_move);
		windowMove.setBackgroundDrawable(ResourceHelper.getThemeDrawable(res, themeName, "window_bg"));
		
		ImageView windowTop = (ImageView)findViewById(R.id.window_top);
		windowTop.setBackgroundDrawable(ResourceHelper.getThemeDrawable(res, themeName, "window_top"));
		
		bottomBg = (ImageView)findViewById(R.id.buttombg);
		bottomBg.setBackgroundDrawable(ResourceHelper.getThemeDrawable(res, themeName, "bottom_bg"));
		
		windowBg = (RelativeLayout)findViewById(R.id.windowbg);
		
		smsButton =(ImageView) findViewById(R.id.unlock_sms);
		smsButton.setBackgroundDrawable(ResourceHelper.getThemeDrawable(res, themeName, "unlock_sms_n"));
		
		phoneButton =(ImageView) findViewById(R.id.unlock_phone);
		phoneButton.setBackgroundDrawable(ResourceHelper.getThemeDrawable(res, themeName, "unlock_phone_n"));
		
		cameraButton =(ImageView) findViewById(R.id.unlock_camera);
		cameraButton.setBackgroundDrawable(ResourceHelper.getThemeDrawable(res, themeName, "unlock_camera_n"));
		
		smsTopButton = (ImageView)findViewById(R.id.unlock_sms_top);
		smsTopButton.setBackgroundDrawable(ResourceHelper.getThemeDrawable(res, themeName, "unlock_sms_t"));
		phoneTopButton = (ImageView)findViewById(R.id.unlock_phone_top);
		phoneTopButton.setBackgroundDrawable(ResourceHelper.getThemeDrawable(res, themeName, "unlock_phone_t"));
		cameraTopButton = (ImageView)findViewById(R.id.unlock_camera_top);
		cameraTopButton.setBackgroundDrawable(ResourceHelper.getThemeDrawable(res, themeName, "unlock_camera_t"));
		// These highlight variants start hidden; ACTION_MOVE shows only the one under the finger.
		smsTopButton.setVisibility(View.INVISIBLE);
		phoneTopButton.setVisibility(View.INVISIBLE);
		cameraTopButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		BitmapRecycler.recycle(wallpaperOne);
		BitmapRecycler.recycle(wallpaperTwo);
		BitmapRecycler.recycle(wallpaperThree);
		BitmapRecycler.recycle(wallpaperFour);
		BitmapRecycler.recycle(wallpaperFive);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		// Global rects and sizes are read on the first event of the first gesture and reused for
		// every later gesture.
		if (needsInit) {
			unlockButtonRect = new Rect();
	    	unlockButton.getGlobalVisibleRect(unlockButtonRect);
	    	smsRect = new Rect();
	    	smsButton.getGlobalVisibleRect(smsRect);
	    	phoneRect= new Rect();
	    	phoneButton.getGlobalVisibleRect(phoneRect);
	    	cameraRect = new Rect();
	    	cameraButton.getGlobalVisibleRect(cameraRect);
	    	translateDistance = context.getResources().getDimensionPixelSize(R.dimen.window_translate);
	    	viewHeight = this.getHeight();
	    	needsInit = false;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			// A drag starts only when the down point is inside the unlock button's rect; other
			// touches leave dragging false, so later moves and the release change nothing.
			boolean containsX = unlockButtonRect.contains(x, y);
			
			if (containsX) {
				dragging = true;
				startX = x;
				startY = y;
				currentTarget = Target.NONE;
			}
			break;
			
		case MotionEvent.ACTION_UP: 
		case MotionEvent.ACTION_CANCEL: {
			if (dragging) {
				
				int nAction = targetNone;
				
				// Positive means the finger moved up, negative means it moved down.
				int yOff = startY - y;//注意向上滑是正，向下滑是负
				// Upward release: dY is the button's offset, translateDistance minus the rise. A
				// shortcut fires only at dY <= 0. Example: translateDistance 200, startY 800, y
				// 590 gives dY -10; an x inside phoneRect then sends targetPhone (1).
				if(yOff > 5) {
					//向上
					int dY = translateDistance - startY + y;
					if(dY <= 0) {
						//判断点的位置
						if(this.isXWithin(smsRect, x)) {
							nAction = targetSms;
						} else if(this.isXWithin(phoneRect, x)) {
							nAction = targetPhone;
						} else if(this.isXWithin(cameraRect, x)) {
							nAction = targetCamera;
						}
					}
				} else if (yOff < -15) {
					//向下
					float v =(float)( viewHeight - startY);
					float yp = ((float)(y - startY))/v;
					if(yp > 0.5) {
						nAction = targetUnlock;
					}
				}
				
				// With no action, six 300 ms animations bring the window background, bottom
				// background and pager back to 0 and the button and moving window back to
				// translateDistance, with the slide views animated alongside.
				if(nAction != targetNone) {
					dragListener.onAction( nAction);
				} else {					
					ObjectAnimator animator1 = ObjectAnimator.ofFloat(windowBg, "translationY", windowBg.getTranslationY(), 0.0f);
					
					ObjectAnimator animator2 = ObjectAnimator.ofFloat(windowMove, "translationY", windowMove.getTranslationY(), (float)translateDistance);
					
					ObjectAnimator animator3 = ObjectAnimator.ofFloat(bottomBg, "translationY" , bottomBg.getTranslationY(), 0.0f);
					
					ObjectAnimator animator4 = ObjectAnimator.ofFloat(viewPager, "translationY" , viewPager.getTranslationY(), 0.0f);
					
					ObjectAnimator animator5 = ObjectAnimator.ofFloat(unlockButton, "translationY", unlockButton.getTranslationY(), (float)translateDistance);
					
					ObjectAnimator animator6 = ObjectAnimator.ofFloat(unlockButton, "translationX", unlockButton.getTranslationX(), 0.0f);
					
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.setDuration(300);
					animatorSet.playTogether(animator1, animator2 ,animator3, animator4, animator5, animator6);
					animatorSet.start();
					
					animateSlideViews();
				}
			}
			// Runs on every up or cancel, whether or not a drag had started.
			dragging = false;
			startX = 0;
			startY = 0;
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				int yOff = startY - y;//注意向上滑是正，向下滑是负
				// Upward move: dY is clamped at 0 so the button stops at the shortcut row. The
				// background pieces are reset in case this drag went down earlier.
				if(yOff > 5) {
					//向上
					int dY = translateDistance - startY + y;
					if(dY < 0) {
						dY = 0;
					} 
					moveUnlockButton(x - startX, dY);
					
					this.windowMove.setTranslationY(dY);
					
					this.windowBg.setTranslationY(0.0f);						
					this.bottomBg.setTranslationY(0.0f);
					this.viewPager.setTranslationY(0.0f);
					
					translateSlideViews(0.0f);
					
					this.hideTopButtons();
					
					Target ntarget = Target.NONE;
					//判断点的位置
					if(this.isXWithin(smsRect, x)) {
						smsTopButton.setVisibility(View.VISIBLE);
						ntarget = Target.SMS;
					} else if(this.isXWithin(phoneRect, x)) {
						phoneTopButton.setVisibility(View.VISIBLE);
						ntarget = Target.PHONE;
					} else if(this.isXWithin(cameraRect, x)) {
						cameraTopButton.setVisibility(View.VISIBLE); 
						ntarget = Target.CAMERA;
					} else {
						currentTarget = Target.NONE;
					}				
					// Vibrates for 100 ms only on a change to a non-NONE target, so hovering over
					// one shortcut vibrates once.
					if(currentTarget != ntarget) {
						currentTarget = ntarget;
						if (currentTarget != Target.NONE) {
							HapticHelper.vibrate(context, 100L);
						}			
					}		
				} else if( yOff < -5){
					//向下
					float v =(float)( viewHeight - startY);
					// Downward move: dH is the bottom background's height times yp; it pushes the
					// window background, bottom background, button and slide views down while the
					// pager moves up by yp times its own height. Example: height 300 and yp 0.5
					// give dH 150, so the button sits at translateDistance + 150.
					float yp = ((float)(y - startY))/v;					

					int maxH = this.bottomBg.getHeight();
					
					float dH = ((float)maxH)*yp;
					
					windowMove.setTranslationY((float)translateDistance);
					this.windowBg.setTranslationY(dH);
					
					moveUnlockButton(x - startX, translateDistance + dH);
					
					this.bottomBg.setTranslationY(dH);
					
					int viewPagerHeight =  viewPager.getHeight();
					this.viewPager.setTranslationY(0.0f - (yp)*viewPagerHeight);
					
					translateSlideViews(dH);
					
					this.hideTopButtons();
				} else {
					// Within the 5 px dead zone the button follows the finger but is capped at
					// translateDistance, so it never sinks below its rest position.
					int dY = translateDistance - startY + y;
					if(dY > translateDistance) {
						dY = translateDistance;
					}
					moveUnlockButton(x - startX, dY);
					
					this.windowMove.setTranslationY(dY);
					
					this.windowBg.setTranslationY(0.0f);						
					this.bottomBg.setTranslationY(0.0f);
					this.viewPager.setTranslationY(0.0f);
					
					translateSlideViews(0.0f);
					
					this.hideTopButtons();
				}
			}
			break;
		default:
			break;
		}
		// Returns true even for touches outside the button, so the layer keeps receiving the rest
		// of each gesture; the base class still sees every event.
		super.onTouchEvent(event);
		return true;
	}


	/**
	 * Sets translationY directly with no animation; used during moves.
	 */
	private void translateSlideViews( float f) {
		for(View v:slideViews) {
			v.setTranslationY(f);
		}
	}
	
	
	/**
	 * Each slide view gets its own 300 ms animator back to 0, started in parallel with the main
	 * animator set.
	 */
	private void animateSlideViews() {
		for(View v:slideViews) {
			ObjectAnimator animator1 = ObjectAnimator.ofFloat(v, "translationY", v.getTranslationY(), 0.0f);
			animator1.setDuration(300);
			animator1.start();
		}
	}
    /**
     * Both values are offsets from the button's laid-out position; x is the horizontal finger
     * movement since the down event.
     */
    private void moveUnlockButton(int x, float y) {
    	unlockButton.setTranslationX(x);
    	unlockButton.setTranslationY(y);
    }
	
    /**
     * 
     * @param r 区域 Rect
     * @param x 手指位置的x坐标
     * @return x坐标在区域左右边界之间
     *
     */
    private static boolean isXWithin(Rect r, int x) {
    	// Only the horizontal span is tested, and the comparisons are strict: an x equal to left
    	// or right counts as outside.
    	return r.left < x && r.right > x;
    }
    
    private void hideTopButtons() {
    	smsTopButton.setVisibility(View.INVISIBLE);
		phoneTopButton.setVisibility(View.INVISIBLE);
		cameraTopButton.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Must be set before any release produces an action code, because onTouchEvent calls the
     * listener with no null check.
     */
    public final void setDragListener( DragActionListener l) {
    	dragListener = l;
    }
    
    /**
     * Views added here follow every later drag; the list is only ever appended to.
     */
    public final void addSlideView( View v) {
    	slideViews.add(v);
    }
}
