package io.braneren.bepretty_clientes.view.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import io.braneren.bepretty_clientes.models.AvailableBooking;
import io.braneren.bepretty_clientes.models.BeautyProvider;
import io.braneren.bepretty_clientes.models.DayItem;
import io.braneren.bepretty_clientes.models.Service;
import io.braneren.bepretty_clientes.models.UnavailableBooking;
import io.braneren.bepretty_clientes.models.Venue;
import io.braneren.bepretty_clientes.models.WeeklySchedule;

/**
 * Works out a venue's bookable slots for a service: the day's opening hours cut every
 * bookingInterval minutes into slots as long as the service, less the taken times.
 */
public class ScheduleHandler {

    public static final String ISOFORMAT = "yyyy-MM-dd'T'HH:mm:ssZZ";

    /** The provider id that asks for any provider. */
    public static final int ANY_PROVIDER = -1;

    private final Venue venue;
    private final Service service;
    private final DateTimeZone zone;
    private final int bookingInterval;
    private final List<Taken> taken = new ArrayList<>();

    public ScheduleHandler(Venue venue, Service service, TimeZone timeZone, int bookingInterval) {
        this.venue = venue;
        this.service = service;
        this.zone = DateTimeZone.forTimeZone(timeZone);
        this.bookingInterval = bookingInterval;
    }

    /**
     * Keeps the taken times for the next builds. One without a provider takes the whole venue;
     * one of a provider not offering this service is dropped. Null providers are skipped.
     */
    public synchronized void loadUnavailabilities(List<UnavailableBooking> unavailableBookings, List<BeautyProvider> providers) {
        taken.clear();
        for (UnavailableBooking booking : unavailableBookings) {
            Integer providerId = booking.getProviderId();
            if (providerId != null && !providers.isEmpty() && !hasProvider(providers, providerId)) {
                continue;
            }
            taken.add(new Taken(providerId, DateTime.parse(booking.getStartDate()), DateTime.parse(booking.getEndDate())));
        }
    }

    /**
     * The day's slots in order: an AvailableBooking for each free one and the start time
     * (DateTime) of each past or taken one. A closed day gives an empty list.
     */
    public synchronized List<Object> buildScheduleDataSet(int providerId, DateTime date, List<BeautyProvider> providers) {
        List<Object> schedule = new ArrayList<>();
        LocalDate day = date.withZone(zone).toLocalDate();
        LocalTime[] hours = openingHours(venue.weeklySchedule, day.getDayOfWeek());
        if (hours == null) {
            return schedule;
        }
        DateTime close = day.toLocalDateTime(hours[1]).toDateTime(zone);
        DateTime now = DateTime.now(zone);
        int length = Math.max(service.getTime_length(), bookingInterval);
        for (DateTime slot = day.toLocalDateTime(hours[0]).toDateTime(zone);
             !slot.plusMinutes(length).isAfter(close);
             slot = slot.plusMinutes(bookingInterval)) {
            if (slot.isAfter(now) && isFree(providerId, slot, slot.plusMinutes(length), providers)) {
                schedule.add(new AvailableBooking(slot));
            } else {
                schedule.add(slot);
            }
        }
        return schedule;
    }

    /** Fills days with the days from start's day up to, but without, end's day; the days before today are closed. */
    public void getDaysForCurrentMonth(DateTime start, DateTime end, List<DayItem> days) {
        days.clear();
        LocalDate today = LocalDate.now(zone);
        for (DateTime day = start.withTimeAtStartOfDay(); day.isBefore(end.withTimeAtStartOfDay()); day = day.plusDays(1)) {
            days.add(new DayItem(day, day.toLocalDate().isBefore(today)));
        }
    }

    /** Opening and closing time of a weekday (Joda's 1 = Monday), or null when closed. */
    public static LocalTime[] openingHours(WeeklySchedule schedule, int dayOfWeek) {
        if (schedule == null) {
            return null;
        }
        String start, end;
        switch (dayOfWeek) {
            case DateTimeConstants.MONDAY: start = schedule.monday_start_hour; end = schedule.monday_end_hour; break;
            case DateTimeConstants.TUESDAY: start = schedule.tuesday_start_hour; end = schedule.tuesday_end_hour; break;
            case DateTimeConstants.WEDNESDAY: start = schedule.wednesday_start_hour; end = schedule.wednesday_end_hour; break;
            case DateTimeConstants.THURSDAY: start = schedule.thursday_start_hour; end = schedule.thursday_end_hour; break;
            case DateTimeConstants.FRIDAY: start = schedule.friday_start_hour; end = schedule.friday_end_hour; break;
            case DateTimeConstants.SATURDAY: start = schedule.saturday_start_hour; end = schedule.saturday_end_hour; break;
            default: start = schedule.sunday_start_hour; end = schedule.sunday_end_hour;
        }
        if (start == null || start.isEmpty() || end == null || end.isEmpty()) {
            return null;
        }
        return new LocalTime[]{LocalTime.parse(start), LocalTime.parse(end)};
    }

    /**
     * Free when nothing of the whole venue overlaps and, for one provider, nothing of theirs; for
     * any provider, when one of them is free (or, with none listed, nothing at all overlaps).
     */
    private boolean isFree(int providerId, DateTime start, DateTime end, List<BeautyProvider> providers) {
        if (isTaken(null, start, end)) {
            return false;
        }
        if (providerId != ANY_PROVIDER) {
            return !isTaken(providerId, start, end);
        }
        if (providers.isEmpty()) {
            for (Taken t : taken) {
                if (t.overlaps(start, end)) return false;
            }
            return true;
        }
        for (BeautyProvider provider : providers) {
            if (provider != null && !isTaken(provider.getId(), start, end)) return true;
        }
        return false;
    }

    private boolean isTaken(Integer providerId, DateTime start, DateTime end) {
        for (Taken t : taken) {
            boolean same = providerId == null ? t.providerId == null : providerId.equals(t.providerId);
            if (same && t.overlaps(start, end)) return true;
        }
        return false;
    }

    private static boolean hasProvider(List<BeautyProvider> providers, int id) {
        for (BeautyProvider provider : providers) {
            if (provider != null && provider.getId() == id) return true;
        }
        return false;
    }

    private static class Taken {
        final Integer providerId;
        final DateTime start;
        final DateTime end;

        Taken(Integer providerId, DateTime start, DateTime end) {
            this.providerId = providerId;
            this.start = start;
            this.end = end;
        }

        boolean overlaps(DateTime from, DateTime to) {
            return start.isBefore(to) && end.isAfter(from);
        }
    }
}
