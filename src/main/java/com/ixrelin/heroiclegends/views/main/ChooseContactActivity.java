/*
 * Lets the player search for other players by typed text and returns the chosen one to the calling
 * activity. The search button sends the text to the server, along with the search type from the
 * launching intent. SearchEnemiesResult fills the list from the reply. As the ChooseListener given
 * to the list adapter, it also receives the pick and finishes the activity with the contact id and
 * name as the result.
 */
package com.ixrelin.heroiclegends.views.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.adapters.SearchContactAdapter;
import com.ixrelin.heroiclegends.dto.EnemyPart;
import com.ixrelin.heroiclegends.dto.SearchEnemiesResponse;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;

public class ChooseContactActivity extends Activity implements View.OnClickListener{
	private ListView lvContact;
	private View pgbItems;
	private EditText etSearch;
	private View btnSearch;
	private View btnClose;
	/**
	 * Sent unchanged with every search; null when the launching intent lacks the extra.
	 */
	private String searchType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosecontact);
		lvContact = (ListView)findViewById(R.id.lv_contact);
		etSearch = (EditText)findViewById(R.id.et_search);
		btnSearch = findViewById(R.id.ib_search);
		btnClose = findViewById(R.id.ib_close);
		pgbItems = findViewById(R.id.pgb_items);
		btnSearch.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		searchType = getIntent().getStringExtra("extra_search_type");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Hides any earlier results and the spinner whenever the screen comes back to the
		// foreground, so the list reappears only after a new search.
		lvContact.setVisibility(View.INVISIBLE);
		pgbItems.setVisibility(View.INVISIBLE);
	}
	public void searchEnemies() {
		lvContact.setVisibility(View.INVISIBLE);
		pgbItems.setVisibility(View.VISIBLE);
		NetworkUtil.searchEnemies(this.getApplicationContext(), etSearch.getText().toString(), searchType, new SearchEnemiesResult(new Handler()));
	}
	class SearchEnemiesResult extends ResultHandler<SearchEnemiesResponse> implements ChooseListener {

		public SearchEnemiesResult(Handler h) {
			super(h);
		}
		@Override
		public void onResponse(SearchEnemiesResponse response) {
			super.onResponse(response);
			pgbItems.setVisibility(View.INVISIBLE);
			// A null response or a non-zero code leaves the list hidden and only removes the
			// spinner.
			if(response != null && response.code == 0 ) {
				lvContact.setVisibility(View.VISIBLE);
				pgbItems.setVisibility(View.INVISIBLE);
				lvContact.setAdapter(new SearchContactAdapter(ChooseContactActivity.this, R.layout.choose_person_item, response.searchEnemies.enemies,this));
			}
		}
		@Override
		public void onError() {
			pgbItems.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onChoose(EnemyPart enemyPart) {
			// The caller reads both extras together with RESULT_OK.
			Intent resIntent = new Intent();
			resIntent.putExtra("contact_id", enemyPart.enemyId);
			resIntent.putExtra("contact_name", enemyPart.pseudo);
			ChooseContactActivity.this.setResult(RESULT_OK,resIntent);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.ib_close:
			// Finishing without setResult gives the caller RESULT_CANCELED and no extras.
			finish();
			break;
		case R.id.ib_search:
			searchEnemies();
			break;
		}
		
	}
	/**
	 * Implemented by SearchEnemiesResult and handed to SearchContactAdapter, so a tapped row can
	 * report its EnemyPart back here.
	 */
	public static interface ChooseListener {
		void onChoose(EnemyPart enemyPart);
	}
}
