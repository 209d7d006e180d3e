/*
 * Pie-chart header that sits above the ticket-view list. Construction inflates the layout and
 * configures the chart once, and setChartData replaces the slices each time the fragment has new
 * views. Each view with a chart color becomes one slice sized by its ticket count and shown as a
 * percentage, with a localized title as its label when one exists.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ViewTicket;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * Engineers Work Header View with a pie chart
 */

public class EngineersWorkHeaderView extends LinearLayout implements OnChartValueSelectedListener {
    /**
     * Used for inflating the layout, loading the asset fonts and resolving colors and strings.
     */
    private Context mContext;
    private PieChart mPieChart;

    public EngineersWorkHeaderView(Context context) {
        super(context);
        mContext = context;
        initEngineersWorkHeaderView();
    }

    public EngineersWorkHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initEngineersWorkHeaderView();
    }

    public void initEngineersWorkHeaderView() {
        // Cleared first, so calling this again replaces the inflated layout instead of stacking a
        // second copy.
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.engineers_work_header_view, null);
        // The layout is inflated without a parent, so its size is set here to wrap its content.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(view);

        //chart view
        mPieChart = (PieChart) view.findViewById(R.id.engineers_work_header_piechart);
        setBackgroundColor(getResources().getColor(R.color.white));
        mPieChart.setBackgroundColor(getResources().getColor(R.color.white));
        mPieChart.setHoleColorTransparent(true);
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Regular.ttf");
        mPieChart.setValueTypeface(tf);
        mPieChart.setCenterTextTypeface(Typeface.createFromAsset(mContext.getAssets(), "OpenSans-Light.ttf"));
        // The hole covers 70 percent of the radius, which leaves a ring for the slices and room
        // for the center text.
        mPieChart.setHoleRadius(70f);
        mPieChart.setDescription("");
        mPieChart.setDrawYValues(false);
        mPieChart.setDrawCenterText(true);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setDrawLegend(false);
        mPieChart.setTouchEnabled(false);
        mPieChart.setRotationAngle(10);
        mPieChart.setDrawXValues(false);
        // enable rotation of the chart by touch
        mPieChart.setRotationEnabled(true);
        mPieChart.setUsePercentValues(true);
        // enable selection
        mPieChart.setOnChartValueSelectedListener(this);
        // Both axes animate over 1500 ms when the chart is first drawn.
        mPieChart.animateXY(1500, 1500);
    }

    public void setChartData(List<ViewTicket> viewTicket) {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Null or empty input makes the chart INVISIBLE rather than GONE, so the header keeps its
        // space.
        if (Optional.fromNullable(viewTicket).isPresent() && viewTicket.size() > 0) {
            mPieChart.setVisibility(View.VISIBLE);
            for (int i = 0; i < viewTicket.size(); i++) {//get list series data batches
                ViewTicket vt = viewTicket.get(i);
                int colorId = ValidateUtility.getPieChartShowColor(mContext, vt.getTitle());
                // Only views with a chart color get a slice. The entry's index is its position
                // among the shown slices.
                if (colorId != 0) {
                    // For example, with views A, B and C where only B has no color, A gets index 0
                    // and C gets index 1, and the labels are A and C.
                    yVals1.add(new Entry(vt.getCount(), xVals.size()));
                    colors.add(colorId);
                    int localeStringId = ValidateUtility.getTicketViewTitle(vt.getTitle());
                    // The label is the localized string when getTicketViewTitle returns a nonzero
                    // id, and the raw title otherwise.
                    xVals.add(localeStringId == 0 ? vt.getTitle() : mContext.getString(localeStringId));
                }
            }

            PieDataSet dataSet = new PieDataSet(yVals1, "");
            dataSet.setColors(colors);
            PieData data = new PieData(xVals, dataSet);
            mPieChart.setData(data);
            // undo all highlights
            mPieChart.highlightValues(null);
            // The legend is styled only when the chart returns a legend object.
            if (Optional.fromNullable(mPieChart.getLegend()).isPresent()) {
                Legend l = mPieChart.getLegend();
                l.setPosition(Legend.LegendPosition.BELOW_CHART_BOTTOM);
                l.setForm(Legend.LegendForm.CIRCLE);
                l.setXEntrySpace(7f);
                l.setYEntrySpace(5f);
                l.setTextColor(Color.WHITE);
            }
        } else
            mPieChart.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onValueSelected(Entry entry, int i) {
    }

    @Override
    public void onNothingSelected() {
    }
}
