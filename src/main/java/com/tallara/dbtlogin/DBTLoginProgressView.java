/*
 * An always-spinning progress bar that is shown with startLoading and removed from the layout
 * (GONE, taking no space) with stopLoading.
 */
package com.tallara.dbtlogin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class DBTLoginProgressView extends ProgressBar {
	public DBTLoginProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}

	public void startLoading() {
		setVisibility(View.VISIBLE);
	}

	public void stopLoading() {
		setVisibility(View.GONE);
	}
}
