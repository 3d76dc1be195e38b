/*
 * Renders guild event rows, each with a title, label, icon and up to two buttons, all chosen from
 * the event's type. The action button hands the event to the OnGuildMenuSee listener, with the
 * callback picked by type. The delete button removes one row, and a long press on it purges the
 * list. Removing a row drops it locally first and then tells the server the event was read; each
 * server reply's userStatus is passed to Utils.copy with the UserStatus given to the constructor
 * as the target. ViewWrapper caches the child views of each recycled row.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.DeclineWarResponse;
import com.ixrelin.heroiclegends.dto.GuildEventPart;
import com.ixrelin.heroiclegends.dto.GuildEventReadResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.GuildEventType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.GuildActivity;

import java.util.List;

public class GuildMenuWarQuestAdapter extends ArrayAdapter<GuildEventPart> {
	/**
	 * Receives the action button clicks; getView never checks it for null, so it must be set
	 * whenever an action button can show.
	 */
	private GuildActivity.OnGuildMenuSee listener;
	/**
	 * Target of Utils.copy after every guildEventRead reply, both for single removals and for
	 * purges.
	 */
	private UserStatus mUserStatus;
	
	public GuildMenuWarQuestAdapter(Context context, int textViewResourceId, List<GuildEventPart> objects, GuildActivity.OnGuildMenuSee onGuildMenuSee, UserStatus userStatus) {
		super(context, textViewResourceId, objects);
		listener = onGuildMenuSee;
		mUserStatus = userStatus;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row layout is inflated only when no recycled view is supplied. The ViewWrapper stored
		// as its tag travels with the view, so recycled rows keep their cached child lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.guild_menu_war_item, null);
			convertView.setTag(new ViewWrapper(convertView));
		}
		
		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		// Final so the listeners below capture the event bound at this position. Listeners are set
		// again on every bind, so a recycled row's buttons act on its new event.
		final GuildEventPart guildEvent = getItem(position);
		wrapper.getTvTitle().setText(getGuildEventType(guildEvent.type));
		wrapper.getTvDescription().setText(guildEvent.label);
		wrapper.getIvIcon().setImageResource(getGuildDrawableIcon(guildEvent.type));
		int actionText = getActionText(guildEvent.type);
		// getActionText returns R.string.empty for types without an action, such as
		// war_declared_to or war_declined_from, and that hides the button. VISIBLE must be
		// restored in the other branch, because a recycled row may have been hidden before.
		if (actionText == R.string.empty) { 
			wrapper.getBtnAction().setVisibility(View.GONE);
		} else {
			wrapper.getBtnAction().setVisibility(View.VISIBLE);
			wrapper.getBtnAction().setText(actionText);
		}
		// Engaged war, battle and quest events get INVISIBLE rather than GONE, so the row keeps
		// the button's space.
		wrapper.getBtnDelete().setVisibility(getDeleteVisibility(guildEvent.type));
		
		wrapper.getBtnDelete().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a war declared by another guild asks for confirmation and sends declineWar;
				// every other type goes straight to removeGuildEvent.
				if (GuildEventType.war_declared_from.equals(guildEvent.type)) {
					DialogUtil.showConfirmDialog(getContext(), getContext().getString(R.string.guild_popup_decline_war), new DialogUtil.OnConfirmListener() {
						
						@Override
						public void yes() {
							NetworkUtil.declineWar(getContext(), guildEvent.id, new ResultHandler<DeclineWarResponse>(new Handler()) {

								@Override
								public void onResponse(
										DeclineWarResponse response) {
									super.onResponse(response);
								}
								
							});
							// Runs right after the declineWar request is issued, not inside its
							// reply, so the row disappears without waiting for the server.
							removeGuildEvent(guildEvent);
						}
						
						@Override
						public void no() {
							
						}
					});
				} else {
					removeGuildEvent(guildEvent);
				}
			}
		});
		wrapper.getBtnDelete().setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press purges the events: guildEventRead is called with true, and the rows
				// are removed and redrawn only when the reply arrives.
				DialogUtil.showConfirmDialog(getContext(), getContext().getString(R.string.guild_popup_purge), new DialogUtil.OnConfirmListener() {
					
					@Override
					public void yes() {
						// The purge flag is true here, unlike the false used by removeGuildEvent.
						NetworkUtil.guildEventRead(getContext(), guildEvent.id, true, new ResultHandler<GuildEventReadResponse>(new Handler()) {
							@Override
							public void onResponse(
									GuildEventReadResponse response) {
								super.onResponse(response);
								try {
									Utils.copy(response.userStatus, mUserStatus);
								} catch (Exception e) {
								}
								// clear() empties the whole adapter list, not only the row whose
								// button was long-pressed.
								clear();
								notifyDataSetChanged();
							}
						});
						
					}
					
					@Override
					public void no() {
						// nothing to  do
					}
				});
				// Returning true consumes the long press, so the plain click does not also run.
				return true;
			}
		});
		wrapper.getBtnAction().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// level_up shows a "see" button but is not listed here, so it falls to default and
				// triggers no callback, as do any other unlisted types.
				switch (guildEvent.type) {
				case member_request:
				case new_member:
				case member_left:
				case promoted_master:
					listener.onSeeUserProfile(guildEvent);
					break;
				case war_declared_from:
					listener.onAcceptWar(guildEvent);
					break;
				case war_engaged:
				case war_won:
				case war_lost:
					listener.onSeeWarReport(guildEvent);
					break;
				case battle_engaged:
				case battle_won:
				case battle_lost:
					listener.onBattleShow(guildEvent);
					break;
				case quest_engaged:
					listener.onSeeCurrentQuest(guildEvent);
					break;
				case quest_completed:
				case quest_failed:
					listener.onSeeQuestReport(guildEvent);
					break;
				default:
					break;
				}
				
				
			}
		});
		
		return convertView;
	}
	
	/**
	 * Removes and redraws first, then reports the event as read with purge false. The reply only
	 * updates the user status; the list is not touched again.
	 */
	protected void removeGuildEvent(final GuildEventPart guildEvent)
	{
		remove(guildEvent);
		notifyDataSetChanged();
		NetworkUtil.guildEventRead(getContext(), guildEvent.id, false, new ResultHandler<GuildEventReadResponse>(new Handler()) {
			@Override
			public void onResponse(
					GuildEventReadResponse response) {
				super.onResponse(response);
				try {
					Utils.copy(response.userStatus, mUserStatus);
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Maps an event type to its row title. Both war declaration directions share one string, and
	 * unlisted types get an empty title.
	 */
	private String getGuildEventType(GuildEventType type) {
		String result;
		switch (type) {
		case member_request:
			result = getContext().getString(R.string.ge_new_member_request);
			break;
		case new_member:
			result = getContext().getString(R.string.ge_new_member_joined);
			break;
		case member_left:
			result = getContext().getString(R.string.ge_new_member_left);
			break;
		case level_up:
			result = getContext().getString(R.string.ge_guild_level_up);
			break;
		case war_declared_to:
		case war_declared_from:
			result = getContext().getString(R.string.ge_war_declared);
			break;
		case war_declined_to:
			result = getContext().getString(R.string.ge_you_declined_war_challenge);
			break;
		case war_declined_from:
			result = getContext().getString(R.string.ge_war_challenge_declined);
			break;
		case war_engaged:
			result = getContext().getString(R.string.ge_war_engaged);
			break;
		case war_won:
			result = getContext().getString(R.string.ge_won_war);
			break;
		case war_lost:
			result = getContext().getString(R.string.ge_lost_war);
			break;
			
		case battle_engaged:
			result = getContext().getString(R.string.ge_battle_engaged);
			break;
		case battle_won:
			result = getContext().getString(R.string.ge_won_battle);
			break;
		case battle_lost:
			result = getContext().getString(R.string.ge_lost_battle);
			break;
			
		case quest_engaged:
			result = getContext().getString(R.string.ge_quest_engaged);
			break;
		case quest_completed:
			result = getContext().getString(R.string.ge_quest_completed);
			break;
		case quest_failed:
			result = getContext().getString(R.string.ge_quest_failed);
			break;
			
		case promoted_master:
			result = getContext().getString(R.string.ge_promoted_master);
			break;
		default:
			result = "";
		}
		return result;
	}
	
	/**
	 * Returns a View visibility constant for the delete button; all types not listed as engaged
	 * keep it visible.
	 */
	private int getDeleteVisibility(GuildEventType type) {
		int visibility;
		switch (type) {
		case war_engaged:
		case battle_engaged:
		case quest_engaged:
			visibility = View.INVISIBLE;
			break;
		default:
			visibility = View.VISIBLE;
		}
		return visibility;
	}

	/**
	 * Groups types by theme: member events, war declarations or declines, battles and quests each
	 * share one icon. Unlisted types fall back to a frame icon.
	 */
	private int getGuildDrawableIcon(GuildEventType type) {
		int icon;
		switch (type) {
		case member_request:
		case new_member:
		case member_left:
		case promoted_master:
			icon = R.drawable.gmenu_icon_newmember;
			break;
		case level_up:
			icon = R.drawable.gmenu_icon_levelup;
			break;
		case war_declared_to:
		case war_declared_from:
		case war_declined_to:
		case war_declined_from:
		case war_engaged:
			icon = R.drawable.gmenu_icon_war;
			break;
		case war_won:
			icon = R.drawable.gmenu_icon_war_won;
			break;
		case war_lost:
			icon = R.drawable.gmenu_icon_war_lost;
			break;
		case battle_engaged:
		case battle_won:
		case battle_lost:
			icon = R.drawable.gmenu_icon_battle;
			break;
		case quest_engaged:
		case quest_completed:
		case quest_failed:
			icon = R.drawable.gmenu_icon_quest;
			break;
		default:
			icon = R.drawable.gmenu_frame_icon_newmember;
		}
		return icon;
	}
	
	/**
	 * Returns a string resource id. member_request and war_declared_from get "accept", the listed
	 * informational types get "see", and anything else gets R.string.empty, which getView treats
	 * as "no button".
	 */
	private int getActionText(GuildEventType type) {
		int textRes;
		switch (type) {
		case member_request:
		case war_declared_from:
			textRes = R.string.btn_accept;
			break;
		case new_member:
		case member_left:
		case level_up:
		case war_engaged:
		case war_won:
		case war_lost:
		case battle_engaged:
		case battle_won:
		case battle_lost:
		case quest_engaged:
		case quest_completed:
		case quest_failed:
		case promoted_master:
			textRes = R.string.btn_see;
			break;
		default:
			textRes = R.string.empty;
		}
		return textRes;
	}

	/**
	 * One per inflated row, kept in the view's tag. Each getter looks up its child by id on its
	 * first call and reuses the cached reference after that.
	 */
	class ViewWrapper {
		private View base;
		private TextView tvTitle;
		private TextView tvDescription;
		private ImageView ivIcon;
		private Button ivAction;
		private View ibDelete;


		public ViewWrapper(View base) {
			super();
			this.base = base;
		}

		public TextView getTvTitle() {
			if (tvTitle == null) {
				tvTitle = (TextView)base.findViewById(R.id.tv_title);
			}
			return tvTitle;
		}

		public TextView getTvDescription() {
			if (tvDescription == null) {
				tvDescription = (TextView)base.findViewById(R.id.tv_description);
			}
			
			return tvDescription;
		}

		public ImageView getIvIcon() {
			if (ivIcon == null) {
				ivIcon = (ImageView)base.findViewById(R.id.iv_icon);
			}
			return ivIcon;
		}

		public Button getBtnAction() {
			if (ivAction == null) {
				ivAction = (Button)base.findViewById(R.id.ib_action);
			}
			return ivAction;
		}
		
		public View getBtnDelete() {
			if (ibDelete == null) {
				ibDelete = base.findViewById(R.id.ib_delete);
			}
			return ibDelete;
		}

	}
}
