/*
 * Login query object. The name and password string are fixed at construction, and status and
 * velnorelWebID are filled in as the answer. status starts false, the boolean default, and the ID
 * stays null until it is set.
 */
package net.velnorel.data.transfer;

import java.io.Serializable;

public class TransferUserCheck implements Serializable
{
	private final String userName;
	private final String userPasswordMD5;
	private boolean status;
	private Long velnorelWebID;

	public TransferUserCheck(String userName, String userPasswordMD5)
	{
		this.userName = userName;
		this.userPasswordMD5 = userPasswordMD5;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getUserPasswordMD5()
	{
		return userPasswordMD5;
	}

	public boolean getStatus()
	{
		return status;
	}

	public void setStatus(boolean status)
	{
		this.status = status;
	}

	public Long getVelnorelWebID()
	{
		return velnorelWebID;
	}

	public void setVelnorelWebID(Long velnorelWebID)
	{
		this.velnorelWebID = velnorelWebID;
	}
}
