/*
 * Stand-in for the time-tracking web service, which can't be had: it keeps users, activities and
 * time entries in memory and answers each serialized TransferRootObject posted to it on localhost.
 */
package net.velnorel.web.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.velnorel.data.transfer.ServiceException;
import net.velnorel.data.transfer.TransferActivity;
import net.velnorel.data.transfer.TransferActivityLog;
import net.velnorel.data.transfer.TransferActivitySelection;
import net.velnorel.data.transfer.TransferActivityUserSelection;
import net.velnorel.data.transfer.TransferRootObject;
import net.velnorel.data.transfer.TransferTimeEntry;
import net.velnorel.data.transfer.TransferUser;
import net.velnorel.data.transfer.TransferUserCheck;

public class VelnorelWebServer implements HttpHandler
{
	private final Map<Long, TransferUser> users = new TreeMap<>();
	private final Map<Long, TransferActivity> activities = new TreeMap<>();
	private final Map<Long, TransferTimeEntry> entries = new TreeMap<>();
	private long nextID = 1;

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), args[1], args[2]);
	}

	public static HttpServer start(int port, String userName, String passwordMD5) throws IOException
	{
		VelnorelWebServer service = new VelnorelWebServer();
		TransferUser user = new TransferUser();
		user.setName(userName);
		user.setPasswordMD5(passwordMD5);
		user.setVelnorelWebID(service.store(service.users, null, user));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", service);
		server.start();
		return server;
	}

	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		Serializable answer;
		try {
			answer = answer((TransferRootObject)new ObjectInputStream(exchange.getRequestBody()).readObject());
		} catch (Exception e) {
			answer = e instanceof ServiceException ? e : new ServiceException(e.toString());
		}
		exchange.sendResponseHeaders(200, 0);
		try (ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody())) {
			out.writeObject(answer);
		}
	}

	private Serializable answer(TransferRootObject request) throws ServiceException
	{
		String service = request.getServiceName().substring(request.getServiceName().lastIndexOf('.') + 1);
		Serializable input = request.getDataObject();
		if (service.equals("UserPasswordCheck")) {
			TransferUserCheck check = (TransferUserCheck)input;
			check.setStatus(false);
			for (TransferUser user : users.values()) {
				if (user.getName().equals(check.getUserName()) && user.getPasswordMD5().equals(check.getUserPasswordMD5())) {
					check.setStatus(true);
					check.setVelnorelWebID(user.getVelnorelWebID());
				}
			}
			return check;
		}
		TransferUser caller = users.get(request.getUserID());
		if (caller == null || !caller.getPasswordMD5().equals(request.getUserPasswordMD5())) {
			throw new ServiceException("Benutzer oder Passwort falsch");
		}
		Long callerID = caller.getVelnorelWebID();
		switch (service) {
		case "GetUser":
			return found(users, ((TransferUser)input).getVelnorelWebID());
		case "SaveUser":
			TransferUser user = (TransferUser)input;
			user.setVelnorelWebID(store(users, user.getVelnorelWebID(), user));
			return user;
		case "GetAllUser":
			return new Vector<>(users.values());
		case "SaveActivity":
			TransferActivity activity = (TransferActivity)input;
			if (activity.getAdminID() == null) {
				activity.setAdminID(callerID);
			}
			activity.setVelnorelWebID(store(activities, activity.getVelnorelWebID(), activity));
			return activity;
		case "GetActivity":
			return found(activities, ((TransferActivity)input).getVelnorelWebID());
		case "DeleteActivity":
			activities.remove(((TransferActivity)input).getVelnorelWebID());
			return null;
		case "GetAllActivitiesForAdmin":
			return activities.values().stream().filter(a -> callerID.equals(a.getAdminID())).collect(Collectors.toCollection(Vector::new));
		case "GetAllActivitiesForUser":
			return activities.values().stream().filter(a -> a.getUserIDs().contains(callerID)).collect(Collectors.toCollection(Vector::new));
		case "SaveTimeEntry":
			TransferTimeEntry entry = (TransferTimeEntry)input;
			if (entry.getUserID() == null) {
				entry.setUserID(callerID);
			}
			entry.setModified(new Date());
			entry.setHostName(request.getHostName());
			entry.setVelnorelWebID(store(entries, entry.getVelnorelWebID(), entry));
			return entry;
		case "GetAllOtherTimeEntriesModifiedAfter":
			return entries.values().stream().filter(e -> callerID.equals(e.getUserID()) && e.getModified().after((Date)input)
					&& !e.getHostName().equals(request.getHostName())).collect(Collectors.toCollection(Vector::new));
		case "GetYearsForReporting":
			return new Vector<>(entries.values().stream().map(e -> year(e)).collect(Collectors.toCollection(TreeSet::new)));
		case "GetSumTimeEntryForReporting":
			TransferActivityUserSelection selection = (TransferActivityUserSelection)input;
			return worked(selection.getActivityID(), selection.getYear()).filter(e -> selection.getUserID().equals(e.getUserID()))
					.mapToLong(TransferTimeEntry::getDauer).sum();
		case "GetAllActivitiesForReporting":
			Integer year = ((TransferActivitySelection)input).getYear();
			Vector<TransferActivityLog> logs = new Vector<>();
			for (TransferActivity reported : activities.values()) {
				List<TransferTimeEntry> worked = worked(reported.getVelnorelWebID(), year).collect(Collectors.toList());
				if (!worked.isEmpty()) {
					TransferActivityLog log = new TransferActivityLog();
					log.setVelnorelWebID(reported.getVelnorelWebID());
					log.setName(reported.getName());
					log.setDauer(worked.stream().mapToLong(TransferTimeEntry::getDauer).sum());
					logs.add(log);
				}
			}
			return logs;
		default:
			throw new ServiceException("Unbekannter Service " + service);
		}
	}

	private <T> Long store(Map<Long, T> map, Long id, T value)
	{
		if (id == null) {
			id = nextID++;
		}
		map.put(id, value);
		return id;
	}

	private static <T> T found(Map<Long, T> map, Long id) throws ServiceException
	{
		T value = map.get(id);
		if (value == null) {
			throw new ServiceException("Unbekannte ID " + id);
		}
		return value;
	}

	private Stream<TransferTimeEntry> worked(Long activityID, Integer year)
	{
		return entries.values().stream().filter(e -> e.getActivityID().equals(activityID) && year.equals(year(e)));
	}

	private static Integer year(TransferTimeEntry entry)
	{
		return entry.getDate().toInstant().atZone(ZoneId.systemDefault()).getYear();
	}
}
