/*
 * Inflates the quest map item layout into this frame and shows the drawable from the first
 * QuestItemView styleable attribute as its title image. Click listeners are routed to the inner go
 * button.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrelin.heroiclegends.R;

public class QuestItemView extends FrameLayout{
	
private View go;
	
	public QuestItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View v = LayoutInflater.from(context).inflate(R.layout.questmap_item, this);
		ImageView ivTitle = (ImageView) v.findViewById(R.id.iv_title);
		go = v.findViewById(R.id.ib_go);
		
		TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.QuestItemView);
		Drawable icon = typedArray.getDrawable(0);	
		
		ivTitle.setImageDrawable(icon);
		
		typedArray.recycle();
	}
	
	
	/**
	 * The listener is attached only to the go child, so clicks elsewhere on the item do not reach
	 * it.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		go.setOnClickListener(l);
	}

}
