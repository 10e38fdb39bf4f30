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

    public interface TouchableGraphicalViewTouchHandler {
        boolean handleTouch(MotionEvent event, DefaultRenderer renderer);

        boolean handlePostDraw(TouchableGraphicalView view, Canvas canvas);
    }

    /**
     * A chart view that hands its touches and a post-draw step to a handler.
     */
    public static class TouchableGraphicalView extends GraphicalView {
        private final TouchableGraphicalViewTouchHandler handler;

        public TouchableGraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, TouchableGraphicalViewTouchHandler handler) {
            super(context, dataset, renderer);
            this.handler = handler;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return handler.handleTouch(event, renderer) || super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            handler.handlePostDraw(this, canvas);
        }
    }

    /**
     * One red line; the dataset must hold exactly one series.
     */
    public static XYMultipleSeriesRenderer getLineXyMultipleSeriesRenderer() {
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
        return new XYMultipleSeriesRenderer();
    }
}
