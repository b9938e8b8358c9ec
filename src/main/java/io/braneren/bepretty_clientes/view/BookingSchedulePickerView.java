package io.braneren.bepretty_clientes.view;

import android.content.Context;

import org.joda.time.DateTime;

import java.util.List;

import io.braneren.bepretty_clientes.models.DayItem;
import io.braneren.bepretty_clientes.models.ServicePrice;

/**
 * The day and time picker that BookingSchedulePickerPresenter drives.
 */
public interface BookingSchedulePickerView {

    Context getContext();

    void selectMonth(DateTime month);

    void selectDay(int index, boolean scroll);

    /** schedule mixes AvailableBooking entries with the start times of past or taken slots. */
    void loadSchedule(DayItem day, List<Object> schedule, ServicePrice servicePrice);

    /** A null date clears the selection. */
    void selectTime(DateTime date, int index);

    void showError(String msg);

    void showInlineError(int type);
}
