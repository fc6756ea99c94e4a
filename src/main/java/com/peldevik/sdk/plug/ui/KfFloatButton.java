/*
 * Provides one draggable overlay button, shared by all callers, that opens the service screen. It
 * is built once from the application context, with its image loaded from assets. show adds it to
 * the window manager at the given position and stores the user details, but only once a service
 * URL is saved and overlay drawing is allowed. Dragging moves the window through the same layout
 * params. A release near the press point counts as a tap and launches SlyxServicerActivity with
 * the stored details, and hide removes the window. The attached flag keeps adds and removes
 * paired.
 */
package com.peldevik.sdk.plug.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.peldevik.sdk.plug.SlyxServicerActivity;
import com.peldevik.sdk.plug.util.DensityUtil;
import com.peldevik.sdk.plug.util.PlugPrefs;

import java.io.IOException;
import java.io.InputStream;

public class KfFloatButton extends ImageButton {

	private WindowManager windowManager;

	/**
	 * The user and game fields are set by show and read when the button is tapped.
	 */
	String accountName;

	String roleName;

	String parentId;

	String gameName;

	String channelName;

	String userId;

	private static KfFloatButton instance;

	private WindowManager.LayoutParams layoutParams = null;

	/**
	 * downX and downY are the touch offset inside the button, which keeps that point under the
	 * finger while dragging.
	 */
	private int downX;

	private int downY;

	/**
	 * The raw press point, in screen coordinates, is compared with the release point to tell a tap
	 * from a drag.
	 */
	private int downRawX;

	private int downRawY;

	/**
	 * This flag stops a second addView of the same view and a removeView of a view that is not
	 * attached.
	 */
	private boolean attached = false;

	private KfFloatButton(Context context) {
		super(context);
		BitmapDrawable bgImage = new BitmapDrawable(context.getResources(),
				loadAsset("cmge_plug_sdk_kf.png"));
		this.setBackgroundDrawable(bgImage);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
	}

	/**
	 * Returns null when the asset cannot be opened or decoded.
	 */
	private Bitmap loadAsset(String file) {
		AssetManager as = getResources().getAssets();
		Bitmap bm = null;
		try {
			InputStream is = as.open(file);
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * Only the first context's application context is used, so the shared button holds no
	 * Activity; later calls return the same button whatever context they pass.
	 */
	public static KfFloatButton getInstance(Context context) {
		synchronized (KfFloatButton.class) {
			if (null == instance) {
				instance = new KfFloatButton(context.getApplicationContext());
			}
		}
		return instance;
	}

	public void show(Context context, int x, int y, String userId,
			String accountName, String roleName, String parentId,
			String gameName, String channelName) {
		// show and hide lock the same instance, so attaching and detaching never interleave.
		synchronized (this) {
			if (!attached) {
				// With no saved service URL the button stays hidden, because init has not
				// succeeded yet.
				if (PlugPrefs.getServiceUrl(context) == null
						|| PlugPrefs.getServiceUrl(context).trim().length() == 0) {
					return;
				}
				// Without the user's overlay grant the window would be refused, so no button
				// appears either.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
					return;
				}
				// With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner.
				layoutParams.x = x;
				layoutParams.y = y;
				this.accountName = accountName;
				this.roleName = roleName;
				this.parentId = parentId;
				this.gameName = gameName;
				this.channelName = channelName;
				this.userId = userId;
				layoutParams.width = DensityUtil.dp2px(context, 50);
				layoutParams.height = DensityUtil.dp2px(context, 50);
				// A system overlay window, so it needs the overlay permission. From Android 8 on,
				// TYPE_APPLICATION_OVERLAY is the only overlay type that apps may add.
				layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
						? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE;
				// NOT_FOCUSABLE leaves key input with the app, and NOT_TOUCH_MODAL passes touches
				// outside the button to the windows behind it.
				layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				layoutParams.format = PixelFormat.RGBA_8888;
				windowManager.addView(this, layoutParams);
				attached = true;
			}
		}
	}

	public void hide(Context context) {
		synchronized (this) {
			if (attached) {
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(this);
				attached = false;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Rect frame = new Rect();
		this.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is used as the status bar height, which is subtracted from
		// raw y while dragging.
		int statusBarHeight = frame.top;
		int initialY = statusBarHeight;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			downY = (int) event.getY();
			downRawX = (int) event.getRawX();
			downRawY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, a raw point of (300, 500) with down offsets (20, 30) and a 60 px bar
			// places the window at (280, 410).
			layoutParams.x = (int) (event.getRawX() - downX);
			layoutParams.y = (int) (event.getRawY() - initialY - downY);
			windowManager.updateViewLayout(this, layoutParams);
			break;
		case MotionEvent.ACTION_UP:
			// 抬起时几乎未移动则视为点击
			boolean tapped = Math.abs(downRawX - event.getRawX()) < 10
					&& Math.abs(downRawY - event.getRawY()) < 10;
			if (tapped) {
				SlyxServicerActivity.launch(getContext(), userId, accountName,
						roleName, parentId, gameName, channelName);
			}
			break;
		default:
			break;
		}
		// Returning true for every event lets the button keep receiving the MOVE and UP events of
		// the gesture.
		return true;
	}
}
