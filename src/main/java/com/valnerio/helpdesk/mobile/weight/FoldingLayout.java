/*
 * An expandable section driven by three children from its inflated XML: a handle row, a content
 * row hidden at start, and an arrow icon. The content's natural height is measured once in
 * onMeasure. Each click on the handle or the content toggles the section. The toggle runs a 200 ms
 * DropDownAnim, which grows or shrinks the content's height between 0 and that cached height, and
 * swaps the arrow image.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnerio.helpdesk.R;

/**
 * 伸缩布局 可以进行隐藏和 展开的 组件 pop窗口的 关闭 和打开
 * 
 * 
 */
public class FoldingLayout extends LinearLayout implements View.OnClickListener {

	// 此处的values 是添加的 初始的高度(此处的高度是标题布局的高度)
	private LinearLayout mHandleView;
	// 此处的values 是添加的 最后的高度
	private LinearLayout mContentView;
	// 此处的values 是添加的 箭头的值
	private ImageView mIconExpand;
	// 是否展开
	private boolean mIsExpand;
	// 内容高度
	int mContentHeight = 0;
	// 标题高度
	int mTitleHeight = 0;
	// 展开动画
	private Animation mAnimationDown;
	// 关闭动画
	private Animation mAnimationUp;
	private Context mContext;

	public FoldingLayout(Context context) {
		super(context);
		this.mContext = context;
	}

	public FoldingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/** 首次测量时记录内容和标题的高度 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec of 0 is UNSPECIFIED with size 0, so the child reports its natural height.
		// The height is cached once, and a content that measures 0 is measured again on every
		// pass.
		if (mContentHeight == 0) {
			mContentView.measure(widthMeasureSpec, 0);
			mContentHeight = mContentView.getMeasuredHeight();
		}
		if (mTitleHeight == 0) {
			mHandleView.measure(widthMeasureSpec, 0);
			mTitleHeight = mHandleView.getMeasuredHeight();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 添加资源文件 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These ids must exist in the inflated children, or the listener setup below fails.
		mHandleView = (LinearLayout) findViewById(R.id.collapse_value);
		mContentView = (LinearLayout) findViewById(R.id.expand_value);
		mIconExpand = (ImageView) findViewById(R.id.icon_value);
		// 添加监听
		mHandleView.setOnClickListener(this);
		mContentView.setOnClickListener(this);
		// 隐藏 要显示的pop窗口布局

		mContentView.setVisibility(View.GONE);
	}

	/**
	 * Clicks on both the handle and the content come here, so tapping either one toggles the
	 * section.
	 */
	public void onClick(View v) {
		// 首先清空动画窗口
		clearAnimation();

		if (mIsExpand == false) {
			// 展开
			if (mAnimationDown == null) {
				// The animation is built once with the height cached at that moment, so later
				// changes to the content's size are not picked up.
				mAnimationDown = new DropDownAnim(mContentView, mContentHeight, true);
				mAnimationDown.setDuration(200);
			}
			startAnimation(mAnimationDown);
			// The fade-in from the anim resource runs only on expand, and at the same time as the
			// height animation.
			mContentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.folding_layout_animalpha));
			// 当前的图标要设置为展开状态
			mIconExpand.setImageResource(R.drawable.update_detail_up);
			// 改变展开状态
			mIsExpand = true;
		} else {
			// 关闭
			mIsExpand = false;
			if (mAnimationUp == null) {
				// Collapsing shrinks the height to 0 but never sets the content back to GONE.
				mAnimationUp = new DropDownAnim(mContentView, mContentHeight, false);
				mAnimationUp.setDuration(200);
			}
			startAnimation(mAnimationUp);
			// 当前的图标要设置为关闭状态
			mIconExpand.setImageResource(R.drawable.update_detail_down);
		}
	}

	/** 打开 关闭 对Pop窗口的拉取动画 */
	class DropDownAnim extends Animation {
		private View view;
		private int targetHeight;
		private boolean down;

		public DropDownAnim(View targetview, int vieweight, boolean isdown) {
			view = targetview;
			targetHeight = vieweight;
			down = isdown;
		}

		/**
		 * Example: with targetHeight 300 and interpolatedTime 0.25, expanding gives a height of 75
		 * and collapsing gives 225. At time 1 these reach 300 and 0.
		 */
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int newHeight;
			if (down) {
				newHeight = (int) (targetHeight * interpolatedTime);
			} else {
				newHeight = (int) (targetHeight * (1 - interpolatedTime));
			}
			view.getLayoutParams().height = newHeight;
			view.requestLayout();
			// The first expand frame makes the content visible, because it starts as GONE after
			// inflation.
			if (view.getVisibility() == View.GONE) {
				view.setVisibility(View.VISIBLE);
			}
		}

		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		/**
		 * Returning true tells the framework that this animation changes the view's bounds, since
		 * each frame resizes it.
		 */
		public boolean willChangeBounds() {
			return true;
		}
	}
}
