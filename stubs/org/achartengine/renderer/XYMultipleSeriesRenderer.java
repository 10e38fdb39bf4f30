// Stand-in for AChartEngine's XYMultipleSeriesRenderer (no registry serves AChartEngine): axis bounds; x labels are taken and not drawn.
package org.achartengine.renderer;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMax;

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

    /**
     * These label calls do nothing here, while AChartEngine draws the given x labels on the axis.
     */
    public void setXLabels(int xLabels) {
    }

    public void addXTextLabel(double x, String text) {
    }

    public void clearXTextLabels() {
    }
}
