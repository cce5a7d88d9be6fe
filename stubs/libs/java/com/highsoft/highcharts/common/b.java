// Stand-in for Highcharts (Android charts): a colour given as red, green, blue and opacity.
package com.highsoft.highcharts.common;

public class b {
    private final int red;
    private final int green;
    private final int blue;
    private final double alpha;

    private b(int red, int green, int blue, double alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /** A colour from its red, green and blue (0-255) and its opacity (0-1). */
    public static b a(int red, int green, int blue, double alpha) {
        return new b(red, green, blue, alpha);
    }

    @Override
    public String toString() {
        return "rgba(" + red + "," + green + "," + blue + "," + alpha + ")";
    }
}
