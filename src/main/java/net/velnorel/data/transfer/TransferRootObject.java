/*
 * Request envelope that carries one serialized call. It holds a service name fixed at
 * construction, plus a caller ID, password string, host name and any Serializable payload, all set
 * later through setters. userName can be set but has no getter here, so code using this class can
 * never read it back.
 */
package net.velnorel.data.transfer;

import java.io.Serializable;

public class TransferRootObject implements Serializable
{
	private final String serviceName;
	private Long userID;
	private String userPasswordMD5;
	private String userName;
	private Serializable dataObject;
	private String hostName;

	public TransferRootObject(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public Long getUserID()
	{
		return userID;
	}

	public void setUserID(Long userID)
	{
		this.userID = userID;
	}

	public String getUserPasswordMD5()
	{
		return userPasswordMD5;
	}

	public void setUserPasswordMD5(String userPasswordMD5)
	{
		this.userPasswordMD5 = userPasswordMD5;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public Serializable getDataObject()
	{
		return dataObject;
	}

	public void setDataObject(Serializable dataObject)
	{
		this.dataObject = dataObject;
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
