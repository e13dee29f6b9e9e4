// Stand-in for WheelPicker's (aigestudio) WheelYearPicker: a wheel of years.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelYearPicker extends WheelPicker {

    private int yearStart;

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        setYearFrame(1000, 3000);
        setSelectedYear(year);
    }

    public void setYearFrame(int start, int end) {
        yearStart = start;
        List<Integer> years = new ArrayList<>();
        for (int y = start; y <= end; y++) years.add(y);
        setData(years);
    }

    public void setSelectedYear(int year) {
        setSelectedItemPosition(year - yearStart);
    }

    public int getCurrentYear() {
        return (Integer) getCurrentItem();
    }
}
