/*
 * Covers an activity with a full-screen overlay holding a centred spinning progress bar, and
 * removes it again. start builds the overlay on the calling thread and posts its attachment to the
 * UI thread, and stop posts its removal. _view is set from start until stop, so a repeated start
 * adds nothing and a stop without a start does nothing.
 */
package com.nordanix.plugins.aads._amiscutils;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class IndeterminateProgressBar {

	private final Activity _activity;
	private View _view;

	public IndeterminateProgressBar(Activity activity) {
		_activity = activity;
	}

	public synchronized void start() {

		if(_view == null) {
			final LinearLayout layout = new LinearLayout(_activity);
			// Consuming every touch keeps taps from reaching the views under the overlay while it
			// is shown.
			layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			layout.setGravity(Gravity.CENTER);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			ProgressBar pb = new ProgressBar(_activity);
			pb.setIndeterminate(true);

			layout.addView(pb);

			_view = layout;

			AndroidUtils.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					final Window window = _activity.getWindow();
					window.addContentView(layout, window.getAttributes());
				}
			});
		}
	}

	public synchronized void stop() {
		if(_view != null) {
			// The view is kept in a local because _view is cleared before the posted removal runs.
			final View view = _view;
			_view = null;

			AndroidUtils.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					final ViewGroup parent = (ViewGroup) view.getParent();
					if(parent != null) {
						parent.removeView(view);
					}
				}
			});
		}
	}
}
