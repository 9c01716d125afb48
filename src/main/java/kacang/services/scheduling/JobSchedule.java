/*
 * Holds the settings for one scheduled job: name and group, a schedule type flag, start and end
 * times, a repeat count and interval, and cron-style fields from second to year. Most setters
 * check their input and throw IllegalArgumentException on a bad value. The constructor and
 * setRepeatInterval store what they are given without checks. Each cron unit from minute to year
 * has two forms, a single int and a text range or list built with the TO and AND tokens, and the
 * plural setters clear both forms before writing one. getRepeatIntervalInMiliSec combines the
 * repeat interval with its flag to give milliseconds.
 */
package kacang.services.scheduling;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.quartz.TriggerUtils;

public class JobSchedule implements Serializable {

    /**
     * Day numbers run from 1 for Sunday to 7 for Saturday, the range setDayOfWeek accepts.
     */
    public final static int SUNDAY = 1;
    public final static int MONDAY = 2;
    public final static int TUESDAY  = 3;
    public final static int WEDNESDAY  = 4;
    public final static int THURSDAY  = 5;
    public final static int FRIDAY  = 6;
    public final static int SATURDAY  = 7;

    public final static int LAST_DAY_OF_MONTH = -1;

    /**
     * The only negative value setRepeatCount accepts.
     */
    public final static int REPEAT_INDEFINITELY = -1;

    /**
     * Month numbers run from 1 to 12, the range setMonth accepts.
     */
    public final static int JAN = 1;
    public final static int FEB = 2;
    public final static int MAC = 3;
    public final static int APR = 4;
    public final static int MAY = 5;
    public final static int JUN = 6;
    public final static int JUL = 7;
    public final static int AUG = 8;
    public final static int SEP = 9;
    public final static int OCT = 10;
    public final static int NOV = 11;
    public final static int DEC = 12;

    /**
     * Schedule type codes; setScheduleFlag takes any of these, matched without regard to case,
     * while setRepeatIntervalFlag takes all of them except CUSTOM.
     */
    public final static String SECONDLY = "SEC";
    public final static String MINUTELY = "MIN";
    public final static String HOURLY = "HOUR";
    public final static String DAILY = "DAY";
    public final static String WEEKLY = "WEEK";
    public final static String MONTHLY = "MONTH";
    public final static String YEARLY = "YEAR";
    public final static String CUSTOM = "CUS";

    /**
     * Tokens of the cron field syntax: TO joins the two ends of a range and AND separates list
     * items, as the plural setters below use them.
     */
    protected final static String TO = "-";
    protected final static String AND = ",";
    protected final static String ALL = "*";
    public final static String NO_SPECIFIC = "?";
    protected final static String INCREMENT = "/";

    /**
     * Set to the moment the object is created, so a schedule has a start time even if neither
     * setStartTime is called.
     */
    private Date startTime = new Date();
    /**
     * Stays null until set; setEndTime(Date) accepts null, and the int form of setEndTime puts it
     * back to null when the end falls before the start.
     */
    private Date endTime = null;

    private String name;
    private String group = "DEFAULT";
    private String scheduleFlag;

    /**
     * -1 lies outside every range the matching setter accepts, and the reset helpers also store -1
     * here, so it marks the unit as unset.
     */
    private int second = -1;
    private int minute = -1;
    private int hour = -1;
    private int dayOfWeek = -1;
    /**
     * These three start at 0, but the reset helpers set them to -1; neither value passes its
     * setter, so code reading them must treat both as unset.
     */
    private int dayOfMonth = 0;
    private int month = 0;
    private int year = 0;

    // repeat stuff....
    private int repeatCount = 0;
    /**
     * Counts units of repeatIntervalFlag, which stays null until a flag is set;
     * getRepeatIntervalInMiliSec needs both to be set.
     */
    private int repeatInterval = 1;
    private String repeatIntervalFlag = null;

    /**
     * Range or list forms of the cron units, such as "5-15" or "0,15,30"; each is null while its
     * unit is held in the int field or is unset.
     */
    private String minutes;
    private String hours;
    private String daysOfWeek;
    private String daysOfMonth;
    private String months;
    private String years;

    /**
     * Stores both arguments without the checks that setName and setScheduleFlag apply, so a null
     * name or an unknown flag can get in here.
     */
    public JobSchedule(String name, String scheduleFlag) {
        this.name = name;

        this.scheduleFlag = scheduleFlag;
    }

    public void setName(String name) {
        if (name == null || name.trim().length() ==0) throw new IllegalArgumentException("Job name cannot be empty.");
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setGroup(String group) {
        if (group == null || group.trim().length() ==0) throw new IllegalArgumentException("Job group cannot be empty.");
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    /**
     * The group defaults to DEFAULT, so a job named report gives DEFAULT.report.
     */
    public String getFullName() {
        return group + "." + name;
    }

    public void setScheduleFlag(String scheduleFlag) {
        // A null flag throws NullPointerException here. The flag is stored exactly as given, so
        // "day" stays lower case and callers must compare it with equalsIgnoreCase.
        if (!scheduleFlag.equalsIgnoreCase(SECONDLY)
                && !scheduleFlag.equalsIgnoreCase(MINUTELY)
                && !scheduleFlag.equalsIgnoreCase(HOURLY)
                && !scheduleFlag.equalsIgnoreCase(DAILY)
                && !scheduleFlag.equalsIgnoreCase(WEEKLY)
                && !scheduleFlag.equalsIgnoreCase(MONTHLY)
                && !scheduleFlag.equalsIgnoreCase(YEARLY)
                && !scheduleFlag.equalsIgnoreCase(CUSTOM)) {
            throw new IllegalArgumentException("Schedule Flag must be predefined in JobSchedule.");
        }

        this.scheduleFlag = scheduleFlag;
    }

    public String getScheduleFlag() {
        return scheduleFlag;
    }

    public void setStartTime(Date startTime) {
        if (startTime == null) throw new IllegalArgumentException("Start time cannot be null");
        this.startTime = startTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * With dayOfMonth and month both above 0 the full date is built, using the current year when
     * year is 0 or below. With dayOfMonth above 0 but month 0 or below, startTime is left
     * unchanged. With dayOfMonth 0 or below only the time of day is used, on today's date. The
     * result is not checked against endTime.
     */
    public void setStartTime(int second, int minute, int hour, int dayOfMonth, int month, int year) {
        if (dayOfMonth > 0) {
            if (month > 0) {
                if (year > 0) {
                    startTime = TriggerUtils.getDateOf(second, minute, hour, dayOfMonth, month, year);
                } else {
                    startTime = TriggerUtils.getDateOf(second, minute, hour, dayOfMonth, month);
                }
            }
        } else {
            startTime = TriggerUtils.getDateOf(second, minute, hour);
        }
    }

    /**
     * Null clears the end time; an end equal to the start passes, since only a start strictly
     * after the end is rejected.
     */
    public void setEndTime(Date endTime) {
        Date sTime = getStartTime();
        if (sTime != null && endTime != null && sTime.after(endTime))
            throw new IllegalArgumentException("End time cannot be before start time");

        this.endTime = endTime;
    }

    /**
     * Chooses the date the same way as the int form of setStartTime, assigns it, and only then
     * checks it against the start.
     */
    public void setEndTime(int second, int minute, int hour, int dayOfMonth, int month, int year) {
        if (dayOfMonth > 0) {
           if (month > 0) {
               if (year > 0) {
                   endTime = TriggerUtils.getDateOf(second, minute, hour, dayOfMonth, month, year);
               } else {
                   endTime = TriggerUtils.getDateOf(second, minute, hour, dayOfMonth, month);
               }
           }
        } else {
           endTime = TriggerUtils.getDateOf(second, minute, hour);
        }
        Date sTime = getStartTime();
        if (sTime != null && endTime != null) {
           if (sTime.after(endTime)) {
              endTime = null; // nullify value to avoid exception when updating
              // The old end time is lost on rejection and not restored, because the new value was
              // assigned before the check.
              throw new IllegalArgumentException("End time cannot be before start time");
           }
        }
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setSecond(int second) {
        if (second < 0 || second > 59) throw new IllegalArgumentException("second must be between 0-59");
        this.second = second;
    }

    public int getSecond() {
        return second;
    }

    public void setMinute(int minute) {
        if (minute < 0 || minute > 59) throw new IllegalArgumentException("minute must be between 0-59");
        this.minute = minute;
    }

    public int getMinute() {
        return minute;
    }

    public void setHour(int hour) {
        if (hour < 0 || hour > 23) throw new IllegalArgumentException("hour must be between 0-23");
        this.hour = hour;
    }

    public int getHour() {
        return hour;
    }

    /**
     * Uses the SUNDAY to SATURDAY numbering.
     */
    public void setDayOfWeek(int dayOfWeek) {
        if (dayOfWeek < 1 || dayOfWeek > 7) throw new IllegalArgumentException("dayOfWeek must be between 1-7 or SUN-SAT");
        this.dayOfWeek = dayOfWeek;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfMonth(int dayOfMonth) {
        if (dayOfMonth < 1 || dayOfMonth > 31) throw new IllegalArgumentException("dayOfMonth must be between 1-31");
        this.dayOfMonth = dayOfMonth;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setMonth(int month) {
        if (month < 1 || month > 12) throw new IllegalArgumentException("month must be between 1-12 or JAN-DEC");
        this.month = month;
    }

    public int getMonth() {
        return month;
    }

    public void setYear(int year) {
        if (year < 1970 || year > 2099) throw new IllegalArgumentException("year must be between 1970-2099");
        this.year = year;
    }

    public int getYear() {
        return year;
    }

    /*********************************************************
     * Methods below are related to repeating functionality. *
     *********************************************************/

    public void setRepeatCount(int repeatCount) {
        // Accepts 0 and above plus REPEAT_INDEFINITELY; any other negative number, such as -2,
        // throws.
        if (repeatCount < 0 && repeatCount != REPEAT_INDEFINITELY) {
            throw new IllegalArgumentException("Repeat count must be >= 0, use the constant REPEAT_INDEFINITELY for infinite.");
        }
        this.repeatCount = repeatCount;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatInterval(int repeatInterval) {
        // No check is made, so zero or negative values are stored as given.
        this.repeatInterval = repeatInterval;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    /**
     * Multiplies the interval by the length of the flag's unit in milliseconds; for example, 5
     * with MINUTELY gives 5 * 60000 = 300000. The L suffix makes the product a long, so 30 with
     * DAILY gives 2592000000, which is larger than int's 2147483647. A null flag throws
     * NullPointerException.
     */
    public long getRepeatIntervalInMiliSec() throws SchedulingException {
        if (repeatIntervalFlag.equalsIgnoreCase(SECONDLY)) return (repeatInterval * 1000L);
        if (repeatIntervalFlag.equalsIgnoreCase(MINUTELY)) return (repeatInterval * 60000L);
        if (repeatIntervalFlag.equalsIgnoreCase(HOURLY)) return (repeatInterval * 3600000L);
        if (repeatIntervalFlag.equalsIgnoreCase(DAILY)) return (repeatInterval * 86400000L);

        // Reached for WEEKLY, MONTHLY and YEARLY, which setRepeatIntervalFlag accepts but which
        // have no unit length in this method.
        throw new SchedulingException("Unable to determine Repeat Interval in miliseconds");
    }

    /**
     * Unlike setScheduleFlag, this does not accept CUSTOM; a null flag throws
     * NullPointerException.
     */
    public void setRepeatIntervalFlag(String repeatIntervalFlag) {
        if (!repeatIntervalFlag.equalsIgnoreCase(SECONDLY)
                && !repeatIntervalFlag.equalsIgnoreCase(MINUTELY)
                && !repeatIntervalFlag.equalsIgnoreCase(HOURLY)
                && !repeatIntervalFlag.equalsIgnoreCase(DAILY)
                && !repeatIntervalFlag.equalsIgnoreCase(WEEKLY)
                && !repeatIntervalFlag.equalsIgnoreCase(MONTHLY)
                && !repeatIntervalFlag.equalsIgnoreCase(YEARLY)) {
            throw new IllegalArgumentException("Repeat Interval Flag must be predefined in JobSchedule.");
        }

        this.repeatIntervalFlag = repeatIntervalFlag;
    }

    /**
     * These helpers pair the count with its unit in one call; setMinutelyRepeatInterval(5), for
     * example, gives 300000 from getRepeatIntervalInMiliSec.
     */
    public void setSecondlyRepeatInterval(int repeatInterval) {
        setRepeatInterval(repeatInterval);
        setRepeatIntervalFlag(SECONDLY);
    }

    public void setMinutelyRepeatInterval(int repeatInterval) {
        setRepeatInterval(repeatInterval);
        setRepeatIntervalFlag(MINUTELY);
    }

    public void setHourlyRepeatInterval(int repeatInterval) {
        setRepeatInterval(repeatInterval);
        setRepeatIntervalFlag(HOURLY);
    }

    public void setDailyRepeatInterval(int repeatInterval) {
        setRepeatInterval(repeatInterval);
        setRepeatIntervalFlag(DAILY);
    }

    /**
     * The weekly, monthly and yearly helpers store flags for which getRepeatIntervalInMiliSec
     * throws SchedulingException.
     */
    public void setWeeklyRepeatInterval(int repeatInterval) {
        setRepeatInterval(repeatInterval);
        setRepeatIntervalFlag(WEEKLY);
    }

    public void setMonthlyRepeatInterval(int repeatInterval) {
        setRepeatInterval(repeatInterval);
        setRepeatIntervalFlag(MONTHLY);
    }

    public void setYearlyRepeatInterval(int repeatInterval) {
        setRepeatInterval(repeatInterval);
        setRepeatIntervalFlag(YEARLY);
    }

    public String getRepeatIntervalFlag() {
        return repeatIntervalFlag;
    }

    /****************************************
     * Methods below are related to CRON job
     ****************************************/

    public void setMinutes(int startMinute, int endMinute) {
        // Checked before the reset, so a rejected call keeps the current minute settings.
        if (startMinute > endMinute) {
            throw new IllegalArgumentException("startMinute must not be bigger than endMinute");
        }

        // Clears both the int and the text form, so this call leaves only the form it writes
        // below.
        resetMinute();
        if (startMinute == endMinute) {
            // Equal ends collapse to one value that is checked for 0 to 59; if that check throws,
            // both forms stay cleared.
            setMinute(startMinute);
        } else {
            // For example, (5, 15) gives "5-15"; this path does not run the 0 to 59 check on
            // either end.
            minutes = startMinute + TO + endMinute;
        }
    }

    /**
     * Sorts the caller's list in place, and each element must be an Integer or a
     * ClassCastException follows.
     */
    public void setMinutes(List minutes) {
        resetMinute();
        // An empty list falls to the else branch, where get(0) throws IndexOutOfBoundsException
        // after the reset has already cleared both forms.
        if (minutes.size() > 1) {
            Collections.sort(minutes);
            this.minutes = "";

            // Appends every value except the last with a trailing comma, then adds the last alone;
            // [30, 0, 15] sorts to [0, 15, 30] and becomes "0,15,30". Duplicates are kept, so [5,
            // 5] gives "5,5".
            for (int i = 0; i < minutes.size() - 1; i++) {
                this.minutes = this.minutes + ((Integer) minutes.get(i)).intValue() + AND;
            }

            this.minutes = this.minutes + ((Integer) minutes.get(minutes.size() - 1)).intValue();
        } else {
            // A single item goes through setMinute and its range check instead of the text form.
            setMinute(((Integer) minutes.get(0)).intValue());
        }
    }

    public String getMinutes() {
        return minutes;
    }

    /**
     * Works like setMinutes(int, int): for example, (9, 17) stores "9-17", while (9, 9) goes
     * through setHour.
     */
    public void setHours(int startHour, int endHour) {
        if (startHour > endHour) {
            throw new IllegalArgumentException("startHour must not be bigger than endHour");
        }

        resetHour();
        if (startHour == endHour) {
            setHour(startHour);
        } else {
            hours = startHour + TO + endHour;
        }
    }

    /**
     * Same steps as setMinutes(List): sorts the caller's list, joins it with commas, and sends a
     * lone value to setHour.
     */
    public void setHours(List hours) {
        resetHour();
        if (hours.size() > 1) {
            Collections.sort(hours);
            this.hours = "";

            for (int i = 0; i < hours.size() - 1; i++) {
                this.hours = this.hours + ((Integer) hours.get(i)).intValue() + AND;
            }

            this.hours = this.hours + ((Integer) hours.get(hours.size() - 1)).intValue();
        } else {
            setHour(((Integer) hours.get(0)).intValue());
        }
    }

    public String getHours() {
        return hours;
    }

    /**
     * Days use the SUNDAY to SATURDAY numbering, so (MONDAY, FRIDAY) stores "2-6".
     */
    public void setDaysOfWeek(int startDayOfWeek, int endDayOfWeek) {
        if (startDayOfWeek > endDayOfWeek) {
            throw new IllegalArgumentException("startDayOfWeek must not be bigger than endDayOfWeek");
        }

        resetDayOfWeek();
        if (startDayOfWeek == endDayOfWeek) {
            setDayOfWeek(startDayOfWeek);
        } else {
            daysOfWeek = startDayOfWeek + TO + endDayOfWeek;
        }
    }

    /**
     * Same steps as setMinutes(List); sorting puts SUNDAY first, so [SATURDAY, SUNDAY] gives
     * "1,7".
     */
    public void setDaysOfWeek(List daysOfWeek) {
        resetDayOfWeek();
        if (daysOfWeek.size() > 1) {
            Collections.sort(daysOfWeek);
            this.daysOfWeek = "";

            for (int i = 0; i < daysOfWeek.size() - 1; i++) {
                this.daysOfWeek = this.daysOfWeek + ((Integer) daysOfWeek.get(i)).intValue() + AND;
            }

            this.daysOfWeek = this.daysOfWeek + ((Integer) daysOfWeek.get(daysOfWeek.size() - 1)).intValue();
        } else {
            setDayOfWeek(((Integer) daysOfWeek.get(0)).intValue());
        }
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    /**
     * For example, (1, 15) stores "1-15"; equal ends go through setDayOfMonth and its 1 to 31
     * check.
     */
    public void setDaysOfMonth(int startDayOfMonth, int endDayOfMonth) {
        if (startDayOfMonth > endDayOfMonth) {
            throw new IllegalArgumentException("startDayOfMonth must not be bigger than endDayOfMonth");
        }

        resetDayOfMonth();
        if (startDayOfMonth == endDayOfMonth) {
            setDayOfMonth(startDayOfMonth);
        } else {
            daysOfMonth = startDayOfMonth + TO + endDayOfMonth;
        }
    }

    public void setDaysOfMonth(List daysOfMonth) {
        resetDayOfMonth();
        if (daysOfMonth.size() > 1) {
            Collections.sort(daysOfMonth);
            this.daysOfMonth = "";

            for (int i = 0; i < daysOfMonth.size() - 1; i++) {
                this.daysOfMonth = this.daysOfMonth + ((Integer) daysOfMonth.get(i)).intValue() + AND;
            }

            this.daysOfMonth = this.daysOfMonth + ((Integer) daysOfMonth.get(daysOfMonth.size() - 1)).intValue();
        } else {
            setDayOfMonth(((Integer) daysOfMonth.get(0)).intValue());
        }
    }

    public String getDaysOfMonth() {
        return daysOfMonth;
    }

    /**
     * For example, (JAN, MAC) stores "1-3"; equal ends go through setMonth.
     */
    public void setMonths(int startMonth, int endMonth) {
        if (startMonth > endMonth) {
            throw new IllegalArgumentException("startMonth must not be bigger than endMonth");
        }

        resetMonth();
        if (startMonth == endMonth) {
            setMonth(startMonth);
        } else {
            months = startMonth + TO + endMonth;
        }
    }

    public void setMonths(List months) {
        resetMonth();
        if (months.size() > 1) {
            Collections.sort(months);
            this.months = "";

            for (int i = 0; i < months.size() - 1; i++) {
                this.months = this.months + ((Integer) months.get(i)).intValue() + AND;
            }

            this.months = this.months + ((Integer) months.get(months.size() - 1)).intValue();
        } else {
            setMonth(((Integer) months.get(0)).intValue());
        }
    }

    public String getMonths() {
        return months;
    }

    /**
     * Equal ends go through setYear and its 1970 to 2099 check; a wider range is stored as text
     * without that check.
     */
    public void setYears(int startYear, int endYear) {
        if (startYear > endYear) {
            throw new IllegalArgumentException("startYear must not be bigger than endYear");
        }

        resetYear();
        if (startYear == endYear) {
            setYear(startYear);
        } else {
            years = startYear + TO + endYear;
        }
    }

    /**
     * Same steps as setMinutes(List), with a lone value sent to setYear.
     */
    public void setYears(List years) {
        resetYear();
        if (years.size() > 1) {
            Collections.sort(years);
            this.years = "";

            for (int i = 0; i < years.size() - 1; i++) {
                this.years = this.years + ((Integer) years.get(i)).intValue() + AND;
            }

            this.years = this.years + ((Integer) years.get(years.size() - 1)).intValue();
        } else {
            setYear(((Integer) years.get(0)).intValue());
        }
    }

    public String getYears() {
        return years;
    }

    /**
     * Each reset sets the int form to -1 and the text form to null, which is the unset state for
     * that unit.
     */
    private void resetMinute() {
        minute = -1;
        minutes = null;
    }

    private void resetHour() {
        hour = -1;
        hours = null;
    }

    private void resetDayOfWeek() {
        dayOfWeek = -1;
        daysOfWeek = null;
    }

    private void resetDayOfMonth() {
        dayOfMonth = -1;
        daysOfMonth = null;
    }

    private void resetMonth() {
        month = -1;
        months = null;
    }

    private void resetYear() {
        year = -1;
        years = null;
    }

}
