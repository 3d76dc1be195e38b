/*
 * Stacks two TextViews, current and transition, from the textview_transition_right layout and
 * cross-fades their text by percent. init applies the font name and text appearance from the
 * FontTextView styleable to both views and the background only to current.
 * setTransitionCurrentPercent splits one base colour into complementary alphas.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.util.FontUtils;

public class TextViewTransitionRight extends FrameLayout {

	private TextView current;
	private TextView transition;

	public TextViewTransitionRight(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.textview_transition_right, this);
		current = (TextView) findViewById(R.id.tv_current);
		transition = (TextView) findViewById(R.id.tv_transition);
		
		init(attrs);
	}

	private void init(final AttributeSet attrs) {
		// In the layout editor preview no attributes are read, so no appearance, background or
		// font is applied there.
		if(!isInEditMode()) {
		TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.FontTextView);
		String font = typedArray.getString(0);
		// Index 1 holds a text appearance style and index 2 a background resource; 0 means the
		// attribute is absent.
		int fontStyle = typedArray.getResourceId(1, 0);
		
		int backgroundStyle = typedArray.getResourceId(2, 0);
		
		if (fontStyle != 0) {
			current.setTextAppearance(getContext(), fontStyle);
			transition.setTextAppearance(getContext(), fontStyle);
		}
		
		if (backgroundStyle != 0) {
			current.setBackgroundResource(backgroundStyle);
		}
		
		applyFont(font);
		typedArray.recycle();
		}
	}
	
	private void applyFont(final String font) {
		if(!isInEditMode() && font != null) {
			Typeface typeface = FontUtils.getTypeFace(this.getContext()
					.getApplicationContext(), font);
			current.setTypeface(typeface);
			transition.setTypeface(typeface);
		}
	}

	public void setCurrentText(final CharSequence text) {
		current.setText(text);
	}

	public void setTransitionText(final CharSequence text) {
		transition.setText(text);
	}

	public void setTransitionCurrentPercent(final float percent) {
		// Only the red, green and blue of current's colour are reused, so the alpha from an
		// earlier call is dropped.
		int color = current.getTextColors().getDefaultColor();
		// Example: percent 0.5 gives both views an alpha of (int)(0.5*255)=127. Percent 0 leaves
		// transition fully transparent.
		int colorCurrent = Color
				.argb((int) ((1f - percent) * 255), Color.red(color),
						Color.green(color), Color.blue(color));
		int colorTransition = Color.argb((int) ((percent) * 255), Color
				.red(color), Color.green(color), Color.blue(color));
		transition.setTextColor(colorTransition);
		current.setTextColor(colorCurrent);
	}
}
