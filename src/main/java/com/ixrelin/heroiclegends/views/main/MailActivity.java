/*
 * Runs the in-game mailbox screen: a ViewFlipper whose child 0 lists contacts and whose child 1
 * shows one page of the conversation with a chosen contact, plus a bottom bar for typing a
 * message. onResume loads contacts through NetworkUtil, and tapping a contact calls showDetail,
 * which loads a message page and moves the page buttons from the server's page count. Sending
 * depends on the shared reply flag: a reply reloads the conversation, while a new message to a
 * contact picked in ChooseContactActivity replaces the contact list from the response. A Timer
 * redraws both lists every 10 seconds between onResume and onPause.
 */
package com.ixrelin.heroiclegends.views.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.MailContactAdapter;
import com.ixrelin.heroiclegends.adapters.MailDetailAdapter;
import com.ixrelin.heroiclegends.dto.ContactInfoPart;
import com.ixrelin.heroiclegends.dto.GetMBContactResponse;
import com.ixrelin.heroiclegends.dto.GetMBMessageResponse;
import com.ixrelin.heroiclegends.dto.MBPageMessagePart;
import com.ixrelin.heroiclegends.dto.MessagePart;
import com.ixrelin.heroiclegends.dto.Response;
import com.ixrelin.heroiclegends.dto.SendMBMessageNoReplyResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.DialogUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MailActivity extends TopBarActivity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult for ChooseContactActivity and checked again in
	 * onActivityResult.
	 */
	private static final int REQUEST_SEND_MAIL = 1;

	private ViewFlipper vf;

	private ListView lvMails;
	private View btnWrite;
	private View ibDetailBack;
	private View ibDetailPrevious;
	private View ibDetailNext;
	private TextView tvMessageDesc;
	private Button ibSendMail;
	private ListView lvMailDetails;

	private UserStatus mUserStatus;

	/**
	 * Set when a send starts and cleared only in the send callback's onResponse, so taps on send
	 * do nothing until that response arrives.
	 */
	private boolean mailPending;

	private EditText etSendMail;
	private View bottomBar;
	private ContactInfoPart mCurrentContactInfoPart;

	/**
	 * True while composing a new message to a contact returned by ChooseContactActivity. It is
	 * cleared on back, on focus loss and after a successful new-message send, and while it is set
	 * loadMBList does not reload.
	 */
	private boolean showSendMail;
	/**
	 * Recipient id passed to sendMBMessage, set either by tapping a contact or from the chooser's
	 * result.
	 */
	private int currentContactId;
	private String currentContactName;
	private int currentMailDetailIndex;
	private View progressDetail;
	private Timer timerRefreshDetail;
	/**
	 * Stays true for about 100 ms after a contact is chosen, so the onResume that follows
	 * onActivityResult does not reset the flipper over the compose view.
	 */
	private boolean isActivityResult;

	/** Su un reply */
	private Boolean reply = false;
	/**
	 * Page values come from the server through updatePageMessage. Opening a contact sends page 0,
	 * and the server's pageNum then replaces it.
	 */
	protected int mCurrentMailMaxPage = 0;
	protected int mCurrentMailPage = 0;

	/**
	 * Only binds views and listeners; the first network load happens in onResume.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mail);

		vf = (ViewFlipper) findViewById(R.id.vf_mail);
		lvMails = (ListView) findViewById(R.id.lv_mails);
		// A fling on the contact list calls blockValuesRefresh(true), and any other scroll state,
		// idle or touch scroll, calls it with false.
		lvMails.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					MailActivity.this.blockValuesRefresh(true);
					break;
				default:
					MailActivity.this.blockValuesRefresh(false);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		btnWrite = findViewById(R.id.ib_write);
		btnWrite.setOnClickListener(this);
		tvMessageDesc = (TextView) findViewById(R.id.tv_message_desc);
		ibSendMail = (Button) findViewById(R.id.ib_sendmail);
		ibDetailBack = findViewById(R.id.ib_back);
		ibDetailPrevious = findViewById(R.id.ib_mail_previous);
		ibDetailNext = findViewById(R.id.ib_mail_next);
		lvMailDetails = (ListView) findViewById(R.id.lv_mail_details);
		progressDetail = findViewById(R.id.pgb_items);
		ibSendMail.setOnClickListener(this);
		ibDetailBack.setOnClickListener(this);
		ibDetailPrevious.setOnClickListener(this);
		ibDetailNext.setOnClickListener(this);

		bottomBar = findViewById(R.id.bottombar);
		etSendMail = (EditText) findViewById(R.id.et_sendmail);
		// Losing focus leaves compose mode: the field, the send button and the description hide
		// and the contact list shows again.
		etSendMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					showSendMail = false;
					etSendMail.setVisibility(View.INVISIBLE);
					ibSendMail.setVisibility(View.INVISIBLE);
					lvMails.setVisibility(View.VISIBLE);
					tvMessageDesc.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Enables the send button only while the field holds at least one character.
		etSendMail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				ibSendMail.setEnabled(s.length() > 0);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped right after a contact is chosen so the compose view survives. Otherwise it
		// returns to the contact list, leaves reply mode, reloads contacts and reads the user
		// status from the parent MainTabActivity.
		if (!isActivityResult) {
			vf.setDisplayedChild(0);
			bottomBar.setVisibility(View.GONE);
			reply = false;
			loadMBList();
			mUserStatus = ((MainTabActivity) getParent()).getUserStatus();
		}

		// Timer callbacks run on a background thread, so the adapter refresh is posted to the UI
		// thread. The first run is immediate, then one follows every 10000 ms.
		if (timerRefreshDetail == null) {
			timerRefreshDetail = new Timer();
			timerRefreshDetail.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Either adapter is still null until its first server response has
							// been shown.
							if (lvMailDetails.getAdapter() != null) {
								((MailDetailAdapter) lvMailDetails.getAdapter()).notifyDataSetChanged();
							}
							if (lvMails.getAdapter() != null) {
								((MailContactAdapter) lvMails.getAdapter()).notifyDataSetChanged();
							}
						}
					});

				}
			}, 0, 10000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot be scheduled again, so nulling it lets the next onResume create
		// a fresh one.
		if (timerRefreshDetail != null) {
			try {
				timerRefreshDetail.cancel();
				timerRefreshDetail = null;
			} catch (Exception e) {
			}
		}
	}

	/** Shows the conversation with the given contact */
	private void showDetail(ContactInfoPart contactInfoPart) {
		mCurrentContactInfoPart = contactInfoPart;
		currentMailDetailIndex = 0;
		// Makes the next send a reply, so its response reloads this conversation instead of
		// replacing the contact list.
		reply = true;
		vf.setDisplayedChild(1);
		bottomBar.setVisibility(View.VISIBLE);
		// The progress bar covers the list until updatePageMessage swaps them back.
		progressDetail.setVisibility(View.VISIBLE);
		lvMailDetails.setVisibility(View.INVISIBLE);
		loadMails();

		// The contact's canSend flag decides both the hint and whether the field and the send
		// button are usable.
		etSendMail.setEnabled(contactInfoPart.canSend);
		etSendMail.setHint(contactInfoPart.canSend ? getString(R.string.message_hint)
				: getString(R.string.message_hint_cannotsend));

		etSendMail.setVisibility(View.VISIBLE);
		ibSendMail.setVisibility(View.VISIBLE);
		ibSendMail.setEnabled(contactInfoPart.canSend);

		etSendMail.setText("");
		etSendMail.requestFocus();
	}

	/**
	 * Requires mCurrentContactInfoPart, which showDetail sets first, and loads the page held in
	 * mCurrentMailPage.
	 */
	private void loadMails() {
		loadMails(mCurrentContactInfoPart.id);
	}

	private void loadMails(int idContact) {
		// The Handler is created on the calling UI thread, so onResponse runs there and can touch
		// views.
		NetworkUtil.getMBMessages(getApplicationContext(), idContact, mCurrentMailPage,
				new ResultHandler<GetMBMessageResponse>(new Handler()) {
					@Override
					public void onResponse(GetMBMessageResponse response) {
						super.onResponse(response);
						updatePageMessage(response.pageMessage);
					}
				});
	}

	/**
	 * Shared by page loads and message deletes: the server's page count and page number replace
	 * local values before the buttons and the list are rebuilt.
	 */
	private void updatePageMessage(MBPageMessagePart pageMessage) {
		mCurrentMailMaxPage = pageMessage.nbPages;
		mCurrentMailPage = pageMessage.pageNum;
		refreshMailDetailButtons();
		showMailDetails(pageMessage.messages);
		progressDetail.setVisibility(View.INVISIBLE);
		lvMailDetails.setVisibility(View.VISIBLE);
	}

	/** Shows the messages of the current page */
	private void showMailDetails(List<MessagePart> messages) {
		// A new adapter is built per page. Deleting a message sends the current page, and the page
		// returned by the server is shown.
		lvMailDetails.setAdapter(
				new MailDetailAdapter(getApplicationContext(), R.layout.mail_detail_item, messages, mUserStatus,
						mCurrentContactInfoPart, new MailListener() {
							@Override
							public void onMailDelete(MessagePart messagePart) {
								NetworkUtil.deleteMBMessage(getApplicationContext(), messagePart.id,
										mCurrentMailPage, new ResultHandler<GetMBMessageResponse>(new Handler()) {
									@Override
									public void onResponse(GetMBMessageResponse response) {
										updatePageMessage(response.pageMessage);
									}
								});
							}
						}));
	}

	/** Cambia se mostrare o no i pulsanti precedente e successivo */
	private void refreshMailDetailButtons() {
		// Page 1 of 3 enables only next, page 3 of 3 enables only previous, and page 0 of 0
		// disables both.
		ibDetailPrevious.setEnabled(mCurrentMailPage > 1);
		ibDetailNext.setEnabled(mCurrentMailPage < mCurrentMailMaxPage);
	}

	@Override
	public void onBackPressed() {
		// While composing a new message, back closes the compose view and shows contacts instead
		// of leaving the activity.
		if (showSendMail) {
			showSendMail = false;
			etSendMail.setVisibility(View.INVISIBLE);
			bottomBar.setVisibility(View.GONE);
			ibSendMail.setVisibility(View.INVISIBLE);
			tvMessageDesc.setVisibility(View.INVISIBLE);
			lvMails.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	private void loadMBList() {
		// showGlobalWait is paired with hideGlobalWait in GetMbContactsResultHandler.
		if (!showSendMail) {
			((MainTabActivity) getParent()).showGlobalWait();
			NetworkUtil.getMBContacts(getApplicationContext(), new GetMbContactsResultHandler(new Handler()));
			etSendMail.setVisibility(View.INVISIBLE);
			bottomBar.setVisibility(View.GONE);
			ibSendMail.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Imposta la lista completa dei contatti
	 * 
	 * @param contactInfos
	 */
	private void setMBContacts(final List<ContactInfoPart> contactInfos) {
		// Row callbacks for opening, blocking, unblocking and deleting a contact; the last three
		// ask for confirmation before calling the server.
		lvMails.setAdapter(new MailContactAdapter(getApplicationContext(), R.layout.mail_mb_item, contactInfos,
				new MailGoListener() {
					@Override
					public void onMailGo(ContactInfoPart contactInfoPart) {
						currentContactId = contactInfoPart.id;
						currentContactName = contactInfoPart.pseudo;
						// Reset so opening a contact does not carry over the previous contact's
						// page.
						mCurrentMailPage = 0;
						showDetail(contactInfoPart);
					}

					@Override
					public void onMailBlock(final ContactInfoPart contactInfoPart) {
						DialogUtil.showConfirmDialog(MailActivity.this,
								getString(R.string.mail_confirm_block), new DialogUtil.OnConfirmListener() {
									@Override
									public void yes() {
										NetworkUtil.blockMBContact(getApplicationContext(), contactInfoPart.id,
												new ResultHandler<Response>(new Handler()) {
													@Override
													public void onResponse(Response response) {
														// Only response code 0 flips the local blocked flag
														// and redraws; any other code leaves the row
														// unchanged.
														if (response.code == 0) {
															contactInfoPart.isBlocked = true;
															((MailContactAdapter) lvMails.getAdapter())
																.notifyDataSetChanged();
														}
													}
										});
									}

									@Override
									public void no() {
									}
								});
					}

					@Override
					public void onMailUnblock(final ContactInfoPart contactInfoPart) {
						DialogUtil.showConfirmDialog(MailActivity.this,
								getString(R.string.mail_confirm_unblock),
								new DialogUtil.OnConfirmListener() {
									@Override
									public void yes() {
										NetworkUtil.unblockMBContact(getApplicationContext(), contactInfoPart.id,
												new ResultHandler<Response>(new Handler()) {
													@Override
													public void onResponse(Response response) {
														if (response.code == 0) {
															contactInfoPart.isBlocked = false;
															((MailContactAdapter) lvMails.getAdapter())
																	.notifyDataSetChanged();
														}
													}
										});
									}

									@Override
									public void no() {
									}
								});
					}

					@Override
					public void onMailDelete(final ContactInfoPart contactInfoPart) {
						DialogUtil.showConfirmDialog(MailActivity.this,
								getString(R.string.mail_confirm_delete_all),
								new DialogUtil.OnConfirmListener() {
									@Override
									public void yes() {
										NetworkUtil.deleteMBContact(getApplicationContext(), contactInfoPart.id,
												new ResultHandler<GetMBContactResponse>(new Handler()) {
													@Override
													public void onResponse(GetMBContactResponse response) {
														// The server returns the remaining contacts, which
														// refill the same adapter after clearing it. Below
														// API 11 they are added one at a time.
														super.onResponse(response);
														((MailContactAdapter) lvMails.getAdapter()).clear();
														
														if (Build.VERSION.SDK_INT < 11) {
															for (ContactInfoPart contactInfoPart : response.contactInfos) {
																 ((MailContactAdapter) lvMails.getAdapter()).add(contactInfoPart);
															}
														} else {
															((MailContactAdapter) lvMails.getAdapter())
																.addAll(response.contactInfos); // only for api 11+	
														}
														((MailContactAdapter) lvMails.getAdapter())
																.notifyDataSetChanged();
													}
										});
									}

									@Override
									public void no() {
									}
								});
					}
				}));
	}

	/**
	 * Switches to compose mode for a new message: the contact list is hidden and the description
	 * names the recipient. The send button ends disabled after the field is cleared, even though
	 * it is enabled a few lines earlier.
	 */
	public void showEmptyWrite(String contactName) {
		lvMails.setVisibility(View.GONE);
		tvMessageDesc.setVisibility(View.VISIBLE);
		tvMessageDesc.setText(getString(R.string.mail_message_desc, contactName));
		etSendMail.setEnabled(true);
		bottomBar.setVisibility(View.VISIBLE);
		etSendMail.setHint(getString(R.string.message_hint));
		ibSendMail.setEnabled(true);
		etSendMail.setVisibility(View.VISIBLE);
		ibSendMail.setVisibility(View.VISIBLE);
		etSendMail.setText("");
		ibSendMail.setEnabled(false);
		etSendMail.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			backOnListMail();
			break;
		case R.id.ib_write:
			// Starts the contact chooser in mailbox mode; killOnPause stays false until
			// onActivityResult sets it back to true.
			Intent chooseContactIntent = new Intent(this, ChooseContactActivity.class);
			chooseContactIntent.putExtra("extra_search_type", "mailbox");
			// killOnPause viene resettato sulla onActivityResult
			((MainTabActivity) getParent()).killOnPause = false;
			startActivityForResult(chooseContactIntent, REQUEST_SEND_MAIL);
			mUserStatus.lastTimeSaved = System.currentTimeMillis();
			break;
		case R.id.ib_mail_previous:
				// Moves one page and reloads; refreshMailDetailButtons keeps these buttons enabled
				// only inside 1..max, and the server's pageNum then overwrites the value.
				mCurrentMailPage--;
				loadMails();
			break;
		case R.id.ib_mail_next:
				mCurrentMailPage++; 
				loadMails();	
			break;
		case R.id.ib_sendmail:
			// In reply mode the conversation is reloaded through showDetail, which also clears the
			// field. Otherwise the response is cast to SendMBMessageNoReplyResponse, its contacts
			// replace the list and the compose view closes.
			if (!mailPending) {
				progressDetail.setVisibility(View.VISIBLE);
				mailPending = true;
				NetworkUtil.sendMBMessage(getApplicationContext(), currentContactId, getMailToSend(), reply,
						new ResultHandler<Response>(new Handler()) {
							@Override
					public void onResponse(Response response) {
						((MainTabActivity) getParent()).hideGlobalWait();
						mailPending = false;
						if (reply) {
							showDetail(mCurrentContactInfoPart);
						} else {
							SendMBMessageNoReplyResponse mbMessageNoReplyResponse = (SendMBMessageNoReplyResponse) response;
							setMBContacts(mbMessageNoReplyResponse.contactInfos);
							showSendMail = false;
							bottomBar.setVisibility(View.GONE);
							etSendMail.setVisibility(View.INVISIBLE);
							ibSendMail.setVisibility(View.INVISIBLE);
							lvMails.setVisibility(View.VISIBLE);
							tvMessageDesc.setVisibility(View.INVISIBLE);
										}
									}
								});
			}
			break;
		}
	}

	/**
	 * Leaves reply mode and reloads contacts unless a new message is being composed.
	 */
	private void backOnListMail() {
		etSendMail.setVisibility(View.INVISIBLE);
		ibSendMail.setVisibility(View.INVISIBLE);
		vf.setDisplayedChild(0);
		reply = false;
		loadMBList();
	}

	/** Message text encoded as Base64 without line breaks */
	private String getMailToSend() {
		// getBytes() uses the platform default charset, UTF-8 on Android, and NO_WRAP keeps the
		// Base64 text on one line; for example "Hi" becomes "SGk=".
		return Base64.encodeToString(etSendMail.getText().toString().getBytes(), Base64.NO_WRAP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((MainTabActivity) getParent()).killOnPause = true;
		if (requestCode == REQUEST_SEND_MAIL) {
			// Only a confirmed choice with extras enters compose mode. Its id and name become the
			// recipient.
			if (resultCode == RESULT_OK) {
				showSendMail = true;
				currentContactId = data.getExtras().getInt("contact_id");
				currentContactName = data.getExtras().getString("contact_name");
				showEmptyWrite(currentContactName);
				isActivityResult = true;
				// The onResume that runs after onActivityResult still sees the flag as true; the
				// flag is cleared 100 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isActivityResult = false;
					}
				}, 100);
			}
		}
	}

	/**
	 * Handles the contact list response: it removes the global wait, and a null or empty list
	 * leaves the current adapter unchanged.
	 */
	class GetMbContactsResultHandler extends ResultHandler<GetMBContactResponse> {
		public GetMbContactsResultHandler(Handler handler) {
			super(handler);
		}

		@Override
		public void onResponse(GetMBContactResponse response) {
			super.onResponse(response);
			((MainTabActivity) getParent()).hideGlobalWait();
			if (response.contactInfos != null && response.contactInfos.size() > 0) {
				setMBContacts(response.contactInfos);
			}
		}
	}

	/**
	 * Implemented in showMailDetails and given to MailDetailAdapter so a message row can request
	 * its own deletion.
	 */
	public static interface MailListener {
		void onMailDelete(MessagePart messagePart);
	}

	/**
	 * Implemented in setMBContacts and given to MailContactAdapter for the actions on a contact
	 * row.
	 */
	public static interface MailGoListener {
		void onMailGo(ContactInfoPart contactInfoPart);

		void onMailBlock(ContactInfoPart contactInfoPart);

		void onMailUnblock(ContactInfoPart contactInfoPart);

		void onMailDelete(ContactInfoPart contactInfoPart);
	}
}
