package com.ixrelin.heroiclegends.views.main;

import android.os.Bundle;
import android.widget.TextView;

import com.ixrelin.heroiclegends.R;

/**
 * Shows the forum page as a local notice (no forum server is reached), like HelpActivity, which it
 * is but for its texts.
 */
public class ForumActivity extends HelpActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.forum_title);
		((TextView) findViewById(R.id.tv_text)).setText(R.string.forum_text);
	}
}
