/*
 * Shows the task list for the player's current job and runs what follows when a task is tapped. A
 * tap draws a random money reward locally, opens a task-done popup at once and sends the task to
 * the server. The `DoTask` reply is copied into the `UserStatus` taken from the parent
 * `MainTabActivity`; it updates mastery percentages and can queue a task-mastered popup and a
 * level-up popup. Boolean flags order these popups: a waiting popup opens 750 ms after the one
 * before it closes. The change-job button starts `ChangeJobActivity` for a result and rebuilds the
 * list from the returned status.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.TaskItemAdapter;
import com.ixrelin.heroiclegends.dto.ChangeSkillResponse;
import com.ixrelin.heroiclegends.dto.DidTaskMasteredWarningResponse;
import com.ixrelin.heroiclegends.dto.DoTaskResponse;
import com.ixrelin.heroiclegends.dto.TaskMasteryPart;
import com.ixrelin.heroiclegends.dto.UserStatus;
import com.ixrelin.heroiclegends.dto.UserStatusChangeJobResponse;
import com.ixrelin.heroiclegends.dto.WarnLevelUpPart;
import com.ixrelin.heroiclegends.enums.WarnLevelUp;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.provider.ItemProvider;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.JobLevel;
import com.ixrelin.heroiclegends.util.UpdateSkillsManager;
import com.ixrelin.heroiclegends.util.Utils;
import com.ixrelin.heroiclegends.vo.TaskVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WorkActivity extends TopBarActivity implements OnClickListener {
	/**
	 * Request code checked in onActivityResult to pick out the change-job result.
	 */
	private static final int REQUEST_CHANGE_JOB = 2;

	/**
	 * Implemented in fillTaskList and handed to TaskItemAdapter; it runs when a task row is
	 * tapped.
	 */
	public interface TaskClickListener {
		public void onTaskClicked(TaskVO taskVO);
	}

	private ListView lvTask;
	private Button btnChangeWork;
	private TaskItemAdapter taskItemAdapter;
	private List<TaskVO> tasks;
	/**
	 * The same instance is registered for "refresh_inergia" in onResume and unregistered in
	 * onPause.
	 */
	private InergiaChangeReceiver inergiaChangeReceiver = new InergiaChangeReceiver();
	/**
	 * Set from the parent on each resume; server replies are passed to Utils.copy with this object
	 * as the target, and the reference is not reassigned elsewhere.
	 */
	private UserStatus mUserStatus;
	/**
	 * The task tapped last; DoTask matches mastery entries against its id, and the mastered popup
	 * shows its icon.
	 */
	private TaskVO lastTaskVO;
	/**
	 * Mastery entry read by showTaskMasteredPopup; it is set before that popup is shown or queued.
	 */
	private TaskMasteryPart mCurrentTaskMasteryPart;

	/**
	 * True while a mastered popup waits for the task-done popup, or a pending level-up, to clear;
	 * showTaskMasteredPopup resets it.
	 */
	private boolean openTaskMasteryPopup = false;
	/**
	 * True while a level-up popup waits its turn; showLevelUpPopup resets it.
	 */
	private boolean openWarnLevelUp = false;
	/**
	 * True while the mastered dialog is on screen, so a level-up queues instead of opening over
	 * it.
	 */
	private boolean taskMasteryPopupOpened = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work);

		lvTask = (ListView) findViewById(R.id.lv_tasklist);
		btnChangeWork = (Button) findViewById(R.id.btn_changework);
		btnChangeWork.setOnClickListener(this);

		Utils.addHeaderListText(this, getString(R.string.job_explanation), lvTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume so status changes made in other tabs are seen; the parent
		// must be a MainTabActivity or the cast throws.
		mUserStatus = ((MainTabActivity) getParent()).getUserStatus();
		// Rebuilt on each resume so the list follows the current job and level.
		fillTaskList();
		registerReceiver(inergiaChangeReceiver, new IntentFilter("refresh_inergia"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(inergiaChangeReceiver);
	}

	/**
	 * True while the task-done dialog is showing; the prepare methods check it and queue other
	 * popups.
	 */
	private boolean taskDonePopupOpened;

	/**
	 * Shows the locally drawn money and the task's xpSalary before the server has replied; its
	 * close handler picks the next popup in the chain.
	 */
	private void showTaskDonePopup(final TaskVO taskVO, final int tempMoney) {
		taskDonePopupOpened = true;
		View v = LayoutInflater.from(this).inflate(R.layout.popup_task_completed, null);
		((ImageView) v.findViewById(R.id.iv_task)).setImageResource(Utils.getDrawableByName(taskVO.taskId));
		((TextView) v.findViewById(R.id.tv_taskcompleted)).setText("\"" + getString(Utils.getTextByName(taskVO.taskId + "label")) + "\"");
		((TextView) v.findViewById(R.id.tv_moneyearned)).setText("+" + Utils.formatPrice(tempMoney));
		((TextView) v.findViewById(R.id.tv_xpearned)).setText("+" + taskVO.xpSalary);
		final Dialog dialog = DialogUtil.showCustomDialog(this, v);

		((MainTabActivity) getParent()).showPopUpBackground();
		v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				taskDonePopupOpened = false;
				// A pending mastery popup goes first, and a level-up is then chained from its
				// close handler. The Timer thread must post to the UI thread, and the flag is
				// checked again because the popup may already have been shown directly in the
				// meantime.
				if (openTaskMasteryPopup) {
					new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (openTaskMasteryPopup) {
										showTaskMasteredPopup();
									}
								}
							});
						}
					}, 750);
				} else if (openWarnLevelUp) {
					scheduleLevelUpPopup();
				}
				dialog.dismiss();

				// In the tutorial the parent is told the tutorial task is finished.
				if (mUserStatus.do_tuto) {
					((MainTabActivity) getParent()).onTutoTaskDone();
				}
				((MainTabActivity) getParent()).hidePopupBackground();
			}
		});
		v.findViewById(R.id.btn_sorcerer).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored during the tutorial, so the player must use the close button there.
				if (!mUserStatus.do_tuto) {
					taskDonePopupOpened = false;
					dialog.dismiss();
					((MainTabActivity) getParent()).hidePopupBackground();
					((MainTabActivity) getParent()).goToMarket();
				}
			}
		});
	}

	/**
	 * Used by both the task-done and the mastered close handlers; the flag is checked again when
	 * the timer fires.
	 */
	private void scheduleLevelUpPopup() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (openWarnLevelUp) {
							showLevelUpPopup();
						}
					}
				});
			}
		}, 750);
	}

	/**
	 * Shows the popup now if neither a task-done popup nor a pending level-up is in the way;
	 * otherwise it leaves a flag for a close handler to pick up.
	 */
	private void prepareToShowMasteredPopup(TaskMasteryPart taskMasteryPart) {
		mCurrentTaskMasteryPart = taskMasteryPart;
		if (!taskDonePopupOpened && !openWarnLevelUp) {
			showTaskMasteredPopup();
		} else {
			openTaskMasteryPopup = true;
		}
	}

	/**
	 * Waits if a task-done or mastery popup is open or pending, so the level-up always comes after
	 * them.
	 */
	private void prepareToShowLevelUpPopup() {
		if (!taskDonePopupOpened && !openTaskMasteryPopup && !taskMasteryPopupOpened) {
			showLevelUpPopup();
		} else {
			openWarnLevelUp = true;
		}
	}

	/**
	 * Tells the server the mastery warning was shown, and the reply is copied into mUserStatus.
	 * The icon comes from lastTaskVO, so a task must have been tapped first.
	 */
	private void showTaskMasteredPopup() {
		openTaskMasteryPopup = false;
		taskMasteryPopupOpened = true;
		NetworkUtil.didTaskMasteryWarning(getApplicationContext(), mCurrentTaskMasteryPart.taskId, new DidTaskMasteryResultHandler(new Handler()));

		View v = LayoutInflater.from(this).inflate(R.layout.popup_task_mastered, null);
		((ImageView) v.findViewById(R.id.iv_task)).setImageResource(Utils.getDrawableByName(lastTaskVO.taskId));
		((TextView) v.findViewById(R.id.tv_moneyearned)).setText(getString(R.string.task_mastery_moneyearned, mCurrentTaskMasteryPart.moneyReward));
		((TextView) v.findViewById(R.id.tv_elixirs_earned)).setText(getString(R.string.task_mastery_elixirearned, mCurrentTaskMasteryPart.elixirReward));
		final Dialog dialog = DialogUtil.showCustomDialog(this, v);

		((MainTabActivity) getParent()).showPopUpBackground();
		v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				taskMasteryPopupOpened = false;
				dialog.dismiss();
				((MainTabActivity) getParent()).hidePopupBackground();
				// Chains a level-up that was queued while this dialog was open.
				if (openWarnLevelUp) {
					scheduleLevelUpPopup();
				}
			}
		});
	}

	/**
	 * Builds the popup from mUserStatus.warnLevelUps. A skill entry fills the intro text with the
	 * level and its contents. Every other entry adds an ImageView to the unlocked row: equipment
	 * types use contents as a drawable name, plus1 types use fixed drawables, and any other type
	 * adds an image with no picture.
	 */
	private void showLevelUpPopup() {
		openWarnLevelUp = false;
		View v = LayoutInflater.from(this).inflate(R.layout.popup_levelup, null);
		List<View> unblocked = new ArrayList<View>();
		for (WarnLevelUpPart levelUpPart : mUserStatus.warnLevelUps) {
			if (levelUpPart.type == WarnLevelUp.skill) {
				((TextView) v.findViewById(R.id.tv_levelup)).setText(getString(R.string.levelup_intro, mUserStatus.level, levelUpPart.contents));
			} else {
				ImageView currentImage = new ImageView(this);
				switch (levelUpPart.type) {
					case weapon:
					case shield:
					case top:
					case pants:
					case shoes: {
						currentImage.setImageResource(Utils.getDrawableByName(levelUpPart.contents));
						break;
					}
					case plus1_xp: {
						currentImage.setImageResource(R.drawable.levup_xp_plus1);
						break;
					}
					case plus1_strength: {
						currentImage.setImageResource(R.drawable.levup_strength_plus1);
						break;
					}
					case plus1_armor: {
						currentImage.setImageResource(R.drawable.levup_armor_plus1);
						break;
					}
					case plus1_chip: {
						currentImage.setImageResource(R.drawable.levup_chip_plus1);
						break;
					}
					case plus1_agility: {
						currentImage.setImageResource(R.drawable.levup_agility_plus1);
						break;
					}
					case plus1_life: {
						currentImage.setImageResource(R.drawable.levup_life_plus1);
						break;
					}
					case plus1_elixir: {
						currentImage.setImageResource(R.drawable.levup_elixir_plus1);
						break;
					}
					case plus1_task: {
						currentImage.setImageResource(R.drawable.levup_task_plus1);
						break;
					}
					case plus1_job: {
						currentImage.setImageResource(R.drawable.levup_job_plus1);
						break;
					}
					default:
						break;
				}
				unblocked.add(currentImage);
			}
		}
		LinearLayout llDeblocked = (LinearLayout) v.findViewById(R.id.ll_levup_unblocked);
		for (View deblockedView : unblocked) {
			llDeblocked.addView(deblockedView);
		}
		final Dialog dialog = DialogUtil.showCustomDialog(this, v);

		v.findViewById(R.id.ib_upskill).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((MainTabActivity) getParent()).hidePopupBackground();
				// Opens skill-point allocation with the player's current skill_points; the result
				// goes to SkillPointResultHandler.
				showUpgradeSkillView(WorkActivity.this.mUserStatus.skill_points);
			}
		});
		((MainTabActivity) getParent()).showPopUpBackground();
		v.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((MainTabActivity) getParent()).hidePopupBackground();

			}
		});
	}

	private void showUpgradeSkillView(int numPoints) {
		UpdateSkillsManager.affectSkillPoints(this, ((MainTabActivity) getParent()), numPoints, new SkillPointResultHandler(new Handler()));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void fillTaskList() {
		// Task set depends on mastery parts, job and level.
		tasks = ItemProvider.getTasks(getApplicationContext(), mUserStatus.taskMasteryParts, mUserStatus.job, mUserStatus.level);
		if (mUserStatus.do_tuto) {// tutorial only offers the third task
			// Needs at least three tasks, or subList throws; the result is a view backed by the
			// full list.
			tasks = tasks.subList(2, 3);
		}
		taskItemAdapter = new TaskItemAdapter(this, R.layout.work_task_item, tasks, new TaskClickListener() {

			@Override
			public void onTaskClicked(TaskVO taskVO) {
				// The parent decides from requiredInergia whether the task may run; when it
				// returns true, nothing else happens here.
				if (!((MainTabActivity) getParent()).needShowNoMoreTask(taskVO.requiredInergia)) {
					// Drawn once, so the popup and the server request carry the same amount.
					int tempMoney = getTaskRandomMoney(taskVO);
					lastTaskVO = taskVO;
					showTaskDonePopup(taskVO, tempMoney);
					NetworkUtil.doTask(getApplicationContext(), taskVO.taskId, tempMoney, new DoTask(new Handler()));
				}
			}

		}, mUserStatus);
		lvTask.setAdapter(taskItemAdapter);
	}

	/**
	 * Needs max above min, because nextInt needs a positive bound. Example: moneyMin 100, moneyMax
	 * 200 and mastery 50 give nextInt(100) plus 100, so 100 to 199; max itself is never returned.
	 * At 100% mastery the range becomes 120 to 239.
	 */
	private int getTaskRandomMoney(TaskVO taskVO) {
		long min = getTaskPrice(taskVO.masteryPercent, taskVO.moneyMin);
		long max = getTaskPrice(taskVO.masteryPercent, taskVO.moneyMax);
		return (int) (new Random().nextInt((int) (max - min)) + min);
	}

	private long getTaskPrice(int masteryPercent, long moneyMax) {
		// Adds 20% at full mastery only; the cast truncates, e.g. 250 becomes 300 and 7 becomes 8.
		return masteryPercent == 100 ? (long) (moneyMax + moneyMax * 0.2) : moneyMax;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_changework: {
				Intent changeWorkIntent = new Intent(this, ChangeJobActivity.class);
				changeWorkIntent.putExtra("change_job_level", mUserStatus.level);
				changeWorkIntent.putExtra("change_job_unlock", new JobLevel(mUserStatus.jobToUnlock));
				((MainTabActivity) getParent()).killOnPause = false;
				startActivityForResult(changeWorkIntent, REQUEST_CHANGE_JOB);
				mUserStatus.lastTimeSaved = System.currentTimeMillis();
				break;
			}
		}
	}

	class DidTaskMasteryResultHandler extends ResultHandler<DidTaskMasteredWarningResponse> {

		public DidTaskMasteryResultHandler(Handler handler) {
			super(handler);
		}

		@Override
		public void onResponse(DidTaskMasteredWarningResponse response) {
			super.onResponse(response);
			try {
				Utils.copy(response.userStatus, mUserStatus);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((MainTabActivity) getParent()).killOnPause = true;
		if (requestCode == REQUEST_CHANGE_JOB && resultCode == RESULT_OK) {
			// On RESULT_OK the child must supply the "newjob" extra, or data is null here.
			UserStatusChangeJobResponse changeJobResponse = (UserStatusChangeJobResponse) data.getParcelableExtra("newjob");
			Utils.copy(changeJobResponse, mUserStatus);
			fillTaskList();
		}
	}

	/**
	 * Handles the doTask reply: copies the status, recalculates stats, queues the mastery and
	 * level-up popups, then refreshes the mastery percentages in the list.
	 */
	class DoTask extends ResultHandler<DoTaskResponse> {

		public DoTask(Handler handler) {
			super(handler);
		}

		@Override
		public void onResponse(DoTaskResponse response) {
			super.onResponse(response);
			try {
				Utils.copy(response.userStatus, mUserStatus);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mUserStatus.calcAndFixUserStats(getApplicationContext());
			Map<String, TaskMasteryPart> taskToMasteryMap = new HashMap<String, TaskMasteryPart>();
			if (mUserStatus.taskMasteryParts != null) {
				for (TaskMasteryPart taskMasteryPart : mUserStatus.taskMasteryParts) {
					// Only the entry for the task just done, flagged by warn and outside the
					// tutorial, raises the popup; warn is a Boolean, so it is null-checked before
					// unboxing.
					if (!mUserStatus.do_tuto && taskMasteryPart.warn != null && taskMasteryPart.warn && taskMasteryPart.taskId.equals(lastTaskVO.taskId)) {
						prepareToShowMasteredPopup(taskMasteryPart);
					}
					// Keyed by taskId; if an id appears twice, the later entry wins.
					taskToMasteryMap.put(taskMasteryPart.taskId, taskMasteryPart);
				}
			}
			if (!mUserStatus.do_tuto && mUserStatus.warnLevelUps != null && mUserStatus.warnLevelUps.size() > 0) {
				prepareToShowLevelUpPopup();
			}
			// Tasks the server sent no mastery for are reset to 0; the adapter then redraws the
			// rows.
			for (TaskVO taskVO : tasks) {
				if (taskToMasteryMap.containsKey(taskVO.taskId)) {
					taskVO.masteryPercent = taskToMasteryMap.get(taskVO.taskId).percent;
				} else {
					taskVO.masteryPercent = 0;
				}
			}
			taskItemAdapter.notifyDataSetChanged();
		}
	}

	class InergiaChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	/**
	 * The returned status is applied only when code is 0.
	 */
	class SkillPointResultHandler extends ResultHandler<ChangeSkillResponse> {

		public SkillPointResultHandler(Handler handler) {
			super(handler);
		}

		@Override
		public void onResponse(ChangeSkillResponse response) {
			super.onResponse(response);
			if (response.code == 0) {
				Utils.copy(response.userStatus, mUserStatus);
				mUserStatus.calcAndFixUserStats(getApplicationContext());
			}
		}
	}
}
