/*
 * Integration tests that start an in-process HTTP server on a free loopback port before each test,
 * point a VelnorelWebClient at it as admin, and stop it afterwards, so no stored data carries from
 * one test to the next. Together they check login by name or by ID, saving and listing users and
 * activities, merging of activity lists, yearly reports and per-user sums, entries saved from
 * another host, and how service errors reach the caller.
 */
package net.velnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.velnorel.data.transfer.TransferActivity;
import net.velnorel.data.transfer.TransferActivitySelection;
import net.velnorel.data.transfer.TransferActivityUserSelection;
import net.velnorel.data.transfer.TransferRootObject;
import net.velnorel.data.transfer.TransferTimeEntry;
import net.velnorel.data.transfer.TransferUser;
import net.velnorel.web.server.VelnorelWebServer;

public class VelnorelWebClientTest
{
	private HttpServer server;
	private String url;
	private VelnorelWebClient client;

	/**
	 * Port 0 lets the system choose a free port, which is read back to build the URL. The
	 * admin/secret pair given to start is the login that every test's client uses.
	 */
	@Before
	public void startService() throws IOException
	{
		server = VelnorelWebServer.start(0, "admin", "secret");
		url = "http://localhost:" + server.getAddress().getPort() + "/";
		client = new VelnorelWebClient(url, "admin", "secret");
	}

	/**
	 * A delay of 0 stops the server at once. Each test builds a new server, so nothing saved here
	 * leaks into the next test.
	 */
	@After
	public void stopService()
	{
		server.stop(0);
	}

	/**
	 * A wrong password must produce a null current user rather than an exception.
	 */
	@Test
	public void logsInByNameAndPassword() throws IOException
	{
		assertEquals("admin", client.getCurrentUser().getName());
		assertNull(new VelnorelWebClient(url, "admin", "wrong").getCurrentUser());
	}

	/**
	 * 1L is the ID the tests expect for the admin that the server creates at startup.
	 */
	@Test
	public void connectsByUserIDAndPassword() throws IOException
	{
		assertEquals("admin", new VelnorelWebClient(url, 1L, "secret").getCurrentUser().getName());
		assertNull(new VelnorelWebClient(url, 1L, "wrong").getCurrentUser());
	}

	/**
	 * Renaming max to zoe and saving the same object again must update that record, not add one.
	 * The expected list therefore holds three names, not four, in name order (admin, bob, zoe)
	 * rather than in the order they were saved.
	 */
	@Test
	public void savesRenamesAndListsUsers() throws IOException
	{
		TransferUser user = client.saveUser(user("max"));
		user.setName("zoe");
		client.saveUser(user);
		client.saveUser(user("bob"));
		assertEquals("zoe", client.getUserWithID(user.getVelnorelWebID()).getName());
		assertEquals(Arrays.asList("admin", "bob", "zoe"), client.getAllUser().stream().map(TransferUser::getName).collect(Collectors.toList()));
		// A client with a wrong password is expected to get null back from both calls instead of
		// an exception.
		VelnorelWebClient stranger = new VelnorelWebClient(url, "admin", "wrong");
		assertNull(stranger.saveUser(user("eve")));
		assertNull(stranger.getAllUser());
	}

	@Test
	public void savesGetsAndDeletesActivity() throws IOException
	{
		TransferActivity activity = client.saveActivity(activity("Coding"));
		assertEquals("Coding", client.getActivityWithID(activity.getVelnorelWebID()).getName());
		assertEquals(1, client.getAllActivities().size());
		client.deleteActivity(activity);
		assertTrue(client.getAllActivities().isEmpty());
	}

	/**
	 * eve logs in with the "pw" password that the user helper sets. Beta is saved by eve but
	 * assigned to user 1, Gamma is saved by the admin and also assigned to user 1, and Hidden
	 * belongs to eve alone.
	 */
	@Test
	public void mergesAdministeredAndAssignedActivities() throws IOException
	{
		client.saveUser(user("eve"));
		VelnorelWebClient eve = new VelnorelWebClient(url, "eve", "pw");
		TransferActivity assigned = activity("Beta");
		assigned.getUserIDs().add(1L);
		eve.saveActivity(assigned);
		eve.saveActivity(activity("Hidden"));
		TransferActivity own = activity("Gamma");
		own.getUserIDs().add(1L);
		client.saveActivity(own);
		client.saveActivity(activity("Alpha"));
		// Gamma appears once and Hidden is absent, so the admin's administered and assigned
		// activities must be merged without duplicates and sorted by name.
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), client.getAllActivities().stream().map(TransferActivity::getName).collect(Collectors.toList()));
	}

	@Test
	public void reportsSavedTimeEntries() throws IOException
	{
		Long coding = client.saveActivity(activity("Coding")).getVelnorelWebID();
		Long meetings = client.saveActivity(activity("Meetings")).getVelnorelWebID();
		// In 2025, user 1 books 30 on Coding and user 99 books 20. In 2026 the entries are 60 and
		// 15 on Coding and 45 on Meetings.
		client.saveTimeEntry(entry(coding, 2025, 30));
		TransferTimeEntry others = entry(coding, 2025, 20);
		others.setUserID(99L);
		client.saveTimeEntry(others);
		client.saveTimeEntry(entry(coding, 2026, 60));
		client.saveTimeEntry(entry(coding, 2026, 15));
		client.saveTimeEntry(entry(meetings, 2026, 45));
		// The years come back ascending and without repeats, although 2026 has three entries.
		assertEquals(Arrays.asList(2025, 2026), client.getYearsForReporting());
		// For 2026 the report sums Coding as 60 + 15 = 75 and lists Meetings with 45, leaving both
		// 2025 entries out.
		TransferActivitySelection year = new TransferActivitySelection();
		year.setYear(2026);
		assertEquals(Arrays.asList("Coding 75", "Meetings 45"), client.getAllActivitiesForReporting(year).stream()
				.map(log -> log.getName() + " " + log.getDauer()).collect(Collectors.toList()));
		// Year 2025, Coding and user 1 keep only the 30 entry. User 99's 20 on the same activity
		// and year must not be added in.
		TransferActivityUserSelection mine = new TransferActivityUserSelection();
		mine.setYear(2025);
		mine.setActivityID(coding);
		mine.setUserID(1L);
		assertEquals(Long.valueOf(30), client.getDauerForSelection(mine));
	}

	@Test
	public void findsTimeEntriesSavedFromAnotherHost() throws Exception
	{
		// The client saves a 10 entry itself. The 20 entry below is posted by hand with the host
		// name another-host and the password string the server was started with.
		Long coding = client.saveActivity(activity("Coding")).getVelnorelWebID();
		client.saveTimeEntry(entry(coding, 2026, 10));
		TransferRootObject request = new TransferRootObject("SaveTimeEntry");
		request.setUserID(1L);
		request.setUserPasswordMD5("secret");
		request.setHostName("another-host");
		request.setDataObject(entry(coding, 2026, 20));
		URLConnection conn = new URL(url).openConnection();
		conn.setDoOutput(true);
		try (ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream())) {
			out.writeObject(request);
		}
		// Asking for the reply makes the connection send the buffered request, and waits until it
		// has been handled before the query below runs.
		new ObjectInputStream(conn.getInputStream()).readObject();
		// Only the entry saved under another-host is expected back, not the client's own 10 entry,
		// even though both were modified after the epoch.
		List<TransferTimeEntry> other = client.getAllOtherTimeEntriesForUserModifiedAfter(new Date(0));
		assertEquals(1, other.size());
		assertEquals(Long.valueOf(20), other.get(0).getDauer());
	}

	@Test
	public void passesOnServiceExceptions()
	{
		// An unknown service must reach invokeWithRetry's caller as an IOException carrying the
		// server's message unchanged, while invokeWithoutException returns null.
		IOException e = assertThrows(IOException.class, () -> client.invokeWithRetry("NoSuchService", null, null));
		assertEquals("Unbekannter Service NoSuchService", e.getMessage());
		assertNull(client.invokeWithoutException("NoSuchService", null, null));
	}

	/**
	 * Every test user gets the password string "pw", which eve's client uses to log in.
	 */
	private static TransferUser user(String name)
	{
		TransferUser user = new TransferUser();
		user.setName(name);
		user.setPasswordMD5("pw");
		return user;
	}

	private static TransferActivity activity(String name)
	{
		TransferActivity activity = new TransferActivity();
		activity.setName(name);
		return activity;
	}

	private static TransferTimeEntry entry(Long activityID, int year, long dauer)
	{
		TransferTimeEntry entry = new TransferTimeEntry();
		entry.setActivityID(activityID);
		// GregorianCalendar months start at 0, so 5 means June. June 1 lies far from a year
		// boundary, so the entry stays in the year that was passed in.
		entry.setDate(new GregorianCalendar(year, 5, 1).getTime());
		entry.setDauer(dauer);
		return entry;
	}
}
