/*
 * A Button whose typeface comes from a font name, read from the FontTextView styleable in XML or
 * passed directly, and resolved through FontUtils.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.util.FontUtils;

public class FontButton extends Button {
  public FontButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setFont(attrs);
  }

  public FontButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setFont(attrs);
  }

  /**
   * This constructor applies no font, so the default typeface stays.
   */
  public FontButton(Context context) {
    super(context);
  }

  public FontButton(Context context, String font) {
    super(context);
    applyFont(font);
  }

  private void setFont(AttributeSet attrs) {
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
    // Index 0 is the first attribute of the FontTextView styleable.
    String font = typedArray.getString(0);
    applyFont(font);
    typedArray.recycle();
  }

  private void applyFont(String font) {
    // Nothing is applied in the layout editor or when no font name is given, so the default
    // typeface remains.
    if (!isInEditMode() && font != null) {
      Typeface typeface = FontUtils.getTypeFace(this.getContext().getApplicationContext(), font);
      this.setTypeface(typeface);
    }
  }
}
