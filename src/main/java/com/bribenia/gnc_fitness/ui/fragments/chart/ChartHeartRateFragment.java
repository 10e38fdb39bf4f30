/*
 * Shows a single-series bar chart of heart rate, HRM calories or workout intensity for the chosen
 * period, picked by radio buttons under the chart. onChoose sets cur_state and the fixed Y
 * maximum, then repaints. The base chart asks calculateForPeriod for each bar and
 * getYValueFromXCoord for a tapped bar, and both query sessionDAO according to cur_state and
 * dateMode. Workout intensity is the period's heart rate as a percentage of the stored critical
 * heart rate. getChartColor colours each bar by value band, and all three buttons share series 0
 * and its single renderer.
 */
package com.bribenia.gnc_fitness.ui.fragments.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bribenia.gnc_fitness.DateRange;
import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Session;
import com.bribenia.gnc_fitness.ui.IItemListener;
import com.bribenia.gnc_fitness.ui.LabelFormatters.HeartRateFormatFactory;
import com.bribenia.gnc_fitness.ui.LabelFormatters.IFormatFactory;
import com.bribenia.gnc_fitness.ui.MyChartFactory;
import com.bribenia.gnc_fitness.ui.ToggleButtonGroupTableLayout;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartHeartRateFragment extends PeriodBarChartFragment implements IItemListener
{

    public enum buttons_state
    {
        heart_rate,
        calories,
        workout

    }//все возможные значения для нашей группы кнопок на экране дейли ДО графика
    buttons_state cur_state = buttons_state.heart_rate;//Текущая кнопка выбрана, default - heart_rate

    /**
     * Starts at 100, but the heart-rate click in onViewCreated replaces it with 250; calories
     * store null and workout 100.
     */
    private Double currentChartYMax = 100.0;//для какой кнопки какое значение оси Y
    private XYSeries currentSeries = null;

    /**
     * Built on the first getRenderer call and reused afterwards.
     */
    private XYMultipleSeriesRenderer renderer; //рендерер для графика
    private XYSeriesRenderer measureLine;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A red renderer without a legend entry, built once when the fragment is created.
        measureLine = new XYSeriesRenderer();
        measureLine.setShowLegendItem(false);
        measureLine.setColor(getResources().getColor(android.R.color.holo_red_dark));
    }

    @Override
    protected double getXOffset()
    {

        //todo test & fix offset for hrm

        switch (dateMode)
        {
            // Every mode and button returns 0, so bars are never shifted on X.
            case Day:
                switch (cur_state)
                {
                    case heart_rate: return 0.;
                    case calories: return 0.;
                    case workout: return 0.;
                }
            case Month:
                switch (cur_state)
                {
                    case heart_rate: return 0.;
                    case calories: return 0.;
                    case workout: return 0.;
                }
            case Year:
                switch (cur_state)
                {
                    case heart_rate: return 0;
                    case calories: return 0;
                    case workout: return 0;
                }
        }

        return 0;
    }


    /**
     * @return - return our fragment markup
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // mainView and label are base-class fields read later by onViewCreated and onChoose.
        mainView = inflater.inflate(R.layout.fragment_chart_heartrate_activity_layout, container, false);

        label = (TextView)mainView.findViewById(R.id.label);

        // Hidden from the start; onChoose hides it again on each button change.
        label.setVisibility(View.INVISIBLE);

        return mainView;
    }

    @Override
    protected long getLabelOffset() {
        //todo fix offset calculation
        return 0;
    }

    @Override
    protected Object getCurStateEnum() {
        return cur_state;
    }

    @Override
    protected TextView getRedLabelTextView() {
        return label;
    }

    @Override
    protected IFormatFactory getFormatFactory() {
        return new HeartRateFormatFactory(getActivity());
    }

    @Override
    protected String getValueFromChart(double value) {
        // Every button shows whole numbers, e.g. 72.6 gives "73".
        return String.valueOf((int) Math.round(value));
    }

    @Override
    protected Double getFixedYAxes() {
        return currentChartYMax;
    }

    @Override
    protected double getYValueFromXCoord(int xCoordInt)
    {
        double return_value = 0;
        // Maps the tapped X position to the date of its bar, then narrows it to one step of the
        // current mode.
        Date clickedDate = getClickedDate(xCoordInt);

        Calendar beginDate = Calendar.getInstance();
        beginDate.setTime(clickedDate);

        DateRange dateRange = new DateRange(dateMode, beginDate).getStepRange();

        try
        {
            switch (cur_state)
            {
                case heart_rate:
                    // Uses the same query as calculateForPeriod, so the tapped value matches the
                    // drawn bar.
                    return_value = sessionDAO.getHeartRateInPeriod(dateRange.beginDate, dateRange.endDate);
                    break;
                case calories:
                    switch (dateMode)
                    {
                        case Day:
                            // Calories are taken only from HRM sessions; only Year mode uses a
                            // separate query.
                            return_value = sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.HRM, dateRange.beginDate, dateRange.endDate);
                            break;
                        case Month:
                            return_value = sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.HRM, dateRange.beginDate, dateRange.endDate);
                            break;
                        case Year:
                            return_value = sessionDAO.getYearCalories(getActivity(), Session.Type.HRM, dateRange.beginDate, dateRange.endDate);
                            break;
                        default:
                            return_value = sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.HRM, dateRange.beginDate, dateRange.endDate);
                            break;
                    }

                    break;
                case workout:
                    // A missing preference gives 1, so the percentage is never divided by zero;
                    // e.g. heart rate 150 with a critical rate of 200 gives 75.0.
                    int criticalHRM = AccessPreferences.get(getActivity(), "critical_heart_rate", 1);
                    return_value = (double)sessionDAO.getHeartRateInPeriod(dateRange.beginDate, dateRange.endDate)/ (double)criticalHRM * 100.0;
                    break;
            }
        }
        catch (SQLException e) {e.printStackTrace();}

        return return_value;
    }

    @Override
    protected XYSeries getSeries()
    {
        // All three buttons draw into this one series, matching getSeriesCount.
        return series.get(0);
    }


    @Override
    protected XYMultipleSeriesRenderer getRenderer()
    {
        if (this.renderer != null)
        {
            return this.renderer;
        }
        else
        {
            this.renderer = MyChartFactory.getDayBarChartXyMultipleSeriesRenderer();
            renderer.setSelectableBuffer(300);
            renderer.setClickEnabled(true);

            XYSeriesRenderer activityRender = new XYSeriesRenderer();
            // The only series renderer, so series 0 is always drawn in this colour.
            activityRender.setColor(getResources().getColor(android.R.color.holo_red_light));
            activityRender.setShowLegendItem(false);
            this.renderer.addSeriesRenderer(activityRender);

            return this.renderer;
        }
    }

    /**
     * this called when fragment's view loading is finish
     * we can get views from layout here
     * @param view - our fragment layout
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ToggleButtonGroupTableLayout bottomButtons = (ToggleButtonGroupTableLayout) mainView.findViewById(R.id.toggleButtons);
        // Registered before the click below so that onChoose runs and sets the heart-rate state
        // and Y maximum before the first repaint.
        bottomButtons.setOnItemChooseListener(this);

        RadioButton heartRateButton = (RadioButton) mainView.findViewById(R.id.heart_rate);
        heartRateButton.callOnClick();//to start on this button
    }

    @Override
    protected double calculateForPeriod(Calendar calculateFrom, Calendar calculateTo)//в зависимости от состояния считаем что нам нужно
    {
        // Stays 0 when the database call fails or no case matches.
        double return_value = 0;

        try
        {
            switch (cur_state)
            {
                case heart_rate:
                    // Heart rate uses the same query in every date mode.
                    return_value = sessionDAO.getHeartRateInPeriod(calculateFrom, calculateTo);
                    break;
                case calories:
                    switch (dateMode)
                    {
                        case Day:
                            return_value = sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.HRM, calculateFrom, calculateTo);
                            break;
                        case Month:
                            return_value = sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.HRM, calculateFrom, calculateTo);
                            break;
                        case Year:
                            // Year mode sums calories with its own query; Day, Month and any other
                            // mode share getCaloriesFromPeriod.
                            return_value = sessionDAO.getYearCalories(getActivity(), Session.Type.HRM, calculateFrom, calculateTo);
                            break;
                        default:
                            return_value = sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.HRM, calculateFrom, calculateTo);
                            break;
                    }
                    break;
                case workout:
                    // The default 1 keeps the division defined when no critical heart rate has
                    // been saved.
                    Integer criticalHRM = AccessPreferences.get(getActivity(), "critical_heart_rate", 1);
                    return_value = (double)sessionDAO.getHeartRateInPeriod(calculateFrom, calculateTo)/ (double)criticalHRM * 100.0;
                    break;
            }
        }
        catch (SQLException e)
        {
            // Reported once per failing bar, and that bar gets 0.
            Toast.makeText(getActivity(), R.string.err_database, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        return return_value;
    }

    /**
     * Вызывается при выборе одной из кнопок снизу экрана ДАЙЛИ
     * @param radioButton - нажатая кнопка
     */
    @Override
    public void onChoose(RadioButton radioButton)
    {
        //меняем состояние кнопок
        //1 - по клику пользователя
        //2 - по дефолту

        switch (radioButton.getId())
        {
            case R.id.heart_rate:
                cur_state = buttons_state.heart_rate;
                // Heart rate is drawn against a fixed top of 250.
                currentChartYMax = 250.0;
                break;
            case R.id.calories:
                cur_state = buttons_state.calories;
                // Calories store null instead of a fixed top.
                currentChartYMax = null;
                break;
            case R.id.workout:
                cur_state = buttons_state.workout;
                // Workout values are percentages, so the top is 100.
                currentChartYMax = 100.0;
                break;
        }

        // The label shows a tapped bar's value for the previous button, so it is hidden whenever
        // the button changes.
        label.setVisibility(View.INVISIBLE);

        repaint();
    }

    @Override
    public boolean supportsMode(DatePickerFragmentBase.DateMode mode) {
        // Returns true for Day, Month and Year, with no check of the connected device.
        return mode == DatePickerFragmentBase.DateMode.Day || mode == DatePickerFragmentBase.DateMode.Month || mode == DatePickerFragmentBase.DateMode.Year;
    }

    @Override
    protected int getSeriesCount() {
        // Must match the one renderer added in getRenderer and the index used in getSeries.
        return 1;
    }

    @Override
    public DatePickerFragmentBase.DateMode getFirstSupportedMode() {
        return DatePickerFragmentBase.DateMode.Day;
    }

    @Override
    byte[] getChartColor(double yValue, Calendar begin, Calendar end) {
        int color = 0;

        // Bands are checked from low to high, e.g. 72 is not below 50 or 60 but is below 75, so it
        // gets yellow; 85 and above get red. The bands apply to every button.
        if (yValue < 50.)
        {
            color = getResources().getColor(R.color.heart_rate_indicator_under_state_gray);
        }
        else if (yValue < 60.)
        {
            color = getResources().getColor(R.color.heart_rate_indicator_under_state_blue);
        }
        else if (yValue < 75.)
        {
            color = getResources().getColor(R.color.heart_rate_indicator_under_state_yellow);
        }
        else if (yValue < 85.)
        {
            color = getResources().getColor(R.color.heart_rate_indicator_under_state_green);
        }
        else
        {
            color = getResources().getColor(R.color.heart_rate_indicator_under_state_red);
        }

        // Packs the colour int into 4 big-endian bytes, alpha byte first.
        return ByteBuffer.allocate(4).putInt(color).array();

    }

    @Override
    protected void prepareChartSeries(Hashtable<Object, Object> series)
    {
        // Only workout is drawn as "percent", and only workout asks for a coloured background.
        series.put("chartType", (cur_state == buttons_state.workout) ? "percent": "usual");
        series.put("isColoredBackground", cur_state == buttons_state.workout);
    }
}
