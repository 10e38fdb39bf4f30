// Stand-in for AChartEngine's GraphicalView (no registry serves AChartEngine): draws each series as a plain polyline.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint();

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        paint.setStrokeWidth(3);
    }

    public void repaint() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            int n = series.getItemCount();
            if (n < 2) {
                continue;
            }
            // Unlike AChartEngine, the x range comes from the first and last points rather than
            // the renderer's x bounds, and y runs from zero; no axes or labels are drawn.
            double xMin = series.getX(0), xMax = series.getX(n - 1), yMax = renderer.getYAxisMax();
            for (int i = 0; i < n; i++) {
                yMax = Math.max(yMax, series.getY(i));
            }
            if (xMax <= xMin || yMax <= 0) {
                continue;
            }
            if (s < renderer.getSeriesRendererCount()) {
                paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            }
            float w = getWidth(), h = getHeight();
            for (int i = 1; i < n; i++) {
                canvas.drawLine((float) ((series.getX(i - 1) - xMin) / (xMax - xMin) * w), (float) (h - series.getY(i - 1) / yMax * h),
                        (float) ((series.getX(i) - xMin) / (xMax - xMin) * w), (float) (h - series.getY(i) / yMax * h), paint);
            }
        }
    }
}
