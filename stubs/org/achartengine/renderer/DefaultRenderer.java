// Stand-in for AChartEngine's DefaultRenderer (no registry serves AChartEngine): series renderers; the click settings are taken and not used.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    /**
     * Click settings are ignored here; AChartEngine stores them for tapping on chart points.
     */
    public void setClickEnabled(boolean clickEnabled) {
    }

    public void setSelectableBuffer(int selectableBuffer) {
    }
}
