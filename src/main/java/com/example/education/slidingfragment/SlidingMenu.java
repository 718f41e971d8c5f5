/*
 * A ViewGroup that lays a full-width content view over one or two menu views and moves the content
 * sideways to reveal them. Every position derives from mOffset: setOffset shifts the children in
 * place, and onLayout lays them out from it. open either jumps to or animates toward state times
 * the menu width, and touch handling drags mOffset and then settles through open. mMode decides
 * which side each menu sits on, and drawChild draws the edge shadow and the fade from the same
 * offset.
 */
package com.example.education.slidingfragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A small sliding menu: the menu lies behind, the content above. Opening moves the content aside
 * so that behindOffset pixels of it stay in view; the menu takes the rest of the width.
 * The content's horizontal offset is {@link #getContentOffset()} (also the content's getLeft()/getX()).
 */
public class SlidingMenu extends ViewGroup {
	/**
	 * LEFT and RIGHT put mMenu on that side; LEFT_RIGHT puts mMenu on the left and mSecondaryMenu
	 * on the right.
	 */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	/**
	 * Where a closed menu can be dragged open: only within mMargin of an edge that has a menu,
	 * anywhere, or never.
	 */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int DURATION = 250;

	private View mMenu, mSecondaryMenu, mContent;
	private int mMode = LEFT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow, mSecondaryShadow;
	private boolean mFadeEnabled = true;
	private float mFadeDegree = 0.33f;
	private float mScrollScale = 0.33f;

	// 1: the left menu is open, -1: the right menu is open, 0: closed
	private int mState;
	// how far the content is moved: > 0 to the right, < 0 to the left
	private int mOffset;
	private ValueAnimator mAnimator;
	private final Paint mFadePaint = new Paint();

	/**
	 * mMargin is 48 dp in pixels, for example 96 at density 2, and is the edge band used by
	 * TOUCHMODE_MARGIN.
	 */
	private final int mTouchSlop, mMargin;
	private float mDownX, mDownY;
	/**
	 * Offset at ACTION_DOWN; a drag moves relative to it, not to the previous event.
	 */
	private int mDownOffset;
	private boolean mCandidate, mDragging;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
		mFadePaint.setColor(Color.BLACK);
	}

	public void setMenu(View view) {
		if (mMenu != null) removeView(mMenu);
		mMenu = view;
		// Menus go in at index 0, so they draw beneath the content, which is added last.
		if (view != null) addView(view, 0);
		requestLayout();
	}

	public View getMenu() {
		return mMenu;
	}

	public void setSecondaryMenu(View view) {
		if (mSecondaryMenu != null) removeView(mSecondaryMenu);
		mSecondaryMenu = view;
		if (view != null) addView(view, 0);
		requestLayout();
	}

	public void setContent(View view) {
		if (mContent != null) removeView(mContent);
		mContent = view;
		if (view != null) addView(view);
		requestLayout();
	}

	public View getContent() {
		return mContent;
	}

	public void setMode(int mode) {
		if (mode < LEFT || mode > LEFT_RIGHT) throw new IllegalArgumentException("mode must be LEFT, RIGHT or LEFT_RIGHT");
		mMode = mode;
		// Changing the mode closes the menu; the next layout moves the content back to 0.
		mState = 0;
		requestLayout();
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = Math.max(0, offset);
		requestLayout();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = Math.max(0, width);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getContext().getDrawable(resId));
	}

	public void setShadowDrawable(Drawable d) {
		mShadow = d;
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		setSecondaryShadowDrawable(getContext().getDrawable(resId));
	}

	public void setSecondaryShadowDrawable(Drawable d) {
		mSecondaryShadow = d;
		invalidate();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		invalidate();
	}

	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) throw new IllegalArgumentException("fade degree must be between 0 and 1");
		mFadeDegree = degree;
		invalidate();
	}

	public void setBehindScrollScale(float scale) {
		mScrollScale = Math.max(0, Math.min(1, scale));
		requestLayout();
	}

	/** Width of an open menu: own width less behindOffset, never negative. */
	public int getMenuWidth() {
		// Example: a width of 1080 with behindOffset 200 gives 880, leaving 200 pixels of content
		// visible when open.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/** Pixels the content is moved: > 0 right (left menu shown), < 0 left (right menu shown). */
	public int getContentOffset() {
		return mOffset;
	}

	public boolean isMenuShowing() {
		return mState != 0;
	}

	public boolean isSecondaryMenuShowing() {
		return mMode == LEFT_RIGHT && mState == -1;
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		open(mMode == RIGHT ? -1 : 1, animate);
	}

	public void showSecondaryMenu() {
		showSecondaryMenu(true);
	}

	public void showSecondaryMenu(boolean animate) {
		if (mMode == LEFT_RIGHT) open(-1, animate);
		else showMenu(animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		open(0, animate);
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (isMenuShowing()) showContent(animate);
		else showMenu(animate);
	}

	// the side (1 left, -1 right, 0 none) a menu view lies on in the current mode
	private int sideOf(View menu) {
		if (menu == null) return 0;
		// mMenu is on the right only in RIGHT mode; mSecondaryMenu has a side only in LEFT_RIGHT,
		// and any other view gets 0, which keeps it hidden.
		if (menu == mMenu) return mMode == RIGHT ? -1 : 1;
		return menu == mSecondaryMenu && mMode == LEFT_RIGHT ? -1 : 0;
	}

	private boolean hasSide(int side) {
		return sideOf(mMenu) == side || sideOf(mSecondaryMenu) == side;
	}

	private void open(int state, boolean animate) {
		if (mAnimator != null) mAnimator.cancel();
		mAnimator = null;
		// mState changes at once, so isMenuShowing reports the target even while the animation
		// runs.
		mState = state;
		int target = state * getMenuWidth();
		// Jumps without animation when asked to, before the first layout (width 0), or when the
		// content is already at the target.
		if (!animate || getWidth() == 0 || target == mOffset) {
			setOffset(target);
			return;
		}
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private boolean animating() {
		return mAnimator != null && mAnimator.isRunning();
	}

	private int clampOffset(int offset) {
		int w = getMenuWidth();
		// Bounds are -w to w, with either end pulled to 0 when no menu lies on that side; in LEFT
		// mode with w 880, -50 gives 0 and 1000 gives 880.
		return Math.max(hasSide(-1) ? -w : 0, Math.min(hasSide(1) ? w : 0, offset));
	}

	// where the menu of the given side lies for the current offset (scrolled by mScrollScale of the hidden part)
	private int menuLeft(int side) {
		int w = getMenuWidth();
		// hidden is the part of the menu still under the content, and par moves the menu by
		// mScrollScale of it. With w 880, scale 0.33 and the left menu half open (offset 440),
		// hidden 440 gives par 145 and a left of -145. Fully open gives 0, and closed gives -290.
		int hidden = mOffset * side > 0 ? Math.max(0, w - Math.abs(mOffset)) : w;
		int par = (int) (hidden * mScrollScale);
		return side == 1 ? -par : getWidth() - w + par;
	}

	private void setOffset(int offset) {
		mOffset = offset;
		// offsetLeftAndRight shifts the laid-out content by the difference, so no new layout pass
		// is needed per frame.
		if (mContent != null) mContent.offsetLeftAndRight(mOffset - mContent.getLeft());
		placeMenu(mMenu, false);
		placeMenu(mSecondaryMenu, false);
		invalidate();
	}

	private void placeMenu(View menu, boolean layout) {
		if (menu == null) return;
		int side = sideOf(menu);
		// A menu is visible only while the content is moved toward its side.
		menu.setVisibility(side != 0 && mOffset * side > 0 ? VISIBLE : INVISIBLE);
		if (side == 0) return;
		int left = menuLeft(side);
		if (layout) menu.layout(left, 0, left + getMenuWidth(), getHeight());
		else menu.offsetLeftAndRight(left - menu.getLeft());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers; the content is measured at full width and each menu at
		// width minus behindOffset, all at full height.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int menu = MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY);
		if (mContent != null) mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		if (mMenu != null) mMenu.measure(menu, h);
		if (mSecondaryMenu != null) mSecondaryMenu.measure(menu, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Unless an animation or drag owns the offset, it is recomputed from mState, so a size
		// change keeps an open menu fully open at the new width.
		if (!animating() && !mDragging) mOffset = mState * getMenuWidth();
		mOffset = clampOffset(mOffset);
		if (mContent != null) mContent.layout(mOffset, 0, mOffset + getWidth(), getHeight());
		placeMenu(mMenu, true);
		placeMenu(mSecondaryMenu, true);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		int side = Integer.signum(mOffset);
		if (side == 0 || mContent == null) return more;
		int w = getMenuWidth();
		if (child == mContent) {
			// The shadow belongs to whichever menu lies on the open side and is drawn just outside
			// the content's edge, at most the menu width wide.
			Drawable shadow = sideOf(mMenu) == side ? mShadow : mSecondaryShadow;
			int sw = Math.min(mShadowWidth, w);
			if (shadow != null && sw > 0) {
				int edge = side == 1 ? mContent.getLeft() : mContent.getRight();
				shadow.setBounds(side == 1 ? edge - sw : edge, 0, side == 1 ? edge : edge + sw, getHeight());
				shadow.draw(canvas);
			}
		} else if (mFadeEnabled && mFadeDegree > 0 && w > 0 && sideOf(child) == side) {
			// The fade darkens the revealed part of the menu and lessens as it opens: degree 0.33
			// at half open gives alpha 255 x 0.33 x 0.5, about 42, and fully open gives 0.
			float closed = 1 - Math.min(1f, Math.abs(mOffset) / (float) w);
			mFadePaint.setAlpha((int) (255 * mFadeDegree * closed));
			if (side == 1) canvas.drawRect(0, 0, mContent.getLeft(), getHeight(), mFadePaint);
			else canvas.drawRect(mContent.getRight(), 0, getWidth(), getHeight(), mFadePaint);
		}
		return more;
	}

	private boolean inContent(float x) {
		return mContent != null && x >= mContent.getLeft() && x < mContent.getRight();
	}

	// whether a drag may begin at x while the menu is closed
	private boolean canOpenFrom(float x) {
		if (getMenuWidth() == 0 || mTouchMode == TOUCHMODE_NONE) return false;
		if (mTouchMode == TOUCHMODE_FULLSCREEN) return true;
		// While closed, a drag may start only within mMargin of the left edge for a left menu, or
		// of the right edge for a right menu.
		return (hasSide(1) && x < mMargin) || (hasSide(-1) && x > getWidth() - mMargin);
	}

	private void startDrag() {
		mDragging = true;
		if (mAnimator != null) mAnimator.cancel();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mDragging = false;
			// A touch is a drag candidate on the moved content while the menu is open, or in a
			// start zone while it is closed.
			mCandidate = isMenuShowing() ? inContent(mDownX) : canOpenFrom(mDownX);
			// while open, a touch on the moved content belongs to the menu (a tap closes it)
			return mCandidate && isMenuShowing();
		case MotionEvent.ACTION_MOVE:
			if (mCandidate && !mDragging) {
				float dx = ev.getX() - mDownX;
				// A drag starts only once horizontal movement passes the slop, outweighs vertical
				// movement and would change the clamped offset; in LEFT mode while closed, a
				// leftward swipe is not intercepted.
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
						&& clampOffset(mDownOffset + (int) dx) != mDownOffset) startDrag();
			}
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Events that are not part of a candidate gesture are left unconsumed.
		if (!mCandidate) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (ev.getX() - mDownX);
			if (!mDragging && Math.abs(dx) > mTouchSlop) startDrag();
			if (mDragging) setOffset(clampOffset(mDownOffset + dx));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// Past half the menu width the menu stays open toward that side, otherwise it
				// closes: with w 880, offset 500 opens and 400 closes.
				mDragging = false;
				// settle on the nearer state
				open(Math.abs(mOffset) * 2 > getMenuWidth() ? Integer.signum(mOffset) : 0, true);
			} else if (isMenuShowing()) {
				// A tap without a drag while the menu is open closes it.
				showContent(true);
			}
			mCandidate = false;
			break;
		}
		return true;
	}
}
