// Stand-in for Highcharts (Android charts): the chart view. It keeps the options it is given and,
// in place of the rendered chart, shows a plain placeholder: a solid light grey area.
package com.highsoft.highcharts.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.highsoft.highcharts.common.a.ca;

public class HIChartView extends View {
    private ca options;

    public HIChartView(Context context) {
        this(context, null);
    }

    public HIChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(224, 224, 224));
    }

    public void setOptions(ca options) {
        this.options = options;
    }

    public ca getOptions() {
        return options;
    }

    /** Redraws the view with the options last given. */
    public void b() {
        invalidate();
    }
}
