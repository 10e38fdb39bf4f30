/*
 * Holds static helpers for a fitness app that works with Bluetooth LE wearables. The integer
 * resource device_set picks which device family the build serves, and that choice drives both
 * which device types count as supported and which calorie formula applies. Device types are found
 * from advertised Bluetooth names and compared against lists of Device records. Other helpers
 * format large numbers with suffixes, work out an age from a birth date, keep a last-sync
 * timestamp in shared preferences, and push the clock and user profile to a Vidonn band.
 */
package com.zalbefen.bledevice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribenia.gnc_fitness.R;
import com.bribenia.gnc_fitness.database.DAO.Models.Device;
import com.bribenia.gnc_fitness.types.TFloat;
import com.bribenia.gnc_fitness.ui.View.AccessPreferences;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.BirthdayProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.GenderProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.HeightProvider;
import com.bribenia.gnc_fitness.ui.View.ParametrsViews.Providers.WeightProvider;
import com.vidonn.bt.Vidonn_BT_Service;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GncUtils {

    public static String pedometerUUID = "0";

    /**
     * The constant names are persisted as strings under "device.type" and read back with valueOf
     * in getConnectedPedometerType, so renaming a constant makes stored values unreadable.
     */
    public enum GncDeviceType {
        ZENCRO,
        VICRO,
        MILLION_PEDOMETER,
        HEART_RATE_SENSOR,
        FREERUN,
        ZalbeFen2600,
        ZalbeFen5200,

        UNKNOWN,
    }

    /**
     * The ordinal is what the device_set integer resource refers to, so reordering these constants
     * changes which set a build selects.
     */
    public enum DeviceSet {
        Gnc,

        ZalbeFen,
    }

    // The device set is selected by the integer resource; out-of-range values give null
    public static DeviceSet getSupportedDeviceSet(Context context) {
        int val = context.getResources().getInteger(R.integer.device_set);
        return (val >= 0 && val < DeviceSet.values().length) ? DeviceSet.values()[val] : null;
    }

    /**
     * Returns false when the device_set resource is out of range. The Gnc set and the ZalbeFen set
     * share no device types.
     */
    public static boolean isSupported(Context context, GncDeviceType deviceType) {
        boolean isSupported = false;
        int val = context.getResources().getInteger(R.integer.device_set);
        if (val >= 0 && val < DeviceSet.values().length) {
            DeviceSet ds = DeviceSet.values()[val];
            switch (ds) {
                case Gnc:
                    if (deviceType == GncDeviceType.ZENCRO ||
                            deviceType == GncDeviceType.VICRO ||
                            deviceType == GncDeviceType.MILLION_PEDOMETER ||
                            deviceType == GncDeviceType.HEART_RATE_SENSOR ||
                            deviceType == GncDeviceType.FREERUN) {
                        isSupported = true;
                    }
                    break;
                case ZalbeFen:
                    if (deviceType == GncDeviceType.ZalbeFen2600 || deviceType == GncDeviceType.ZalbeFen5200) {
                        isSupported = true;
                    }
            }
        }
        return isSupported;
    }

    /**
     * Devices are matched by address only, and the scan stops at the first match; other fields of
     * the Device are ignored.
     */
    public static boolean isDevicesContains(ArrayList<Device> devices, Device device) {
        boolean contains = false;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getAddress().equals(device.getAddress())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Order matters: exact names are checked before the "Polar" prefix, and "PT-2600" before 5200,
     * so a name containing both is ZalbeFen2600. A null name gives UNKNOWN.
     */
    public static GncDeviceType getDeviceType(BluetoothDevice device) {
        GncDeviceType deviceType = GncDeviceType.UNKNOWN;

        String deviceName = device.getName();
        if (deviceName == null) {
            Log.d("getDeviceType", String.format("Device name for (%s) is null", device.getAddress()));
            return GncDeviceType.UNKNOWN;
        }

        if (deviceName.startsWith("Vidonn-")) {
            deviceType = GncDeviceType.ZENCRO;
        } else if (deviceName.equals("ITONPedometerBLE")) {
            deviceType = GncDeviceType.VICRO;
        } else if (deviceName.equals("Freerun")) {
            deviceType = GncDeviceType.FREERUN;
        } else if (deviceName.equals("Heart Rate Sensor")) {
            deviceType = GncDeviceType.HEART_RATE_SENSOR;
        } else if (deviceName.equals("MillionPedometer")) {
            deviceType = GncDeviceType.MILLION_PEDOMETER;
        } else if (deviceName.startsWith("Polar")) {
            deviceType = GncDeviceType.HEART_RATE_SENSOR;
        } else if (deviceName.contains("PT-2600")) {
            deviceType = GncDeviceType.ZalbeFen2600;
        } else if (deviceName.contains("PT-5200") || (deviceName.contains("ZalbeFen") && deviceName.contains("5200"))) {
            deviceType = GncDeviceType.ZalbeFen5200;
        }
        return deviceType;
    }

    /**
     * Every type except HEART_RATE_SENSOR and UNKNOWN counts as a pedometer; a null device gives
     * false.
     */
    public static boolean isPedometer(Device d) {
        return (d != null) && (d.getDeviceType() == GncDeviceType.FREERUN
                || d.getDeviceType() == GncDeviceType.MILLION_PEDOMETER
                || d.getDeviceType() == GncDeviceType.VICRO
                || d.getDeviceType() == GncDeviceType.ZENCRO
                || d.getDeviceType() == GncDeviceType.ZalbeFen2600
                || d.getDeviceType() == GncDeviceType.ZalbeFen5200);
    }

    /**
     * The Gnc formula ignores stride: for weight 70 and 1000 steps it gives ((70 - 13.63636) *
     * 0.000693 + 0.00495) * 1000 ≈ 44.01. The ZalbeFen formula uses stride: for weight 70, stride
     * 70 cm and 1000 steps it gives 70 * 1000 * 0.7 * 0.78 / 1000 = 38.22.
     */
    public static double calculateCalories(Context context, double strideInCm, double weight, double stepsInPeriod) {
        double calories = 0.0;
        switch (GncUtils.getSupportedDeviceSet(context)) {
            case Gnc:
                double MuliPara1 = 0.00495;
                double MuliParaBW = (weight - 13.63636) * 0.000693;
                calories = Math.abs(MuliParaBW + MuliPara1) * stepsInPeriod;
                break;
            case ZalbeFen:
                double step_k = 0.78;
                // The cast applies only to weight, so a weight of 70.9 is truncated to 70 before
                // the multiplication.
                double distance = (int) weight * stepsInPeriod * (strideInCm / 100); // convert to meters
                calories = (distance * step_k) / 1000;
                break;
        }
        return calories;
    }



    /**
     * Values below 100000, negative ones included, are printed as plain integers. Larger values
     * are scaled by the highest power of 1000 they reach: 250000 gives exp 1 and "250.00k", and
     * 1500000 gives exp 2 and "1.50M".
     */
    public static String numberWithSuffix(int count) {
        String formatted;
        if (count < 100000) {
            formatted = count + "";
        } else {
            int exp = (int) (Math.log(count) / Math.log(1000));
            formatted = String.format(Locale.getDefault(), "%1.2f%c",
                    count / Math.pow(1000, exp),
                    "kMGTPE".charAt(exp - 1));
        }
        return formatted;
    }

    /**
     * Uses the same thresholds as numberWithSuffix, but small values keep two decimals and scaled
     * ones keep one, so 123456.0 becomes "123.5k".
     */
    public static String doubleWithSuffix(double count) {
        String formatted;
        if (count < 100000) {
            formatted = String.format(Locale.getDefault(), "%1.2f", count);
        } else {
            int exp = (int) (Math.log(count) / Math.log(1000));
            formatted = String.format(Locale.getDefault(), "%1.1f%c",
                    count / Math.pow(1000, exp),
                    "kMGTPE".charAt(exp - 1));
        }

        return formatted;
    }

    /**
     * Snaps a millisecond value to a whole second. A remainder of 999 rounds up, so 12999 becomes
     * 13000, and any other remainder is dropped, so 12345 becomes 12000.
     */
    public static long toCorrectMillis(long val) {
        return val % 1000 == 999 ? val + 1 : val - val % 1000;
    }

    /**
     * A null array, an empty array, or a single empty string gives 0. Otherwise each entry is read
     * as hex and the values are summed, so {"1A", "ff"} gives 26 + 255 = 281. The caller's array
     * is overwritten with the "0x"-prefixed strings, and an entry that is not valid hex makes
     * Integer.decode throw NumberFormatException.
     */
    public static Integer getDeviceId(String[] deviceIds) {
        Integer result = 0;
        if (!(deviceIds == null || (deviceIds.length == 1 && "".equals(deviceIds[0])) || deviceIds.length == 0)) {
            for(int i = 0; i < deviceIds.length; i++) {
                String num = deviceIds[i];
                deviceIds[i] = "0x" + num;
                deviceIds[i] = deviceIds[i].toLowerCase(Locale.getDefault());
                result += Integer.decode(deviceIds[i]);
            }
        }
        return result;
    }

    public static boolean containsDevice(ArrayList<Device> devices, GncDeviceType type) {
        if (devices == null || devices.isEmpty())
            return false;
        for(int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDeviceType() == type)
                return true;
        }
        return false;
    }

    /**
     * The age starts as the difference in years and is lowered by one when the birth month is
     * later than the current month or when the birthday's day of year is more than 3 days ahead.
     * For example, today 10 March 2024 with a birth date of 20 March 2000 gives a day-of-year gap
     * of 10, so the result is 23. Within the same month, the day of month decides.
     */
    public static Integer getAge(Date dateOfBirth) {
        Calendar today = Calendar.getInstance();
        Calendar birthDate = Calendar.getInstance();
        birthDate.setTime(dateOfBirth);
        if (birthDate.after(today)) {
            throw new IllegalArgumentException("Can't be born in the future");
        }
        int year1 = today.get(Calendar.YEAR);
        int year2 = birthDate.get(Calendar.YEAR);
        int age = year1 - year2;
        int month1 = today.get(Calendar.MONTH);
        int month2 = birthDate.get(Calendar.MONTH);
        if (birthDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3 || month2 > month1) {
            age--;
        } else if (month1 == month2) {
            int day1 = today.get(Calendar.DAY_OF_MONTH);
            int day2 = birthDate.get(Calendar.DAY_OF_MONTH);
            if (day2 > day1) {
                age--;
            }
        }
        return age;
    }

    /**
     * A stored value that is not the name of a GncDeviceType constant makes valueOf throw
     * IllegalArgumentException; a null context or a missing or empty value gives UNKNOWN.
     */
    public static GncDeviceType getConnectedPedometerType(Context context) {
        if (context == null)
            return GncDeviceType.UNKNOWN;
        String device = AccessPreferences.get(context, "device.type", null);
        if (device == null || device.isEmpty())
            return GncDeviceType.UNKNOWN;

        return GncDeviceType.valueOf(device);
    }

    /**
     * The stored time only moves forward: an older value is ignored and an equal value is written
     * again. commit writes synchronously on the calling thread.
     */
    public static void updateLastSyncTime(Context context, long val) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("gnc", Context.MODE_PRIVATE);
        long oldVal = getLastSyncTime(context);
        if (oldVal > val)
            return;

        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong("last-sync-time", val);
        editor.commit();
    }

    public static long getLastSyncTime(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("gnc", Context.MODE_PRIVATE);
        return sharedpreferences.getLong("last-sync-time", 0);
    }

    /**
     * Gender is sent as 0 for "Male" (ignoring case) and 1 for anything else. getAge throws if the
     * stored birthday lies in the future, and the one-second sleep blocks the calling thread.
     */
    public static void initVidonn(Vidonn_BT_Service mVidonnBluetoothService){
        Integer gender = 0;
        if (!(new GenderProvider(mVidonnBluetoothService).load().equalsIgnoreCase("Male"))) {
            gender = 1;
        }
        TFloat height = new HeightProvider(mVidonnBluetoothService).load();
        TFloat weight = new WeightProvider(mVidonnBluetoothService).load();
        Long birthday = new BirthdayProvider(mVidonnBluetoothService).load();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(birthday);
        Integer age = GncUtils.getAge(cal.getTime());

        Log.d("VIDONN", mVidonnBluetoothService.toString());
        Log.d("DATA", height.getLong() +"");
        Log.d("DATA", weight.getLong() +"");
        Log.d("DATA", gender +"");
        Log.d("DATA", age +"");


        Calendar today = Calendar.getInstance();
        Integer year = today.get(Calendar.YEAR);
        Integer month = today.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so it is shifted to 1–12 before being sent. None of these
        // date and time strings are zero-padded.
        month++;
        Integer day = today.get(Calendar.DAY_OF_MONTH);
        Integer hour = today.get(Calendar.HOUR_OF_DAY);
        Integer minute = today.get(Calendar.MINUTE);
        Integer second = today.get(Calendar.SECOND);
        String yyyy = year.toString();
        String MM = month.toString();
        String dd = day.toString();
        String HH = hour.toString();
        String mm = minute.toString();
        String ss = second.toString();
        mVidonnBluetoothService.writeDate(yyyy, MM, dd, HH, mm, ss);

        // The pause separates the date write from the personal-info write that follows, so the two
        // are not sent back to back.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mVidonnBluetoothService.writePersonalInfo(height.getLong()+"",weight.getLong()+"",gender+"",age+"","1000");
    }
}
