/*
 * Serializable year filter. getCacheKey joins the runtime class name and the year, for example
 * "net.velnorel.data.transfer.TransferActivitySelection:2026", or ":null" when no year is set.
 */
package net.velnorel.data.transfer;

import java.io.Serializable;

public class TransferActivitySelection implements Serializable
{
	private Integer year;

	public Integer getYear()
	{
		return year;
	}

	public void setYear(Integer year)
	{
		this.year = year;
	}

	public String getCacheKey()
	{
		return getClass().getName() + ":" + year;
	}
}
