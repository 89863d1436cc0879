/*
 * Checks SetupSnapModel's next firing time and repeat length for daily, weekday and monthly
 * reminders against the real clock. reminder builds a switched-on model from a type (1 daily, 2
 * monthly), a day, a time and weekday numbers. next asserts the firing falls exactly on the
 * reminder's time, lies after now, and that one period earlier does not.
 */
package com.zalralio.model;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Calendar;

/**
 * The time rules of a reminder. Now is the clock's, so each result is checked by what makes it
 * the next firing: on the reminder's time, day and weekday, after now, and a period earlier not.
 */
public class SetupSnapModelTest {

	/**
	 * One day in milliseconds, the repeat length expected of a daily reminder.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * WEEK[w - 1] is the Calendar weekday for reminder weekday w, with 1 meaning Monday and 7
	 * Sunday.
	 */
	private static final int[] WEEK = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
			Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

	private static SetupSnapModel reminder(int type, int days, int hour, int minute, int... weekdays) {
		SetupSnapModel m = new SetupSnapModel();
		m.setOn_off(1);
		m.setSetType(type);
		m.setDays(days);
		m.setHour(hour);
		m.setMinute(minute);
		for (int w : weekdays) {
			switch (w) {
			case 1: m.setW1(1); break;
			case 2: m.setW2(1); break;
			case 3: m.setW3(1); break;
			case 4: m.setW4(1); break;
			case 5: m.setW5(1); break;
			case 6: m.setW6(1); break;
			// Any number other than 1 to 6 sets W7.
			default: m.setW7(1);
			}
		}
		return m;
	}

	/** Checks the firing is at the reminder's hour:minute:second, after now, and the one a period before is not. */
	private static Calendar next(SetupSnapModel m, int field, int period) {
		// Reading the clock on both sides of getTimeValue brackets the now the model used, so the
		// checks hold even if the clock moves during the call.
		long before = System.currentTimeMillis();
		long time = m.getTimeValue();
		long after = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		assertEquals(m.getHour(), c.get(Calendar.HOUR_OF_DAY));
		assertEquals(m.getMinute(), c.get(Calendar.MINUTE));
		assertEquals(m.getSecond(), c.get(Calendar.SECOND));
		assertEquals(0, c.get(Calendar.MILLISECOND));
		assertTrue(time > before);
		Calendar earlier = (Calendar) c.clone();
		earlier.add(field, -period);
		// A period earlier must not be after now, so this is the next firing and not a later one;
		// for example, with DAY_OF_MONTH and 7 a weekday firing is at most a week away.
		assertTrue(earlier.getTimeInMillis() <= after);
		return c;
	}

	@Test
	public void dailyFiresWithinADayAndATimePastTodayRollsToTomorrow() {
		for (int hour = 0; hour < 24; hour++) {
			// Every hour of the day at half past must fire within one day of now.
			next(reminder(1, 0, hour, 30), Calendar.DAY_OF_MONTH, 1);
		}
		// midnight is always past today, so it is tomorrow's
		Calendar c = next(reminder(1, 0, 0, 0), Calendar.DAY_OF_MONTH, 1);
		Calendar today = Calendar.getInstance();
		assertNotEquals(today.get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
		assertEquals(DAY, reminder(1, 0, 8, 0).getRepeatLength());
	}

	@Test
	public void dailyWithWeekdaysFiresOnTheNextCheckedDay() {
		for (int w = 1; w <= 7; w++) {
			// midnight is past, so today's own weekday comes a week later
			Calendar c = next(reminder(1, 0, 0, 0, w), Calendar.DAY_OF_MONTH, 7);
			// Each single checked weekday lands on its own Calendar weekday.
			assertEquals(WEEK[w - 1], c.get(Calendar.DAY_OF_WEEK));
		}
		SetupSnapModel both = reminder(1, 0, 12, 0, 1, 5);
		// With Monday and Friday both checked, the firing is whichever of the two comes first.
		assertEquals(Math.min(reminder(1, 0, 12, 0, 1).getTimeValue(), reminder(1, 0, 12, 0, 5).getTimeValue()),
				both.getTimeValue());
	}

	@Test
	public void monthlyFiresOnItsDayOrTheMonthsLastDay() {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// Days 29 to 31 cover months shorter than the day, where the firing falls on the month's
		// last day; today covers a firing that is either still ahead or already past this month.
		for (int day : new int[] { 1, 15, 28, 29, 31, today }) {
			SetupSnapModel m = reminder(2, day, 0, 0);
			Calendar c = next(m, Calendar.MONTH, 1);
			assertEquals(Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)), c.get(Calendar.DAY_OF_MONTH));
			// the interval reaches the same day of the month after
			Calendar after = Calendar.getInstance();
			// Adding the repeat length must reach midnight of the same clamped day in the next
			// month; for example, a day-31 firing on 31 January must land on the last day of
			// February.
			after.setTimeInMillis(m.getTimeValue() + m.getRepeatLength());
			assertEquals((c.get(Calendar.MONTH) + 1) % 12, after.get(Calendar.MONTH));
			assertEquals(Math.min(day, after.getActualMaximum(Calendar.DAY_OF_MONTH)), after.get(Calendar.DAY_OF_MONTH));
			assertEquals(0, after.get(Calendar.HOUR_OF_DAY));
		}
	}

	@Test
	public void aReminderThatIsOffNeverFires() {
		for (SetupSnapModel m : new SetupSnapModel[] { reminder(1, 0, 23, 0), reminder(2, 20, 23, 0) }) {
			m.setOn_off(0);
			// An off reminder gives no positive time, whichever type it is.
			assertTrue(m.getTimeValue() <= 0);
		}
	}
}
