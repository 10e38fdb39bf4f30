/*
 * Holds the period the chart shows and refills a Corona bar chart from it, one bar per hour, day
 * or month depending on the date mode. onPeriodChange stores begin, end and mode and calls
 * repaint, which clears the series and calls reFillSeries once the chart is initialized.
 * reFillSeries walks the period bucket by bucket, asks subclasses for each bucket's value and
 * colour, adds the points to the XY series and sends all bars in one "barChartSetData" event. The
 * handler runs messages on the thread that created the fragment: 1 refills, 3 hides the label,
 * anything else shows it and goes to handleEvent. The chart view must exist before
 * onActivityCreated, which inserts it into the layout.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ansca.corona.CoronaView;
import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.database.DAO.SessionDAO;
import com.bribenia.gnc_fitness.database.DatabaseSingleton;
import com.bribenia.gnc_fitness.ui.IPeriodDateListener;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;
import com.naef.jnlua.JavaModule;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class PeriodChartFragment extends Fragment implements IPeriodDateListener{
    /**
     * Start of the shown period; onPeriodChange replaces the reference instead of copying it.
     */
    protected Calendar begin = Calendar.getInstance();
	private static final String TAG = PeriodChartFragment.class.getSimpleName();
	protected View mainView;
    protected TextView label;
	protected CoronaView chart;
    protected Calendar end = Calendar.getInstance();
    protected DatePickerFragmentBase.DateMode dateMode = DatePickerFragmentBase.DateMode.Day;
    private SessionDAO dao;
    /**
     * Holds every series createSeries makes; repaint trims it back toward getSeriesCount.
     */
    XYMultipleSeriesDataset xyMultipleSeriesDataset = new XYMultipleSeriesDataset();
    protected ArrayList<XYSeries> series = new ArrayList<XYSeries>();

    protected String uuid;
    /**
     * Set by the Corona "chart-initialized" event; until then period changes and repaint only
     * store state.
     */
    protected boolean isInitialized = false;

    /**
     * INVISIBLE, unlike GONE, keeps the label's space in the layout.
     */
    private void hideLabel(boolean bHide){
        if (label!=null) {
        	label.setVisibility(bHide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onPeriodChange(Calendar begin, Calendar end, DatePickerFragmentBase.DateMode dateMode) {
        this.begin = begin;
        this.end = end;
        this.dateMode = dateMode;

        if (isInitialized) {
        	repaint();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            dao = DatabaseSingleton.getDAO(Session.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Series exist before any view, so repaint can clear them later.
        createSeries();
    }

    protected abstract double getXOffset();
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Needs mainView with an R.id.chart container and chart already built by onCreateView;
        // otherwise this throws.
        ViewGroup vg = (ViewGroup) mainView.findViewById(R.id.chart);
        chart.setMinimumHeight(200);
        vg.addView(chart);
        
        // An empty string when no bracelet uuid has been saved.
        uuid = AccessPreferences.get(getActivity(), "bracelet.uuid", "");
    }
    
    /**
     * Sends nine fixed sample bars with x labels 1 to 9 and y values 105, 205 up to 905, in the
     * same event shape reFillSeries uses.
     */
    protected void luaTest() {
    	JavaModule javaModule = JavaModule.getInstance();
    	Hashtable<Object, Object> someTable = new Hashtable<Object, Object>();
    	Hashtable<Object, Object> barsTable = new Hashtable<Object, Object>();
    	
    	int x = 105;
    	for (int i = 1; i < 10; i++) {
	    	Hashtable<Object, Object> barTable = new Hashtable<Object, Object>();
	    	
	    	barTable.put("y", x);
	    	barTable.put("xLabel", i);
	    	
	    	//RGB
	    	Hashtable<Object, Object> colorTable = new Hashtable<Object, Object>();
	    	colorTable.put(1, 0); //R
	    	colorTable.put(2, 256); //G
	    	colorTable.put(3, 256); //B
	    	barTable.put("color1", javaModule.toTable(colorTable).getObject());
	    	
	    	barsTable.put(i, javaModule.toTable(barTable).getObject());
	    	
	    	x += 100;
    	}
    	
    	someTable.put("bars", javaModule.toTable(barsTable).getObject());
    	
    	Hashtable<Object, Object> event = new Hashtable<Object, Object>();
    	event.put("name", "barChartSetData"); 
    	event.put("otherKey", javaModule.toTable(someTable).getObject());
    	
    	chart.sendEvent(event);
    }

    protected void reFillSeries() {
    	
    	// Skips the refill when the fragment is detached or being removed, since the toast and
    	// dialog below need an activity.
    	if (getActivity() == null || isRemoving())
    		return;
    	
    	// Iterates a copy so begin still holds the period start.
    	Calendar iterator = (Calendar) begin.clone();
    	
    	Log.d(TAG, String.format("REFILL CHART FOR PERIOD: [%s] - [%s]", begin.getTime().toString(), end.getTime().toString()));
    	
    	double yValue = 0, xValue = 0;
    	
    	XYSeries xySeries = getSeries();
    	
        if (xySeries == null) {
        	Toast.makeText(getActivity(), R.string.err_series_not_choosen, Toast.LENGTH_SHORT).show();
        	return;
        }
        else {
	        //prepare progress dialog
	        final ProgressDialog progressDialog = new ProgressDialog(getActivity());        
	        progressDialog.show();
	        
	        Hashtable<Object, Object> coronaSeries = new Hashtable<Object, Object>();
	        Hashtable<Object, Object> bars = new Hashtable<Object, Object>();
	        
	        JavaModule javaModule = JavaModule.getInstance();
	
	        // The loop ends only once iterator reaches end, so each mode's case must advance it; x
	        // is the hour 0 to 23, the day 1 to 31 or the month 1 to 12.
	        while (iterator.before(end)) {
	            Calendar periodEnd = null;
	            Calendar periodStart = iterator;
	            switch (dateMode) {
	                case Day:
	                    periodEnd = Converter.getNextHour(periodStart);
	                    yValue = calculateForPeriod(periodStart, periodEnd);
	                    xValue = periodStart.get(Calendar.HOUR_OF_DAY);
	                    iterator = Converter.getNextHour(iterator);
	                    break;
	                case Month:
	                    periodEnd = Converter.getNextDay(periodStart);
	                    yValue = calculateForPeriod(periodStart, periodEnd);
	                    xValue = periodStart.get(Calendar.DAY_OF_MONTH);
	                    iterator = Converter.getNextDay(iterator);
	                    break;
	                case Year:
	                    periodEnd = Converter.getNextMonth(periodStart);
	                    yValue = calculateForPeriod(periodStart, periodEnd);
	                    // Adding 1 makes months run 1 to 12 like days of the month, and
	                    // getClickedDate subtracts it again.
	                    xValue = periodStart.get(Calendar.MONTH) + 1;
	                    iterator = Converter.getNextMonth(iterator);
	                    break;
	                default:
	                    break;
	            }
	            // The subclass offset shifts every bar, so with 0.5 hour 13 is drawn at 13.5;
	            // showLabel removes it again.
	            xValue += getXOffset();
	            
	            Log.d(TAG, String.format("\t - Chart value: [%s, %1.2f]", xValue, yValue));
	            
	            xySeries.add(xValue, yValue);
	            
	        	Hashtable<Object, Object> colorTable = new Hashtable<Object, Object>();	        	
	        	// Bytes 1 to 3 of the array are sent as R, G and B, each masked with 0xFF so a
	        	// signed byte such as -1 becomes 255.
	        	byte[] chartColor = getChartColor(yValue, periodStart, periodEnd);
	            
	            //RGB format

	        	colorTable.put(1, chartColor[1] & 0xFF); //R
	        	colorTable.put(2, chartColor[2] & 0xFF); //G
	        	colorTable.put(3, chartColor[3] & 0xFF); //B 
	        	
	        	Hashtable<Object, Object> xyPair = new Hashtable<Object, Object>();
	        	
	        	xyPair.put("y", yValue);
	        	xyPair.put("xLabel", xValue);
	        	// iterator has already advanced here, so "time" is the bucket's end, not its start.
	        	xyPair.put("time", iterator.getTimeInMillis());
	        	xyPair.put("color1", javaModule.toTable(colorTable).getObject());
	        	
	        	// Bars are keyed by x, so two buckets with the same x keep only the last one.
	        	bars.put(xValue, javaModule.toTable(xyPair).getObject());
        	}

        	coronaSeries.put("bars", javaModule.toTable(bars).getObject());
        	// Width and height are 0 if the chart has not been laid out yet.
        	coronaSeries.put("containerWidth", chart.getWidth());
        	coronaSeries.put("containerHeight", chart.getHeight());
        	// Subclasses add their own keys to the table before it is sent.
        	prepareChartSeries(coronaSeries);
        	
        	Log.d(TAG, "CONTROL WIDTH = " + chart.getWidth());
        	Log.d(TAG, "CONTROL HEIGHT = " + chart.getHeight());
        	
        	Hashtable<Object, Object> event = new Hashtable<Object, Object>();
    	    	
            event.put("name", "barChartSetData"); 
        	event.put("otherKey", javaModule.toTable(coronaSeries).getObject());
        	
    		// Before initialization the event is dropped; the first fill comes from handler
    		// message 1.
    		if (isInitialized) {
    			chart.sendEvent(event);
    		}
        
	        if (xySeries.getItemCount() > 0) {
	        	// Hours start at 0 while days and months start at 1, so the axis begins half a
	        	// step before the first bar and ends at the last bar's x.
	        	getRenderer().setXAxisMin((dateMode == DatePickerFragmentBase.DateMode.Day ? 0 : 0.5));
	        	getRenderer().setXAxisMax(xySeries.getX(xySeries.getItemCount() - 1));
	        	
	        	Log.d(TAG, String.format("\t X Constraints: %1.2f - %1.2f", getRenderer().getXAxisMin(), getRenderer().getXAxisMax()));
	        	
	        	addXLabels();
	        }
        
	        progressDialog.dismiss();  
        }
    }
    
    /**
     * Replaces automatic labels with fixed ones: Day 0, 6, 12, 18, 24; Month 7, 14, 21, 28; Year
     * 3, 6, 9, 12, since 0 is labelled only in Day mode.
     */
    private void addXLabels() {

        getRenderer().clearXTextLabels();

        int xMin = 0, xMax = 0, xStep = 0;

        // 0 turns off AChartEngine's own numeric labels so only the text labels below show.
        getRenderer().setXLabels(0);

        switch (dateMode) {
            case Day:
                xMin = 0;
                xMax = 24;
                xStep = 6;
                break;
            case Month:
                xMin = 0;
                xMax = 31;
                xStep = 7;
                break;
            case Year:
                xMin = 0;
                xMax = 12;
                xStep = 3;
                break;
			default:
				break;
        }

        for (int x = xMin; x <= xMax; x = x + xStep) {

            if (x!=0 || dateMode == DatePickerFragmentBase.DateMode.Day){
                getRenderer().addXTextLabel(x, String.valueOf(x));
            }
        }
    }

    /**
     * Any SQL failure is reported as no data.
     */
    private boolean isDataAvailable() {
        boolean thereIsSessionBetweenDate = false;
        try {
            thereIsSessionBetweenDate = dao.thereIsSessionBetweenDate(begin, end);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return thereIsSessionBetweenDate;
    }
    
    protected abstract int getSeriesCount();
    protected abstract XYSeries getSeries();
    protected abstract XYMultipleSeriesRenderer getRenderer();
    protected abstract Double getFixedYAxes();

    /**
     * Grows the axes to fit a point: the x max becomes x + 1, so 24 gives 25, while the y max
     * becomes y exactly.
     */
    private void updateScale(double yValue, double xValue) {
        if (xValue > getRenderer().getXAxisMax()) {
            getRenderer().setXAxisMax(xValue + 1);
        }

        if (yValue > getRenderer().getYAxisMax()) {
            getRenderer().setYAxisMax(yValue);
        }
    }

    protected abstract double calculateForPeriod(Calendar begin,Calendar end);
    
    /**
     * Colour bytes for one bar; reFillSeries reads indices 1 to 3, so the array needs at least
     * four entries.
     */
    abstract byte[] getChartColor(double yValue, Calendar begin,Calendar end);

    /**
     * Hook for handler messages other than 1 and 3; param is msg.arg1.
     */
    protected void handleEvent(int what,int param){
    	
    }
    
    protected void repaint() {
        // Rebuilding adds the new series to the dataset again, and the check below removes at most
        // one surplus series from its end.
        if (series == null || chart == null) {
            createSeries();
        }
        
        //filter series
        if (xyMultipleSeriesDataset.getSeriesCount() > getSeriesCount()) {
        	xyMultipleSeriesDataset.removeSeries( xyMultipleSeriesDataset.getSeriesCount() - 1 );
        }

        // Old points are cleared because reFillSeries only appends.
        for (XYSeries s : series) {
            s.clear();
        }
        
        if (isInitialized) {
        	reFillSeries();
        }
    }

    /**
     * The Corona listener posts here instead of touching views itself, so label and refill work
     * runs on the thread that created the fragment.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    reFillSeries();
                    hideLabel(true);
                    break;

                case 3:
                    hideLabel(true);

                    break;

                default:
                    hideLabel(false);
                    handleEvent(msg.what, msg.arg1);
                    break;
            }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
        }
    });

    /**
     * Starts a fresh list each time but adds to the existing dataset.
     */
    private void createSeries() {
        series = new ArrayList<XYSeries>();

        for (int i = 0; i < getSeriesCount(); i++) {
            XYSeries s = new XYSeries(String.format("Series %d", i+1));
            series.add(s);
            xyMultipleSeriesDataset.addSeries(s);
        }
    }
    
    protected abstract void prepareChartSeries(Hashtable<Object, Object> series);
}
