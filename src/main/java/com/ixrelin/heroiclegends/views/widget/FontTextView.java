/*
 * Applies a custom typeface to a TextView, with the font name taken either from the first
 * attribute of the FontTextView styleable in XML or from a string passed in code. Both paths end
 * in applyFont, which asks FontUtils for the Typeface using the application context.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.util.FontUtils;

public class FontTextView extends TextView {

	public FontTextView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.setFont(attrs);
	}

	public FontTextView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		this.setFont(attrs);

	}

	/**
	 * No font is applied here, so the view keeps the default typeface.
	 */
	public FontTextView(final Context context) {
		super(context);
	}

	public FontTextView(final Context context, final String font) {
		super(context);
		this.applyFont(font);
	}

	private void setFont(final AttributeSet attrs) {
		TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.FontTextView);
		String font = typedArray.getString(0);
		this.applyFont(font);
		typedArray.recycle();
	}

	private void applyFont(final String font) {
		// Skipped in the layout editor preview and when no font name is given, so a missing
		// attribute leaves the default typeface in place.
		if(!isInEditMode() && font != null) {
			Typeface typeface = FontUtils.getTypeFace(this.getContext()
					.getApplicationContext(), font);
			this.setTypeface(typeface);
		}
	}

}
