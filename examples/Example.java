/*
 * Example: logs in, saves two activities with a time entry on each, then prints the activities and this year's report.
 * Args: URL USER PASSWORD
 */
import java.util.Calendar;
import java.util.Date;

import net.velnorel.VelnorelWebClient;
import net.velnorel.data.transfer.TransferActivity;
import net.velnorel.data.transfer.TransferActivityLog;
import net.velnorel.data.transfer.TransferActivitySelection;
import net.velnorel.data.transfer.TransferTimeEntry;

public class Example
{
	public static void main(String[] args) throws Exception
	{
		// Expects the URL, user name and password as the first three arguments; fewer throws
		// ArrayIndexOutOfBoundsException.
		VelnorelWebClient client = new VelnorelWebClient(args[0], args[1], args[2]);
		for (String name : new String[] { "Development", "Meetings" }) {
			TransferActivity activity = new TransferActivity();
			activity.setName(name);
			TransferTimeEntry entry = new TransferTimeEntry();
			// The activity is saved first because the time entry needs the ID carried by the saved
			// copy.
			entry.setActivityID(client.saveActivity(activity).getVelnorelWebID());
			// The entry is dated today, so it falls into the current year's report printed below.
			entry.setDate(new Date());
			// Each of the two entries books 90, and the report line below prints the totals as
			// minutes.
			entry.setDauer(90L);
			client.saveTimeEntry(entry);
		}
		for (TransferActivity activity : client.getAllActivities()) {
			System.out.println("Activity " + activity.getVelnorelWebID() + ": " + activity.getName());
		}
		System.out.println("Years: " + client.getYearsForReporting());
		TransferActivitySelection selection = new TransferActivitySelection();
		// The current year is read from the default calendar, matching the date the entries were
		// saved with.
		selection.setYear(Calendar.getInstance().get(Calendar.YEAR));
		for (TransferActivityLog log : client.getAllActivitiesForReporting(selection)) {
			System.out.println(log.getName() + ": " + log.getDauer() + " minutes");
		}
	}
}
