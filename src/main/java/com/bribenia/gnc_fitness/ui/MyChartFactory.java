/*
 * Builds achartengine renderers for the app's charts and declares a touch-handler contract, along
 * with a GraphicalView subclass that handlers receive after drawing. Each factory call returns a
 * new renderer, so a caller can adjust it without affecting other charts.
 */
package com.bribenia.gnc_fitness.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Renderers for the app's charts.
 */
public class MyChartFactory {

    /**
     * Lets a caller react to chart touches and draw over a TouchableGraphicalView after it is
     * drawn; both methods return a boolean to the caller.
     */
    public interface TouchableGraphicalViewTouchHandler {
        boolean handleTouch(MotionEvent event, DefaultRenderer renderer);

        boolean handlePostDraw(TouchableGraphicalView view, Canvas canvas);
    }

    /**
     * The chart view type that a handler's post-draw step receives.
     */
    public static class TouchableGraphicalView extends GraphicalView {
        public TouchableGraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
            super(context, dataset, renderer);
        }
    }

    /**
     * One red line; the dataset must hold exactly one series.
     */
    public static XYMultipleSeriesRenderer getLineXyMultipleSeriesRenderer() {
        // achartengine pairs series renderers with dataset series by position, so this single
        // renderer styles only the first series.
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer line = new XYSeriesRenderer();
        line.setColor(Color.RED);
        line.setShowLegendItem(false);
        renderer.addSeriesRenderer(line);
        return renderer;
    }

    /**
     * No series renderers; the caller adds one per series.
     */
    public static XYMultipleSeriesRenderer getDayBarChartXyMultipleSeriesRenderer() {
        // Bar charts get their per-series renderers from the caller, added in the same order as
        // the dataset's series.
        return new XYMultipleSeriesRenderer();
    }
}
