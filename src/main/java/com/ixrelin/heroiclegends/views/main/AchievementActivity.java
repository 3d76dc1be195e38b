/*
 * Shows the achievements passed in the "achievements" intent extra under three tabs: all, achieved
 * and in progress. Each resume splits the list into achieved and in-progress lists and resets the
 * view to the all tab. A click on a tab button or on its surrounding row selects that tab and
 * swaps in a new AchievementAdapter over the matching list. The close button returns RESULT_OK to
 * the caller.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.AchievementAdapter;
import com.ixrelin.heroiclegends.dto.AchievementStatusPart;

import java.util.ArrayList;
import java.util.List;

public class AchievementActivity extends Activity implements OnClickListener {

    private ListView lvAchievements;

    private View all;

    private View achieved;

    private View progress;

    private View btnAll;

    private View btnAchieved;

    private View btnProgress;

    /**
     * Full list from the intent; the two lists below are rebuilt from it on every resume.
     */
    private List<AchievementStatusPart> mAchievements;

    private List<AchievementStatusPart> mAchievementsAchieved;

    private List<AchievementStatusPart> mAchievementsProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achievements);
        // Read once here, while the split into sub-lists happens in onResume.
        mAchievements = getIntent().getParcelableArrayListExtra("achievements");
        all = findViewById(R.id.rl_all);
        achieved = findViewById(R.id.rl_achieved);
        progress = findViewById(R.id.rl_progress);

        btnAll = findViewById(R.id.btn_all);
        btnAchieved = findViewById(R.id.btn_achieved);
        btnProgress = findViewById(R.id.btn_progress);

        btnAll.setOnClickListener(this);
        btnAchieved.setOnClickListener(this);
        btnProgress.setOnClickListener(this);
        // Rows use the same handler as their buttons, so a tap anywhere on a row switches the tab.
        all.setOnClickListener(this);
        achieved.setOnClickListener(this);
        progress.setOnClickListener(this);

        findViewById(R.id.ib_close).setOnClickListener(this);
        lvAchievements = (ListView) findViewById(R.id.lv_achievements);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // New lists are built each time so that repeated resumes do not add the same entries
        // twice.
        mAchievementsAchieved = new ArrayList<AchievementStatusPart>();
        mAchievementsProgress = new ArrayList<AchievementStatusPart>();
        // Level 6 marks a fully completed achievement
        for (AchievementStatusPart ach : mAchievements) {
            // Example: entries with levels 6, 3 and 6 give two achieved and one in progress; any
            // level other than 6 counts as in progress.
            if (ach.level == 6) {
                mAchievementsAchieved.add(ach);
            } else {
                mAchievementsProgress.add(ach);
            }
        }

        // Every tab change marks exactly one of the three buttons as selected and installs a fresh
        // adapter.
        btnAll.setSelected(true);
        btnAchieved.setSelected(false);
        btnProgress.setSelected(false);

        lvAchievements.setAdapter(new AchievementAdapter(getApplicationContext(),
                R.layout.achievements_listitem, mAchievements));
    }

    @Override
    public void onClick(View v) {
        // Each button id shares a case with its row id, so both lead to the same tab.
        switch (v.getId()) {
            case R.id.ib_close:
                // Close reports RESULT_OK to the caller before finishing.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_all:
            case R.id.rl_all:
                btnAll.setSelected(true);
                btnAchieved.setSelected(false);
                btnProgress.setSelected(false);

                lvAchievements.setAdapter(new AchievementAdapter(getApplicationContext(),
                        R.layout.achievements_listitem, mAchievements));
                break;
            case R.id.btn_achieved:
            case R.id.rl_achieved:
                btnAll.setSelected(false);
                btnAchieved.setSelected(true);
                btnProgress.setSelected(false);

                lvAchievements.setAdapter(new AchievementAdapter(getApplicationContext(),
                        R.layout.achievements_listitem, mAchievementsAchieved));
                break;
            case R.id.btn_progress:
            case R.id.rl_progress:
                btnAll.setSelected(false);
                btnAchieved.setSelected(false);
                btnProgress.setSelected(true);

                lvAchievements.setAdapter(new AchievementAdapter(getApplicationContext(),
                        R.layout.achievements_listitem, mAchievementsProgress));
                break;

            default:
                break;
        }
    }
}
