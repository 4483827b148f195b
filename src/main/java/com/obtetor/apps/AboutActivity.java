/*
 * Shows the about screen and wires its back icon to a listener that finishes this activity,
 * returning to the caller.
 */
package com.obtetor.apps;

import android.app.Activity;
import android.os.Bundle;

import com.obtetor.R;

public class AboutActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		findViewById(R.id.iv_back).setOnClickListener(new AboutCloseListener(this));
	}
}
