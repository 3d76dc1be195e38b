/*
 * Stacks two TextViews, current and transition, from the textview_transition layout and
 * cross-fades between them. init reads the font name, text appearance and background from the
 * FontTextView styleable. It applies the font and appearance to both views and the background to
 * current only. setTransitionCurrentPercent then gives each view a complementary alpha of one
 * shared colour.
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

public class TextViewTransition extends FrameLayout {

	private TextView current;
	private TextView transition;

	public TextViewTransition(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.textview_transition, this);
		current = (TextView) findViewById(R.id.tv_current);
		transition = (TextView) findViewById(R.id.tv_transition);
		
		init(attrs);
	}

	private void init(final AttributeSet attrs) {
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
	
	private void applyFont(final String font) {
		if(font != null && !isInEditMode()) {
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
		// Only the red, green and blue of current's colour are reused, so the alpha set by an
		// earlier call does not carry over.
		int color = current.getTextColors().getDefaultColor();
		// Example: percent 0.25 gives current an alpha of (int)(0.75*255)=191 and transition an
		// alpha of (int)(0.25*255)=63. Percent 0 shows only current, and percent 1 shows only
		// transition.
		int colorCurrent = Color
				.argb((int) ((1f - percent) * 255), Color.red(color),
						Color.green(color), Color.blue(color));
		int colorTransition = Color.argb((int) ((percent) * 255), Color
				.red(color), Color.green(color), Color.blue(color));
		transition.setTextColor(colorTransition);
		current.setTextColor(colorCurrent);
	}
}
