/*
 * Fills each battle row from an active battle entry combined with the Battle definition looked up
 * by its type. That definition supplies the title, the image and the maximum armor, life and
 * player count. getView reuses recycled rows through a ViewWrapper kept in the row tag, then sets
 * the action button, the progress bars, the result label and the time left. Button clicks are
 * passed to the BattleListener given at construction.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.Battle;
import com.ixrelin.heroiclegends.dto.GetActiveBattlesResponse;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.provider.ItemProvider;
import com.ixrelin.heroiclegends.util.ImageLoader;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.BattleActivity;

import java.util.List;

/**
 * Adapter used to display an active battle.
 */
public class ActiveBattleAdapter extends ArrayAdapter<GetActiveBattlesResponse.ActiveBattle> 
{
	private UserStatus mUserStatus;
	private ImageLoader imageLoader;
	private BattleActivity.BattleListener mListener;
	public ActiveBattleAdapter(Context context, List<GetActiveBattlesResponse.ActiveBattle> objects, UserStatus userStatus, BattleActivity.BattleListener listener)
	{
		super(context, 0, objects);
		mUserStatus = userStatus;
		imageLoader = new ImageLoader(context);
		mListener = listener;
	}

    @Override 
    public View getView(int position, View convertView, ViewGroup parent)  
    { 
      View rowView = convertView; 

      if(rowView == null) 
      { 
        LayoutInflater inflater = LayoutInflater.from(getContext()); 
        rowView = inflater.inflate(R.layout.battle_list_item, null); 

        ViewWrapper wrapper = new ViewWrapper(rowView); 
        rowView.setTag(wrapper); 
      } 

      ViewWrapper wrapper = (ViewWrapper) rowView.getTag(); 
      final GetActiveBattlesResponse.ActiveBattle b = getItem(position);
      // This definition's armor, life and max_players are the totals that the live values in b are
      // shown against.
      final Battle battle = ItemProvider.getMonsterBattle(b.type);
      
      // A battle the user is not engaged in, or one that is finished, gets the green button,
      // labeled see when can_join is set and details otherwise. An engaged, unfinished battle gets
      // the red attack button.
      if (b.engaged == false || b.finished == true)
      {
    	  wrapper.getBtnAction().setBackgroundResource(R.drawable.glob_button_green);
    	  if (b.can_join)
    	  {
              wrapper.getBtnAction().setText(R.string.btn_see);
    	  }
    	  else
    	  {
              wrapper.getBtnAction().setText(R.string.btn_details);
    	  }
      }
      else
      {
    	  wrapper.getBtnAction().setBackgroundResource(R.drawable.glob_button_red);
    	  wrapper.getBtnAction().setText(R.string.btn_attack);
      }
      
      // A new listener is attached on each bind, so a recycled button reports the battle it now
      // shows. Whatever the label, the click goes to onDetail with that battle.
      wrapper.getBtnAction().setOnClickListener(new View.OnClickListener() 
      {
		
		@Override
		public void onClick(View v) 
		{
			mListener.onDetail(b);
		}
	  });
      
      wrapper.getMonsterImage().setImageBitmap(battle.pngMini.toImage());      
      wrapper.getMonsterName().setText(battle.title);
      wrapper.getMyStatus().setVisibility(b.engaged == false ? View.GONE : View.VISIBLE);
      wrapper.getNumPlayers().setText(getContext().getString(R.string.battle_players, b.nb_players, battle.max_players));
      // Each bar level is current over maximum as a percentage, multiplied by 100 to reach the 0
      // to 10000 drawable level range. For example, armor 30 of 120 gives 3000 / 120 = 25, so
      // level 2500.
      float percentArmorProgress = b.armor * 100L / battle.armor;
      float percentLifeProgress = b.life * 100L / battle.life;
      
      wrapper.getPgbArmor().getDrawable().setLevel((int)(percentArmorProgress * 100));
      wrapper.getPgbLife().getDrawable().setLevel((int)(percentLifeProgress * 100));
      
      wrapper.getStatus().setVisibility(b.finished == true ? View.VISIBLE : View.INVISIBLE);
      // Once the battle is finished or its time is 0 or less, the text and color are set. It shows
      // success in green when life plus armor is 0, and failure in red otherwise. The label itself
      // is visible only when finished is true.
      if (b.finished == true || b.time <= 0)
      {
          wrapper.getStatus().setText(b.life + b.armor == 0 ? R.string.battle_success : R.string.battle_failure);
          wrapper.getStatus().setTextColor(getContext().getResources().getColor(b.life + b.armor == 0 ? R.color.green : R.color.red));
      }
      
      // Time left is cast to int before Utils.formatTime formats it. A value of 0 or less shows
      // the over text instead.
      wrapper.getTimeLeft().setText(b.time <= 0 ? getContext().getString(R.string.attack_news_spell_chrono_over) : Utils.formatTime(getContext(), (int)b.time));
      
      return rowView; 
    } 

    /**
     * Caches the row's child views, each looked up by id on first use and kept for later binds of
     * the same row.
     */
    class ViewWrapper 
    { 
      View base; 

      private ImageView ivMonster = null;  
      private TextView tvMonsterName = null;
      private TextView tvStatus = null;
      private TextView tvTimeElapsed = null;
      private ImageView pgbLife = null;
      private ImageView pgbArmor = null;
      private TextView tvMyStatus = null;
      private TextView tvNumPlayers = null;
      private Button btnAction = null;
      private View ibProfile = null;

      public ViewWrapper(View base) 
      { 
        this.base = base; 
      } 

      public ImageView getMonsterImage()
      {
        if (ivMonster == null)
        {
          ivMonster = (ImageView)base.findViewById(R.id.iv_battle_monster);
        }
        return ivMonster;
      }

      public TextView getMonsterName()
      {
    	  if (tvMonsterName == null)
    	  {
    		  tvMonsterName = (TextView)base.findViewById(R.id.tv_monster_name);
    	  }
          return tvMonsterName;
      }
      
      public TextView getStatus()
      {
    	  if (tvStatus == null)
    	  {
    		  tvStatus = (TextView)base.findViewById(R.id.tv_monster_status);
    	  }
          return tvStatus;
      }
      
      public TextView getMyStatus()
      {
    	  if (tvMyStatus == null)
    	  {
    		  tvMyStatus = (TextView)base.findViewById(R.id.tv_monster_mystatus);
    	  }
          return tvMyStatus;
      }
      
      public TextView getNumPlayers()
      {
    	  if (tvNumPlayers == null)
    	  {
    		  tvNumPlayers = (TextView)base.findViewById(R.id.tv_num);
    	  }
          return tvNumPlayers;
      }
      
      public TextView getTimeLeft()
      {
    	  if (tvTimeElapsed == null)
    	  {
    		  tvTimeElapsed = (TextView)base.findViewById(R.id.tv_timeleft);
    	  }
    	  return tvTimeElapsed;
      }
      
      public ImageView getPgbLife()
      {
        if (pgbLife == null)
        {
          pgbLife = (ImageView)base.findViewById(R.id.pgb_life);
        }
        return pgbLife;
      }
      
      public ImageView getPgbArmor()
      {
        if (pgbArmor == null)
        {
          pgbArmor = (ImageView)base.findViewById(R.id.pgb_armor);
        }
        return pgbArmor;
      }
      
      public Button getBtnAction()
      {
    	  if (btnAction == null)
    	  {
    		  btnAction = (Button)base.findViewById(R.id.btn_action);
    	  }
          return btnAction;
      }
    } 
}
