/*
 * Sends requests to one remote service URL and caches what comes back. For each call,
 * invokeInternal wraps the credentials and a payload in a TransferRootObject, writes it as a
 * Java-serialized object to the connection body, and reads one serialized reply through a class
 * filter. invoke first resolves the numeric user ID from name and password if it is still unknown.
 * invokeWithRetry and invokeWithoutException turn failures into IOExceptions or a Swing warning
 * dialog. Read methods look in one of two LFU reapable caches and fill them from the server on a
 * miss, while the user and activity save and delete methods clear the list cache.
 */
package net.velnorel;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.velnorel.data.transfer.ServiceException;
import net.velnorel.data.transfer.TransferActivity;
import net.velnorel.data.transfer.TransferActivityLog;
import net.velnorel.data.transfer.TransferActivitySelection;
import net.velnorel.data.transfer.TransferActivityUserSelection;
import net.velnorel.data.transfer.TransferRootObject;
import net.velnorel.data.transfer.TransferTimeEntry;
import net.velnorel.data.transfer.TransferUser;
import net.velnorel.data.transfer.TransferUserCheck;

import org.apache.commons.logging.LogFactory;
import org.shiftone.cache.policy.lfu.LfuCacheFactory;
import org.shiftone.cache.util.reaper.ReapableCache;

public class VelnorelWebClient
{
	private String serviceURL = null;

	/**
	 * Null until given to the first constructor or resolved through UserPasswordCheck; while it
	 * stays null, invoke repeats that check on every call.
	 */
	private Long   userID     = null;

	/**
	 * Sent unchanged with every request as the TransferRootObject password field.
	 */
	private String userPW     = null;

	/**
	 * Set only by the name-based constructor, so it is null when the client is built from an ID.
	 */
	private String userName   = null;

	/**
	 * Holds single objects: users and activities keyed by class name plus ID, and duration sums
	 * keyed by a selection's cache key.
	 */
	private ReapableCache singleCache = null;

	/**
	 * Holds lists and report data; cleared as a whole by saveUser, saveActivity and deleteActivity
	 * so the next list read goes back to the server.
	 */
	private ReapableCache listCache = null;
	

	/**
	 * Makes no server call. If creating a cache throws, the exception is only printed and both
	 * caches stay null.
	 */
	public VelnorelWebClient(String pUrl, Long pUserID, String pUserPassword)
	{
		serviceURL = pUrl;
		userID = pUserID;
		userPW = pUserPassword;
		try {
			singleCache=new LfuCacheFactory().newReapableCache("test", 6000*60, 500);
			listCache=new LfuCacheFactory().newReapableCache("test2", 6000*60, 500);
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Resolves the user ID, then loads the current user into singleCache. Any failure is only
	 * printed, which leaves userID null so that invoke retries the check later.
	 */
	public VelnorelWebClient(String pUrl, String pUserName, String pUserPassword)
	{
		serviceURL = pUrl;
		userName = pUserName;
		userPW = pUserPassword;
		try {
			singleCache=new LfuCacheFactory().newReapableCache("test", 6000*60, 500);
			listCache=new LfuCacheFactory().newReapableCache("test2", 6000*60, 500);
		
			if (userID==null) {
				// Calls invokeInternal directly, so this first request goes out with a null
				// userID; the ID is taken only when the returned status is true.
				TransferUserCheck ok=(TransferUserCheck)invokeInternal("net.velnorel.web.server.servlet.service.UserPasswordCheck",new TransferUserCheck(userName, userPW),Boolean.FALSE);
				if(ok.getStatus()) {
					userID=ok.getVelnorelWebID();
				}
			}
			// getCurrentUser returns null instead of throwing on an IOException, so a failed
			// lookup does not abort construction.
			getCurrentUser();
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Never throws. A ServiceException shows its own message and any other exception shows a
	 * generic one, both in a warning dialog; either way the result is null, not defaultValue.
	 */
	public final Serializable invokeWithoutException(final String serviceName, final Serializable input, Serializable defaultValue)
	{
		try {
			return invoke(serviceName, input, defaultValue);
		} catch (final ServiceException e) {
			LogFactory.getLog(this.getClass()).error("fehler beim Serviceaufruf", e);
			Thread th=new Thread() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(null,e.getMessage(),"Fehler",JOptionPane.WARNING_MESSAGE);
				}
			};
			// The Thread is never started; invokeLater only runs it as a Runnable on the event
			// dispatch thread.
			SwingUtilities.invokeLater(th);
			return null;
		} catch(Exception e) {
			LogFactory.getLog(this.getClass()).error("fehler beim Serviceaufruf", e);
			Thread th=new Thread() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(null,"Ein unbekannter Fehler ist aufgetreten.","Fehler",JOptionPane.WARNING_MESSAGE);
				}
			};
			SwingUtilities.invokeLater(th);
			return null;						
		}
	}

	/**
	 * Makes up to three attempts. A ServiceException is a server-reported error, so it is not
	 * retried but rethrown at once as an IOException with its message. Any other exception is
	 * logged and the loop tries again; after the third failure a generic IOException is thrown.
	 */
	public final Serializable invokeWithRetry(final String serviceName, final Serializable input, Serializable defaultValue) throws IOException
	{
		for (int i=0;i<3;i++) // 3 Versuche
		{
			try { 
				return invoke(serviceName, input, defaultValue);
			} catch (final ServiceException e)
			{
				throw new IOException(e.getMessage());
			} catch (Exception e) {
				LogFactory.getLog(this.getClass()).error("fehler beim Serviceaufruf", e);
			}
		}
		throw new IOException("Fehlerhafter Serveraufruf");						
	}

	public final Serializable invoke(final String serviceName, Serializable input, Serializable defaultValue) throws IOException, ServiceException
	{
		// When the check status is false, userID stays null and the call below is still sent.
		if (userID==null) {
			TransferUserCheck ok=(TransferUserCheck)invokeInternal("net.velnorel.web.server.servlet.service.UserPasswordCheck",new TransferUserCheck(userName, userPW),Boolean.FALSE);
			if(ok.getStatus()) {
				userID=ok.getVelnorelWebID();
			}
		}

		return invokeInternal(serviceName, input, defaultValue);
	}

	    
	/**
	 * Makes one request/response round trip and measures its duration.
	 */
	private final Serializable invokeInternal(final String serviceName, Serializable input, Serializable defaultValue) throws IOException, ServiceException
	{
		long start=System.currentTimeMillis();
		Serializable retVal = defaultValue;
		try {			
				TransferRootObject tr=new TransferRootObject(serviceName);
				tr.setUserID(userID);
				tr.setUserPasswordMD5(userPW);
				tr.setUserName(userName);
				tr.setDataObject(input);
				// The host name is looked up on every call; if lookup fails, the catch below turns
				// it into an IOException.
				tr.setHostName(InetAddress.getLocalHost().getHostName());
				
				URL url = new URL(serviceURL);
								
				URLConnection conn = url.openConnection();
	
	
				// Output must be enabled before getOutputStream is called; for an http URL this
				// makes the request a POST.
				conn.setDoOutput(true);// the request object is sent in the body
				
				
				ObjectOutputStream out = new ObjectOutputStream( conn.getOutputStream() );         
				out.writeObject( tr );      
				out.flush();
				// The request is flushed first because the ObjectInputStream constructor blocks
				// until it reads the reply's stream header.
				ObjectInputStream in = new ObjectInputStream( conn.getInputStream() );
				// Lets through only classes directly in the net.velnorel.data.transfer, java.lang
				// and java.util packages; the trailing !* rejects every other class. The filter
				// has to be set before readObject.
				in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("net.velnorel.data.transfer.*;java.lang.*;java.util.*;!*"));
				retVal=(Serializable)in.readObject();
				out.close();
				in.close();
				// Server-side errors arrive as a returned ServiceException object; it is logged
				// and rethrown as a new one that carries only its message.
				if(retVal instanceof ServiceException) {
					LogFactory.getLog(this.getClass()).error("invoke",(ServiceException)retVal);
					throw new ServiceException(((ServiceException)retVal).getMessage());
				}
		
				
        } catch (ServiceException ex) {
        	throw ex;
        }			
		catch(Exception ex) {
			LogFactory.getLog(this.getClass()).error("invoke",ex);
			throw new IOException("Konnte Serverantwort nicht auswerten");
		} finally {
			// Runs on success and on failure, so every request's duration is logged.
			LogFactory.getLog(this.getClass()).info(serviceName+" Request Dauer: "+(System.currentTimeMillis()-start)+" ms");
		}
		return retVal;
	}

	public TransferUser getCurrentUser() throws IOException
	{
		try {
			return getUserWithID( userID );
		} catch(IOException ex) {
			return null;
		}
	}

	public TransferUser saveUser(TransferUser usr)
	{
		// On failure the dialog is shown and usr becomes null, so nothing is cached. listCache is
		// cleared in either case.
		usr=(TransferUser)invokeWithoutException("net.velnorel.web.server.servlet.service.SaveUser", usr,null);
		if(usr!=null) singleCache.addObject(TransferUser.class.getName()+usr.getVelnorelWebID(), usr);
		listCache.clear();
		return usr;
	}
	
	public Vector<Integer> getYearsForReporting() throws IOException
	{
		// Cached under a fixed key; on a miss a failed call yields null through
		// invokeWithoutException.
		Vector<Integer> years=(Vector<Integer>)listCache.getObject("GetYearsForReporting");
		if(years==null) {
			years=(Vector<Integer>)invokeWithoutException("GetYearsForReporting", null,null);
			listCache.addObject("GetYearsForReporting",years);
		} 
		return years;
		
	}

	public TransferTimeEntry saveTimeEntry(TransferTimeEntry entry) throws IOException
	{
		// Unlike saveActivity, this leaves both caches untouched.
		return (TransferTimeEntry)invokeWithRetry("SaveTimeEntry", entry,null);
	}

	public TransferActivity saveActivity(TransferActivity activity) throws IOException
	{
		activity=(TransferActivity)invokeWithRetry("SaveActivity", activity,null);
		listCache.clear();
		return activity;
	}

	public final TransferActivity deleteActivity(TransferActivity activity) throws IOException
	{
		// The server's reply is discarded and the argument is returned as passed.
		invokeWithRetry("DeleteActivity", activity,null);
		listCache.clear();
		return activity;
	}

	public final Long getDauerForSelection(TransferActivityUserSelection selection) throws IOException
	{
		// The sum lives in singleCache, which the save methods never clear.
		Long retVal=(Long)singleCache.getObject(selection.getCacheKey());
		if(retVal==null) {
			retVal=(Long)invokeWithRetry("GetSumTimeEntryForReporting", selection,null);
			singleCache.addObject(selection.getCacheKey(),retVal);
		}
		return retVal;
	}
	
	public TransferUser getUserWithID(Long userID) throws IOException
	{
		// Example key: TransferUser's class name with ID 42 appended, ending in "TransferUser42".
		TransferUser usr=(TransferUser)singleCache.getObject( TransferUser.class.getName()+userID);
		if(usr==null) {
			LogFactory.getLog(this.getClass()).info("Lade User vom Server");
			usr=new TransferUser();
			usr.setVelnorelWebID(userID);
			// The request object, carrying only the ID, is also passed as the default value.
			usr=(TransferUser)invokeWithRetry("net.velnorel.web.server.servlet.service.GetUser", usr,usr);
			singleCache.addObject(TransferUser.class.getName()+userID, usr);
		} else {
			LogFactory.getLog(this.getClass()).debug("Lade User aus dem Cache");			
		}
		return usr;
	}

	public TransferActivity getActivityWithID(Long activityID) throws IOException
	{
		TransferActivity activity=(TransferActivity)singleCache.getObject( TransferActivity.class.getName()+activityID);
		if(activity==null) {
			LogFactory.getLog(this.getClass()).info("Lade Aktivit\u00c3\u00a4t vom Server");
			activity=new TransferActivity();
			activity.setVelnorelWebID(activityID);
			// Same lookup as getUserWithID, keyed by TransferActivity's class name, but with null
			// as the default value.
			activity=(TransferActivity)invokeWithRetry("net.velnorel.web.server.servlet.service.GetActivity", activity,null);
			singleCache.addObject(TransferActivity.class.getName()+activityID, activity);
		} else {
			LogFactory.getLog(this.getClass()).debug("Lade Aktivit\u00c3\u00a4t aus dem Cache");			
		}
		return activity;
	}

	public List<TransferActivity> getAllActivitiesForUser() throws IOException
	{
		List<TransferActivity> liste=(List<TransferActivity>)listCache.getObject( TransferActivity.class.getName()+"GetAllActivitiesForUser");
		if(liste==null) {
			LogFactory.getLog(this.getClass()).info("Lade Zugewiesene Aktivit\u00c3\u00a4ten vom Server");			
			// An empty Vector is the payload; the user is identified by the credentials in the
			// request envelope.
			liste=(List<TransferActivity>)invokeWithRetry("net.velnorel.web.server.servlet.service.GetAllActivitiesForUser", new Vector<TransferActivity>(), new Vector<TransferActivity>());
			listCache.addObject(TransferActivity.class.getName()+"GetAllActivitiesForUser", liste);
		} else {
			LogFactory.getLog(this.getClass()).debug("Lade Zugewiesene Aktivit\u00c3\u00a4ten aus dem Cache");			
		}
		return liste;
	}
	
	public List<TransferTimeEntry> getAllOtherTimeEntriesForUserModifiedAfter(Date date) throws IOException
	{
		LogFactory.getLog(this.getClass()).info("getAllOtherTimeEntriesForUserModifiedAfter");
		// Not cached: the Date is the payload, and the java.util filter rule admits a Vector
		// reply.
		return (List<TransferTimeEntry>)invokeWithRetry("net.velnorel.web.server.servlet.service.GetAllOtherTimeEntriesModifiedAfter", date, new Vector<TransferTimeEntry>());		
	}
	
	/**
	 * Merges every admin activity with each user activity whose ID is not among the admin ones.
	 * Each entry is fetched again through getActivityWithID, which reads singleCache. If any step
	 * throws, it is logged and the entries gathered so far are returned unsorted.
	 */
	public List<TransferActivity> getAllActivities()
	{
		List<TransferActivity> retVal=new ArrayList<TransferActivity>();
		try {
			List<TransferActivity> liste=getAllActivitiesForAdmin();
			for (TransferActivity transferActivity : liste) {
				TransferActivity ta=getActivityWithID(transferActivity.getVelnorelWebID());
				retVal.add(ta);
			}
			List<TransferActivity> userActivities=getAllActivitiesForUser();
			for (TransferActivity userActivity : userActivities) {
				boolean found=false;
				for (TransferActivity transferActivity : liste) {					
					// A linear scan: with a admin and u user activities, this does up to a*u
					// comparisons.
					if(userActivity.getVelnorelWebID().equals(transferActivity.getVelnorelWebID())) {
						found=true;break;
					} 
				}
				if(!found) {
					TransferActivity ta=getActivityWithID(userActivity.getVelnorelWebID());
					retVal.add(ta);				
				}
			}
			Collections.sort(retVal, new Comparator<TransferActivity>() {
				public int compare(TransferActivity o1, TransferActivity o2) {
					try {
					String s1=o1.getName();
					String s2=o2.getName();
					// If comparing throws, for example on a null name, the pair is treated as
					// equal.
					return  s1.compareTo(s2);
					} catch(Exception ex) {
						LogFactory.getLog(this.getClass()).error("",ex);
						return 0;
					}						
				}
			});

		}
		catch(Exception e) {
			LogFactory.getLog(this.getClass()).error("",e);
		}
		return retVal;
	}	

	
	public List<TransferActivity> getAllActivitiesForAdmin() throws IOException
	{
		// Cached under its own key, separate from the user list.
		List<TransferActivity> liste=(List<TransferActivity>)listCache.getObject(TransferActivity.class.getName()+"GetAllActivitiesForAdmin");
		if(liste==null) {
			LogFactory.getLog(this.getClass()).info("Lade Zugewiesene Aktivit\u00c3\u00a4ten vom Server");			
			liste=(List<TransferActivity>)invokeWithRetry("net.velnorel.web.server.servlet.service.GetAllActivitiesForAdmin", new Vector<TransferActivity>(), new Vector<TransferActivity>());
			listCache.addObject(TransferActivity.class.getName()+"GetAllActivitiesForAdmin", liste);
		} else {
			LogFactory.getLog(this.getClass()).debug("Lade Zugewiesene Aktivit\u00c3\u00a4ten aus dem Cache");			
		}
		return liste;
	}
	

	public List<TransferActivityLog> getAllActivitiesForReporting(TransferActivitySelection sel) throws IOException
	{
		// The selection's cache key is used for both the lookup and the store below.
		List<TransferActivityLog> liste=(List<TransferActivityLog>)listCache.getObject(sel.getCacheKey());
		if(liste==null) {
			LogFactory.getLog(this.getClass()).info("Lade Aktivit\u00c3\u00a4ten f\u00c3\u00bcr Reporting vom Server");			
			liste=(List<TransferActivityLog>)invokeWithRetry("GetAllActivitiesForReporting", sel, null);
			listCache.addObject(sel.getCacheKey(), liste);			
		} else {
			LogFactory.getLog(this.getClass()).debug("Lade Aktivit\u00c3\u00a4ten f\u00c3\u00bcr Reporting aus dem Cache");			
		}
		return liste;
	}
	
    public String getServiceURL()
    {
    	return serviceURL;
    }

	public List<TransferUser> getAllUser()
	{
		List<TransferUser> liste=(List<TransferUser>)listCache.getObject("GetAllUser");
		if(liste==null) {
			liste=(List<TransferUser>)invokeWithoutException("GetAllUser", new Vector<TransferUser>(), new Vector<TransferUser>());
			// The list is sorted by TransferUser's natural order before caching, so cache hits
			// return it already sorted.
			if(liste!=null) Collections.sort(liste);
			listCache.addObject("GetAllUser", liste);
		}
		return liste;
	}

	public String getUserName()
	{
		// Null when the client was built from a user ID.
		return userName;
	}
	
	
}
