package ru.pelraro.util.reporter;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.util.DeviceInfoProvider;

/**
 * What is known about an error beside its message: the device, the result that went wrong.
 */
public class ReportExtras {

    private final Map<String, String> values;

    private ReportExtras(Map<String, String> values) {
        this.values = values;
    }

    /**
     * The device and the application's version.
     */
    public static ReportExtras from(Context context) {
        return new ReportExtras(new LinkedHashMap<>(DeviceInfoProvider.from(context).getDeviceInfo()));
    }

    /**
     * A result that went wrong, as text.
     */
    public static ReportExtras from(Object result) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("result", String.valueOf(result));
        return new ReportExtras(values);
    }

    public static ReportExtras merge(ReportExtras first, ReportExtras second) {
        Map<String, String> values = new LinkedHashMap<>(first.values);
        values.putAll(second.values);
        return new ReportExtras(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
