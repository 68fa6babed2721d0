/*
 * Serializable record of one activity: its ID, name, the ID of the user who administers it and the
 * IDs of the users assigned to it. Every field starts null except the user list, which starts
 * empty.
 */
package net.velnorel.data.transfer;

import java.io.Serializable;
import java.util.Vector;

public class TransferActivity implements Serializable
{
	private Long velnorelWebID;
	private String name;
	private Long adminID;
	private final Vector<Long> userIDs = new Vector<Long>();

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

	public Long getAdminID()
	{
		return adminID;
	}

	public void setAdminID(Long adminID)
	{
		this.adminID = adminID;
	}

	/**
	 * Returns the final field itself, not a copy, so callers assign users by adding IDs to this
	 * vector before saving. It is never null.
	 */
	public Vector<Long> getUserIDs()
	{
		return userIDs;
	}
}
