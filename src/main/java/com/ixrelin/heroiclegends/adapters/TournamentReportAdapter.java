/*
 * Shows one row per tournament war member with name, fights won and two further columns whose
 * contents depend on the war state given at construction. Once the war is finished the columns
 * show XP gained and the reward label; before that they show fights lost and XP gained. Rows
 * alternate between transparent and light grey backgrounds and are recycled through a tag-held
 * ViewWrapper.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.TournWarMemberPart;
import com.ixrelin.heroiclegends.enums.WarState;

import java.util.List;

public class TournamentReportAdapter extends ArrayAdapter<TournWarMemberPart> {

    /**
     * Fixed for the adapter's lifetime, so every row uses the same column meanings.
     */
    private WarState mState;

    public TournamentReportAdapter(Context context, int textViewResourceId, List<TournWarMemberPart> objects, WarState state) {
        super(context, textViewResourceId, objects);
        mState = state;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.popup_report_item, null);
            convertView.setTag(new ViewWrapper(convertView));
        }
        ViewWrapper wrapper = (ViewWrapper) convertView.getTag();

        TournWarMemberPart tournWarMemberPart = getItem(position);
        wrapper.getName().setText(tournWarMemberPart.name);
        wrapper.getWin().setText(String.valueOf(tournWarMemberPart.fights_won));
        // In the finished state the lost column holds gain_xp and the XP column holds
        // reward_label, shifting each value one column left.
        wrapper.getLost().setText(WarState.finished.equals(mState) ? String.valueOf(tournWarMemberPart.gain_xp) : String.valueOf(tournWarMemberPart.fights_lost));
        wrapper.getXP().setText(WarState.finished.equals(mState) ? tournWarMemberPart.reward_label : String.valueOf(tournWarMemberPart.gain_xp));
        // Set on every bind because a recycled row keeps its previous background; even positions
        // are transparent and odd ones grey.
        convertView.setBackgroundColor(getContext().getResources().getColor(position % 2 == 0 ? android.R.color.transparent : R.color.bg_greylight));
        return convertView;
    }

    /**
     * Looks up each child once per row view and caches it for later binds.
     */
    class ViewWrapper {
        private View base;
        private TextView tvName;
        private TextView tvXP;
        private TextView tvWin;
        private TextView tvLost;

        public ViewWrapper(View base) {
            this.base = base;
        }

        public TextView getName() {
            if (tvName == null) {
                tvName = (TextView) base.findViewById(R.id.tv_name);
            }
            return tvName;
        }

        public TextView getWin() {
            if (tvWin == null) {
                tvWin = (TextView) base.findViewById(R.id.tv_won);
            }
            return tvWin;
        }

        public TextView getLost() {
            if (tvLost == null) {
                tvLost = (TextView) base.findViewById(R.id.tv_lost);
            }
            return tvLost;
        }

        public TextView getXP() {
            if (tvXP == null) {
                tvXP = (TextView) base.findViewById(R.id.tv_xp);
            }
            return tvXP;
        }
    }
}
