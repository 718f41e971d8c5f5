/*
 * Defines the operations an activity hosting a SlidingMenu provides: setting the view behind the
 * content, and showing, hiding or toggling the primary and secondary menus.
 */
package com.example.education.slidingfragment;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase 
{
	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);
	
	void setBehindContentView(View view);
	
	void setBehindContentView(int resID);
	
	SlidingMenu getSlidingMenu();
	
	void toggle();
	
	void showContent();
	
	void showMenu();
	
	void showSecondaryMenu();
	
	void setSlidingActionBarEnabled(boolean enabled);
}
