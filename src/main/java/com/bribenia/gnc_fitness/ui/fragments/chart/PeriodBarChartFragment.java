/*
 * Adds bar-chart touch behaviour on top of the period chart: it builds the Corona view that draws
 * the bars, turns its events into handler messages, and shows a red label with the date and value
 * of the tapped bar. A "chart-initialized" event marks the chart ready and schedules the first
 * fill. A tap carries the bar's x label as message 2, which reaches showLabel through the handler
 * and handleEvent. showLabel maps that x back to a date with getClickedDate and the period start,
 * then asks subclasses for the formatter, the bar's value and the label view.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ansca.corona.CoronaView;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.LabelFormatters.IFormatFactory;
import com.bribenia.gnc_fitness.ui.MyChartFactory;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class PeriodBarChartFragment extends PeriodChartFragment implements MyChartFactory.TouchableGraphicalViewTouchHandler {
	private static final String TAG = PeriodBarChartFragment.class.getSimpleName();
	protected SessionDAO sessionDAO;
	
    private XYSeriesRenderer measureLine;
    private XYMultipleSeriesRenderer multiRenderer;

    boolean bDrawLine;
    float fLineX;
    Paint mPaint = new Paint();

    /**
     * Mode and bar last formatted by showLabel; a cachedX of -1 means nothing is cached.
     */
    DatePickerFragmentBase.DateMode cachedDateMode = DatePickerFragmentBase.DateMode.Day;
    int cachedX = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        measureLine = new XYSeriesRenderer();
        measureLine.setShowLegendItem(false);
        measureLine.setColor(getResources().getColor(android.R.color.holo_red_dark));

        // On failure sessionDAO stays null; the exception is only printed.
        try {
            sessionDAO = DatabaseSingleton.getDAO(Session.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // chart is built in onCreateView, so it is null if the view was never created.
        if (chart != null) {
            chart.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (chart!=null){
            chart.pause();
        }
    }
    
    /**
     * Builds the Corona view, routes its events to the shared handler and initialises it from the
     * "Histogram/" folder; the caller stores it in chart.
     */
    protected CoronaView initializeChart() {
    	Log.d("Corona", "Creating CoronaView");
    	final CoronaView result = new CoronaView(getActivity());
    	Log.d("Corona", "CoronaView created");
    	result.setCoronaEventListener(new CoronaView.CoronaEventListener() {
    	    public Object onReceivedCoronaEvent(CoronaView coronaView, Hashtable<Object, Object> hashtable) {
    	    	// Events with a "message" key are status notices; events without one are treated
    	    	// as tap data and must carry a "name".
    	    	String msg = (String)hashtable.get("message");
    	    	
    	    	if ( msg != null ) {
	    	    	Log.d("Corona", msg);
	
					if (msg.equalsIgnoreCase("chart-initialized")) {
						isInitialized = true;
						// Message 1 reaches the handler 500 ms later, which fills the bars and
						// hides the label.
						handler.sendEmptyMessageDelayed(1, 500);
					}
					
					if (msg.equalsIgnoreCase("touch-up")) {
						handler.sendEmptyMessage(3); //hideLabel
					}
    	    	}
    	    	else if ( hashtable.get("name").toString().equals("coronaView")) {
    	    		Object data = hashtable.get("data");
    	    		
    	    		Log.d(TAG, "data");
    	    		
    	    		if ( data instanceof Hashtable ) {
    	    			
    	    			Hashtable<?, ?> xyPair = (Hashtable<?, ?>) data;
	    				final Message m = new Message();
	    				
						m.what = 2;
						
						// xLabel holds the bar's x including the offset; intValue truncates it, so
						// 13.5 becomes 13, and showLabel later subtracts the offset and rounds up,
						// giving 13 again for an offset of 0.5.
						m.arg1 = Double.valueOf(xyPair.get("xLabel").toString()).intValue();
						
						handler.sendMessage(m);
    	    		}
    	    	}

    	    	return "Nice to meet you CoronaCards!";
    	    }
    	});
    	Log.d("Corona", "registered corona event handler");
    	result.init("Histogram/");
    	
    	Log.d("Corona", "Corona.init called");
    	
    	// Puts the chart's surface in the media overlay layer so it draws above other surface
    	// views.
    	result.setZOrderMediaOverlay(true);
    	
    	Log.d("Corona", "Corona.setZOrderMediaOverlay called");
    	
    	return result;
    }
    
    @Override
    protected void handleEvent(int what, int param) {
    	super.handleEvent(what, param);
    	
    	// Only message 2, a bar tap, is handled here; param is the truncated x from the Corona
    	// event.
    	if (what == 2) {
    		showLabel(param);
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The chart must exist before onActivityCreated, which adds it to the layout.
        chart = initializeChart();
        
        if ( chart != null ) {
        	chart.setOnClickListener(new View.OnClickListener() {
            
	            @Override
	            public void onClick(View v) {
	            }
        	});
        }

            return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressWarnings("deprecation")
	protected Date getClickedDate(int dateValue) {
        // Works on a clone so begin keeps the period start; only the field for the current mode
        // changes and the others keep begin's values.
        Calendar date = (Calendar) begin.clone();
        switch (dateMode) {
            case Day:
                date.set(Calendar.HOUR_OF_DAY, dateValue);
                break;
            case Month:
                date.set(Calendar.DAY_OF_MONTH, dateValue);
                break;
            case Year:
                // Year bars use x 1 to 12 while Calendar.MONTH is zero-based, so x 3 becomes MONTH
                // 2, which is March.
                date.set(Calendar.MONTH, dateValue - 1);
                break;
            default:
                break;
        }
        return date.getTime();
    }

    protected void showLabel(double xValue) {
		// Takes off the x offset added when filling, then rounds fractional x up, so 13.2 becomes 14 and 13.0 stays 13.
		int dateValue = (int) Math.ceil(xValue - getXOffset());

        // Reformats only when the bar or the mode changes. cachedX starts at -1 and goes back to it
        // on every repaint, so the first tap after a new button or period always formats.
        if (dateValue != cachedX || cachedDateMode != dateMode) {
            cachedX = dateValue;
            cachedDateMode = dateMode;
            SimpleDateFormat formatter = getFormatFactory().getFormatter(dateMode, getCurStateEnum());
            if (formatter != null) {
                // The formatter's pattern contains a literal "*", which is replaced below by the
                // subclass's text for the bar's y value.
                String formatter_string = formatter.format(getClickedDate(dateValue));
                final StringBuilder sb = new StringBuilder();
                sb.append(formatter_string);
                int index = sb.indexOf("*");
                double value = getYValueFromXCoord(dateValue);
                sb.replace(index, index + 1, getValueFromChart(value));

                TextView redLabel = getRedLabelTextView();
                if (redLabel != null) {
                	if (redLabel.getVisibility() != View.VISIBLE )
                		redLabel.setVisibility(View.VISIBLE);
                	
                    redLabel.setText(sb.toString());
                }
            }
        }
    }

    @Override
    protected void repaint() {
        // Forces the next tap to reformat even on the same bar, because the bar values may have
        // changed.
        cachedX = -1;
        super.repaint();
    }

    protected abstract IFormatFactory getFormatFactory();
    protected abstract TextView getRedLabelTextView();
    protected abstract double getYValueFromXCoord(int xValue);
    protected abstract Object getCurStateEnum();
    protected abstract String getValueFromChart(double value);
    protected abstract long getLabelOffset();
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the label once the view exists; the first handler message 1 hides it again.
        if (getRedLabelTextView() != null) {
            getRedLabelTextView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleTouch(MotionEvent e, DefaultRenderer defaultRenderer) {
        // Touch and drawing are left to the Corona view; both hooks only report the event as
        // handled.
        return true;
    }

    @Override
    public boolean handlePostDraw(MyChartFactory.TouchableGraphicalView touchableGraphicalView, Canvas canvas) {
        return true;
    }

}
