package com.nordanix.plugins.aads.obvefen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads._amiscutils.AndroidUtils;

/**
 * The button that opens the rewards portal, laid over the current activity. Show and hide may be
 * called from any thread; the views are changed on the UI thread.
 */
public class PortalButtonGlu {

	private final AAdsPlatformEnvironment platformEnvironment;
	// 0 when the icon drawable is missing: the button then has no image.
	private final int iconResId;
	private final int margin;
	// Only touched on the UI thread.
	private LinearLayout container = null;

	public PortalButtonGlu(AAdsPlatformEnvironment env, int iconResId, int margin) {
		platformEnvironment = env;
		this.iconResId = iconResId;
		this.margin = margin;
	}

	/**
	 * Places the button at the given gravity of the screen; a button already shown is moved.
	 */
	public void showPortalButton(final int gravity) {
		AndroidUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (container != null) {
					container.setGravity(gravity);
					return;
				}
				Activity activity = platformEnvironment.getCurrentActivity();
				if (activity == null) {
					return;
				}
				ImageButton button = new ImageButton(activity);
				if (iconResId != 0) {
					button.setImageResource(iconResId);
				}
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ObveFenGluImpl obveFen = ObveFenGluImpl.current();
						if (obveFen != null) {
							obveFen.launchPortal();
						}
					}
				});
				container = new LinearLayout(activity);
				container.setGravity(gravity);
				container.setPadding(margin, margin, margin, margin);
				container.addView(button);
				activity.getWindow().addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	public void hidePortalButton() {
		AndroidUtils.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (container != null) {
					ViewGroup parent = (ViewGroup) container.getParent();
					if (parent != null) {
						parent.removeView(container);
					}
					container = null;
				}
			}
		});
	}
}
