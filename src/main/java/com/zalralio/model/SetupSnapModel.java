/*
 * Reminder settings with the scheduling arithmetic on top: getTimeValue builds the next firing
 * from the stored clock time, weekday flags and day of month, and getRepeatLength derives the gap
 * to the firing after it, both using setMonthDay to clamp the day to the month's length. Each new
 * object takes the current time as its id.
 */
package com.zalralio.model;

import java.util.Calendar;

/**
 * One reminder. Stored by CoreBroadCast as JSON (keys are the field names) and passed to the
 * detail screen as a Serializable extra.
 */
public class SetupSnapModel extends BaseModel {

	private static final long serialVersionUID = -3542170880436853121L;
	/**
	 * 86,400,000 ms, a fixed day length that does not follow clock changes.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private long id;//编号,新建时取当前时间
	private String name;//名称
	private String setContent;//提示内容
	private String audioPath;//语音文件(assets中的名称或文件路径)
	private int on_off;//0:关 1:开
	private int setType;//1:每日 2:每月
	private int days;//每月的第几日
	/**
	 * hour is read as HOUR_OF_DAY, a 24-hour value.
	 */
	private int hour;
	private int minute;
	private int second;
	private int w1;//星期一 1:选中
	private int w2;//星期二
	private int w3;//星期三
	private int w4;//星期四
	private int w5;//星期五
	private int w6;//星期六
	private int w7;//星期日

	public SetupSnapModel() {
		super();
		this.id = System.currentTimeMillis();
	}

	/**
	 * The next moment (epoch ms) after now that the reminder fires; 0 when it is switched off.
	 * Daily: today at hour:minute:second, or a later day when that is past or its weekday is not
	 * checked (no weekday checked means every day). Monthly: day "days" of this month (the last
	 * day when the month is shorter), or of next month when that is past.
	 */
	public long getTimeValue() {
		if (on_off != 1) {
			return 0;
		}
		long now = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		// Starts from today's date with the stored clock time and milliseconds cleared, so results
		// fall on whole seconds.
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, 0);
		if (setType == 2) {
			setMonthDay(cal);
			if (cal.getTimeInMillis() <= now) {
				// Going to day 1 before adding a month keeps the step inside the next month, and
				// setMonthDay then clamps against that month: days 31, already past in February,
				// lands on 31 March.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.add(Calendar.MONTH, 1);
				setMonthDay(cal);
			}
		} else {
			if (cal.getTimeInMillis() <= now) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			int[] weeks = { w7, w1, w2, w3, w4, w5, w6 };// 按Calendar.SUNDAY(1)..SATURDAY(7)排列
			boolean anyWeek = false;
			for (int w : weeks) {
				anyWeek |= w == 1;
			}
			// With only Wednesday checked, an 08:00 reminder at 09:00 on Monday moves to Tuesday
			// 08:00 and then Wednesday 08:00; the loop runs at most six times.
			while (anyWeek && weeks[cal.get(Calendar.DAY_OF_WEEK) - 1] != 1) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		return cal.getTimeInMillis();
	}

	/**
	 * The repeat interval (ms): a day for daily; for monthly, from the next firing to the same day
	 * one month later.
	 */
	public long getRepeatLength() {
		if (setType != 2) {
			return DAY;
		}
		long next = getTimeValue();
		Calendar cal = Calendar.getInstance();
		// When the reminder is off, the interval is measured from the current moment instead.
		if (next > 0) {
			cal.setTimeInMillis(next);
		}
		long start = cal.getTimeInMillis();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, 1);
		setMonthDay(cal);
		// The time of day stays fixed, so a next firing of 31 January 08:00 with days 31 gives 28
		// February 08:00 in a common year, a gap of 28 days.
		return cal.getTimeInMillis() - start;
	}

	private void setMonthDay(Calendar cal) {
		// days is held to 1 or more and to the month's actual length, so 0 gives the 1st and 31 in
		// April gives the 30th.
		cal.set(Calendar.DAY_OF_MONTH, Math.min(Math.max(days, 1), cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSetContent() {
		return setContent;
	}

	public void setSetContent(String setContent) {
		this.setContent = setContent;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public int getOn_off() {
		return on_off;
	}

	public void setOn_off(int on_off) {
		this.on_off = on_off;
	}

	public int getSetType() {
		return setType;
	}

	public void setSetType(int setType) {
		this.setType = setType;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getW1() {
		return w1;
	}

	public void setW1(int w1) {
		this.w1 = w1;
	}

	public int getW2() {
		return w2;
	}

	public void setW2(int w2) {
		this.w2 = w2;
	}

	public int getW3() {
		return w3;
	}

	public void setW3(int w3) {
		this.w3 = w3;
	}

	public int getW4() {
		return w4;
	}

	public void setW4(int w4) {
		this.w4 = w4;
	}

	public int getW5() {
		return w5;
	}

	public void setW5(int w5) {
		this.w5 = w5;
	}

	public int getW6() {
		return w6;
	}

	public void setW6(int w6) {
		this.w6 = w6;
	}

	public int getW7() {
		return w7;
	}

	public void setW7(int w7) {
		this.w7 = w7;
	}

	@Override
	protected String getCurrentClassName() {
		return this.getClass().getName();
	}

}
