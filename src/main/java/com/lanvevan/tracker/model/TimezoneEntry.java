/*
 * Pairs an offset in minutes with its display name and a checked flag that can be changed later.
 */
package com.lanvevan.tracker.model;

public class TimezoneEntry extends BaseEntry
{
	private int timezoneMinute;
	private String showname;
	private boolean checked = false;
	
	/**
	 * One shared static instance, so calling setChecked on it changes it for every holder. 480
	 * minutes is 8 hours, matching its name.
	 */
	public static final TimezoneEntry DEFAULT = new TimezoneEntry(480, "UTC+08:00", false);
	
	public TimezoneEntry(int timezoneMinute, String showname, boolean checked)
	{
		this.timezoneMinute = timezoneMinute;
		this.showname = showname;
		this.checked = checked;
	}

	public int getTimezoneMinute()
	{
		return timezoneMinute;
	}

	public String getShowname()
	{
		return showname;
	}

	public boolean getChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
	
}
