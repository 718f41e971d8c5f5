/*
 * A LinearLayout whose radio buttons may sit at any depth. After inflation it walks its children
 * once, listens to every RadioButton and records the last one it finds checked. When a button
 * becomes checked, the shared listener unchecks the button recorded before and tells the group
 * listener. Buttons added after inflation are not bound.
 */
package com.example.education.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选按钮组：其中的 RadioButton 可以放在嵌套的布局里，选中一个时取消同组其他按钮
 */
public class MyRadioGroup extends LinearLayout {
	/**
	 * Stays NO_ID until a button is found checked in the layout or the user checks one.
	 */
	private int checkedId = View.NO_ID;
	private OnCheckedChangeListener onCheckedChangeListener;

	public MyRadioGroup(Context context) {
		super(context);
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		onCheckedChangeListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindButtons(this);
	}

	// 找出所有层级里的单选按钮并监听它们
	private void bindButtons(ViewGroup parent) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(buttonListener);
				if (((RadioButton) child).isChecked()) {
					checkedId = child.getId();
				}
			} else if (child instanceof ViewGroup) {
				bindButtons((ViewGroup) child);
			}
		}
	}

	private final CompoundButton.OnCheckedChangeListener buttonListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks are ignored, including the one this listener causes below, and so is
			// checking the current button again, so the callbacks never loop.
			if (!isChecked || buttonView.getId() == checkedId) {
				return;
			}
			// The old button is looked up anywhere under the group; if no view has that id, only
			// the new id is recorded.
			View old = findViewById(checkedId);
			checkedId = buttonView.getId();
			if (old instanceof RadioButton) {
				((RadioButton) old).setChecked(false);
			}
			if (onCheckedChangeListener != null) {
				onCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, checkedId);
			}
		}
	};
}
