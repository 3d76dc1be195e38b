/*
 * Binds work tasks to list rows showing title, image, required inergia, money reward range, XP
 * salary and mastery. getView recycles rows through a tag-held ViewWrapper and, while the user is
 * in the tutorial, adds an animated arrow above the task button of newly inflated rows. The button
 * is enabled from the user's maximum inergia and forwards its task to the work screen's click
 * listener. Rewards rise by 20% once mastery reaches 100.
 */
package com.ixrelin.heroiclegends.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.views.main.WorkActivity;
import com.ixrelin.heroiclegends.vo.TaskVO;

import java.util.List;

public class TaskItemAdapter extends ArrayAdapter<TaskVO> {

    private WorkActivity.TaskClickListener mTaskClickListener;
    private UserStatus mUserStatus;

    public TaskItemAdapter(Context context, int textViewResourceId,
                           List<TaskVO> objects, WorkActivity.TaskClickListener taskClickListener, UserStatus userStatus) {
        super(context, textViewResourceId, objects);
        mUserStatus = userStatus;
        mTaskClickListener = taskClickListener;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.work_task_item, null);
            convertView.setTag(new ViewWrapper(convertView));
            // The tutorial arrow is added only when a row is first inflated, placed left-aligned
            // above the task button; the later cast to AnimationDrawable requires tuto_arrow to be
            // an animation drawable.
            if (mUserStatus.do_tuto) {
                ImageView arrow = new ImageView(getContext());
                arrow.setImageResource(R.drawable.tuto_arrow);
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.btn_dotask);
                // 12dp and 30dp are converted to pixels for the screen density; the negative
                // bottom margin lets the arrow overlap the top of the button by 12dp.
                int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
                int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getContext().getResources().getDisplayMetrics());
                lParams.setMargins(marginLeft, 0, 0, -marginTop);
                lParams.addRule(RelativeLayout.ABOVE, R.id.btn_dotask);
                arrow.setLayoutParams(lParams);
                ((ViewGroup) convertView).addView(arrow);

                ((AnimationDrawable) arrow.getDrawable()).start();
            }
        }
        ViewWrapper wrapper = (ViewWrapper) convertView.getTag();
        final TaskVO taskVO = getItem(position);
        // Title text and image are resolved by name from the taskId, the title key being the
        // taskId followed by "title".
        wrapper.getTitle().setText(Utils.getTextByName(taskVO.taskId + "title"));
        wrapper.getTaskImage().setImageResource(Utils.getDrawableByName(taskVO.taskId));

        wrapper.getRequireInergia().setText(new Integer(taskVO.requiredInergia).toString());
        // Both ends of the range go through getTaskPrice, so at full mastery a 100-500 range shows
        // as 120-600.
        wrapper.getMoneyReward().setText(Utils.formatPrice(getTaskPrice(taskVO.masteryPercent, taskVO.moneyMin))+"-"+Utils.formatPrice(getTaskPrice(taskVO.masteryPercent, taskVO.moneyMax)));
        wrapper.getXPSalary().setText(getContext().getString(R.string.task_salary_xp, taskVO.xpSalary));

        wrapper.getTaskMastery().setText(getContext().getString(R.string.task_mastery_value, taskVO.masteryPercent));
        // Drawable levels run from 0 to 10000, so a mastery of 45 percent sets level 4500 and 100
        // percent fills the bar.
        wrapper.getTaskMasteryBar().getDrawable().setLevel(taskVO.masteryPercent * 100);
        // The check uses the user's inergia_max, so a task needing 20 stays enabled for a maximum
        // of 20 or more regardless of any current amount.
        wrapper.getBtnDoTask().setEnabled(mUserStatus.inergia_max >= taskVO.requiredInergia);
        // Rebound on every bind so a recycled button reports the task it now shows.
        wrapper.getBtnDoTask().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTaskClickListener.onTaskClicked(taskVO);
            }
        });
        return convertView;
    }

    /**
     * At exactly 100 mastery the amount gains 20% and is truncated to long, e.g. 333 becomes 399.6
     * and then 399; any other mastery returns the amount unchanged.
     */
    private long getTaskPrice(int masteryPercent, long moneyMax) {
        return masteryPercent==100? (long) (moneyMax+moneyMax*0.2):moneyMax;
    }

    /**
     * Caches each child view after its first lookup; it is stored as the row's tag so recycled
     * rows skip the searches.
     */
    class ViewWrapper {
        private View base;
        private TextView tvTitle;
        private TextView tvRequireInergia;
        private TextView tvXPSalary;
        private TextView tvTaskMastery;
        private TextView tvMoneyReward;
        private ImageView ivTaskImage;
        private ImageView ivTaskMastery;
        private Button btnDoTask;

        public ViewWrapper(View base) {
            this.base = base;
        }

        public TextView getTitle() {
            if (tvTitle == null) {
                tvTitle = (TextView) base.findViewById(R.id.tv_title);
            }
            return tvTitle;
        }

        public TextView getRequireInergia() {
            if (tvRequireInergia == null) {
                tvRequireInergia = (TextView) base.findViewById(R.id.tv_numinergia);
            }
            return tvRequireInergia;
        }

        public TextView getXPSalary() {
            if (tvXPSalary == null) {
                tvXPSalary = (TextView) base.findViewById(R.id.tv_numxp);
            }
            return tvXPSalary;
        }

        public TextView getMoneyReward() {
            if (tvMoneyReward == null) {
                tvMoneyReward = (TextView) base.findViewById(R.id.tv_nummoney);
            }
            return tvMoneyReward;
        }

        public TextView getTaskMastery() {
            if (tvTaskMastery == null) {
                tvTaskMastery = (TextView) base.findViewById(R.id.tv_jobs_masteryvalue);
            }
            return tvTaskMastery;
        }

        public ImageView getTaskImage() {
            if (ivTaskImage == null) {
                ivTaskImage = (ImageView) base.findViewById(R.id.iv_task);
            }
            return ivTaskImage;
        }

        public ImageView getTaskMasteryBar() {
            if (ivTaskMastery == null) {
                ivTaskMastery = (ImageView) base.findViewById(R.id.iv_jobs_masteryvalue);
            }
            return ivTaskMastery;
        }

        public Button getBtnDoTask() {
            if (btnDoTask == null) {
                btnDoTask = (Button) base.findViewById(R.id.btn_dotask);
            }
            return btnDoTask;
        }
    }
}
