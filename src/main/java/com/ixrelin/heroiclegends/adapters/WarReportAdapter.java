/*
 * Shows one row per war member with name, fights won and two further columns whose contents depend
 * on the war status given at construction. When the war is closed the columns show XP gained and
 * the money reward label; otherwise they show fights lost and XP gained. Rows are recycled through
 * a tag-held ViewWrapper and alternate between transparent and light grey backgrounds.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.GetNewWarReportResponse;

import java.util.List;

public class WarReportAdapter extends ArrayAdapter<GetNewWarReportResponse.WarReport.WarMember> {

    /**
     * Fixed for the adapter's lifetime and compared only against closed, so every other status
     * uses the same layout.
     */
    private GetNewWarReportResponse.Status mState;

    public WarReportAdapter(Context context, int textViewResourceId, List<GetNewWarReportResponse.WarReport.WarMember> warMembers, GetNewWarReportResponse.Status state) {
        super(context, textViewResourceId, warMembers);
        mState = state;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.popup_war_report_item, null);
            convertView.setTag(new ViewWrapper(convertView));
        }
        ViewWrapper wrapper = (ViewWrapper) convertView.getTag();

        GetNewWarReportResponse.WarReport.WarMember warMemberPart = getItem(position);
        wrapper.getName().setText(warMemberPart.name);
        wrapper.getWin().setText(String.valueOf(warMemberPart.fightsWon));
        // When closed the tv_xp view shows gainXp and tv_money shows moneyReward; otherwise tv_xp
        // shows fightsLost and tv_money shows gainXp.
        wrapper.getXP().setText(GetNewWarReportResponse.Status.closed.equals(mState) ? String.valueOf(warMemberPart.gainXp) : String.valueOf(warMemberPart.fightsLost));
        wrapper.getMoney().setText(GetNewWarReportResponse.Status.closed.equals(mState) ? warMemberPart.moneyReward : String.valueOf(warMemberPart.gainXp));
        // Set on every bind so a recycled row does not keep a stale stripe; odd positions are
        // grey.
        convertView.setBackgroundColor(getContext().getResources().getColor(position % 2 == 0 ? android.R.color.transparent : R.color.bg_greylight));
        return convertView;
    }

    class ViewWrapper {
        private View base;
        private TextView tvName;
        private TextView tvWin;
        private TextView tvLost;
        private TextView tvMoney;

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

        /**
         * Looks up the tv_xp view once and keeps it in tvLost for later binds.
         */
        public TextView getXP() {
            if (tvLost == null) {
                tvLost = (TextView) base.findViewById(R.id.tv_xp);
            }
            return tvLost;
        }

        public TextView getMoney() {
            if (tvMoney == null) {
                tvMoney = (TextView) base.findViewById(R.id.tv_money);
            }
            return tvMoney;
        }

    }
}
