/*
 * Shows one row per battle key with its image, title, description and the number of that key the
 * player owns. The image is read from the app's private files directory through a single
 * ImageLoader shared by all rows. The owned count comes from the battle keys held in the
 * UserStatus passed at construction. Child views are cached per row in a ViewWrapper kept as the
 * row's tag.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.BattleKey;
import com.ixrelin.heroiclegends.dto.BattleKeyUserStatus;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.util.ImageLoader;

import java.io.File;
import java.util.List;

public class BattleKeyAdapter extends ArrayAdapter<BattleKey> {
	
	private UserStatus mUserStatus;
	
	private ImageLoader imageLoader;
	
	public BattleKeyAdapter(Context context,
			List<BattleKey> objects, UserStatus userStatus) {
		super(context, 0, objects);
		
		mUserStatus = userStatus;
		
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.battle_key_item, null);
			convertView.setTag(new ViewWrapper(convertView));
		}
		
		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		
		BattleKey battleKey = getItem(position);
		
		// Only ASCII letters and digits of the key name are kept; for the name "Fire Key!" the
		// base becomes "battlekey_FireKey", and the next line loads "battlekey_FireKeypng.png"
		// from getFilesDir().
		String baseFileName = "battlekey_"+battleKey.name.replaceAll("[^a-zA-Z0-9]", "");
		
		imageLoader.DisplayImage(new File(getContext().getFilesDir(), baseFileName+"png.png"), wrapper.getImage());
		wrapper.getName().setText(battleKey.title);
		wrapper.getDesc().setText(battleKey.text);
		// The battle_dispo format string is filled with the owned count found by getOwnedKey.
		wrapper.getAvailable().setText(getContext().getString(R.string.battle_dispo, getOwnedKey(battleKey)));
		
		return convertView;
	}
	
	/**
	 * Scans the user's battle keys for an exact name match and returns the first match's nbOwned.
	 * It returns 0 when no entry matches, which includes an empty list.
	 */
	private int getOwnedKey(BattleKey battleKey) {
		for (BattleKeyUserStatus battleKeyUserStatus : mUserStatus.battleKeys) {
			if (battleKeyUserStatus.name.equals(battleKey.name)) {
				return battleKeyUserStatus.nbOwned;
			}
		}
		return 0;
	}
	
	/**
	 * Caches the row's image and text views; each view is looked up with findViewById on first
	 * access only.
	 */
	class ViewWrapper {
		private View base;
		private ImageView ivKey;
		private TextView tvName;
		private TextView tvDesc;
		private TextView tvAvailable;
		
		public ViewWrapper(View base) {
			this.base = base;
		}
		public ImageView getImage() {
			if (ivKey == null) {
				ivKey = ((ImageView)base.findViewById(R.id.iv_key));
			}
			return ivKey;
		}
		public TextView getName() {
			if (tvName == null) {
				tvName = ((TextView)base.findViewById(R.id.tv_name));
			}
			return tvName;
		}
		public TextView getDesc() {
			if (tvDesc== null) {
				tvDesc = ((TextView)base.findViewById(R.id.tv_desc));
			}
			return tvDesc;
		}
		public TextView getAvailable() {
			if (tvAvailable == null) {
				tvAvailable = ((TextView)base.findViewById(R.id.tv_available));
			}
			return tvAvailable;
		}
	}
}
