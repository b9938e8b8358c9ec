/*
 * Holds start and end hour strings for each of the seven days. The fields are public and
 * unannotated, so Gson maps each one by its own name, such as monday_start_hour.
 */
package io.braneren.bepretty_clientes.models;

import java.io.Serializable;

/**
 * Opening hours per weekday as "HH:mm"; a day without hours is closed.
 */
public class WeeklySchedule implements Serializable {
    public String monday_start_hour;
    public String monday_end_hour;
    public String tuesday_start_hour;
    public String tuesday_end_hour;
    public String wednesday_start_hour;
    public String wednesday_end_hour;
    public String thursday_start_hour;
    public String thursday_end_hour;
    public String friday_start_hour;
    public String friday_end_hour;
    public String saturday_start_hour;
    public String saturday_end_hour;
    public String sunday_start_hour;
    public String sunday_end_hour;
}
