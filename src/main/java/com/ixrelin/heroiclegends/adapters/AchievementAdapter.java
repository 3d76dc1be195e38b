/*
 * Binds each AchievementStatusPart to an achievements row, resolving icons, plural strings and
 * description text by building resource names from the part's type and its pipe-separated param.
 * getView inflates a row only when no recycled view is passed in, and keeps a ViewWrapper in the
 * row tag so later binds reuse the child views already looked up. The param string drives both the
 * reward line and the description arguments, while remain and level decide the highlighted tail,
 * the badge and the rank image.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.AchievementStatusPart;
import com.ixrelin.heroiclegends.util.Utils;

import java.util.List;

/**
 * Adapter used to display an achievement.
 */
public class AchievementAdapter extends ArrayAdapter<AchievementStatusPart>
{
	public AchievementAdapter(Context context, int textViewResourceId, List<AchievementStatusPart> objects)
	{
		super(context, textViewResourceId, objects);
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) 
	{ 
		View rowView = convertView; 

		if(rowView == null) 
		{ 
			LayoutInflater inflater = LayoutInflater.from(getContext()); 
			rowView = inflater.inflate(R.layout.achievements_listitem, null); 
			
			ViewWrapper wrapper = new ViewWrapper(rowView); 
			rowView.setTag(wrapper);
		} 
		
		// Every newly inflated row gets its ViewWrapper tag before this point, and a recycled row
		// still carries the one set when it was created.
		ViewWrapper wrapper = (ViewWrapper) rowView.getTag(); 
		AchievementStatusPart part = getItem(position);
		
		String type = part.type.toString();
		int iconRes = Utils.getDrawableByName(type);
		
		rowView.setVisibility(View.VISIBLE);
		
		// param is split on a literal pipe, escaped because split takes a regex: index 0 is the
		// reward amount, index 1 the reward key, and indexes 2 to 4 are optional description
		// arguments. For example, "5|key|2" gives amount 5, key "key" and one argument "2". param
		// must hold at least two pieces.
		String[] param = part.param.split("\\|");
		
		String rewardStr = param[1];
		String amountStr;
		try
		{
			// A numeric amount both picks the plural form and fills the text, so "5" gives the
			// quantity-5 form of the ach_reward_<key> plural.
			int amount = Integer.valueOf(param[0]);
			amountStr = getContext().getResources().getQuantityString(Utils.getPluralByName("ach_reward_" + rewardStr), amount, amount);
		}
		catch (NumberFormatException ex)
		{
			// A non-numeric amount uses quantity 0 to choose the plural form and passes the raw
			// text as the format argument.
			amountStr = getContext().getResources().getQuantityString(Utils.getPluralByName("ach_reward_" + rewardStr), 0, param[0]);
		}
		int rewardRes = Utils.getDrawableByName("ach_reward_" + rewardStr);
		
		String description = "";
		// The number of pieces decides how many format arguments the <type>_description string
		// gets. A param with more than five pieces leaves the description empty.
		if (param.length == 2)
		{
			description = getContext().getString(Utils.getTextByName(type + "_description"));
		}
		else if (param.length == 3)
		{
			description = getContext().getString(Utils.getTextByName(type + "_description"), param[2]);
		}
		else if (param.length == 4)
		{
			description = getContext().getString(Utils.getTextByName(type + "_description"), param[2], param[3]);
		}
		else if (param.length == 5)
		{
			description = getContext().getString(Utils.getTextByName(type + "_description"), param[2], param[3], param[4]);
		}
		
		// remaining count is appended to the description and highlighted
		SpannableString descriptionStr = new SpannableString(description + (part.remain > 0 ? (" " + getContext().getResources().getQuantityString(R.plurals.achievements_keep, part.remain, part.remain)) : ""));
		// The span starts at the end of the plain description, so only the appended
		// remaining-count text is colored. For example, a 20-character description colors from
		// index 20 to the end.
		if (part.remain > 0)
		{
			descriptionStr.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.blue_mat)), description.length(), descriptionStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		wrapper.getTvDescription().setText(descriptionStr);
		wrapper.getTvTitle().setText(Utils.getTextByName(type));
		wrapper.getIvIcon().setImageResource(iconRes);
		// Level 6 shows the achieved badge and the achieved label. Any other level shows the
		// rewards badge and hides the label. The rank image name is ach_rank followed by the
		// level.
		wrapper.getBadge().setImageResource(part.level == 6 ? R.drawable.ach_achieved_badge : R.drawable.ach_rewards_badge);
		wrapper.getTvAchieved().setVisibility(part.level == 6 ? View.VISIBLE : View.GONE);
		wrapper.getGainText().setText(amountStr);
		wrapper.getGainIcon().setImageResource(rewardRes);
		wrapper.getRank().setImageResource(Utils.getDrawableByName("ach_rank" + part.level));
		// Backgrounds alternate by position parity, light for even and dark for odd. The color is
		// set on every bind, so a recycled row takes the color of its new position.
		rowView.setBackgroundColor(getContext().getResources().getColor(position % 2 == 0 ? R.color.bg_maroonlight : R.color.bg_maroondark));
		
		return rowView; 
	} 

	/**
	 * Holds one row's child views, each found by id on first request and then reused, so repeated
	 * binds of a recycled row skip findViewById.
	 */
	class ViewWrapper 
	{ 
		View base; 

		// icon for achievement 
		private ImageView ivIcon = null;  
		// lblTitle
		private TextView tvTitle = null;
		// lblDesc
		private TextView tvDescription = null;
		// lblAchieved
		private TextView tvAchieved = null;
		// ivGain
		private ImageView ivGain = null;
		// lblGain
		private TextView tvGain = null;
		
		// ivRank
		private ImageView ivRank = null;
		// ivBadge
		private ImageView ivBadge = null;
		// tvDescriptionKeep
		private TextView tvDescriptionKeep = null;

		public ViewWrapper(View base) 
		{ 
			this.base = base; 
		} 
		
		public ImageView getIvIcon()
		{
			if (ivIcon == null)
			{
				ivIcon = (ImageView)base.findViewById(R.id.iv_icon);
			}
			return ivIcon;
		}
		
		public TextView getTvTitle()
		{
			if (tvTitle == null)
			{
				tvTitle = (TextView)base.findViewById(R.id.tv_title);
			}
			return tvTitle;
		}
		
		public TextView getTvDescription()
		{
			if (tvDescription == null)
			{
				tvDescription = (TextView)base.findViewById(R.id.tv_description);
			}
			return tvDescription;
		}
		
		public TextView getTvAchieved()
		{
			if (tvAchieved == null)
			{
				tvAchieved = (TextView)base.findViewById(R.id.tv_achieved);
			}
			return tvAchieved;
		}
		
		public ImageView getRank()
		{
			if (ivRank == null)
			{
				ivRank = (ImageView)base.findViewById(R.id.iv_rank);
			}
			return ivRank;
		}
		
		public ImageView getBadge()
		{
			if (ivBadge == null)
			{
				ivBadge = (ImageView)base.findViewById(R.id.badge);
			}
			return ivBadge;
		}
		
		public ImageView getGainIcon()
		{
			if (ivGain == null)
			{
				ivGain = (ImageView)base.findViewById(R.id.iv_gain_icon);
			}
			return ivGain;
		}
		
		public TextView getGainText()
		{
			if (tvGain == null)
			{
				tvGain = (TextView)base.findViewById(R.id.tv_gain);
			}
			return tvGain;
		}
		
	}
	
}
