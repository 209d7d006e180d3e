/*
 * Stand-in for com.github.mikephil.charting.charts.PieChart (MPAndroidChart 1.x, not served on
 * Maven Central). Draws the slices of its PieData with a Canvas: optional hole, values, x labels,
 * the total in the centre, description and legend; tap selects a slice, drag rotates the pie.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Legend;

import java.util.List;
import java.util.Locale;

public class PieChart extends View {
	private PieData mData;
	private final Legend mLegend = new Legend();
	private OnChartValueSelectedListener mSelectionListener;
	private Highlight[] mIndicesToHighlight;

	private boolean mHoleColorTransparent = false;
	private float mHoleRadiusPercent = 50f;
	private String mDescription = "Description";
	private boolean mDrawYValues = true;
	private boolean mDrawCenterText = true;
	private boolean mDrawHole = true;
	private boolean mDrawLegend = true;
	private boolean mTouchEnabled = true;
	private float mRotationAngle = 270f;
	private boolean mDrawXValues = true;
	private boolean mRotationEnabled = true;
	private boolean mUsePercentValues = false;

	/** Animation phases: X turns the pie into place, Y opens the slices. */
	private float mPhaseX = 1f;
	private float mPhaseY = 1f;

	private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mCircleBox = new RectF();
	private final RectF mSliceBox = new RectF();
	private final RectF mInnerBox = new RectF();

	private float mTouchDownX;
	private float mTouchDownY;
	private float mTouchStartAngle;
	private float mTouchStartRotation;
	private boolean mTouchMoved;

	public PieChart(Context context) {
		super(context);
		init();
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mSlicePaint.setStyle(Paint.Style.FILL);
		mHolePaint.setColor(Color.WHITE);
		mHolePaint.setStyle(Paint.Style.FILL);
		mValuePaint.setColor(Color.WHITE);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setTextSize(dp(13f));
		mCenterTextPaint.setColor(Color.BLACK);
		mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
		mCenterTextPaint.setTextSize(dp(12f));
		mDescPaint.setColor(Color.BLACK);
		mDescPaint.setTextAlign(Paint.Align.RIGHT);
		mDescPaint.setTextSize(dp(9f));
		mLegendPaint.setTextSize(dp(9f));
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	public void setHoleColorTransparent(boolean enable) {
		mHoleColorTransparent = enable;
		invalidate();
	}

	public void setValueTypeface(Typeface typeface) {
		mValuePaint.setTypeface(typeface);
		invalidate();
	}

	public void setCenterTextTypeface(Typeface typeface) {
		mCenterTextPaint.setTypeface(typeface);
		invalidate();
	}

	/** The hole radius, in percent of the pie radius. */
	public void setHoleRadius(float percent) {
		mHoleRadiusPercent = percent;
		invalidate();
	}

	public void setDescription(String description) {
		mDescription = description;
		invalidate();
	}

	public void setDrawYValues(boolean enabled) {
		mDrawYValues = enabled;
		invalidate();
	}

	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
		invalidate();
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
		invalidate();
	}

	public void setDrawLegend(boolean enabled) {
		mDrawLegend = enabled;
		invalidate();
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	/** The angle, in degrees clockwise from 3 o'clock, at which the first slice starts. */
	public void setRotationAngle(float angle) {
		mRotationAngle = normalize(angle);
		invalidate();
	}

	public void setDrawXValues(boolean enabled) {
		mDrawXValues = enabled;
		invalidate();
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
		invalidate();
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mSelectionListener = listener;
	}

	public void setData(PieData data) {
		mData = data;
		invalidate();
	}

	public void highlightValues(Highlight[] highs) {
		mIndicesToHighlight = highs;
		invalidate();
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
		ValueAnimator animatorX = ValueAnimator.ofFloat(0f, 1f);
		animatorX.setDuration(durationMillisX);
		animatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		ValueAnimator animatorY = ValueAnimator.ofFloat(0f, 1f);
		animatorY.setDuration(durationMillisY);
		animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mPhaseX = 0f;
		mPhaseY = 0f;
		animatorX.start();
		animatorY.start();
	}

	private static float normalize(float angle) {
		float a = angle % 360f;
		return a < 0 ? a + 360f : a;
	}

	private boolean hasData() {
		return mData != null && mData.getDataSet() != null && mData.getDataSet().getYValueSum() > 0f;
	}

	private boolean isHighlighted(int xIndex) {
		if (mIndicesToHighlight == null) {
			return false;
		}
		for (Highlight h : mIndicesToHighlight) {
			if (h != null && h.getXIndex() == xIndex) {
				return true;
			}
		}
		return false;
	}

	private float legendHeight() {
		if (!mDrawLegend) {
			return 0f;
		}
		return mLegendPaint.getTextSize() + dp(mLegend.getYEntrySpace()) * 2f;
	}

	/** Places the pie in the content area, above the legend, leaving room for a raised slice. */
	private void computeCircleBox() {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight();
		float radius = Math.max(0f, Math.min(width, height) / 2f - selectionShift());
		float cx = left + width / 2f;
		float cy = top + height / 2f;
		mCircleBox.set(cx - radius, cy - radius, cx + radius, cy + radius);
	}

	private float selectionShift() {
		return dp(6f);
	}

	private float holeRadius() {
		return mDrawHole ? mCircleBox.width() / 2f * mHoleRadiusPercent / 100f : 0f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no data, or with a sum of zero, this stub draws nothing and returns. The library's
		// chart instead draws its no-data text when no data has been set.
		if (!hasData()) {
			return;
		}
		computeCircleBox();
		PieDataSet set = mData.getDataSet();
		List<Entry> entries = set.getYVals();
		float sum = set.getYValueSum();
		float cx = mCircleBox.centerX();
		float cy = mCircleBox.centerY();
		float radius = mCircleBox.width() / 2f;
		float hole = holeRadius();

		float angle = mRotationAngle * mPhaseX;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			float sweep = Math.abs(e.getVal()) / sum * 360f * mPhaseY;
			if (sweep <= 0f) {
				continue;
			}
			float shift = isHighlighted(e.getXIndex()) ? selectionShift() : 0f;
			double mid = Math.toRadians(angle + sweep / 2f);
			float dx = (float) Math.cos(mid) * shift;
			float dy = (float) Math.sin(mid) * shift;
			mSliceBox.set(mCircleBox);
			mSliceBox.offset(dx, dy);
			float drawSweep = Math.min(sweep, 359.99f);
			mSlicePaint.setColor(set.getColor(i));
			mPath.reset();
			if (hole > 0f) {
				mInnerBox.set(cx - hole + dx, cy - hole + dy, cx + hole + dx, cy + hole + dy);
				mPath.arcTo(mSliceBox, angle, drawSweep);
				mPath.arcTo(mInnerBox, angle + drawSweep, -drawSweep);
			} else {
				mPath.moveTo(cx + dx, cy + dy);
				mPath.arcTo(mSliceBox, angle, drawSweep);
			}
			mPath.close();
			canvas.drawPath(mPath, mSlicePaint);
			angle += sweep;
		}

		if (hole > 0f && !mHoleColorTransparent) {
			canvas.drawCircle(cx, cy, hole, mHolePaint);
		}

		if (mDrawYValues || mDrawXValues) {
			drawValues(canvas, entries, sum, cx, cy, radius, hole);
		}

		// The centre always shows the formatted sum here, because this stub offers no way to set
		// other centre text. The library allows that with setCenterText.
		if (mDrawCenterText && hole > 0f) {
			String total = formatNumber(sum);
			float y = cy - (mCenterTextPaint.descent() + mCenterTextPaint.ascent()) / 2f;
			canvas.drawText(total, cx, y, mCenterTextPaint);
		}

		if (mDescription != null && mDescription.length() > 0) {
			canvas.drawText(mDescription, getWidth() - getPaddingRight() - dp(4f),
					getHeight() - getPaddingBottom() - legendHeight() - dp(4f), mDescPaint);
		}

		if (mDrawLegend) {
			drawLegend(canvas, entries);
		}
	}

	private void drawValues(Canvas canvas, List<Entry> entries, float sum, float cx, float cy,
			float radius, float hole) {
		List<String> xVals = mData.getXVals();
		float labelRadius = hole > 0f ? (radius + hole) / 2f : radius * 0.7f;
		float lineHeight = mValuePaint.getTextSize();
		float angle = mRotationAngle * mPhaseX;
		for (Entry e : entries) {
			float sweep = Math.abs(e.getVal()) / sum * 360f * mPhaseY;
			double mid = Math.toRadians(angle + sweep / 2f);
			angle += sweep;
			if (sweep <= 0f) {
				continue;
			}
			float x = cx + (float) Math.cos(mid) * labelRadius;
			float y = cy + (float) Math.sin(mid) * labelRadius;
			String value = mUsePercentValues
					? String.format(Locale.US, "%.1f %%", Math.abs(e.getVal()) / sum * 100f)
					: formatNumber(e.getVal());
			String label = e.getXIndex() >= 0 && e.getXIndex() < xVals.size() ? xVals.get(e.getXIndex()) : null;
			if (mDrawYValues && mDrawXValues && label != null) {
				canvas.drawText(value, x, y, mValuePaint);
				canvas.drawText(label, x, y + lineHeight, mValuePaint);
			} else if (mDrawYValues) {
				canvas.drawText(value, x, y + lineHeight / 2f, mValuePaint);
			} else if (label != null) {
				canvas.drawText(label, x, y + lineHeight / 2f, mValuePaint);
			}
		}
	}

	private static String formatNumber(float value) {
		if (value == (long) value) {
			return String.valueOf((long) value);
		}
		return String.format(Locale.US, "%.1f", value);
	}

	/** One row of colour forms and x labels, centred below the pie. */
	private void drawLegend(Canvas canvas, List<Entry> entries) {
		List<String> xVals = mData.getXVals();
		float formSize = mLegendPaint.getTextSize();
		float formToText = dp(4f);
		float entrySpace = dp(mLegend.getXEntrySpace());
		float total = 0f;
		for (Entry e : entries) {
			String label = e.getXIndex() >= 0 && e.getXIndex() < xVals.size() ? xVals.get(e.getXIndex()) : "";
			total += formSize + formToText + mLegendPaint.measureText(label) + entrySpace;
		}
		total -= entrySpace;
		float x = (getWidth() - total) / 2f;
		float bottom = getHeight() - getPaddingBottom() - dp(mLegend.getYEntrySpace());
		PieDataSet set = mData.getDataSet();
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			String label = e.getXIndex() >= 0 && e.getXIndex() < xVals.size() ? xVals.get(e.getXIndex()) : "";
			mLegendPaint.setColor(set.getColor(i));
			if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
				canvas.drawCircle(x + formSize / 2f, bottom - formSize / 2f, formSize / 2f, mLegendPaint);
			} else {
				canvas.drawRect(x, bottom - formSize, x + formSize, bottom, mLegendPaint);
			}
			x += formSize + formToText;
			mLegendPaint.setColor(mLegend.getTextColor());
			canvas.drawText(label, x, bottom - mLegendPaint.descent(), mLegendPaint);
			x += mLegendPaint.measureText(label) + entrySpace;
		}
	}

	private float angleOf(float x, float y) {
		double degrees = Math.toDegrees(Math.atan2(y - mCircleBox.centerY(), x - mCircleBox.centerX()));
		return normalize((float) degrees);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnabled || !hasData()) {
			return super.onTouchEvent(event);
		}
		computeCircleBox();
		float angle = angleOf(event.getX(), event.getY());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTouchDownX = event.getX();
				mTouchDownY = event.getY();
				mTouchStartAngle = angle;
				mTouchStartRotation = mRotationAngle;
				mTouchMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.hypot(event.getX() - mTouchDownX, event.getY() - mTouchDownY) > slop) {
					mTouchMoved = true;
				}
				if (mTouchMoved && mRotationEnabled) {
					setRotationAngle(mTouchStartRotation + angle - mTouchStartAngle);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!mTouchMoved) {
					selectAt(event.getX(), event.getY(), angle);
				}
				break;
			default:
				break;
		}
		return true;
	}

	/** Highlights the tapped slice, or clears the highlight on a second tap or a tap outside. */
	private void selectAt(float x, float y, float angle) {
		float distance = (float) Math.hypot(x - mCircleBox.centerX(), y - mCircleBox.centerY());
		Entry hit = null;
		if (distance <= mCircleBox.width() / 2f && distance >= holeRadius()) {
			PieDataSet set = mData.getDataSet();
			float sum = set.getYValueSum();
			float rel = normalize(angle - mRotationAngle);
			float start = 0f;
			for (Entry e : set.getYVals()) {
				float sweep = Math.abs(e.getVal()) / sum * 360f;
				if (rel >= start && rel < start + sweep) {
					hit = e;
					break;
				}
				start += sweep;
			}
		}
		if (hit == null || isHighlighted(hit.getXIndex())) {
			highlightValues(null);
			if (mSelectionListener != null) {
				mSelectionListener.onNothingSelected();
			}
		} else {
			highlightValues(new Highlight[] { new Highlight(hit.getXIndex(), 0) });
			if (mSelectionListener != null) {
				mSelectionListener.onValueSelected(hit, 0);
			}
		}
	}
}
