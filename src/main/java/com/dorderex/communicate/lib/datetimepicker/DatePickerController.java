/*
 * Package-private contract through which picker views report year and day selections, read the
 * selected day, year bounds and first weekday, register date-change listeners and request
 * vibration.
 */
package com.dorderex.communicate.lib.datetimepicker;

interface DatePickerController {

    public void onYearSelected(int year);

    public void onDayOfMonthSelected(int year, int month, int day);

    public SimpleMonthAdapter.CalendarDay getSelectedDay();

    public int getMinYear();

    public int getMaxYear();

    public int getFirstDayOfWeek();

    public void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    public void tryVibrate();
}
