/*
 * Shows the help layout; back runs the default handling and then calls finish.
 */
package com.evvelix.harmoniumpro.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evvelix.harmoniumpro.R;

public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_help);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
