/*
 * Shows a grid of ten jobs, marks each one locked or available by comparing the player's level
 * with per-job unlock levels passed in the launching intent, and asks the server to switch to an
 * available job the player picks. onCreate fills every JobViewVO.minLevel before the adapter is
 * built. The row button and the grid item click both apply the same level rule before calling
 * changeJob. A successful reply returns the new user status to the caller as the activity result;
 * a failed one only hides the progress bar.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.dto.ChangeJobResponse;
import com.ixrelin.heroiclegends.dto.JobPart;
import com.ixrelin.heroiclegends.enums.Job;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.JobLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeJobActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Built by an instance initializer of an anonymous ArrayList subclass; the add order is the
	 * grid order, and minLevel stays 0 until onCreate fills it.
	 */
	private ArrayList<JobViewVO> listJobs = new ArrayList<JobViewVO>() {
		{
			add(new JobViewVO(Job.baker, R.drawable.chjob_button_baker, R.string.chjob_button_baker));
			add(new JobViewVO(Job.alchemist, R.drawable.chjob_button_alchemist, R.string.chjob_button_alchemist));
			add(new JobViewVO(Job.ratcatcher, R.drawable.chjob_button_ratcatcher, R.string.chjob_button_ratcatcher));
			add(new JobViewVO(Job.woodcutter, R.drawable.chjob_button_woodcutter, R.string.chjob_button_woodcutter));
			add(new JobViewVO(Job.blacksmith, R.drawable.chjob_button_blacksmith, R.string.chjob_button_blacksmith));
			add(new JobViewVO(Job.potter, R.drawable.chjob_button_potter, R.string.chjob_button_potter));
			add(new JobViewVO(Job.tavernkeeper, R.drawable.chjob_button_tavernkeeper, R.string.chjob_button_tavernkeeper));
			add(new JobViewVO(Job.tanner, R.drawable.chjob_button_tanner, R.string.chjob_button_tanner));
			add(new JobViewVO(Job.tailor, R.drawable.chjob_button_tailor, R.string.chjob_button_tailor));
			add(new JobViewVO(Job.jeweler, R.drawable.chjob_button_jeweler, R.string.chjob_button_jeweler));
		}
	};
	/**
	 * Player level from the intent extra, read by every lock check; it falls back to 1 when the
	 * extra is absent.
	 */
	private int mCurrentLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changejob);
		mCurrentLevel = getIntent().getExtras().getInt("change_job_level",1);
		JobLevel jobLevel = getIntent().getExtras().getParcelable("change_job_unlock");
		List<JobPart> unlocks = jobLevel.getJobParts();
		Map<Job, Integer> mapUnlocks = new HashMap<Job, Integer>();
		// If one job appears twice in the unlock list, the map keeps the levelToUnlock of the last
		// entry put.
		for( JobPart jobPart : unlocks ) {
			mapUnlocks.put(jobPart.job, jobPart.levelToUnlock);
		}
		// Every listed job needs an entry in the unlock list, because Map.get returns null for a
		// missing key and unboxing that null into the int field throws NullPointerException.
		for( JobViewVO job : listJobs ) {
			job.minLevel = mapUnlocks.get(job.job);
		}
		GridView gridView = (GridView)findViewById(R.id.gv_jobs);
		gridView.setAdapter(new JobAdapter(this, listJobs));
		gridView.setOnItemClickListener(this);
	}
	class JobViewVO {
		public JobViewVO(Job j, int button,int textId) {
			job = j;
			btnResourceId = button;
			btnTextId = textId;
		}
		public Job job;
		public int btnResourceId;
		private int btnTextId;
		public int minLevel;
	}
	class JobAdapter extends ArrayAdapter<JobViewVO> {

		public JobAdapter(Context context, List<JobViewVO> objects) {
			// Resource id 0 is passed because getView inflates the row layout itself and never
			// uses ArrayAdapter's default view.
			super(context, 0, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final JobViewVO currentJob = getItem(position);
			// A recycled row still holds the previous job's button state, so every property below
			// is set again on each call.
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.chjob_item, null);
			}
			Button ivButton = (Button)convertView.findViewById(R.id.iv_job);
			ivButton.setBackgroundResource(currentJob.btnResourceId);
			ivButton.setText(currentJob.btnTextId);
			ivButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mCurrentLevel >= currentJob.minLevel) {
						changeJob(currentJob.job);
					}
				}
			});
			// Example: at level 3 with minLevel 5 the row is disabled, the locked label shows 5,
			// and taps are ignored; at level 5 the label turns invisible but keeps its space.
			convertView.setEnabled(mCurrentLevel >= currentJob.minLevel);
			TextView tvLocked = (TextView)convertView.findViewById(R.id.tv_locked);
			tvLocked.setVisibility(mCurrentLevel >= currentJob.minLevel ? View.INVISIBLE : View.VISIBLE);
			// Appending an empty string makes the number a String, since setText with a bare int
			// would treat it as a string resource id.
			tvLocked.setText(currentJob.minLevel + "");
			return convertView;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JobViewVO jobViewVO = (JobViewVO)parent.getItemAtPosition(position);
		// Same rule as the row button, so a locked job never reaches changeJob by either path.
		if( mCurrentLevel >= jobViewVO.minLevel ) {
			changeJob(jobViewVO.job);
		}
	}
	private void changeJob(Job job) {
		// The Handler is created here on the UI thread and given to the result handler. The
		// progress bar is shown once the request has been started and is hidden again only on a
		// non-zero reply code.
		NetworkUtil.changeJob(getApplicationContext(), job, new ChangeJobResultHandler(new Handler()));
		findViewById(R.id.pgb).setVisibility(View.VISIBLE);
	}
	class ChangeJobResultHandler extends ResultHandler<ChangeJobResponse> {

		public ChangeJobResultHandler(Handler h) {
			super(h);
		}
		@Override
		public void onResponse(ChangeJobResponse response) {
			super.onResponse(response);
			// Code 0 means success: the caller gets the returned user status under the newjob
			// extra together with RESULT_OK.
			if(response.code == 0) {
				Intent resIntent = new Intent();
				resIntent.putExtra("newjob", response.userStatus);
				ChangeJobActivity.this.setResult(RESULT_OK, resIntent);
				finish();
			} else {
				findViewById(R.id.pgb).setVisibility(View.GONE);
			}
		}
	}
}
