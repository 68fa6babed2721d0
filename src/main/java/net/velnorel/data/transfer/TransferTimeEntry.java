/*
 * Serializable record of one time booking: the activity and user it belongs to, its date and a
 * dauer amount. It also holds a modified timestamp and a host name. Every field is a nullable
 * object, and the example and tests leave the ID, user, modified time and host unset before
 * saving.
 */
package net.velnorel.data.transfer;

import java.io.Serializable;
import java.util.Date;

public class TransferTimeEntry implements Serializable
{
	private Long velnorelWebID;
	private Long activityID;
	private Long userID;
	/**
	 * java.util.Date is mutable, and both the getter and the setter pass the same instance along.
	 * Changing a date after setting or getting it therefore changes this entry too.
	 */
	private Date date;
	private Long dauer;
	private Date modified;
	private String hostName;

	public Long getVelnorelWebID()
	{
		return velnorelWebID;
	}

	public void setVelnorelWebID(Long velnorelWebID)
	{
		this.velnorelWebID = velnorelWebID;
	}

	public Long getActivityID()
	{
		return activityID;
	}

	public void setActivityID(Long activityID)
	{
		this.activityID = activityID;
	}

	public Long getUserID()
	{
		return userID;
	}

	public void setUserID(Long userID)
	{
		this.userID = userID;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public Long getDauer()
	{
		return dauer;
	}

	public void setDauer(Long dauer)
	{
		this.dauer = dauer;
	}

	public Date getModified()
	{
		return modified;
	}

	public void setModified(Date modified)
	{
		this.modified = modified;
	}

	public String getHostName()
	{
		return hostName;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}
}
