/*
 * Serializable report row that pairs an activity's ID and name with a total held in dauer. All
 * three fields are nullable boxed values filled through setters.
 */
package net.velnorel.data.transfer;

import java.io.Serializable;

public class TransferActivityLog implements Serializable
{
	private Long velnorelWebID;
	private String name;
	private Long dauer;

	public Long getVelnorelWebID()
	{
		return velnorelWebID;
	}

	public void setVelnorelWebID(Long velnorelWebID)
	{
		this.velnorelWebID = velnorelWebID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Long getDauer()
	{
		return dauer;
	}

	public void setDauer(Long dauer)
	{
		this.dauer = dauer;
	}
}
