// Stand-in for AChartEngine's XYMultipleSeriesRenderer (no registry serves AChartEngine): axis bounds and x text labels.
package org.achartengine.renderer;

import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMax;
    private int xLabels = 5;
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void clearXTextLabels() {
        xTextLabels.clear();
    }
}
