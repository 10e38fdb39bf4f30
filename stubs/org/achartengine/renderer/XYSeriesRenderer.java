// Stand-in for AChartEngine's XYSeriesRenderer (no registry serves AChartEngine): one series' colour; no legend is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

public class XYSeriesRenderer {
    private int color = Color.BLUE;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Ignored here; AChartEngine hides the series' legend entry when given false.
     */
    public void setShowLegendItem(boolean showLegendItem) {
    }
}
