/*
 * Binds each market item to a row of R.layout.market_listitem: three characteristic labels with
 * their values, a title, an item picture, a price with its currency icon and a buy button. The
 * constructor decodes the two currency bitmaps once, so every row reuses them. getView reads the
 * owned-id list and the shared UserStatus each time it binds a row, and uses them to decide
 * whether the button is enabled and which label it shows. Each row caches its child views in a
 * ViewWrapper stored as the view's tag, and buy clicks go to the listener passed in.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.util.ImageCache;
import com.ixrelin.heroiclegends.util.ImageLoader;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.MarketActivity;
import com.ixrelin.heroiclegends.vo.MarketItemVO;

import java.util.List;

public class MarketItemAdapter extends ArrayAdapter<MarketItemVO> {

	/**
	 * Ids of items the user already owns; getView matches each item's id against this list to
	 * disable the button and show the owned label.
	 */
	private List<String> mMyItems;
	private MarketActivity.ItemBuyClickListener mBuyClickListener;
	/**
	 * Held by reference and read on every bind: money, elixirs and do_tuto are taken as they are
	 * when getView runs, so a row only reflects a change once it is bound again.
	 */
	private UserStatus mUserStatus;
	public ImageLoader imageLoader; 
	@SuppressWarnings("deprecation")
	public MarketItemAdapter(Context context, int textViewResourceId, List<MarketItemVO> objects, List<String> myItems,
			MarketActivity.ItemBuyClickListener buyClickListener, UserStatus userStatus) {
		super(context, textViewResourceId, objects);
		
		mMyItems = myItems;
		mBuyClickListener = buyClickListener;
		mUserStatus = userStatus;
        this.imageLoader=new ImageLoader(context, 10);
        
        // These resources must be bitmap drawables, since the cast to BitmapDrawable fails on any
        // other kind; decoding them here spares each row from doing it.
        elixirIcon = ((BitmapDrawable) context.getResources().getDrawable(Utils.getDrawableByName("mkt_little_elixir_icon"))).getBitmap();
        coinIcon = ((BitmapDrawable) context.getResources().getDrawable(Utils.getDrawableByName("jobs_coin_icon"))).getBitmap();
        buy = getContext().getString(R.string.btn_buy);
        owned = getContext().getString(R.string.btn_owned);
	}

	private Bitmap elixirIcon;
	private Bitmap coinIcon;
	private String buy;
	private String owned;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated and given its ViewWrapper only when the list has no recycled view
		// to offer; otherwise the old row and its tag are reused as they are.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.market_listitem, null);
			convertView.setTag(new ViewWrapper(convertView));
			
			// In tutorial mode an animated arrow is stacked above the buy button and aligned to
			// its left edge; this runs only while inflating, so each new row gets the arrow once.
			if (mUserStatus.do_tuto) {
				ImageView arrow = new ImageView(getContext());
				arrow.setImageResource(R.drawable.tuto_arrow);
				RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.btn_buy);
				lParams.addRule(RelativeLayout.ABOVE, R.id.btn_buy);
				
				// The offsets are given in dp and converted to pixels for this screen; at density
				// 2.0, 12 dp gives 24 px and 30 dp gives 60 px.
				int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
				int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getContext().getResources().getDisplayMetrics());
				
				// The negative bottom margin pulls the arrow down by marginTop, so it overlaps the
				// top of the button instead of sitting just above it.
				lParams.setMargins(marginLeft, 0, 0, -marginTop);
				arrow.setLayoutParams(lParams);
				((ViewGroup) convertView.findViewById(R.id.characcontainer)).addView(arrow);
				((AnimationDrawable) arrow.getDrawable()).start();
			}
		}

		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		final MarketItemVO marketItemVO = getItem(position);

		wrapper.getCharac1().setText(marketItemVO.charac1);
		wrapper.getCharac2().setText(marketItemVO.charac2);
		wrapper.getCharac3().setText(marketItemVO.charac3);
		
		wrapper.getCharac1Value().setText(marketItemVO.charac1Value);
		wrapper.getCharac2Value().setText(marketItemVO.charac2Value);
		wrapper.getCharac3Value().setText(marketItemVO.charac3Value);

		wrapper.getTitle().setText(marketItemVO.title);

		// A bitmap already in the shared image cache under the item id wins; otherwise the picture
		// comes from the drawable resource whose name is the id.
		if (ImageCache.getInstance().contains(marketItemVO.id + "")) {
			wrapper.getItemImage().setImageBitmap(ImageCache.getInstance().getBitmapFromMemCache(marketItemVO.id));
		} else {
			wrapper.getItemImage().setImageResource(Utils.getDrawableByName(marketItemVO.id));
		}

		// Any positive elixir cost makes the row show the elixir price and icon; the money cost
		// and coin icon are shown only when the elixir cost is zero or less.
		if (marketItemVO.costElixirs > 0) {
			wrapper.getPrice().setText(new Integer(marketItemVO.costElixirs).toString());
			wrapper.getPriceImage().setImageBitmap(elixirIcon);
		} else {
			wrapper.getPrice().setText(Utils.formatPrice(marketItemVO.costMoney));
			wrapper.getPriceImage().setImageBitmap(coinIcon);
		}

		// Enabled only if the item is not owned and the user covers both costs, whichever one is
		// displayed; with money 100 and costMoney 150 the button stays disabled even when no
		// elixirs are needed.
		wrapper.getBtnBuy().setEnabled(false == mMyItems.contains(marketItemVO.id)&& mUserStatus.money >= marketItemVO.costMoney && mUserStatus.elixirs >= marketItemVO.costElixirs);
		// An owned item shows the owned label; any other item shows buy, even when its button is
		// disabled for lack of funds.
		wrapper.getBtnBuy().setText(mMyItems.contains(marketItemVO.id) ? R.string.btn_owned : R.string.btn_buy);
		// The listener is set again on every bind so it captures this position's item; otherwise a
		// recycled row would report the item it showed before.
		wrapper.getBtnBuy().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBuyClickListener.onItemClicked(marketItemVO);
			}
		});

		return convertView;
	}

	/**
	 * Multiplies by screen density and adds 0.5 before truncating, which rounds halves up: 10 at
	 * density 0.75 gives 7.5 + 0.5 = 8.
	 */
	public int getDip(int pixel) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (pixel * scale + 0.5f);
	}

	/**
	 * Looks up each child view on first request and keeps it, so findViewById runs at most once
	 * per child for the life of an inflated row.
	 */
	class ViewWrapper {
		private View base;
		private TextView tvTitle;
		private TextView tvCharac1;
		private TextView tvCharac2;
		private TextView tvCharac3;
		private TextView tvCharac1Value;
		private TextView tvCharac2Value;
		private TextView tvCharac3Value;
		private TextView tvPrice;
		private ImageView ivPrice;
		private ImageView ivShadow;
		private ImageView ivItem;
		private ImageView ivItemAnim;
		private Button btnBuy;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public TextView getTitle() {
			if (this.tvTitle == null) {
				this.tvTitle = (TextView) this.base.findViewById(R.id.tv_title);
			}
			return this.tvTitle;
		}

		public TextView getCharac1() {
			if (this.tvCharac1 == null) {
				this.tvCharac1 = (TextView) this.base.findViewById(R.id.tv_charac1);
			}
			return this.tvCharac1;
		}

		public TextView getCharac2() {
			if (this.tvCharac2 == null) {
				this.tvCharac2 = (TextView) this.base.findViewById(R.id.tv_charac2);
			}
			return this.tvCharac2;
		}

		public TextView getCharac3() {
			if (this.tvCharac3 == null) {
				this.tvCharac3 = (TextView) this.base.findViewById(R.id.tv_charac3);
			}
			return this.tvCharac3;
		}
		
		
		public TextView getCharac1Value() {
			if (this.tvCharac1Value == null) {
				this.tvCharac1Value = (TextView) this.base.findViewById(R.id.tv_charac1value);
			}
			return this.tvCharac1Value;
		}

		public TextView getCharac2Value() {
			if (this.tvCharac2Value == null) {
				this.tvCharac2Value = (TextView) this.base.findViewById(R.id.tv_charac2value);
			}
			return this.tvCharac2Value;
		}

		public TextView getCharac3Value() {
			if (this.tvCharac3Value == null) {
				this.tvCharac3Value = (TextView) this.base.findViewById(R.id.tv_charac3value);
			}
			return this.tvCharac3Value;
		}
		

		public TextView getPrice() {
			if (this.tvPrice == null) {
				this.tvPrice = (TextView) this.base.findViewById(R.id.tv_price);
			}
			return this.tvPrice;
		}

		public ImageView getPriceImage() {
			if (this.ivPrice == null) {
				this.ivPrice = (ImageView) this.base.findViewById(R.id.iv_coin);
			}
			return this.ivPrice;
		}
		

		public ImageView getShadow() {
			if (this.ivShadow == null) {
				this.ivShadow = (ImageView) this.base.findViewById(R.id.iv_shadow);
			}
			return this.ivShadow;
		}

		public ImageView getItemImage() {
			if (this.ivItem == null) {
				this.ivItem = (ImageView) this.base.findViewById(R.id.iv_item);
			}
			return this.ivItem;
		}

		public ImageView getItemImageAnim() {
			if (this.ivItemAnim == null) {
				this.ivItemAnim = (ImageView) this.base.findViewById(R.id.iv_item_anim);
			}
			return this.ivItemAnim;
		}

		public Button getBtnBuy() {
			if (this.btnBuy == null) {
				this.btnBuy = (Button) this.base.findViewById(R.id.btn_buy);
			}
			return this.btnBuy;
		}

	}
}
