/*
 * Narrows the year filter to one activity and one user. getCacheKey starts with this subclass's
 * name and appends both IDs, so year 2025, activity 3 and user 1 end in ":2025:3:1".
 */
package net.velnorel.data.transfer;

public class TransferActivityUserSelection extends TransferActivitySelection
{
	private Long activityID;
	private Long userID;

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

	@Override
	public String getCacheKey()
	{
		return super.getCacheKey() + ":" + activityID + ":" + userID;
	}
}
