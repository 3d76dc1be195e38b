/*
 * A reward row showing a prize image, prize text and rank. It is built either in code from strings
 * or from XML through the TournamentRewardView styleable. Both constructors inflate the same
 * layout and fill the same three views. In code the icon comes from a drawable name, and in XML
 * from a drawable attribute.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.util.Utils;

public class TournamentRewardView extends RelativeLayout{

	public TournamentRewardView(Context context, String prize, String rank, String prizeIcon) {
		super(context);
		
		View v = LayoutInflater.from(context).inflate(R.layout.tournament_reward_item, this);
		ImageView ivPrize = (ImageView) v.findViewById(R.id.iv_prize);
		TextView tvPrize = (TextView) v.findViewById(R.id.tv_prize);
		TextView tvRank = (TextView) v.findViewById(R.id.tv_rank);
		
		// Every character that is not a letter or digit becomes an underscore to form a drawable
		// name; for example, "gold-coin 1" gives "tourn_prize_gold_coin_1".
		ivPrize.setImageResource(Utils.getDrawableByName("tourn_prize_" + prizeIcon.replaceAll("[^a-zA-Z0-9]","_")));
		tvPrize.setText(prize);
		tvRank.setText(rank);
	}
	
	public TournamentRewardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View v = LayoutInflater.from(context).inflate(R.layout.tournament_reward_item, this);
		ImageView ivPrize = (ImageView) v.findViewById(R.id.iv_prize);
		TextView tvPrize = (TextView) v.findViewById(R.id.tv_prize);
		TextView tvRank = (TextView) v.findViewById(R.id.tv_rank);
		
		TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs,
				R.styleable.TournamentRewardView);
		// Styleable indexes: 0 is the prize text, 1 the rank text and 2 the icon drawable.
		Drawable icon = typedArray.getDrawable(2);	
		String prize = typedArray.getString(0);	
		String rank = typedArray.getString(1);	
		
		ivPrize.setImageDrawable(icon);
		tvPrize.setText(prize);
		tvRank.setText(rank);
		
		typedArray.recycle();
	}

}
