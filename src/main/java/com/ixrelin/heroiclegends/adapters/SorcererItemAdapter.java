/*
 * Renders each sorcerer market item as a list row, marking it owned or buyable from the user's
 * status and showing either a dollar price with optional promo discount or an elixir price. The
 * constructor caches button labels and, from the user's promoStatus string, the promo tag images;
 * getView then fills a recycled row through its cached ViewWrapper. Pet items (those with an
 * animalId) use the animal image area and a timer or duration line, and other items use the plain
 * item image. Pressing buy hands the row's item to the listener supplied by the market screen.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.MarketActivity;
import com.ixrelin.heroiclegends.vo.SorcererItemVO;

import java.util.List;

public class SorcererItemAdapter extends ArrayAdapter<SorcererItemVO> {

    /**
     * Receives the item whose buy button was pressed; getView attaches a new forwarding click
     * listener on every bind.
     */
    private MarketActivity.ItemSorcererBuyClickListener mBuyClickListener;
    private UserStatus mUserStatus;
    /**
     * Promo tag images, each loaded only if promoStatus contains its marker character ("3", "4",
     * "5" or "+") and left null otherwise; getPromoImage chooses among them, so a null here leaves
     * the row's promo tag empty.
     */
    private Drawable prm30;
    private Drawable prm40;
    private Drawable prm50;
    private Drawable prmPlus;
    /**
     * Button labels are read once here so that binding a row does not fetch the strings each time.
     */
    private String buy;
    private String owned;

    public SorcererItemAdapter(Context context, int textViewResourceId,
                               List<SorcererItemVO> objects, UserStatus userStatus, MarketActivity.ItemSorcererBuyClickListener buyClickListener) {
        super(context, textViewResourceId, objects);
        mBuyClickListener = buyClickListener;

        mUserStatus = userStatus;
        // With no user status all four promo images stay null, so getPromoImage can only return
        // null.
        if (mUserStatus != null) {
            prm30 = mUserStatus.promoStatus.contains("3") ? context.getResources().getDrawable(R.drawable.mkt_tag_promo30) : null;
            prm40 = mUserStatus.promoStatus.contains("4") ? context.getResources().getDrawable(R.drawable.mkt_tag_promo40) : null;
            prm50 = mUserStatus.promoStatus.contains("5") ? context.getResources().getDrawable(R.drawable.mkt_tag_promo50) : null;
            prmPlus = mUserStatus.promoStatus.contains("+") ? context.getResources().getDrawable(R.drawable.mkt_tag_promo50more) : null;
        }

        buy = getContext().getString(R.string.btn_buy);
        owned = getContext().getString(R.string.btn_owned);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new row is inflated only when none is offered, and its ViewWrapper
        // is kept as the tag so later binds reuse the looked-up children.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sorcerer_listitem, null);
            convertView.setTag(new ViewWrapper(convertView));
        }
        ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
        final SorcererItemVO sorcererItemVO = getItem(position);

        // The item counts as owned if it is a book the user already has, or if it is the user's
        // current pet; a null pet_id never equals a non-null animalId, so no pet matches then.
        if ((sorcererItemVO.armorBook && mUserStatus.armor_book) || (sorcererItemVO.lifeBook && mUserStatus.life_book) || (sorcererItemVO.animalId != null && sorcererItemVO.animalId.equals(mUserStatus.pet_id))) {
            wrapper.getBtnBuy().setEnabled(false);
            wrapper.getBtnBuy().setText(owned);
        } else {
            wrapper.getBtnBuy().setEnabled(true);
            wrapper.getBtnBuy().setText(buy);
        }

        // The listener is set again on each bind so that a recycled button reports the item now
        // shown, not the one it was first bound to.
        wrapper.getBtnBuy().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuyClickListener.onItemClicked(sorcererItemVO);
            }
        });

        wrapper.getTitle().setText(sorcererItemVO.title);
        wrapper.getDescription().setText(sorcererItemVO.description);

        // Any positive dollar cost selects the dollar layout; every view is set in both branches
        // because a recycled row may still show the other layout's values.
        if (sorcererItemVO.costDollar > 0) {
            wrapper.getPriceImage().setVisibility(View.INVISIBLE);
            // A promo code of 3, 4 or 5 shows the price from Utils.getAdjustedPrice, and the old
            // line shows the full "$" + costDollar; any other code shows costDollar unchanged with
            // an empty old-price line.
            wrapper.getPrice().setText("$" + ("345".contains(String.valueOf(sorcererItemVO.promoCode)) ? Utils.getAdjustedPrice(sorcererItemVO.costDollar, sorcererItemVO.promoCode) : sorcererItemVO.costDollar));
            wrapper.getPriceElixir().setText("");
            wrapper.getOldPrice().setText("345".contains(String.valueOf(sorcererItemVO.promoCode)) ? "$" + sorcererItemVO.costDollar : "");
            // The tag image is chosen independently of the discount check, so a "+" code can show
            // the prmPlus tag while the price stays undiscounted.
            wrapper.getPromoImage().setImageDrawable(getPromoImage(String.valueOf(sorcererItemVO.promoCode)));
        } else {
            wrapper.getPriceImage().setVisibility(View.VISIBLE);
            wrapper.getPriceElixir().setText(String.valueOf(sorcererItemVO.costElixirs));
            wrapper.getPrice().setText(sorcererItemVO.costElixirText);
            wrapper.getOldPrice().setText("");
            wrapper.getPromoImage().setImageDrawable(null);
        }

        // Exactly one of the animal container and the plain item image is visible, depending on
        // whether the item has an animalId.
        wrapper.getAnimalContainer().setVisibility(sorcererItemVO.animalId != null ? View.VISIBLE : View.INVISIBLE);
        wrapper.getItemImage().setVisibility(sorcererItemVO.animalId == null ? View.VISIBLE : View.INVISIBLE);

        if (sorcererItemVO.animalId != null) {
            wrapper.getAnimalImage().setImageDrawable(sorcererItemVO.drawable);
            wrapper.getChronoText().setVisibility(View.VISIBLE);
            // If this pet is the user's and its timer is positive, the line shows the formatted
            // remaining time; otherwise it shows the item's number of active days.
            if (mUserStatus.pet_id != null && mUserStatus.pet_id.equals(sorcererItemVO.animalId) && mUserStatus.pet_timer > 0) {
                wrapper.getChronoText().setText(getContext().getString(R.string.market_sorcerer_item_timer, Utils.formatTime(getContext(), mUserStatus.pet_timer)));
            } else {
                wrapper.getChronoText().setText(getContext().getString(R.string.market_sorcerer_item_active, sorcererItemVO.numDayActive));
            }
        } else {
            wrapper.getItemImage().setImageDrawable(sorcererItemVO.drawable);
            wrapper.getChronoText().setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Finds each child view lazily on first request and caches it, so findViewById runs at most
     * once per child per row view.
     */
    class ViewWrapper {
        private View base;
        private TextView tvTitle;
        private TextView tvDescription;
        private TextView tvPriceElixir;
        private TextView tvOldPrice;
        private TextView tvPrice;
        private ImageView ivPrice;
        private ImageView ivItem;
        private ImageView ivPromo;
        private ViewGroup containerAnimal;
        private ImageView ivAnimal;
        private TextView tvChrono;
        private Button btnBuy;

        public ViewWrapper(View base) {
            this.base = base;
        }

        public TextView getTitle() {
            if (tvTitle == null) {
                tvTitle = (TextView) base.findViewById(R.id.tv_title);
            }
            return tvTitle;
        }

        public TextView getDescription() {
            if (tvDescription == null) {
                tvDescription = (TextView) base.findViewById(R.id.tv_description);
            }
            return tvDescription;
        }

        public TextView getPrice() {
            if (tvPrice == null) {
                tvPrice = (TextView) base.findViewById(R.id.tv_price);
            }
            return tvPrice;
        }

        public TextView getPriceElixir() {
            if (tvPriceElixir == null) {
                tvPriceElixir = (TextView) base.findViewById(R.id.tv_price_elixir);
            }
            return tvPriceElixir;
        }

        public TextView getOldPrice() {
            if (tvOldPrice == null) {
                tvOldPrice = (TextView) base.findViewById(R.id.tv_old_price);
                // Strike-through is applied only on the first lookup; because the wrapper is
                // cached, the paint flag persists for the life of the row view.
                tvOldPrice.getPaint().setStrikeThruText(true);
            }
            return tvOldPrice;
        }

        public ImageView getPriceImage() {
            if (ivPrice == null) {
                ivPrice = (ImageView) base.findViewById(R.id.iv_elixir);
            }
            return ivPrice;
        }

        public ImageView getItemImage() {
            if (ivItem == null) {
                ivItem = (ImageView) base.findViewById(R.id.iv_item);
            }
            return ivItem;
        }

        public ImageView getPromoImage() {
            if (ivPromo == null) {
                ivPromo = (ImageView) base.findViewById(R.id.iv_promo);
            }
            return ivPromo;
        }

        public ViewGroup getAnimalContainer() {
            if (containerAnimal == null) {
                containerAnimal = (ViewGroup) base.findViewById(R.id.animal_container);
            }
            return containerAnimal;
        }

        public ImageView getAnimalImage() {
            if (ivAnimal == null) {
                ivAnimal = (ImageView) base.findViewById(R.id.iv_animal);
            }
            return ivAnimal;
        }

        public Button getBtnBuy() {
            if (btnBuy == null) {
                btnBuy = (Button) base.findViewById(R.id.btn_buy);
            }
            return btnBuy;
        }

        public TextView getChronoText() {
            if (tvChrono == null) {
                tvChrono = (TextView) base.findViewById(R.id.tv_chrono);
            }
            return tvChrono;
        }
    }

    /**
     * Maps a promo code string to its cached tag image; a code not in "3", "4", "5", "+", or one
     * whose image was not loaded, gives null and clears the tag.
     */
    private Drawable getPromoImage(String val) {
        return "3".equals(val) ? prm30 : "4".equals(val) ? prm40 : "5".equals(val) ? prm50 : "+".equals(val) ? prmPlus : null;
    }
}
