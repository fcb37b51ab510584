/*
 * Builds the lock layer that the intent's layer extra names, fills it with views drawn from the
 * app's own drawables, makes the activity the layer's action listener, and shows the layer as the
 * content view. onCreate first resets the shared SoundPlayer and sets ResourceHelper's wallpaper
 * folder, both before any layer is built. Each create method places views with absolute px margins
 * made by at, converting with dp and px2dp, and hands them to the layer through its setters or
 * public fields. Every action ends in finish, so any choice closes the lock screen, after first
 * starting the dialer, messages or camera for 1, 2 and 4.
 */
package com.eltelin.unlock.ios7.independent;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.listener.DragActionListener;
import com.eltelin.lockmarket.model.item.DragItemData;
import com.eltelin.lockmarket.util.SoundPlayer;
import com.eltelin.lockmarket.util.ResourceHelper;
import com.eltelin.lockmarket.widget.CallbackHolder;
import com.eltelin.lockmarket.widget.DragHandleView;
import com.eltelin.lockmarket.widget.DragItemView;
import com.eltelin.lockmarket.widget.DropZone;
import com.eltelin.lockmarket.widget.HintTextView;
import com.eltelin.lockmarket.widget.TouchAwareView;
import com.eltelin.lockmarket.widget.draglayer.FingerDraglayer;
import com.eltelin.lockmarket.widget.draglayer.FingerProgress;
import com.eltelin.lockmarket.widget.draglayer.IOS7Draglayer;
import com.eltelin.lockmarket.widget.draglayer.IronDoorDragLayer;
import com.eltelin.lockmarket.widget.draglayer.MoveDragLayer;
import com.eltelin.lockmarket.widget.draglayer.MultiPointsDraglayer;
import com.eltelin.lockmarket.widget.draglayer.PowderBoxDragLayer;
import com.eltelin.lockmarket.widget.draglayer.SharpDragLayer;
import com.eltelin.lockmarket.widget.draglayer.ShatterDragLayer;
import com.eltelin.lockmarket.widget.draglayer.SquareDragLayer;

import java.io.File;

/**
 * The lock screen. The string extra "layer" names the lock layer to show (ios7, move,
 * multipoints, finger, irondoor, powderbox, sharp, shatter, square; ios7 when absent). The app is
 * its own theme: each layer gets its Resources and package name, and the views it is handed show
 * the app's art. The activity carries out what the layer decides: 0 unlocks, 1 opens the dialer,
 * 2 the SMS app, 4 the camera.
 */
public class LockActivity extends Activity implements DragActionListener {
	public static final String EXTRA_LAYER = "layer";
	/**
	 * Wrap-content size, passed to at for width or height.
	 */
	private static final int WRAP = RelativeLayout.LayoutParams.WRAP_CONTENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init releases any pool left by an earlier lock screen, and the wallpaper folder is set
		// before createLayer builds anything.
		SoundPlayer.init(this);
		// Points at a wallpaper folder in the app's private files directory; the folder itself is
		// not created here.
		ResourceHelper.wallpaperDir = new File(getFilesDir(), "wallpaper").getPath();
		String layer = getIntent().getStringExtra(EXTRA_LAYER);
		// A missing extra falls back to ios7; an unknown name reaches the same layer through the
		// fallback at the end of createLayer.
		setContentView(createLayer(layer == null ? "ios7" : layer));
	}

	private View createLayer(String name) {
		// The app's own Resources and package name serve as the theme for every layer that takes
		// one.
		Resources res = getResources();
		String pkg = getPackageName();
		if (name.equals("move")) {
			return createMove(new MoveDragLayer(this, res, pkg));
		} else if (name.equals("multipoints")) {
			// MultiPointsDraglayer and PowderBoxDragLayer are built from the context alone and are
			// handed no theme.
			return createMultiPoints(new MultiPointsDraglayer(this));
		} else if (name.equals("finger")) {
			return createFinger(new FingerDraglayer(this, res, pkg), new FingerProgress(this, res, pkg));
		} else if (name.equals("irondoor")) {
			return createIronDoor(new IronDoorDragLayer(this, res, pkg));
		} else if (name.equals("powderbox")) {
			return createPowderBox(new PowderBoxDragLayer(this));
		} else if (name.equals("sharp")) {
			SharpDragLayer layer = new SharpDragLayer(this, res, pkg);
			layer.setDragListener(this);
			// hint adds the text view to the layer, and the same view is then registered as the
			// slide view.
			layer.addSlideView(hint(layer, R.string.sharp_hint, 120));
			return layer;
		} else if (name.equals("shatter")) {
			// ShatterDragLayer and SquareDragLayer take the package name before the Resources, the
			// reverse of the other layers.
			ShatterDragLayer layer = new ShatterDragLayer(this, pkg, res);
			layer.setListener(this);
			return layer;
		} else if (name.equals("square")) {
			SquareDragLayer layer = new SquareDragLayer(this, pkg, res);
			layer.setListener(this);
			return layer;
		}
		// Any name not matched above, ios7 included, builds this layer.
		IOS7Draglayer layer = new IOS7Draglayer(this, res, pkg);
		layer.setDragStateListener(this);
		return layer;
	}

	/** A handle at the left, a blinking hint to its right, and a dot that follows the handle. */
	private View createMove(MoveDragLayer layer) {
		// With a 1920 px screen at density 3, the handle's top is 960 - 90 = 870 px, at the left
		// edge.
		DragHandleView handle = image(new DragHandleView(this), "move_handle");
		layer.addView(handle, at(0, ResourceHelper.getScreenHeight() / 2 - dp(30), WRAP, WRAP));
		layer.setDragView(handle);
		CallbackHolder hint = image(new CallbackHolder(this), "move_hint");
		// The hint starts 80dp right of the handle and 15dp lower than it: on the same screen its
		// top is 960 - 45 = 915 px.
		layer.addView(hint, at(dp(80), ResourceHelper.getScreenHeight() / 2 - dp(15), WRAP, WRAP));
		// The hint fades from full to 20% alpha over 800 ms and back again, with no end.
		Animation blink = new AlphaAnimation(1f, 0.2f);
		blink.setDuration(800);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(Animation.INFINITE);
		hint.startAnimation(blink);
		// The same holder is both the blinking hint and the layer's target.
		layer.setTarget(hint);
		// The follower rests at the left edge, 50dp above the middle of the screen.
		addFollower(layer, 0, ResourceHelper.getScreenHeight() / 2 - dp(50));
		layer.setListener(this);
		return layer;
	}

	/** Five drums, two cymbals and the unlock / game switches. */
	private View createMultiPoints(MultiPointsDraglayer layer) {
		// keys, places and the loop index go together: the first seven keys get the drum image in
		// a 70dp square, and the last two, at indices 7 and 8, get an imageless 80 by 40dp zone
		// and become the left and right views.
		String[] keys = {"qia_left", "qia_right", "gu_lt", "gu_rt", "gu_center", "gu_lb", "gu_rb",
				"state_unlock", "state_game"};
		// Each pair is a dp offset of the left edge from the screen centre and a top in dp; on a
		// 1080 px screen at density 3, {-150, 50} puts the first zone's left at 540 - 450 = 90 px
		// and its top at 150 px.
		int[][] places = {{-150, 50}, {80, 50}, {-140, 140}, {70, 140}, {-35, 220}, {-140, 300},
				{70, 300}, {-110, 400}, {30, 400}};
		int center = ResourceHelper.getScreenWidth() / 2;
		for (int i = 0; i < keys.length; i++) {
			// These zones carry only a key in their config, so action keeps its default of 0.
			DropZone zone = new DropZone(this);
			zone.config = new DragItemData();
			zone.config.key = keys[i];
			if (i < 7) {
				zone.setImageDrawable(art("drum"));
				layer.addView(zone, at(center + dp(places[i][0]), dp(places[i][1]), dp(70), dp(70)));
			} else {
				layer.addView(zone, at(center + dp(places[i][0]), dp(places[i][1]), dp(80), dp(40)));
			}
			if (i == 7) {
				layer.setLeftView(zone);
			} else if (i == 8) {
				layer.setRightView(zone);
			}
		}
		layer.setHintView(hint(layer, R.string.multipoints_hint, 10));
		layer.setUnlockListener(this);
		return layer;
	}

	/** The progress bar, the door with its scan line, and the rings the layer positions. */
	private View createFinger(FingerDraglayer layer, FingerProgress progress) {
		// Progress goes in first, so every later child draws over it.
		layer.addView(progress);
		layer.setDoorBgView(holder(layer, "door_bg"));
		CallbackHolder scanLine = new CallbackHolder(this);
		// The scan line is a plain colour bar with no image, 120 by 3dp at the top, centred by the
		// rule despite its zero left margin.
		scanLine.setBackgroundColor(Color.rgb(90, 230, 255));
		RelativeLayout.LayoutParams params = at(0, 0, dp(120), dp(3));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layer.addView(scanLine, params);
		layer.setFingerView(scanLine);
		// The ring holders are added at the top left with wrap size and then handed to the layer.
		layer.setCircleOutView(holder(layer, "circle_out"));
		layer.setCircleInView(holder(layer, "circle_in"));
		layer.setCircle3View(holder(layer, "circle3"));
		layer.setProgressView(progress);
		layer.setListener(this);
		return layer;
	}

	/** Two doors, the top panel, the lock with its drop zone, and the key at the bottom. */
	private View createIronDoor(IronDoorDragLayer layer) {
		int width = ResourceHelper.getScreenWidth();
		int height = ResourceHelper.getScreenHeight();
		layer.leftDoor = image(new CallbackHolder(this), "door_left");
		// The left door takes width / 2 and the right door the rest, so an odd width such as 1081
		// splits into 540 + 541 with no gap.
		layer.leftDoorParams = at(0, 0, width / 2, height);
		layer.rightDoor = image(new CallbackHolder(this), "door_right");
		// baseLeftMargin is the right door's resting left margin, set before rightDoorParams reads
		// it.
		layer.baseLeftMargin = width / 2;
		layer.rightDoorParams = at(layer.baseLeftMargin, 0, width - width / 2, height);
		layer.topDoor = image(new CallbackHolder(this), "door_top");
		// The top panel covers the top quarter of the screen across its full width.
		layer.cameraParams = at(0, 0, width, height / 4);
		layer.centerView = image(new CallbackHolder(this), "lock");
		int lockSize = dp(90);
		// The lock's top sits one lock height above the middle: on a 1920 px screen at density 3,
		// 960 - 270 = 690 px.
		layer.baseTopMargin = height / 2 - lockSize;
		layer.lockParams = at((width - lockSize) / 2, layer.baseTopMargin, lockSize, lockSize);
		// FIT_XY stretches each door image to the size of its params, whatever its aspect.
		for (ImageView panel : new ImageView[] {layer.leftDoor, layer.rightDoor, layer.topDoor}) {
			panel.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		// Children draw in the order added: the doors, the top panel, the lock, the zone over it,
		// then the key and the follower.
		layer.addView(layer.leftDoor, layer.leftDoorParams);
		layer.addView(layer.rightDoor, layer.rightDoorParams);
		layer.addView(layer.topDoor, layer.cameraParams);
		layer.addView(layer.centerView, layer.lockParams);
		// The zone has action 0 and exactly the lock's bounds, and is added after the lock so it
		// lies on top there.
		layer.addView(zone(0), at((width - lockSize) / 2, layer.baseTopMargin, lockSize, lockSize));
		DragItemView key = image(new DragItemView(this), "key");
		key.itemData = new DragItemData();
		// Positions are kept in dp: on a 1080x1920 px screen at density 3, px2dp gives 360 and
		// 640, so the key sits at (155, 530) dp, that is (465, 1590) px.
		key.itemData.posX = px2dp(width) / 2 - 25;
		key.itemData.posY = px2dp(height) - 110;
		// snapToTarget is set on the key's own data; the zone's config leaves it false.
		key.itemData.snapToTarget = true;
		layer.addView(key, at(dp(key.itemData.posX), dp(key.itemData.posY), WRAP, WRAP));
		// As a callback the key hears each drag start and finish in this layer.
		layer.addDragCallback(key);
		// The follower rests where the key does.
		addFollower(layer, dp(key.itemData.posX), dp(key.itemData.posY));
		return layer;
	}

	/** Three items, each with its line, the zone at its end and its button at the top. */
	private View createPowderBox(PowderBoxDragLayer layer) {
		String[] tags = {"call", "unlock", "sms"};
		// Tags, angles and actions go by index: call at 135 degrees gives action 1, unlock at 90
		// gives 0, and sms at 45 gives 2.
		int[] angles = {135, 90, 45};
		int[] actions = {1, 0, 2};
		// distance is in dp and serves both to place the zones and as the item's distance string
		// "100dp".
		int distance = 100;
		int center = px2dp(ResourceHelper.getScreenWidth()) / 2;
		int itemTop = px2dp(ResourceHelper.getScreenHeight()) - 130;
		CallbackHolder[] buttons = new CallbackHolder[3];
		DragItemView[] items = new DragItemView[3];
		for (int i = 0; i < 3; i++) {
			// Items stand 75dp apart around the centre: on a 360dp wide screen their lefts are 80,
			// 155 and 230.
			int itemLeft = center - 25 + (i - 1) * 75;
			double angle = Math.toRadians(angles[i]);
			// The zone's centre lies distance along the angle from the item's left + 25, less 30
			// for the 60dp zone, and sin is subtracted because screen y grows downward: for the
			// middle item at left 155 and top 510, the zone lands at (150, 405).
			int zoneLeft = itemLeft + 25 + (int) Math.round(distance * Math.cos(angle)) - 30;
			int zoneTop = itemTop + 25 - (int) Math.round(distance * Math.sin(angle)) - 30;
			DropZone zone = zone(actions[i]);
			// FIT_XY stretches the zone image to its 60dp square.
			zone.setScaleType(ImageView.ScaleType.FIT_XY);
			layer.addView(zone, at(dp(zoneLeft), dp(zoneTop), dp(60), dp(60)));
			buttons[i] = image(new CallbackHolder(this), tags[i] + "_normal");
			// Buttons sit 40dp from the top and 100dp apart; on a 360dp screen their lefts are 40,
			// 140 and 240.
			layer.addView(buttons[i], at(dp(center - 40 + (i - 1) * 100), dp(40), WRAP, WRAP));
			// Each button also joins the layer's list of touch targets.
			layer.addTouchTarget(buttons[i]);
			items[i] = image(new DragItemView(this), "item_" + tags[i]);
			items[i].setTag(tags[i]);
			items[i].itemData = new DragItemData();
			items[i].itemData.posX = itemLeft;
			items[i].itemData.posY = itemTop;
			items[i].itemData.distance = distance + "dp";
			items[i].itemData.angle = angles[i];
			layer.addDragCallback(items[i]);
		}
		// Items are added in a second loop, after every zone and button, so they draw above all of
		// them.
		for (DragItemView item : items) {
			layer.addView(item, at(dp(item.itemData.posX), dp(item.itemData.posY), WRAP, WRAP));
		}
		layer.callButton = buttons[0];
		layer.unlockButton = buttons[1];
		layer.smsButton = buttons[2];
		// The follower rests at the middle item's own left and top.
		addFollower(layer, dp(center - 25), dp(itemTop));
		return layer;
	}

	/** A dot that follows the finger, resting at (left, top) px. */
	private void addFollower(RelativeLayout layer, int left, int top) {
		// The follower is made in MODE_FOLLOW, and its resting place is given in px, not dp.
		layer.addView(image(new TouchAwareView(this, TouchAwareView.MODE_FOLLOW), "move_follower"),
				at(left, top, WRAP, WRAP));
	}

	private DropZone zone(int action) {
		// Every zone built here shows the zone image and reports to this activity; only its action
		// differs.
		DropZone zone = image(new DropZone(this), "zone");
		zone.config = new DragItemData();
		zone.config.action = action;
		zone.setListener(this);
		return zone;
	}

	/** A hint text added to the layer, centred, topDp from its top. */
	private HintTextView hint(RelativeLayout layer, int text, int topDp) {
		HintTextView hint = new HintTextView(this);
		hint.setText(text);
		hint.setTextColor(Color.WHITE);
		// The left margin is 0 and CENTER_HORIZONTAL does the centring; only the top margin takes
		// effect.
		RelativeLayout.LayoutParams params = at(0, dp(topDp), WRAP, WRAP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layer.addView(hint, params);
		return hint;
	}

	private Drawable art(String name) {
		// Null when the app has no drawable of that name, and a view handed null shows no image.
		return ResourceHelper.getThemeDrawable(getResources(), getPackageName(), name);
	}

	/**
	 * Generic, so each caller gets back its own view type.
	 */
	private <T extends ImageView> T image(T view, String name) {
		// For a CallbackHolder this first drawable becomes the one restored after a drag.
		view.setImageDrawable(art(name));
		return view;
	}

	/** A holder showing the named background, added to the layer for it to position. */
	private CallbackHolder holder(RelativeLayout layer, String background) {
		CallbackHolder holder = new CallbackHolder(this);
		// The art is set as background, not as image, so the holder's remembered drawable stays
		// null.
		holder.setBackgroundDrawable(art(background));
		layer.addView(holder, at(0, 0, WRAP, WRAP));
		return holder;
	}

	/**
	 * Width and height are px sizes or WRAP; left and top are px margins from the layer's top-left
	 * corner.
	 */
	private static RelativeLayout.LayoutParams at(int left, int top, int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		return params;
	}

	private int dp(float dp) {
		return ResourceHelper.dpToPx(this, dp);
	}

	private int px2dp(int px) {
		// Truncates: at density 3, both 1080 and 1081 px give 360.
		return (int) (px / getResources().getDisplayMetrics().density);
	}

	@Override
	public void onAction(int action) {
		// Any other code, 0 included, starts nothing and only closes the screen.
		if (action == 1) {
			startActivity(new Intent(Intent.ACTION_DIAL));
		} else if (action == 2) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")));
		} else if (action == 4) {
			startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
		}
		// finish runs after every action, so opening another app also dismisses the lock screen.
		finish();
	}
}
