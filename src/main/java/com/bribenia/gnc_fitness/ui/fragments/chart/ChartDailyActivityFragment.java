/*
 * Shows a bar chart of activity level, steps, calories or distance for the selected date period,
 * switched by a group of radio buttons under the chart. Choosing a button runs onChoose, which
 * sets cur_state, a fixed Y maximum and one of four series, then repaints. The base chart then
 * asks calculateForPeriod for each bar's value and getYValueFromXCoord for a tapped bar. Both
 * query sessionDAO according to cur_state and dateMode. The renderers built in getRenderer and the
 * series indexes picked in onChoose share one order: activity, steps, calories, distance. Day mode
 * is withheld when the BLE service reports a MILLION_PEDOMETER or VICRO device.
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
import com.bribenia.gnc_fitness.ui.LabelFormatters.DailyFormatFactory;
import com.bribenia.gnc_fitness.ui.LabelFormatters.IFormatFactory;
import com.bribenia.gnc_fitness.ui.MyChartFactory;
import com.bribenia.gnc_fitness.ui.ToggleButtonGroupTableLayout;
import com.bribenia.gnc_fitness.ui.View.Converter;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.UnitMeasureProvider;
import com.bribenia.gnc_fitness.ui.fragments.DatePickerFragmentBase;
import com.zalbefen.bledevice.GncMainBleService;
import com.zalbefen.bledevice.GncUtils;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

 public class ChartDailyActivityFragment extends PeriodBarChartFragment implements IItemListener
{
    /**
     * Found in onViewCreated and given its listener in onActivityCreated, so it stays null until
     * the view exists.
     */
    ToggleButtonGroupTableLayout bottomButtons;
    private DailyFormatFactory dailyFormatFactory;

    /**
     * Built on the first getRenderer call and reused afterwards; null before that.
     */
    private XYMultipleSeriesRenderer renderer;
    /**
     * Unit setting loaded in onCreateView; when it equals "US" (case ignored), distance values go
     * through Converter.milesFromKm, otherwise they stay as the stored distance divided by 1000.
     */
    private String unit;
    /**
     * Returned by getFixedYAxes: onChoose sets 100 for activity level, null for steps and 0 for
     * calories and distance.
     */
    private Double fixedYAxisMax = null;//для какой кнопки какое значение оси Y
    /**
     * Series of the chosen button, returned by getSeries; null until onChoose first runs.
     */
    private XYSeries currentSeries = null;

    public enum buttons_state{ activity_level, steps, calories, distance}//все возможные значения для нашей группы кнопок на экране дейли ДО графика
    buttons_state cur_state = buttons_state.activity_level;//Текущая кнопка выбрана, default - activity_level

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dailyFormatFactory = new DailyFormatFactory(getActivity());
    }

    @Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // mainView and label are base-class fields; later callbacks such as onViewCreated and
        // onChoose read them, so they must be assigned here.
        mainView = inflater.inflate(R.layout.fragment_chart_daily_activity_layout, container, false);
        assert mainView != null;

        UnitMeasureProvider unitMeasureProvider = new UnitMeasureProvider(getActivity());
        // Loaded only here, so a change of unit is picked up when the view is created again.
        unit = unitMeasureProvider.load();

        label = (TextView)mainView.findViewById(R.id.label);

        return mainView;
    }

    @Override
    protected double getXOffset()
    {
        //todo fix offset calculation
        switch (dateMode)
        {
            // In Day mode every button shifts bars by 1 on X; Month and Year return 0 for every
            // button.
            case Day:
                switch (cur_state)
                {
                    case activity_level: return 1;
                    case steps: return 1;
                    case calories: return 1;
                    case distance: return 1;
                }
                break;

            case Month:
                switch (cur_state)
                {
                    case activity_level: return 0.;
                    case steps: return 0.;
                    case calories: return 0.;
                    case distance: return 0.;
                }
            case Year:
                switch (cur_state)
                {
                    case activity_level: return 0.;
                    case steps: return 0.;
                    case calories: return 0.;
                    case distance: return 0.;
                }
        }
        return 0;
    }

    @Override
    protected long getLabelOffset() {
        //todo fix offset calculation
        switch (dateMode)
        {
            // Day and Month shift labels by 2 for every button; Year uses 0.
            case Day:
                switch (cur_state)
                {
                    case activity_level: return 2;
                    case steps: return 2;
                    case calories: return 2;
                    case distance: return 2;
                }
                break;
            case Month:
                switch (cur_state)
                {
                    case activity_level: return 2;
                    case steps: return 2;
                    case calories: return 2;
                    case distance: return 2;
                }
            case Year:
                switch (cur_state)
                {
                    case activity_level: return 0;
                    case steps: return 0;
                    case calories: return 0;
                    case distance: return 0;
                }
        }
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
        return new DailyFormatFactory(getActivity());
    }

    @Override
    protected String getValueFromChart(double value) {
        String label;
        // "#.##" keeps at most two decimals, e.g. 2.456 gives "2.46" and 2.0 gives "2".
        DecimalFormat df = new DecimalFormat("#.##");
        switch (cur_state) {
            case activity_level:
            case steps:
            case calories:
                // Counts are shown as whole numbers, e.g. 1234.6 gives "1235".
                label = String.valueOf(Math.round(value));
                break;

            case distance:
                label = df.format(value);
                break;

            default:
                label = "";
        }
        return label;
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
        // Looked up in mainView, the layout inflated in onCreateView, which is the same view
        // passed in here.
        bottomButtons = (ToggleButtonGroupTableLayout) mainView.findViewById(R.id.toggleButtons);
    }


    /**
     * this called when activity is created
     * here the activity already exists and we process click events
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // set event, who responds for pressing button from bottom tray
        bottomButtons.setOnItemChooseListener(this);

        // Helps to begin not from pressing button but from button choosing
        RadioButton activityButton = (RadioButton) bottomButtons.findViewById(R.id.activity_level);
        // The listener is registered on the line above first, so this programmatic click selects
        // activity level and sets currentSeries before the first repaint reads getSeries.
        activityButton.callOnClick();

    }

    /**
     * Вызывается при выборе одной из кнопок снизу экрана ДАЙЛИ
     * //todo change red point when clicking bottom buttons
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
            // The indexes 0–3 must match the order in which getRenderer adds the four series
            // renderers, or a bar gets another button's colour.
            case R.id.activity_level:
                cur_state = buttons_state.activity_level;
                // Activity level gets a fixed top of 100, matching the "percent" chart type set in
                // prepareChartSeries.
                fixedYAxisMax = 100.;
                currentSeries = series.get(0);
                break;
            case R.id.steps:
                cur_state = buttons_state.steps;
                // Steps is the only button that stores null instead of a number.
                fixedYAxisMax = null;
                currentSeries = series.get(1);
                break;
            case R.id.calories:
                cur_state = buttons_state.calories;
                fixedYAxisMax = 0.;
                currentSeries = series.get(2);
                break;
            case R.id.distance:
                cur_state = buttons_state.distance;
                fixedYAxisMax = 0.;
                currentSeries = series.get(3);
                break;
        }

        // The label shows a tapped bar's value for the previous button, so it is hidden whenever
        // the button changes.
        label.setVisibility(View.INVISIBLE);
        //todo fix bug horizontal scroll (dont show values by default);

        repaint();
    }

    @Override
    public double calculateForPeriod(Calendar begin_of_period_for_sum, Calendar end_of_period_for_sum) {

        // Stays 0 when the database call fails or no case matches.
        double return_value = 0;

        try {
            switch (cur_state)
            {
                case activity_level:
                    // Day, Month and any other mode use getDayActivity; only Year uses
                    // getYearActivity.
                    switch (dateMode) {
                        case Day:
                            return_value = sessionDAO.getDayActivity(getActivity(), begin_of_period_for_sum, end_of_period_for_sum);
                            break;
                        case Month:
                            return_value = sessionDAO.getDayActivity(getActivity(), begin_of_period_for_sum, end_of_period_for_sum);
                            break;
                        case Year:
                            return_value = sessionDAO.getYearActivity(getActivity(), begin_of_period_for_sum, end_of_period_for_sum);
                            break;
                        default:
                            return_value = sessionDAO.getDayActivity(getActivity(), begin_of_period_for_sum, end_of_period_for_sum);
                    }
                    break;
                case steps:
                    // Steps use the same query in every date mode.
                    return_value = sessionDAO.getStepsInPeriod(begin_of_period_for_sum, end_of_period_for_sum);
                    break;
                case calories:
                    switch (dateMode) {
                        case Day:
                            // Calories are summed only over sessions of type Steps; Year mode uses
                            // its own query.
                            return_value = sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.Steps, begin_of_period_for_sum, end_of_period_for_sum);
                            break;
                        case Month:
                            return_value = sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.Steps, begin_of_period_for_sum, end_of_period_for_sum);
                            break;
                        case Year:
                            return_value = sessionDAO.getYearCalories(getActivity(), Session.Type.Steps, begin_of_period_for_sum, end_of_period_for_sum);
                            break;
                        default:
                            return_value = sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.Steps, begin_of_period_for_sum, end_of_period_for_sum);
                    }
                    break;
                case distance:
                    // Dividing by 1000 as float keeps the fraction, e.g. 2500 gives 2.5, where
                    // integer division would give 2.
                    long distance = sessionDAO.getDistanceInPeriod(begin_of_period_for_sum, end_of_period_for_sum);
                    if (unit.equalsIgnoreCase("US"))
                        return_value = Converter.milesFromKm(((float) distance / 1000));
                    else
                        return_value = distance / 1000f;
                    break;
            }
        } catch (SQLException e) {
            // The failure is reported once per failing bar and the bar gets 0.
            Toast.makeText(getActivity(), "Database error", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        return return_value;
    }

    @Override
    public boolean supportsMode(DatePickerFragmentBase.DateMode mode)
    {
        //dont support day mode for MILLION_PEDOMETER and VICRO devices
        GncUtils.GncDeviceType deviceType = GncMainBleService.getConnectedPedometerType(getActivity());

        // These two device types cannot show Day mode; getFirstSupportedMode sends them to Month
        // so the two methods agree.
        if ((deviceType == GncUtils.GncDeviceType.MILLION_PEDOMETER ||
        deviceType == GncUtils.GncDeviceType.VICRO) && mode == DatePickerFragmentBase.DateMode.Day)
        {
            return false;
        }
        return true;
    }

    @Override
    protected XYMultipleSeriesRenderer getRenderer()
    {
        // Built lazily so getResources is only used once the fragment has a context, then cached
        // for later calls.
        if (this.renderer != null)
        {
            return this.renderer;
        }
        else
        {
            this.renderer = MyChartFactory.getDayBarChartXyMultipleSeriesRenderer();
            renderer.setSelectableBuffer(300);
            renderer.setClickEnabled(true);

            // Adding order fixes the series index: activity 0, steps 1, calories 2, distance 3.
            XYSeriesRenderer activityRender = new XYSeriesRenderer();
            activityRender.setColor(getResources().getColor(R.color.activity_level));
            activityRender.setShowLegendItem(false);
            this.renderer.addSeriesRenderer(activityRender);

            XYSeriesRenderer stepsRenderer = new XYSeriesRenderer();
            stepsRenderer.setColor(getResources().getColor(R.color.steps));
            stepsRenderer.setShowLegendItem(false);
            this.renderer.addSeriesRenderer(stepsRenderer);

            XYSeriesRenderer caloriesRender = new XYSeriesRenderer();
            caloriesRender.setColor(getResources().getColor(R.color.calories));
            caloriesRender.setShowLegendItem(false);
            this.renderer.addSeriesRenderer(caloriesRender);

            XYSeriesRenderer distanceRender = new XYSeriesRenderer();
            distanceRender.setColor(getResources().getColor(R.color.distance));
            distanceRender.setShowLegendItem(false);
            this.renderer.addSeriesRenderer(distanceRender);

            return this.renderer;
        }
    }

    @Override
    protected int getSeriesCount()
    {
        // Must equal the number of series renderers added in getRenderer and the indexes used in
        // onChoose.
        return 4;
    }

    @Override
    public DatePickerFragmentBase.DateMode getFirstSupportedMode() {
        // Must agree with supportsMode, which refuses Day for these same two device types.
        GncUtils.GncDeviceType deviceType = GncMainBleService.getConnectedPedometerType(getActivity());
        if ((deviceType == GncUtils.GncDeviceType.MILLION_PEDOMETER ||
                deviceType == GncUtils.GncDeviceType.VICRO) )
        {
            return DatePickerFragmentBase.DateMode.Month;
        }
        return DatePickerFragmentBase.DateMode.Day;
    }

    @Override
    public Double getFixedYAxes()
    {
        return fixedYAxisMax;
    }

    @Override
    protected double getYValueFromXCoord(int xCoordInt)
    {

            // Maps the tapped X position to the date of its bar.
            Date clickedDate = getClickedDate(xCoordInt);

            Calendar beginDate = Calendar.getInstance();
            beginDate.setTime(clickedDate);

            // Narrows the tap to one step of the current mode, so the value matches a single bar.
            DateRange dateRange = new DateRange(dateMode, beginDate).getStepRange();

            try
            {
                switch (cur_state)
                {
                    case activity_level:
                        switch (dateMode)
                        {
                            case Day:
                            case Month:
                                // Mirrors calculateForPeriod so a tapped bar reports the same
                                // value it was drawn with.
                                return sessionDAO.getDayActivity(getActivity(), dateRange.beginDate, dateRange.endDate);
                            case Year:
                                return sessionDAO.getYearActivity(getActivity(), dateRange.beginDate, dateRange.endDate);
                        }
                        // other modes fall through to the steps value
                    case steps:
                        // Steps use the same query in every date mode.
                        return sessionDAO.getStepsInPeriod(dateRange.beginDate, dateRange.endDate);

                    case calories:
                        switch (dateMode)
                        {
                            case Day:
                            case Month:
                                // Calories are taken only from sessions of type Steps, as in
                                // calculateForPeriod.
                                return sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.Steps, dateRange.beginDate, dateRange.endDate);
                            case Year:
                                return sessionDAO.getYearCalories(getActivity(), Session.Type.Steps, dateRange.beginDate, dateRange.endDate);
                            default:
                                return sessionDAO.getCaloriesFromPeriod(getActivity(), Session.Type.Steps, dateRange.beginDate, dateRange.endDate);
                        }

                    case distance:
                        // Converted the same way as in calculateForPeriod, e.g. 1500 gives 1.5
                        // before any US conversion.
                        long distance = sessionDAO.getDistanceInPeriod(dateRange.beginDate, dateRange.endDate);
                        if (unit.equalsIgnoreCase("US"))
                            return Converter.milesFromKm(((float) distance / 1000));
                        else
                            return distance/1000f;
                }
            }catch (SQLException e){}

        // Reached when the query throws SQLException, which is ignored here, so the tap reports 0
        // with no message.
        return 0d;
    }

    @Override
    protected XYSeries getSeries() {
        return currentSeries;
    }

    @Override
    byte[] getChartColor(double yValue, Calendar begin, Calendar end) {
        // Every button maps to a single colour whatever yValue, begin and end are; the colours
        // match the series renderers.
        int color = 0;

        switch (cur_state)
        {
            case activity_level:
                //todo find alt color for activity de_level
                color = getResources().getColor(R.color.activity_level);
                break;
            case steps:
                //todo find alt color for steps
                color = getResources().getColor(R.color.steps);
                break;
            case calories:
                //todo find alt color for calories
                color = getResources().getColor(R.color.calories);
                break;
            case distance:
                //todo find alt color for distance
                color = getResources().getColor(R.color.distance);
                break;
        }

        // Packs the colour int into 4 bytes, high byte first as ByteBuffer defaults to big-endian,
        // so the alpha byte comes first.
        return ByteBuffer.allocate(4).putInt(color).array();
    }

    @Override
    protected void prepareChartSeries(Hashtable<Object, Object> series)
    {
        // Only activity level is marked "percent"; every other button is drawn as "usual".
        series.put("chartType", (cur_state == buttons_state.activity_level) ? "percent":"usual");
    }

}
