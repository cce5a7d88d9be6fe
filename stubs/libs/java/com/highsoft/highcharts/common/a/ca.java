// Stand-in for Highcharts (Android charts): the options of one chart, kept as given (chart,
// title, subtitle, tooltip, legend, plot options, exporting, credits, colours and series).
package com.highsoft.highcharts.common.a;

import java.util.ArrayList;

public class ca {
    private v chart;
    private dm title;
    private dg subtitle;
    private dn tooltip;
    private bn legend;
    private cj plotOptions;
    private as exporting;
    private ab credits;
    private ArrayList<String> colors;
    private ArrayList<da> series;

    public void a(v chart) {
        this.chart = chart;
    }

    public void a(dm title) {
        this.title = title;
    }

    public void a(dg subtitle) {
        this.subtitle = subtitle;
    }

    public void a(dn tooltip) {
        this.tooltip = tooltip;
    }

    public void a(bn legend) {
        this.legend = legend;
    }

    public void a(cj plotOptions) {
        this.plotOptions = plotOptions;
    }

    public void a(as exporting) {
        this.exporting = exporting;
    }

    public void a(ab credits) {
        this.credits = credits;
    }

    /** The colours given to the points, in point order. */
    public void b(ArrayList<String> colors) {
        this.colors = colors;
    }

    public ArrayList<String> getColors() {
        return colors;
    }

    public void a(ArrayList<da> series) {
        this.series = series;
    }

    public ArrayList<da> a() {
        return series;
    }
}
