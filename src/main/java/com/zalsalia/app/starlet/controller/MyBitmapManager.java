/*
 * Loads icon bitmaps from files under an app path and builds state-list drawables for buttons. The
 * context-only constructor picks a density subfolder, and the two-argument one replaces the whole
 * path. The string newSelector pairs each file with an "act_" file for focused, selected or
 * pressed states. The static newSelector builds from resource ids, where -1 means no drawable.
 */
package com.zalsalia.app.starlet.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.zalsalia.app.starlet.util.GlobalValue;
import com.zalsalia.app.starlet.util.TClass;

public class MyBitmapManager extends TClass {
	private String mPath = GlobalValue.path + "/icon/";

	public MyBitmapManager(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		ld("density is:" + density);
		// Densities up to 1.5 read from "2x/", higher ones from "3x/"; a density of 2.0 gives
		// GlobalValue.path + "/icon/3x/".
		if (density <= 1.5) {
			mPath += "2x/";
		} else {
			mPath += "3x/";
		}
	}

	public MyBitmapManager(Context context, String path) {
		this(context);
		// path replaces the density-chosen folder entirely; filenames are appended to it directly,
		// so it needs its own trailing separator.
		mPath = path;
	}

	public Bitmap getBitmap(String filename) {
		// Returns null, after logging, when the file is missing or cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeFile(mPath + filename);
		if (bitmap == null) {
			le("false to get bitmap");
		}
		return bitmap;
	}

	public StateListDrawable newSelector(Context context, String idNormal) {
		String idPressed = "act_" + idNormal;
		Drawable normal = idNormal == null ? null : new BitmapDrawable(
				context.getResources(), getBitmap(idNormal));
		Drawable pressed = idPressed == null ? null : new BitmapDrawable(
				context.getResources(), getBitmap(idPressed));

		StateListDrawable bg = new StateListDrawable();
		// The normal image applies only when focused, pressed and selected are all unset; any one
		// of them shows the "act_" image.
		bg.addState(new int[] { -android.R.attr.state_focused,
				-android.R.attr.state_pressed, -android.R.attr.state_selected },
				normal);
		bg.addState(new int[] { android.R.attr.state_focused }, pressed);
		bg.addState(new int[] { android.R.attr.state_selected }, pressed);
		bg.addState(new int[] { android.R.attr.state_pressed }, pressed);

		return bg;
	}

	public static StateListDrawable newSelector(Context context, int idNormal,
			int idPressed, int idFocused, int idUnable) {
		Drawable normal = idNormal == -1 ? null : context.getResources()
				.getDrawable(idNormal);
		Drawable pressed = idPressed == -1 ? null : context.getResources()
				.getDrawable(idPressed);
		Drawable focused = idFocused == -1 ? null : context.getResources()
				.getDrawable(idFocused);
		Drawable unable = idUnable == -1 ? null : context.getResources()
				.getDrawable(idUnable);

		StateListDrawable bg = new StateListDrawable();
		// StateListDrawable uses the first matching entry, so pressed outranks focused, and the
		// empty set at the end catches every remaining state.
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] { -android.R.attr.state_enabled }, unable);
		bg.addState(new int[] {}, normal);
		return bg;
	}
}
