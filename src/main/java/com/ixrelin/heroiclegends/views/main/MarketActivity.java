/*
 * Runs the market tab inside a MainTabActivity parent, which supplies the user status, the
 * tutorial hooks, the wait and popup overlays and in-app billing. The category buttons load an
 * item list in the background, either market items from a raw resource for one category or the
 * sorcerer's offers. Each callback then installs a fresh adapter on the single ListView. Market
 * purchases add the item id to myItems before the server answers and take it out again if the call
 * fails. Sorcerer offers are paid either in elixirs over the network or through the parent's
 * billing flow. Both receivers and the timer live only between onResume and onPause.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.MarketItemAdapter;
import com.ixrelin.heroiclegends.adapters.SorcererItemAdapter;
import com.ixrelin.heroiclegends.dto.BuyAssetResponse;
import com.ixrelin.heroiclegends.dto.BuyMarketItemResponse;
import com.ixrelin.heroiclegends.dto.UserSlotPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.MarketItemType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.provider.ItemProvider;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.init.CreateAccountActivity;
import com.ixrelin.heroiclegends.vo.MarketItemVO;
import com.ixrelin.heroiclegends.vo.SorcererItemVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class MarketActivity extends TopBarActivity implements View.OnClickListener
{
    /**
     * Taken from the parent in onCreate and on every resume; purchase handlers pass it as the
     * second argument of Utils.copy and then read its elixirs and slots, so the object itself is
     * not swapped out there.
     */
    private UserStatus mUserStatus;

    private View btnOutfit;
    private View btnWeapon;
    private View btnSorcerer;
    private View btnOutfitTops;
    private View btnOutfitShoes;
    private View btnOutfitPants;
    private View btnOutfitSpecial;
    private TextView tvNumElixirs;
    private ViewGroup pgbItems;

    private ListView lvItems;
    /**
     * The cross-fade drawable of the sorcerer image; onPause rewinds it to its first layer.
     */
    private TransitionDrawable sorcererTransition;
    private final int sorcererAnimationDelay = 2000;
    /**
     * A cancelled Timer cannot be scheduled again, so onResume makes a new one each time and
     * onPause cancels it.
     */
    private Timer animationSorcererTimer;
    private boolean sorcererAnimationFlag = true;
    /**
     * Ids of items the user owns, rebuilt from the status slots and also appended when a buy
     * starts; it is handed to each MarketItemAdapter, and every change is followed by
     * notifyDataSetChanged.
     */
    private List<String> myItems = new ArrayList<String>();
    private ViewGroup outfitBar;

    /**
     * Created once and registered or unregistered on each resume and pause, so the same instances
     * must be used for both calls.
     */
    private PetTimerChangeReceiver petTimerChangeReceiver = new PetTimerChangeReceiver();
    private IAPReceiver iapCompletedReceiver = new IAPReceiver();

    /**
     * Set just before handing off to in-app billing, so the next onResume keeps the current list
     * instead of resetting the category; that onResume clears it again.
     */
    private boolean wasBilling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market);

        ImageView globSorcerer = (ImageView) findViewById(R.id.iv_globsorcerer);
        pgbItems = (ViewGroup) findViewById(R.id.pgb_items);
        btnOutfit = findViewById(R.id.btn_outfit);
        btnWeapon = findViewById(R.id.btn_weapons);
        btnSorcerer = findViewById(R.id.btn_sorcerer);

        btnOutfitTops = findViewById(R.id.btn_outfit_top);
        btnOutfitShoes = findViewById(R.id.btn_outfit_shoes);
        btnOutfitPants = findViewById(R.id.btn_outfit_pants);
        btnOutfitSpecial = findViewById(R.id.btn_outfit_special);

        tvNumElixirs = (TextView) findViewById(R.id.tv_num_elixirs);

        lvItems = (ListView) findViewById(R.id.lv_items);
        outfitBar = (ViewGroup) findViewById(R.id.outfit_bar);

        // Listeners
        btnOutfit.setOnClickListener(this);
        btnWeapon.setOnClickListener(this);
        btnSorcerer.setOnClickListener(this);

        btnOutfitTops.setOnClickListener(this);
        btnOutfitShoes.setOnClickListener(this);
        btnOutfitPants.setOnClickListener(this);
        btnOutfitSpecial.setOnClickListener(this);

        // The cast requires iv_globsorcerer's drawable to be a TransitionDrawable, or onCreate
        // fails with a ClassCastException.
        sorcererTransition = (TransitionDrawable) globSorcerer.getDrawable();
        sorcererTransition.setCrossFadeEnabled(true);

        // Initialize value
        btnOutfitTops.setSelected(true);
        // Initial look only; onResume sets the real selection and load unless returning from
        // billing.
        outfitBar.setVisibility(View.VISIBLE);

        // The activity must be hosted by MainTabActivity, since getParent is cast here and in many
        // callbacks below.
        mUserStatus = ((MainTabActivity) getParent()).getUserStatus();
        // Seeds myItems from the slots before any adapter is built.
        refreshAcquireItemsList();

        lvItems.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                switch (scrollState)
                {
                    // blockValuesRefresh(true) during a fling and false for idle or touch
                    // scrolling, the same pairing used around each async load.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        blockValuesRefresh(true);
                        break;

                    default:
                        blockValuesRefresh(false);
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {}
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Refetched so that each load started below uses the parent's current status object.
        mUserStatus = ((MainTabActivity) getParent()).getUserStatus();
        // These action strings must match the intents broadcast elsewhere, or neither receiver
        // ever fires.
        registerReceiver(petTimerChangeReceiver, new IntentFilter("refresh_pet_timer"));
        registerReceiver(iapCompletedReceiver, new IntentFilter("iap_buy_done"));

        refreshNumElixirs();

        // Animations
        animationSorcererTimer = new Timer();

        // After billing (wasBilling true) the selection, list and outfit bar are left as they were
        // and nothing is reloaded.
        if (!wasBilling)
        {
            btnOutfitTops.setSelected(false);
            btnOutfitShoes.setSelected(false);
            btnOutfitPants.setSelected(false);
            btnOutfitSpecial.setSelected(false);
            lvItems.setVisibility(View.INVISIBLE);
            // mShowSorcerer is one-shot: it opens the sorcerer list and is reset to false below,
            // so the next normal resume shows tops again.
            if (((MainTabActivity) getParent()).mShowSorcerer)
            {
                pgbItems.setVisibility(View.VISIBLE);
                btnOutfitSpecial.setSelected(true);

                outfitBar.setVisibility(View.GONE);
                fillSorcerer();
            }
            else
            {
                pgbItems.setVisibility(View.VISIBLE);
                btnOutfitTops.setSelected(true);
                outfitBar.setVisibility(View.VISIBLE);
                fillOutfitTop();
            }

            ((MainTabActivity) getParent()).mShowSorcerer = false;
        }
        else
        {
            wasBilling = false;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // these calls rely on onResume having registered both.
        unregisterReceiver(petTimerChangeReceiver);
        unregisterReceiver(iapCompletedReceiver);
        animationSorcererTimer.cancel();

        sorcererTransition.resetTransition();
        sorcererAnimationFlag = true;
    }

    public void onClick(View v)
    {
        int id = v.getId();
        // While the tutorial runs (do_tuto), only the outfit, tops, pants and weapons buttons
        // respond; shoes, special and sorcerer clicks are ignored.
        if (!mUserStatus.do_tuto || id == R.id.btn_outfit || id == R.id.btn_outfit_pants
                || id == R.id.btn_outfit_top || id == R.id.btn_weapons)
        {
            // All four sub-buttons are cleared first; the outfit and sub-button cases reselect
            // one, while weapons and sorcerer leave none selected.
            btnOutfitTops.setSelected(false);
            btnOutfitShoes.setSelected(false);
            btnOutfitPants.setSelected(false);
            btnOutfitSpecial.setSelected(false);
            switch (v.getId())
            {
                case R.id.btn_outfit:
                    // The list stays invisible and the progress view shown until the load callback
                    // reverses both.
                    lvItems.setVisibility(View.INVISIBLE);
                    outfitBar.setVisibility(View.VISIBLE);

                    pgbItems.setVisibility(View.VISIBLE);

                    btnOutfitTops.setSelected(true);
                    fillOutfitTop();
                    break;

                case R.id.btn_weapons:
                    lvItems.setVisibility(View.INVISIBLE);
                    pgbItems.setVisibility(View.VISIBLE);

                    outfitBar.setVisibility(View.GONE);
                    fillWeapons();
                    break;
                case R.id.btn_sorcerer:
                    outfitBar.setVisibility(View.GONE);
                    pgbItems.setVisibility(View.VISIBLE);
                    lvItems.setVisibility(View.INVISIBLE);
                    fillSorcerer();
                    break;

                // Sub-button clicks leave the outfit bar as it is, since those buttons only sit in
                // that bar.
                default:
                    // Outfit
                    switch (v.getId())
                    {
                        case R.id.btn_outfit_top:
                            pgbItems.setVisibility(View.VISIBLE);
                            btnOutfitTops.setSelected(true);
                            fillOutfitTop();
                            break;

                        case R.id.btn_outfit_shoes:
                            pgbItems.setVisibility(View.VISIBLE);
                            btnOutfitShoes.setSelected(true);
                            fillOutfitShoes();
                            break;

                        case R.id.btn_outfit_pants:
                            pgbItems.setVisibility(View.VISIBLE);
                            btnOutfitPants.setSelected(true);
                            fillOutfitPants();
                            break;

                        case R.id.btn_outfit_special:
                            pgbItems.setVisibility(View.VISIBLE);
                            btnOutfitSpecial.setSelected(true);
                            fillOutfitSpecial();
                            break;
                    }
                    break;
            }

        }
    }

    private void fillOutfitTop()
    {
        blockValuesRefresh(true);
        // Each fill method differs only in the raw resource it passes; the user's level goes
        // along, and ItemsLoaded gets the result through a Handler made on this thread.
        ItemProvider.getItemMarketsAsync(getApplicationContext(), R.raw.top, mUserStatus.level, new ItemsLoaded(new Handler()));
    }

    private void fillOutfitShoes()
    {
        blockValuesRefresh(true);
        ItemProvider.getItemMarketsAsync(getApplicationContext(), R.raw.shoes, mUserStatus.level, new ItemsLoaded(new Handler()));
    }

    private void fillOutfitPants()
    {
        blockValuesRefresh(true);
        ItemProvider.getItemMarketsAsync(getApplicationContext(), R.raw.pants, mUserStatus.level, new ItemsLoaded(new Handler()));
    }

    private void fillOutfitSpecial()
    {
        blockValuesRefresh(true);
        ItemProvider.getItemMarketsAsync(getApplicationContext(), R.raw.specials, mUserStatus.level, new ItemsLoaded(new Handler()));
    }

    private void fillWeapons()
    {
        blockValuesRefresh(true);
        ItemProvider.getItemMarketsAsync(getApplicationContext(), R.raw.weapons, mUserStatus.level, new ItemsLoaded(new Handler()));
    }

    private void fillSorcerer()
    {
        blockValuesRefresh(true);

        // Sorcerer offers get the whole status rather than only the level, and their own callback.
        ItemProvider.getItemSorcerer(getApplicationContext(), mUserStatus, new SorcererItemLoaded(new Handler()));
    }

    private void showSorcererConfirmationBuy(final SorcererItemVO sorcererItemVO)
    {
        // A positive costElixirs means an elixir purchase over the network; zero or less falls
        // through to a real-money billing purchase using skuDetail and costDollar.
        if (sorcererItemVO.costElixirs > 0)
        {
            ((MainTabActivity) getParent()).showGlobalWait();
            // The global wait overlay is shown before the dialog, so both answers must hide it:
            // "no" does so at once, "yes" after the network response.
            DialogUtil.showConfirmDialog(this, getString(R.string.popup_confirm_buy_item), new DialogUtil.OnConfirmListener()
            {
                @Override
                public void yes()
                {
                    NetworkUtil.buyMarketItem(getApplicationContext(), sorcererItemVO.marketItemType,
                            new ResultHandler<BuyMarketItemResponse>(new Handler())
                            {
                                @Override
                                public void onResponse(BuyMarketItemResponse response)
                                {
                                    // Any code of zero or more counts as success here; a null
                                    // response or a negative code just hides the wait overlay.
                                    if (response != null && response.code >= 0)
                                    {
                                        // Any exception during the status copy or refresh is
                                        // swallowed, so hideGlobalWait below still runs.
                                        try
                                        {
                                            Utils.copy(response.userStatus, mUserStatus);
                                            mUserStatus.calcAndFixUserStats(getApplicationContext());
                                            refreshNumElixirs();
                                            refreshAcquireItemsList();
                                            ((ArrayAdapter) lvItems.getAdapter()).notifyDataSetChanged();
                                        }
                                        catch (Exception e)
                                        {}

                                        // Buying a class item leaves the market:
                                        // CreateAccountActivity opens with EXTRA_CHANGE_PERSO and
                                        // the whole tab host is finished.
                                        if (MarketItemType.classItem.equals(sorcererItemVO.marketItemType))
                                        {
                                            Intent changeIntent = new Intent(MarketActivity.this, CreateAccountActivity.class);
                                            changeIntent.putExtra("EXTRA_CHANGE_PERSO", true);
                                            ((MainTabActivity) getParent()).startActivity(changeIntent);
                                            ((MainTabActivity) getParent()).finish();
                                        }
                                    }

                                    ((MainTabActivity) getParent()).hideGlobalWait();
                                }
                            });
                }

                @Override
                public void no()
                {
                    ((MainTabActivity) getParent()).hideGlobalWait();
                }
            });
        }
        else
        {
            // Set before doIAPBuying so the resume that follows the billing screen does not reload
            // the list.
            wasBilling = true;
            ((MainTabActivity) getParent()).doIAPBuying(sorcererItemVO.skuDetail, sorcererItemVO.costDollar);
        }
    }

    private void showConfirmationBuy(final MarketItemVO marketItemVO)
    {
        // The yes and no handlers below both dismiss the dialog and hide the popup background that
        // is shown before it opens.
        View v = LayoutInflater.from(this).inflate(R.layout.popup_yes_no, null);

        ((MainTabActivity) getParent()).showPopUpBackground();
        final Dialog dialog = DialogUtil.showCustomDialog(this, v);
        v.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                ((MainTabActivity) getParent()).hidePopupBackground();
            }
        });

        v.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The buy is applied before the reply arrives: the id joins myItems and the list
                // redraws at once, and BuyAsset removes the id again on any non-zero code.
                NetworkUtil.buyAsset(getApplicationContext(), marketItemVO.id, new BuyAsset(new Handler(), marketItemVO.id));
                myItems.add(marketItemVO.id);
                ((ArrayAdapter) lvItems.getAdapter()).notifyDataSetChanged();
                dialog.dismiss();

                ((MainTabActivity) getParent()).hidePopupBackground();

                // myItems also holds ids from existing slots, so with two slot entries already
                // present the first tutorial purchase brings the size to 3 and ends the market
                // tutorial; a larger count never triggers it.
                if (mUserStatus.do_tuto && myItems.size() == 3)
                    ((MainTabActivity) getParent()).onTutoMarketDone();

            }
        });

    }

    private void refreshNumElixirs()
    {
        // Shows the cached status value; it does not fetch anything.
        tvNumElixirs.setText("" + mUserStatus.elixirs);
    }

    /**
     * Turns a loaded market list into a fresh MarketItemAdapter and restores the list over the
     * progress view.
     */
    class ItemsLoaded extends ResultHandler<List<MarketItemVO>>
    {
        public ItemsLoaded(Handler handler)
        {
            super(handler);
        }

        @Override
        public void onResponse(List<MarketItemVO> response)
        {
            super.onResponse(response);
            blockValuesRefresh(false);
            pgbItems.setVisibility(View.INVISIBLE);
            lvItems.setVisibility(View.VISIBLE);
            List<MarketItemVO> items;
            // In tutorial mode only the last item of the response is offered, so the response must
            // be non-empty there or get(size - 1) throws.
            if (mUserStatus.do_tuto)
            {
                items = new ArrayList<MarketItemVO>();
                items.add(response.get(response.size() - 1));
            }
            else
            {
                items = response;
            }

            // A new adapter replaces the old one on every load; its buy button routes to
            // showConfirmationBuy.
            lvItems.setAdapter(new MarketItemAdapter(MarketActivity.this, R.layout.market_listitem, items, myItems,
                    new ItemBuyClickListener()
                    {
                        @Override
                        public void onItemClicked(MarketItemVO marketItemVO)
                        {
                            showConfirmationBuy(marketItemVO);
                        }
                    }, mUserStatus));
        }
    }

    /**
     * Installs a SorcererItemAdapter whose buy button routes to showSorcererConfirmationBuy.
     */
    class SorcererItemLoaded extends ResultHandler<List<SorcererItemVO>>
    {
        public SorcererItemLoaded(Handler h)
        {
            super(h);
        }

        @Override
        public void onResponse(List<SorcererItemVO> response)
        {
            pgbItems.setVisibility(View.INVISIBLE);
            lvItems.setVisibility(View.VISIBLE);
            blockValuesRefresh(false);
            lvItems.setAdapter(new SorcererItemAdapter(MarketActivity.this, R.layout.sorcerer_listitem, response, mUserStatus,
                    new ItemSorcererBuyClickListener()
                    {

                        @Override
                        public void onItemClicked(SorcererItemVO itemVO)
                        {
                            showSorcererConfirmationBuy(itemVO);
                        }
                    }));
        }

    }

    /**
     * Carries the id of the item being bought so a failed purchase can undo the early add to
     * myItems.
     */
    class BuyAsset extends ResultHandler<BuyAssetResponse>
    {
        private String mId;

        public BuyAsset(Handler h, String id)
        {
            super(h);
            this.mId = id;
        }

        public void onResponse(BuyAssetResponse response)
        {
            super.onResponse(response);
            // Only code 0 is success here, unlike the sorcerer purchase, which accepts any
            // non-negative code.
            if (response.code == 0)
            {
                try
                {
                    Utils.copy(response.userStatus, mUserStatus, false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                mUserStatus.calcAndFixUserStats(getApplicationContext());

                refreshNumElixirs();
                // On success myItems is rebuilt from the returned slots, which replaces the entry
                // added before the request.
                refreshAcquireItemsList();
            }
            else
            {
                try
                {
                    // remove(Object) drops only the first matching id, which is enough for the
                    // single early add made per click.
                    myItems.remove(mId);
                    ((ArrayAdapter) lvItems.getAdapter()).notifyDataSetChanged();
                }
                catch (Exception e)
                {}

                // Every failure rolls back the add, but only NO_MORE_FREE_SLOTS shows a message to
                // the user.
                if (response.code == BuyAssetResponse.NO_MORE_FREE_SLOTS)
                {
                    DialogUtil.showErrorDialog(MarketActivity.this, R.string.market_nomorefreeslots);
                }
            }
        }
    }

    /**
     * Redraws the visible rows when a pet timer broadcast arrives; before the first load finishes
     * there is no adapter, so nothing happens.
     */
    class PetTimerChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The cast requires both adapter types used on this list to extend ArrayAdapter.
            if (lvItems.getAdapter() != null)
                ((ArrayAdapter) lvItems.getAdapter()).notifyDataSetChanged();

        }
    }

    /**
     * On a completed in-app purchase this only redraws the elixir count from the current status
     * object, without fetching a new status.
     */
    class IAPReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            refreshNumElixirs();
        }
    }

    /**
     * Rebuilds the owned-id list from the status slots, one entry per slot in slot order; a null
     * slot list leaves it empty.
     */
    private void refreshAcquireItemsList()
    {
        List<UserSlotPart> slots = mUserStatus.userSlots;
        myItems.clear();

        if (slots != null)
        {
            for (UserSlotPart userSlotPart : slots)
            {
                myItems.add(userSlotPart.contents);
            }
        }
    }

    /**
     * Implemented inline when building MarketItemAdapter, so a row's buy action reaches the
     * confirmation dialog here.
     */
    public interface ItemBuyClickListener
    {
        public void onItemClicked(MarketItemVO marketItemVO);
    }

    /**
     * The sorcerer-list counterpart, which hands the chosen offer to showSorcererConfirmationBuy.
     */
    public interface ItemSorcererBuyClickListener
    {
        public void onItemClicked(SorcererItemVO itemVO);
    }

}
