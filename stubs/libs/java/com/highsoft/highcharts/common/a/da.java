// Stand-in for Highcharts (Android charts): a series, holding its data points as given.
package com.highsoft.highcharts.common.a;

import java.util.ArrayList;

public class da {
    private ArrayList<Object> data;

    public void a(ArrayList<Object> data) {
        this.data = data;
    }

    /** The data points (for a pie, maps with name, y and optionally sliced/selected). */
    public ArrayList<Object> b() {
        return data;
    }
}
