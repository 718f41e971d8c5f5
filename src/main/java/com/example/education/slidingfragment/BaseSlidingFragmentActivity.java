/*
 * Hosts every screen inside a SlidingMenu created in onCreate. The setContentView overloads hand
 * their view to the menu as content, and setBehindContentView hands views to it as the menu. The
 * SlidingMenu itself becomes the window's content the first time setContentView or onStart runs.
 * The show, toggle and back-key methods forward to it.
 */
package com.example.education.slidingfragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * A FragmentActivity whose window holds a SlidingMenu: setBehindContentView puts the menu behind,
 * setContentView puts the screen above. No content view is set in onCreate, so subclasses may still
 * call requestWindowFeature after super.onCreate.
 */
public class BaseSlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
	private SlidingMenu mSlidingMenu;
	private boolean mSlidingActionBarEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The menu is created here, so setContentView and setBehindContentView work only after
		// super.onCreate.
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onStart() {
		// the menu's fragment containers must be in the window before pending transactions run
		installSlidingMenu();
		super.onStart();
	}

	private void installSlidingMenu() {
		// The parent check makes repeated calls harmless, so the window content is set only once.
		if (mSlidingMenu.getParent() == null) {
			// super.setContentView avoids the overrides below, which would route the menu into
			// itself.
			super.setContentView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with the menu as parent for layout params only; setContent then adds the view,
		// replacing any earlier content.
		setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		view.setLayoutParams(params);
		mSlidingMenu.setContent(view);
		installSlidingMenu();
	}

	@Override
	public void setBehindContentView(int resID) {
		setBehindContentView(getLayoutInflater().inflate(resID, mSlidingMenu, false));
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		// Unlike setContent, this does not install the menu in the window; onStart or a later
		// setContentView does that.
		mSlidingMenu.setMenu(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}

	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
		// these screens have no action bar: the flag is only recorded
		mSlidingActionBarEnabled = enabled;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first; only the next press reaches the normal back handling.
		if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
			return;
		}
		super.onBackPressed();
	}
}
