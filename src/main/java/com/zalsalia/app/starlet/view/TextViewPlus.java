package com.zalsalia.app.starlet.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalsalia.app.starlet.R;

/**
 * A TextView whose compound drawables take the sizes of its attributes (left/top/right/bottom
 * width and height); a side without sizes keeps its drawable's own.
 */
public class TextViewPlus extends TextView {
	/** width and height for left, top, right, bottom */
	private final int[] sizes = new int[8];

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		sizes[0] = a.getDimensionPixelSize(R.styleable.TextViewPlus_left_width, 0);
		sizes[1] = a.getDimensionPixelSize(R.styleable.TextViewPlus_left_height, 0);
		sizes[2] = a.getDimensionPixelSize(R.styleable.TextViewPlus_top_width, 0);
		sizes[3] = a.getDimensionPixelSize(R.styleable.TextViewPlus_top_height, 0);
		sizes[4] = a.getDimensionPixelSize(R.styleable.TextViewPlus_right_width, 0);
		sizes[5] = a.getDimensionPixelSize(R.styleable.TextViewPlus_right_height, 0);
		sizes[6] = a.getDimensionPixelSize(R.styleable.TextViewPlus_bottom_width, 0);
		sizes[7] = a.getDimensionPixelSize(R.styleable.TextViewPlus_bottom_height, 0);
		a.recycle();
		// super has already set the drawables given in XML, so they are sized here.
		update();
	}

	/** Sizes the compound drawables set since. */
	public void update() {
		Drawable[] d = getCompoundDrawables();
		// d is left, top, right, bottom; side i uses sizes[2i] and sizes[2i+1], e.g. right uses
		// sizes[4] and sizes[5].
		for (int i = 0; i < 4; i++) {
			// Both sizes must be positive; a side given only one keeps its drawable's own bounds.
			if (d[i] != null && sizes[2 * i] > 0 && sizes[2 * i + 1] > 0) {
				d[i].setBounds(0, 0, sizes[2 * i], sizes[2 * i + 1]);
			}
		}
		// Setting them again makes the new bounds take effect.
		setCompoundDrawables(d[0], d[1], d[2], d[3]);
	}
}
