/*
 * A row for a past tournament. It inflates its layout, sets the time text, colours the background
 * from a colour resource id, and sends click listeners to the inner result button.
 */
package com.ixrelin.heroiclegends.views.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;

public class TournamentLastTournamentView extends FrameLayout{
	
	private View result;
	
	public TournamentLastTournamentView(Context context, String time, int bg) {
		super(context);

		View v = LayoutInflater.from(context).inflate(R.layout.tournament_last_tournament_item, this);
		
		TextView tvTime = (TextView) v.findViewById(R.id.tv_time);
		result = v.findViewById(R.id.ib_result);
		
		// bg must be a colour resource id, not a colour value, because it is resolved through
		// getResources().getColor.
		v.setBackgroundColor(getResources().getColor(bg));
		
		tvTime.setText(time);
	}
	
	
	/**
	 * Only the result child receives the listener; clicks elsewhere on the row do not reach it.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		result.setOnClickListener(l);
	}

}
