/*
 * Binds a list of GiftPart entries into gift_item rows, each with an icon, a title, a subtitle and
 * a send button. Rows are recycled, and a ViewWrapper kept as the row's tag caches its child
 * views. The send button passes the row's gift to the listener given to the constructor, and is
 * disabled once the daily limit is reached.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.GiftPart;
import com.ixrelin.heroiclegends.util.ImageLoader;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.GiftActivity;

import java.io.File;
import java.util.List;

public class GiftAdapter extends ArrayAdapter<GiftPart> {
	
	private GiftActivity.SendGiftListener mListener;

	public GiftAdapter(Context context, List<GiftPart> objects,
            GiftActivity.SendGiftListener listener) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0, objects);
        mListener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Held as final so the click listener sends this row's gift; a recycled row gets a new
	    // listener on each bind.
	    final GiftPart gift = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.gift_item, null);
			convertView.setTag(new ViewWrapper(convertView));
		}

		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		
		if(getItem(position).icon.startsWith("key_")) {
	        // Example: icon "key_fire-1" becomes the file "battlekey_fire1png.png" in the app
	        // files directory.
	        String fileName = "battlekey_"+getItem(position).icon.replace("key_", "").replaceAll("[^a-zA-Z0-9]", "");
	        File f = new File(this.getContext().getFilesDir(), fileName+"png.png");
	        ImageLoader.DisplayImageSynchronous(f, wrapper.getItemImage());
		} else {
    		// Hyphens become underscores because drawable resource names cannot contain them.
    		wrapper.getItemImage().setImageResource(Utils.getDrawableByName(getItem(position).icon.replaceAll("-", "_")));
		}
		// Each "|" in the text becomes a line break.
		wrapper.getTitle().setText(getItem(position).title.replaceAll("\\|", "\\\n"));
		String subtitle = getItem(position).stitle.replaceAll("\\|", "\\\n");
		// A daily count is shown only when a limit exists and no subtitle is given; for example, 2
		// gifted of 5 gives "2/5".
		if (getItem(position).daily_limit > 0 && TextUtils.isEmpty(subtitle)) {
		    subtitle = getContext().getString(R.string.gift_left_title,
		            new StringBuilder().append(getItem(position).gifted_today)
		                   .append("/").append(getItem(position).daily_limit).toString());
		}
		wrapper.getSubtitle().setText(subtitle);
		
		// A limit of 0 means unlimited, so the button stays enabled. A limit of 5 with 5 already
		// gifted disables it.
		boolean available = !(getItem(position).daily_limit > 0 &&
		        getItem(position).gifted_today >= getItem(position).daily_limit);
		wrapper.getBtnSend().setEnabled(available);
		wrapper.getBtnSend().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    mListener.onGiftSend(gift);
			}
		});
			
		return convertView;
	}
	
	/**
	 * Each getter calls findViewById once and then reuses the cached view.
	 */
	class ViewWrapper {
		private View base;
		private TextView tvTitle;
		private TextView tvSubtitle;
		private ImageView ivGift;
		private View ibSend;
		
		public ViewWrapper(View base) {
			this.base = base;
		}
		
		public TextView getTitle() {
			if (tvTitle == null) {
				tvTitle = (TextView) base.findViewById(R.id.tv_title);
			}
			return tvTitle;
		}
		
		public TextView getSubtitle() {
			if (tvSubtitle == null) {
				tvSubtitle = (TextView) base.findViewById(R.id.tv_subtitle);
			}
			return tvSubtitle;
		}

        public ImageView getItemImage() {
            if (ivGift == null) {
            	ivGift = (ImageView) base.findViewById(R.id.iv_gift);
            }
            return ivGift;
        }
        
        public View getBtnSend() {
            if (ibSend == null) {
            	ibSend = base.findViewById(R.id.ib_send);
            }
            return ibSend;
        }
	}
}
