/*
 * An id and display name fixed at construction, paired with a checked flag that can be changed
 * later.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;

public class OptionCheckEntry implements Serializable
{
	private int id;
	private String showname;
	/**
	 * The false initializer never shows, because the only constructor always assigns checked.
	 */
	private boolean checked = false;
	
	
	public OptionCheckEntry(int id, String showname, boolean checked)
	{
		this.id = id;
		this.showname = showname;
		this.checked = checked;
	}

	public int getId()
	{
		return id;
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
