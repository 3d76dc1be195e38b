package com.ixrelin.heroiclegends.views.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;

/**
 * Shows the game's help as local text, started for a result from the character tab. The result
 * is RESULT_OK however the screen is left (close button or back), because the character tab
 * finishes itself on any other result.
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_page);
		setResult(RESULT_OK);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.help_title);
		((TextView) findViewById(R.id.tv_text)).setText(R.string.help_text);
		findViewById(R.id.btn_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		}
	}
}
