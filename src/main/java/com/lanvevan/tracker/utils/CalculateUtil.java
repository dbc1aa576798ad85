/*
 * Converts metric readings (km, litres, Celsius, kPa) into the user's chosen display units and
 * turns them into text with a localized unit label. It also decides, from stored settings, whether
 * a position falls in the geocoding-key area and whether a movement counts as drift. Each public
 * display method builds a new ShareData from the context and reads one unit setting through
 * SettingsUtil. It then scales the value by a fixed factor, rounds it half-up to at most two
 * decimals and appends a string resource. No state is kept between calls, so a changed unit
 * setting shows on the next call.
 */
package com.lanvevan.tracker.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONArray;

public class CalculateUtil {
    /**
     * Returns true when the area setting is "all", or when the point lies strictly inside any
     * rectangle of a JSON array of strings shaped "lng1,lat1;lng2,lat2", where the first corner
     * must be the smaller one. With ["100,20;120,40"], lng 110 and lat 30 give true, while lng 100
     * gives false because the edges are exclusive. A null ShareData or an empty setting gives
     * false.
     */
    public static boolean useGoogleApiKey(ShareData shareData, double lng, double lat) {
        if (shareData == null) {
            return false;
        }
        String area = SettingsUtil.getGeocodingArea(shareData);
        if (TextUtils.isEmpty(area)) {
            return false;
        } else if ("all".equals(area)) {
            return true;
        }
        // Bad JSON, an entry lacking ';' or ',' (index out of bounds) or a non-numeric part is
        // caught here. The whole result is then false, unless an earlier rectangle already matched
        // and the loop stopped before the bad entry.
        try {
            JSONArray rectJsonArray = new JSONArray(area);
            boolean ret = false;
            for (int i = 0; i < rectJsonArray.length(); i++) {
                String rectStr = rectJsonArray.getString(i);
                String[] rect = rectStr.split(";");
                String[] p1 = rect[0].split(",");
                String[] p2 = rect[1].split(",");
                double lng1 = Double.parseDouble(p1[0]);
                double lat1 = Double.parseDouble(p1[1]);
                double lng2 = Double.parseDouble(p2[0]);
                double lat2 = Double.parseDouble(p2[1]);
                if (lng > lng1 && lng < lng2 && lat > lat1 && lat < lat2) {
                    ret = true;
                    break;
                }
            }
            return ret;
        } catch (Exception e) {
            Log.e("CalculateUtil", "Area JSONArray Exception:area=" + area, e);
            return false;
        }
    }

    /**
     * Marks the hemisphere with a letter and writes the absolute value, with zero counting as N or
     * E. For example, lat -33.5 and lng 151.2 give "S33.5,E151.2". Values are appended unrounded
     * in Double's own text form, so tiny values appear in exponent form.
     */
    public static String buildCoordinate(double lat, double lng) {
        StringBuilder coordinate = new StringBuilder();
        if (lat >= 0) {
            coordinate.append("N");
            coordinate.append(lat);
        } else {
            coordinate.append("S");
            coordinate.append(-lat);
        }
        coordinate.append(",");
        if (lng >= 0) {
            coordinate.append("E");
            coordinate.append(lng);
        } else {
            coordinate.append("W");
            coordinate.append(-lng);
        }
        return coordinate.toString();
    }

    private static String formatDistance(double distance) {
        // "#.##" keeps up to two decimals and drops trailing zeros. With HALF_UP, 0.125 becomes
        // "0.13" and 2.0 becomes "2". DecimalFormat uses the default locale, so the decimal
        // separator may be a comma.
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(distance);
    }

    private static String formatVolume(double volume) {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(volume);
    }

    private static String formatTemperature(double temperature) {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(temperature);
    }

    private static String formatPressure(double pressure) {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(pressure);
    }

    private static String formatOverspeed(double overspeed) {
        // Rounds to a whole number half-up, so 0.5 becomes "1".
        DecimalFormat df = new DecimalFormat("#");
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(overspeed);
    }

    public static String getSpeedDisplay(Context context, double speed) {
        // A negative speed is shown as "--" before any settings are read.
        if (speed < 0) {
            return "--";
        }
        ShareData shareData = new ShareData(context);
        int mileageUnit = SettingsUtil.getMileageUnit(shareData);
        // Input is taken as km/h. In miles, 100 becomes 62.1 and is shown as "62.1" followed by
        // the mph label.
        if (mileageUnit == Constants.MileageUnit.MILE) {
            speed = km2Mile(speed);
        }
        return String.format("%s%s", formatDistance(speed), getSpeedUnitDisplay(context, mileageUnit));
    }

    private static String getDistanceUnitDisplay(Context context, int mileageUnit) {
        String unitDisplay;
        if (mileageUnit == Constants.MileageUnit.MILE) {
            unitDisplay = context.getString(R.string.mile);
        } else {
            unitDisplay = context.getString(R.string.km);
        }
        return unitDisplay;
    }

    private static String getSpeedUnitDisplay(Context context, int mileageUnit) {
        String unitDisplay;
        if (mileageUnit == Constants.MileageUnit.MILE) {
            unitDisplay = context.getString(R.string.milePerH);
        } else {
            unitDisplay = context.getString(R.string.kPerH);
        }
        return unitDisplay;
    }


    /**
     * Unlike speed, negative mileage is not caught and is converted and shown as is.
     */
    public static String getMileageDisplay(Context context, double mileage) {
        ShareData shareData = new ShareData(context);
        int mileageUnit = SettingsUtil.getMileageUnit(shareData);
        if (mileageUnit == Constants.MileageUnit.MILE) {
            mileage = km2Mile(mileage);
        }
        return String.format("%s%s", formatDistance(mileage), getDistanceUnitDisplay(context, mileageUnit));
    }

    public static String getVolumeDisplay(Context context, double volume) {
        ShareData shareData = new ShareData(context);
        int volumeUnit = SettingsUtil.getVolumeUnit(shareData);
        if (volumeUnit == Constants.VolumeUnit.US_GAL) {
            volume = litre2UsGal(volume);
        } else if (volumeUnit == Constants.VolumeUnit.UK_GAL) {
            volume = litre2UkGal(volume);
        }
        return String.format("%s%s", formatVolume(volume), getVolumeUnitDisplay(context, volumeUnit));
    }

    /**
     * Converts exactly as getVolumeDisplay does, then appends the volume label, "/" and the hour
     * resource as a per-hour rate.
     */
    public static String getInstantFuelDisplay(Context context, double volume) {
        ShareData shareData = new ShareData(context);
        int volumeUnit = SettingsUtil.getVolumeUnit(shareData);
        if (volumeUnit == Constants.VolumeUnit.US_GAL) {
            volume = litre2UsGal(volume);
        } else if (volumeUnit == Constants.VolumeUnit.UK_GAL) {
            volume = litre2UkGal(volume);
        }
        return String.format("%s%s/%s", formatVolume(volume), getVolumeUnitDisplay(context, volumeUnit), context.getString(R.string.h));
    }

    /**
     * Any unit value other than the two gallon kinds gets the litre label, which matches the
     * conversion methods leaving the value in litres.
     */
    private static String getVolumeUnitDisplay(Context context, int volumeUnit) {
        String unitDisplay;
        if (volumeUnit == Constants.VolumeUnit.US_GAL) {
            unitDisplay = context.getString(R.string.usGalUnit);
        } else if (volumeUnit == Constants.VolumeUnit.UK_GAL) {
            unitDisplay = context.getString(R.string.ukGalUnit);
        } else {
            unitDisplay = context.getString(R.string.fuelUnit);
        }
        return unitDisplay;
    }

    /**
     * Returns the formatted temperature with its unit, not only the unit. The double parameter
     * selects this overload over the private int one below. For example, 25 °C shows as "77" with
     * the Fahrenheit label.
     */
    public static String getTemperatureUnitDisplay(Context context, double temperatur) {
        ShareData shareData = new ShareData(context);
        int temperaturUnit = SettingsUtil.getTemperatureUnit(shareData);
        if (temperaturUnit == Constants.TemperatureUnit.F) {
            temperatur = celsius2Fahrenheit(temperatur);
        }
        return String.format("%s%s", formatTemperature(temperatur), getTemperatureUnitDisplay(context, temperaturUnit));
    }

    private static String getTemperatureUnitDisplay(Context context, int temperaturUnit) {
        String unitDisplay;
        if (temperaturUnit == Constants.TemperatureUnit.F) {
            unitDisplay = context.getString(R.string.fahrenheitUnit);
        } else {
            unitDisplay = context.getString(R.string.celsiusUnit);
        }
        return unitDisplay;
    }

    public static String getPressureDisplay(Context context, double pressure) {
        ShareData shareData = new ShareData(context);
        int tirePressureUnit = SettingsUtil.getPressureUnit(shareData);
        // Input is kPa: 200 becomes "2" in bar or "29" in psi. Any other unit value leaves kPa
        // unchanged with the kPa label.
        if (tirePressureUnit == Constants.PressureUnit.BAR) {
            pressure = kpa2Bar(pressure);
        } else if (tirePressureUnit == Constants.PressureUnit.PSI) {
            pressure = kpa2Psi(pressure);
        }
        return String.format("%s%s", formatPressure(pressure), getPressureUnitDisplay(context, tirePressureUnit));
    }

    private static String getPressureUnitDisplay(Context context, int tirePressureUnit) {
        String unitDisplay;
        if (tirePressureUnit == Constants.PressureUnit.BAR) {
            unitDisplay = context.getString(R.string.barUnit);
        } else if (tirePressureUnit == Constants.PressureUnit.PSI) {
            unitDisplay = context.getString(R.string.psiUnit);
        } else {
            unitDisplay = context.getString(R.string.kpaUnit);
        }
        return unitDisplay;
    }

    private static double celsius2Fahrenheit(double temperature) {
        // Exact Celsius-to-Fahrenheit formula: 0 maps to 32 and 100 maps to 212.
        return 1.8 * temperature + 32;
    }

    private static double km2Mile(double distance) {
        // The three-digit factor is approximate, so 10 km gives 6.21.
        return 0.621 * distance;
    }

    private static double kpa2Bar(double pressure) {
        // 1 bar equals 100 kPa, so 250 kPa gives 2.5.
        return 0.01 * pressure;
    }

    private static double kpa2Psi(double pressure) {
        // The factor is rounded, so 100 kPa gives 14.5.
        return 0.145 * pressure;
    }

    private static double litre2UsGal(double volume) {
        // 10 litres give 2.64 US gallons here and 2.2 UK gallons in litre2UkGal.
        return 0.264 * volume;
    }

    private static double litre2UkGal(double volume) {
        return 0.22 * volume;
    }

    /**
     * Returns true when the distance is at or below the threshold, meaning the movement is small
     * enough to be filtered. With a threshold of 20, a distance of 20 gives true and 20.1 gives
     * false. A threshold of zero or less turns the filter off.
     */
    public static boolean needDriftFilter(ShareData shareData, double distance) {
        int threshold = SettingsUtil.getDriftFilterThreshold(shareData);
        if (threshold <= 0) {
            return false;
        }
        // Negating the comparison also makes a NaN distance count as drift, since NaN > threshold
        // is false.
        return !(distance > threshold);
    }
}
