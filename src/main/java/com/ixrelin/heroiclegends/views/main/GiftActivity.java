/*
 * Shows the day's giftable items in a grid and sends the tapped one to a contact. A tap stores the
 * gift in mSelectedGift, then either opens ChooseContactActivity, whose result leads back into
 * sendGift, or calls sendGift at once if a recipient is already known. sendGift asks for
 * confirmation, then either hands in-app purchases to the parent MainTabActivity or calls the gift
 * service and reloads the list. The user status object and a one-shot recipient id both come from
 * that parent tab activity.
 */
package com.ixrelin.heroiclegends.views.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.GiftAdapter;
import com.ixrelin.heroiclegends.dto.GetGiftsListResponse;
import com.ixrelin.heroiclegends.dto.GiftItemResponse;
import com.ixrelin.heroiclegends.dto.GiftPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.CostType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.Utils;

public class GiftActivity extends TopBarActivity {
	public interface SendGiftListener {
		void onGiftSend(GiftPart gift);
	}
	
	private static final int REQUEST_CHOOSE_CONTACT = 1;
	
	private GridView gv;
	
	/**
	 * Recipient id; 0 means none is chosen, so a gift tap opens the contact picker.
	 */
	private int mContactId = 0;
	
	private GiftPart mSelectedGift;
	
	private TextView tvLeft;
	
	private UserStatus mUserStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gifts);
		mUserStatus = ((MainTabActivity)(getParent())).getUserStatus();
		gv = (GridView)findViewById(R.id.gv_gifts);
		tvLeft = (TextView)findViewById(R.id.tv_giftleft);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mUserStatus = ((MainTabActivity)(getParent())).getUserStatus();
		loadGiftList();
		// A recipient id left by the parent is used once and then cleared, so a later visit to
		// this tab starts with no recipient.
		if(((MainTabActivity)getParent()).mCurrentGiftContactId != 0) {
			mContactId = ((MainTabActivity)getParent()).mCurrentGiftContactId;
			((MainTabActivity)getParent()).mCurrentGiftContactId = 0;
		} else {
			mContactId = 0;
		}
	}
	
	private void loadGiftList() {
		
		ResultHandler<GetGiftsListResponse> handler = new ResultHandler<GetGiftsListResponse>(new Handler()) {
			@Override
			public void onResponse(GetGiftsListResponse response) {
				try {
					// Shows progress as gifted_today/daily_limit; for example, 3 and 10 give
					// "3/10". Any failure leaves the text as it was.
					tvLeft.setText(getString(R.string.gift_left_title, response.gifts.gifted_today + "/" + response.gifts.daily_limit));
				} catch (Exception e) {
				}
				gv.setAdapter(new GiftAdapter(getApplicationContext(), response.gifts.gifts, new SendGiftListener() {
					@Override
					public void onGiftSend(GiftPart gift) {
						mSelectedGift = gift;
						if(mContactId == 0) {
							chooseContact();
						} else {
							sendGift();
						}
					}
				}));
			}
		};
		NetworkUtil.getGiftsList(getApplicationContext(), handler);
	}
	
	private void sendGift() {
		// The id is fixed here because onResume can reset mContactId to 0 while the dialog is
		// open, for example right after a pick returns through onActivityResult. The confirmed
		// gift still goes to this id.
		final int finalContactId = mContactId;
		
		DialogUtil.showConfirmDialog(this, getString(R.string.gift_confirm_send), new DialogUtil.OnConfirmListener() {
			@Override
			public void yes() {
				if(CostType.iap.equals(mSelectedGift.type)) {
					((MainTabActivity)getParent()).doIAPBuying(mSelectedGift.iap, mSelectedGift.cost, true, finalContactId, mSelectedGift.id);
				} else {
					NetworkUtil.giftItem(getApplicationContext(), mSelectedGift.id, finalContactId, new ResultHandler<GiftItemResponse>(new Handler()) {
						@Override
						public void onResponse(GiftItemResponse response) {
							super.onResponse(response);
							if(response.code == 0) {
								try {
									// On code 0 the returned status is copied into the shared
									// instance, and the list is reloaded to update the daily
									// count.
									Utils.copy(response.userStatus, mUserStatus);
									loadGiftList();
									((MainTabActivity)getParent()).showGiftSentPopup();
								} catch (Exception e) {
								}
							}
						}
					});
				}
			}
			@Override
			public void no() {
			}
		});
	}
	
	private void chooseContact() {
		Intent intent = new Intent(this, ChooseContactActivity.class);
		intent.putExtra("extra_search_type", "gift");
		((MainTabActivity)getParent()).killOnPause = false;
		// killOnPause on the parent is turned off while the picker is open and turned back on in
		// onActivityResult.
		startActivityForResult(intent, REQUEST_CHOOSE_CONTACT);
		mUserStatus.lastTimeSaved = System.currentTimeMillis();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		((MainTabActivity)getParent()).killOnPause = true;
		
		// Only a successful pick continues to sendGift; a cancel or any other result drops the
		// pending gift, so nothing is sent.
		if(requestCode == REQUEST_CHOOSE_CONTACT && resultCode == RESULT_OK) {
			// A contact was picked; send the selected gift to it.
			mContactId = data.getIntExtra("contact_id", 0);
			sendGift();
		} else {
			mSelectedGift = null;
		}
	}
}
