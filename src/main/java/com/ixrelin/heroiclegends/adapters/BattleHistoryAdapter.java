/*
 * Shows each battle log entry as one line: the player's pseudo, or the battle title when the
 * pseudo is empty, followed by a colored result text and how long ago it happened. getView reuses
 * recycled rows through a ViewWrapper stored in the row tag. It measures elapsed time against the
 * UserStatus time passed at construction.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.Battle;
import com.ixrelin.heroiclegends.dto.GetBattleLogsResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.util.Utils;

import java.util.List;

public class BattleHistoryAdapter extends ArrayAdapter<GetBattleLogsResponse.BattleLog> 
{
	private UserStatus mUserStatus;
	private Battle mBattle;
	public BattleHistoryAdapter(Context context, List<GetBattleLogsResponse.BattleLog> objects, UserStatus userStatus, Battle battle)
	{
		super(context, 0, objects);
		
		mUserStatus = userStatus;
		mBattle = battle;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) 
	{ 
		View rowView = convertView; 

		if(rowView == null) 
		{ 
			LayoutInflater inflater = LayoutInflater.from(getContext()); 
			rowView = inflater.inflate(R.layout.battle_history_listitem, null); 

			ViewWrapper wrapper = new ViewWrapper(rowView); 
			rowView.setTag(wrapper); 
		} 

		ViewWrapper wrapper = (ViewWrapper) rowView.getTag(); 
		GetBattleLogsResponse.BattleLog currentNews = getItem(position);
		
		String news = (TextUtils.isEmpty(currentNews.pseudo) ? mBattle.title : currentNews.pseudo) + " ";
		CharSequence cr = "";
		// A non-empty special is turned into text by Utils.crText. Otherwise, 0 damages gives the
		// lost string and any other value gives the damages string.
		if (TextUtils.isEmpty(currentNews.special))
		{
			if (currentNews.damages == 0)
			{
				cr = getContext().getString(R.string.battle_log_lost);
			}
			else
			{
				cr = getContext().getString(R.string.battle_log_damages, currentNews.damages);
			}
		}
		else
		{
			cr = Utils.crText(currentNews.special);
		}
		// the colored part starts right after the name
		int nameLength = news.length();
		news += cr.toString();
		
		SpannableString spannable = new SpannableString(news);
		// Plain damage lines are green, while lost and special lines use orange_dark.
		int color = TextUtils.isEmpty(currentNews.special) && currentNews.damages != 0 ? getContext().getResources().getColor(R.color.green) : getContext().getResources().getColor(R.color.orange_dark);
		spannable.setSpan(new ForegroundColorSpan(color), nameLength, news.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		wrapper.getDamages().setText(spannable);
		wrapper.getTime().setText(Utils.formatTimeAgo(getContext(), mUserStatus.time, currentNews.datetime));

		return rowView; 
	} 

  /**
   * Caches the row's two text views after their first lookup by id.
   */
  class ViewWrapper 
  { 
    View base; 

    private TextView tvDamages = null;  
    private TextView tvTime = null;

    public ViewWrapper(View base) 
    { 
      this.base = base; 
    } 

    public TextView getDamages()
    {
      if (tvDamages == null)
      {
        tvDamages = (TextView)base.findViewById(R.id.tv);
      }
      return tvDamages;
    }

    public TextView getTime()
    {
      if (tvTime == null)
      {
        tvTime = (TextView)base.findViewById(R.id.tv_time);
      }
      return tvTime;
    } 

  }
	
}
