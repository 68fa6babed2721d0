/*
 * Serializable user record with an ID, a name and a password string, ordered by name so that lists
 * of users can be sorted.
 */
package net.velnorel.data.transfer;

import java.io.Serializable;

public class TransferUser implements Serializable, Comparable<TransferUser>
{
	private Long velnorelWebID;
	private String name;
	private String passwordMD5;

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

	public String getPasswordMD5()
	{
		return passwordMD5;
	}

	public void setPasswordMD5(String passwordMD5)
	{
		this.passwordMD5 = passwordMD5;
	}

	/**
	 * Compares names only, with String.compareTo, so the order is case-sensitive and two users
	 * with the same name compare as 0 even when their IDs differ. A null name on either side
	 * throws NullPointerException.
	 */
	public int compareTo(TransferUser other)
	{
		return name.compareTo(other.name);
	}
}
