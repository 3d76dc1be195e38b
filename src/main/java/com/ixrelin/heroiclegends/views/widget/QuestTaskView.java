/*
 * Builds one row of a quest task popup from code. Each constructor inflates the same
 * popup_questtask layout into this frame and sets its icon from a drawable resource id and its
 * text. The constructors differ only in one extra step: none, a count shown in tv_num, or showing
 * the checked mark.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;

public class QuestTaskView extends FrameLayout {

	public QuestTaskView(Context context, int icon, String text) {
		super(context);
		
		View v = LayoutInflater.from(context).inflate(R.layout.popup_questtask, this);
		ImageView ivTitle = (ImageView) v.findViewById(R.id.icon);
		TextView tvText = (TextView) v.findViewById(R.id.text);
	
		ivTitle.setImageDrawable(getResources().getDrawable(icon));
		tvText.setText(text);

	}

	/**
	 * The num string is shown in tv_num exactly as given, with no formatting.
	 */
	public QuestTaskView(Context context, int icon, String text, String num) {
		super(context);

		View v = LayoutInflater.from(context).inflate(
				R.layout.popup_questtask, this);
		ImageView ivTitle = (ImageView) v.findViewById(R.id.icon);
		TextView tvText = (TextView) v.findViewById(R.id.text);
		TextView tvNum = (TextView)v.findViewById(R.id.tv_num);

		ivTitle.setImageDrawable(getResources().getDrawable(icon));
		tvText.setText(text);
		tvNum.setText(num);

	}

	public QuestTaskView(Context context, int icon, String text,
			boolean taskOvered) {
		super(context);

		View v = LayoutInflater.from(context).inflate(
				R.layout.popup_questtask, this);
		ImageView ivTitle = (ImageView) v.findViewById(R.id.icon);
		ivTitle.setImageDrawable(getResources().getDrawable(icon));

		TextView tvText = (TextView) v.findViewById(R.id.text);
		tvText.setText(text);

		// Only this constructor shows the checked mark. It can be found on this frame because the
		// layout was inflated into it.
		View ivChecked = findViewById(R.id.checked);
		ivChecked.setVisibility(View.VISIBLE);

	}

}
