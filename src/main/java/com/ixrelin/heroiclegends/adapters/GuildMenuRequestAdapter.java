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
import com.ixrelin.heroiclegends.dto.DeclineMemberResponse;
import com.ixrelin.heroiclegends.dto.GuildEventPart;
import com.ixrelin.heroiclegends.dto.GuildEventReadResponse;
import com.ixrelin.heroiclegends.dto.SearchEnemiesItemPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.enums.GuildEventType;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.GuildActivity;
import com.ixrelin.heroiclegends.views.widget.CharacterListItemView;

import java.util.List;

/**
 * Rows for guild events. Each event type decides the title, icon and action label, whether the
 * delete button shows, and what a tap does.
 */
public class GuildMenuRequestAdapter extends ArrayAdapter<GuildEventPart> {
	
	private GuildActivity.OnGuildMenuSee listener;
	/**
	 * This same object is passed to Utils.copy with the userStatus of each read response. It also
	 * decides whether member requests can be accepted.
	 */
	private UserStatus mUserStatus;

	public GuildMenuRequestAdapter(Context context, int textViewResourceId,
			List<GuildEventPart> objects, GuildActivity.OnGuildMenuSee onGuildMenuSee,
			UserStatus userStatus) {
		super(context, textViewResourceId, objects);
		this.listener = onGuildMenuSee;
		this.mUserStatus = userStatus;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.guild_menu_member_item, null);
			convertView.setTag(new ViewWrapper(convertView));
		}

		ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
		final GuildEventPart guildEvent = getItem(position);
		
		wrapper.getTvTitle().setText(getGuildEventType(guildEvent.type));
		wrapper.getTvDescription().setText(guildEvent.label);
		wrapper.getIvIcon().setImageResource(getGuildDrawableIcon(guildEvent.type));
		int actionText = getActionText(guildEvent.type);
        // R.string.empty is what getActionText returns for types without an action. GONE hides the
        // button and frees its space.
        if(actionText == R.string.empty) {
            wrapper.getBtnAction().setVisibility(View.GONE);
        } else {
            // Set explicitly because a reused row may still carry GONE from an earlier item.
            wrapper.getBtnAction().setVisibility(View.VISIBLE);
            wrapper.getBtnAction().setText(actionText);
        }
		
		SearchEnemiesItemPart enemyPart = guildEvent.info_user;
		
		// A reused row still holds the previous character view. Without clearing it, characters
		// would stack.
		wrapper.getEnemyCharac().removeAllViews();
		wrapper.getEnemyCharac().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                listener.onSeeUserProfile(guildEvent);
            }
        });
		CharacterListItemView enemyCharacter = new CharacterListItemView(
		        this.getContext(), enemyPart.enemyClass,
                enemyPart.is_girl, enemyPart.humanKind,
                enemyPart.hair, enemyPart.hair_color, enemyPart.skin,
                enemyPart.eyes, enemyPart.top_asset_id, enemyPart.weapon1_asset_id,
                enemyPart.weapon2_asset_id, enemyPart.shield_asset_id,
                enemyPart.helmet_asset_id
				);
		wrapper.getEnemyCharac().addView(enemyCharacter);
		// The selected state of the status view shows whether the user is online.
		wrapper.getBtnStatus().setSelected(enemyPart.online);
		
        wrapper.getBtnDelete().setVisibility(getDeleteVisibility(guildEvent.type));
		wrapper.getBtnDelete().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only member requests ask for confirmation. The decline is sent, then the row is
                // removed at once, without waiting for the reply. Other types are removed with no
                // prompt.
                if (GuildEventType.member_request.equals(guildEvent.type)) {
                    DialogUtil.showConfirmDialog(GuildMenuRequestAdapter.this.getContext(),
                            GuildMenuRequestAdapter.this.getContext().getString(R.string.guild_popup_decline_member),
                                   new DialogUtil.OnConfirmListener() {
                        
                        @Override
                        public void yes() {
                            NetworkUtil.declineMember(GuildMenuRequestAdapter.this.getContext(),
                                    guildEvent.id,
                                    new ResultHandler<DeclineMemberResponse>(new Handler()) {
                                        @Override
                                        public void onResponse(DeclineMemberResponse response) {
                                            super.onResponse(response);
                                        }
                                    });
				            removeGuildEvent(guildEvent);
                        }
                        
                        @Override
                        public void no() {}
                    });
                } else {
                    removeGuildEvent(guildEvent);
                }
            }
        });
		
		// A long press asks to purge: the read call is sent with true. The rows are removed and
		// the list redrawn once the reply's status is copied.
		wrapper.getBtnDelete().setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View arg0) {
                DialogUtil.showConfirmDialog(GuildMenuRequestAdapter.this.getContext(),
                        GuildMenuRequestAdapter.this.getContext().getString(R.string.guild_popup_purge),
                               new DialogUtil.OnConfirmListener() {
                    
                    @Override
                    public void yes() {
                        NetworkUtil.guildEventRead(GuildMenuRequestAdapter.this.getContext(),
                                guildEvent.id, true,
                                new ResultHandler<GuildEventReadResponse>(new Handler()) {
                                    @Override
                                    public void onResponse(GuildEventReadResponse response) {
                                        super.onResponse(response);
                                        try {
                                            Utils.copy(response.userStatus, mUserStatus);
                                        } catch (Exception e) {}
                                        clear();
                                        // Redraws rows, since action labels depend on mUserStatus.
                                        notifyDataSetChanged();
                                    }
                                });
                    }
                    
                    @Override
                    public void no() {}
                });
                return true;
            }
        });
		
		wrapper.getBtnAction().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View vv) {
				// Member requests follow the same rule as getActionText. A guild master or a
				// member who can accept members gets accept; anyone else sees the profile.
				switch (guildEvent.type) {
                case member_request:
                    if (mUserStatus.is_guild_master || mUserStatus.can_accept_members) {
                        listener.onAcceptUser(guildEvent);
                    } else {
                        listener.onSeeUserProfile(guildEvent);
                    }
                    break;
                // These types get no action label, so the button is hidden and a tap does nothing.
                case war_declared_to:
                case war_declared_from:
                case war_declined_to:
                case war_declined_from:
                    break;
                case war_engaged:
                case war_won:
                case war_lost:
                    listener.onSeeWarReport(guildEvent);
                    break;
                case quest_engaged:
                case quest_completed:
                case quest_failed:
                    listener.onSeeQuestReport(guildEvent);
                    break;
                case new_member:
                case member_left:
                case promoted_master:
                    listener.onSeeUserProfile(guildEvent);
                    break;
                default:
                break;
				}
			}
		});
			
		return convertView;
	}
	
	/**
	 * Removes the row locally and redraws first, so it disappears before the server answers. The
	 * read call uses false here. Its reply updates only mUserStatus and does not redraw.
	 */
	protected void removeGuildEvent(GuildEventPart guildEvent) {
	    remove(guildEvent);
	    notifyDataSetChanged();
        NetworkUtil.guildEventRead(this.getContext(), guildEvent.id, false,
                new ResultHandler<GuildEventReadResponse>(new Handler()) {
                    @Override
                    public void onResponse(GuildEventReadResponse response) {
                        super.onResponse(response);
                        try {
                            Utils.copy(response.userStatus, mUserStatus);
                        } catch (Exception e) {}
                    }
                });
	}

	/**
	 * Returns an empty title for types not listed. type must not be null, since a switch on a null
	 * enum throws.
	 */
	private String getGuildEventType(GuildEventType type) {
		String text = "";
		switch (type) {
		case member_request:
			text = this.getContext().getString(R.string.ge_new_member_request);
			break;
        case member_left:
            text = this.getContext().getString(R.string.ge_new_member_left);
            break;
		case new_member:
			text = this.getContext().getString(R.string.ge_new_member_joined);
			break;
        case level_up:
            text = this.getContext().getString(R.string.ge_guild_level_up);
            break;
		case war_declared_from:
		case war_declared_to:
			text = this.getContext().getString(R.string.ge_war_declared);
			break;
		case war_declined_from:
			text = this.getContext().getString(R.string.ge_war_challenge_declined);
			break;
		case war_declined_to:
		    text = this.getContext().getString(R.string.ge_you_declined_war_challenge);
		    break;
		case war_engaged:
			text = this.getContext().getString(R.string.ge_war_engaged);
			break;
		case war_won:
            text = this.getContext().getString(R.string.ge_won_war);
			break;
        case war_lost:
            text = this.getContext().getString(R.string.ge_lost_war);
            break;
        case quest_engaged:
            text = this.getContext().getString(R.string.ge_quest_engaged);
            break;
        case quest_completed:
            text = this.getContext().getString(R.string.ge_quest_completed);
            break;
        case quest_failed:
            text = this.getContext().getString(R.string.ge_quest_failed);
            break;
        case promoted_master:
            text = this.getContext().getString(R.string.ge_promoted_master);
            break;
		default:
			break;
		}
		return text;
	}
	
	/**
	 * Ongoing wars and quests keep the delete button INVISIBLE rather than GONE, so the row layout
	 * keeps its space.
	 */
	private int getDeleteVisibility(GuildEventType type){
		int visibility = View.VISIBLE;
		switch (type) {
		
		case war_engaged:
		case quest_engaged: 
			visibility = View.INVISIBLE;
			break;
		default:
			break;
		}
		return visibility;
	}

	/**
	 * Returns a string resource id. R.string.empty means the row shows no action button.
	 */
	private int getActionText(GuildEventType type) {
		int text = R.string.empty;
		switch (type) {
		case member_request:
			text = R.string.btn_see;
			// Accept is offered only to a guild master or a member with can_accept_members.
			// Everyone else sees "see".
			if (mUserStatus.is_guild_master || mUserStatus.can_accept_members) {
			    text = R.string.btn_accept;
			}
			break;
		case new_member:
        case member_left:
        case war_engaged:
        case war_won:
        case war_lost:
        case quest_engaged:
        case quest_completed:
        case quest_failed:
        case level_up:
        case promoted_master:
			text = R.string.btn_see;
			break;
		default:
			break;
		}
		return text;
	}
	
	/**
	 * Types without their own icon get a transparent drawable, which also clears an icon left on a
	 * reused row.
	 */
	private int getGuildDrawableIcon(GuildEventType type) {
		int image = R.drawable.transparent;
		switch (type) {
		case new_member:
			image = R.drawable.gmenu_icon_plus_corner;
			break;
		case member_left:
			image = R.drawable.gmenu_icon_minus_corner;
			break;
		default:
			break;
		}
		return image;
	}
	
	/**
	 * Looks up each child view on first use and caches it for the life of the row.
	 */
	class ViewWrapper {
		private View base;
		private ViewGroup enemyCharac;
		private TextView tvTitle;
		private TextView tvDescription;
		private ImageView ivIcon;
		private Button ivAction;
		private View ibDelete;
		private View btnStatus;

		public ViewWrapper(View base) {
			this.base = base;
		}

		public ViewGroup getEnemyCharac(){
			if(enemyCharac == null){
				enemyCharac = (ViewGroup) base.findViewById(R.id.fl_charac);
			}
			return enemyCharac;
		}

        public TextView getTvTitle() {
            if (tvTitle == null) {
                tvTitle = (TextView) base.findViewById(R.id.tv_title);
            }
            return tvTitle;
        }
        
        public TextView getTvDescription() {
            if (tvDescription == null) {
                tvDescription = (TextView) base.findViewById(R.id.tv_description);
            }
            return tvDescription;
        }
        
        public ImageView getIvIcon() {
            if (ivIcon == null) {
                ivIcon = (ImageView) base.findViewById(R.id.iv_member_icon);
            }
            return ivIcon;
        }

		public Button getBtnAction(){
			if(ivAction == null){
				ivAction = (Button) base.findViewById(R.id.ib_action);
			}
			return ivAction;
		}
		
		public View getBtnDelete() {
			if(ibDelete == null){
				ibDelete = base.findViewById(R.id.ib_delete);
			}
			return ibDelete;
		}
		
		public View getBtnStatus(){
			if(btnStatus == null){
				btnStatus = base.findViewById(R.id.iv_player_status);
			}
			return btnStatus;
		}
	}
}
