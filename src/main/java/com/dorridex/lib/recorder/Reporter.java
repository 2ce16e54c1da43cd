/*
 * Queues payment messages in a local database and uploads them in the background, alongside static
 * helpers for bytes, JSON, XML, files, preferences, annotations and HTTP. saveEvent stores a
 * message through DbHelper and then interrupts SendThread so it wakes from its sleep. When a
 * network is up, the thread loads every stored event, posts each one and deletes it only after a
 * non-empty reply. Both sides lock on the shared DbHelper because each opens and closes the same
 * database.
 */
package com.dorridex.lib.recorder;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.dorridex.lib.config.AppConfig;
import com.dorridex.lib.log.Logger;
import com.dorridex.lib.net.RequestClient;
import com.dorridex.lib.protocol.FieldOrder;
import com.dorridex.lib.protocol.MessageCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Reporter
{
	private static Reporter	singleton;
	public Context			context;
	public DbHelper			dbHelper;
	public SendThread		sendThread;
	/**
	 * saveEvent returns early while this is false; run and saveEvent use context, dbHelper and
	 * sendThread without null checks, so those must be set first.
	 */
	public boolean			inited	= false;

	// Periodically uploads stored payment events and deletes those the server accepted.
	public final class SendThread extends Thread
	{
		@Override
		public final void run()
		{
			while (true)
				try
				{
					// Without a network the whole batch is skipped and tried again after the next
					// sleep.
					if (isNetworkAvailable(context))
					{
						ArrayList<PaymentEvent> evts = dbHelper.loadEvents();
						// Events are sent in the order loadEvents returns them, with one request
						// per event.
						for (int i = 0; i < evts.size(); i++)
						{
							PaymentEvent evt = evts.get(i);
							String url = "http://recorder.example:8888/HQRecorder/payrecorder";
							if (AppConfig.getInstance().debugMode)
								url = "http://192.168.1.33:9999/HQRecorder/payrecorder";
							Logger.debug("analysis", "send event to " + url);
							byte[] ret = new RequestClient(context).request(url, evt.msg);
							// A null or empty reply counts as failure: the event stays stored and
							// the rest of this batch waits for the next round.
							if ((ret == null) || (ret.length <= 0))
								break;
							// saveEvent shares the helper's one connection and closes it too
							synchronized (dbHelper)
							{
								SQLiteDatabase db = null;
								try
								{
									db = dbHelper.getWritableDatabase();
									// Deletes by the id read in loadEvents, so only the sent row
									// is removed, even if saveEvent added rows in the meantime.
									db.delete("__hq_payment_", "id=?", new String[] { String.valueOf(evt.id) });
								}
								catch (Exception e)
								{
									Logger.errorException("base", e);
								}
								finally
								{
									if (db != null)
										db.close();
								}
							}
							Logger.debug("analysis", "delete event " + evt.id);
						}
					}
					else
					{
						Logger.error("analysis", "no network");
					}
					try
					{
						// Waits one minute between rounds; an interrupt from saveEvent ends the
						// wait early, and the swallowed exception lets the loop start the next
						// round at once.
						Thread.sleep(60000);
					}
					catch (Exception ignored)
					{
					}
				}
				catch (Exception e)
				{
					// An exception from any round is logged and the loop goes on, so the thread
					// keeps polling.
					Logger.errorException("analysis", e);
				}
		}
	}

	private Reporter()
	{
	}

	public static boolean isBlank(String value)
	{
		if ((value == null) || (value.trim().length() == 0))
			return true;
		return false;
	}

	public static Reporter getInstance()
	{
		// Created on the first call and returned unchanged afterwards.
		if (singleton == null)
		{
			singleton = new Reporter();
		}
		return singleton;
	}

	public static int readIntLE(byte[] bs, int offset)
	{
		// Reads four bytes from offset upward, lowest first; for example 01 00 00 00 gives 1 and
		// FF FF FF FF gives -1. offset+3 must lie inside the array.
		return (bs[(offset + 3)] & 0xFF) << 24 | (bs[(offset + 2)] & 0xFF) << 16 | (bs[(offset + 1)] & 0xFF) << 8
				| bs[offset] & 0xFF;
	}

	public static void writeIntLE(byte[] bs, int data)
	{
		// Always writes to bs[0..3], low byte first; for example 0x12345678 becomes 78 56 34 12.
		bs[0] = (byte) data;
		bs[1] = (byte) (data >> 8);
		bs[2] = (byte) (data >> 16);
		bs[3] = (byte) (data >> 24);
	}

	public static void writeDoubleLE(byte[] bs, double data)
	{
		long bits = Double.doubleToLongBits(data);
		// Stores the double's bits low byte first into bs[0..7]; each cast keeps only the low 8
		// bits, so the sign-extending shift has no effect on the output.
		for (int i = 0; i < 8; i++)
		{
			bs[i] = (byte) bits;
			bits >>= 8;
		}
	}

	public static HashMap<String, String> jsonToMap(JSONObject jsonObject)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		try
		{
			Iterator<String> iter = jsonObject.keys();
			while (iter.hasNext())
			{
				String key = iter.next();
				// getString turns non-string values into text; on a JSONException the map keeps
				// the keys read so far.
				String value = jsonObject.getString(key);
				map.put(key, value);
			}
		}
		catch (JSONException e)
		{
			Logger.errorException("game", e);
		}
		return map;
	}

	public static Node findChild(Node node, String name)
	{
		Node find = null;
		NodeList childs = node.getChildNodes();
		if (childs == null)
			return find;
		for (int i = 0; i < childs.getLength(); i++)
		{
			Node child = childs.item(i);
			// There is no break, so when several children share the name the last one wins; the
			// result is null if none match.
			if (child.getNodeName().equals(name))
				find = child;
		}
		return find;
	}

	public static void setTempResVersion(Context context, int version)
	{
		SharedPreferences settings = context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("__hq_temp_res_ver_", version);
		// commit writes synchronously and blocks until the preferences are saved.
		editor.commit();
	}

	public static int getTempResVersion(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE);
		return settings.getInt("__hq_temp_res_ver_", 0);
	}

	public static int getResVersion(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE);
		// Reads a different key in the same preferences file, so setTempResVersion never changes
		// this value; it defaults to 0.
		return settings.getInt("__hq_res_ver_", 0);
	}

	public static FieldOrder getFieldAnnotation(Field field)
	{
		Annotation[] annos = field.getAnnotations();
		for (Annotation anno : annos) {
			if (anno.annotationType().equals(FieldOrder.class))
				return (FieldOrder) anno;
		}
		return null;
	}

	public static MessageCode getClassAnnotation(Object obj)
	{
		// Looks only at obj's runtime class, through findClassAnnotation.
		return findClassAnnotation(obj.getClass());
	}

	public static byte[] readAsset(Context context, String assetName)
			throws Exception
	{
		InputStream is = null;
		try
		{
			is = context.getResources().getAssets().open(assetName);
			// The buffer is sized from available() and filled by one read call.
			byte[] buf = new byte[is.available()];
			is.read(buf);
			return buf;
		}
		finally
		{
			if (is != null)
				try {
					is.close();
				} catch (IOException ignored) {
				}
		}
	}

	public static byte[] readFileBytes(String filePath)
			throws Exception
	{
		InputStream is = null;
		try
		{
			is = new FileInputStream(filePath);
			byte[] buf = new byte[is.available()];
			is.read(buf);
			return buf;
		}
		finally
		{
			if (is != null)
				try {
					is.close();
				} catch (IOException ignored) {
				}
		}
	}

	public static JSONObject mapToJson(Map<String, String> httpParams)
	{
		JSONObject obj = new JSONObject();
		if (httpParams != null)
		{
			for (String key : httpParams.keySet())
			{
				String value = httpParams.get(key);
				try
				{
					obj.put(key, value);
				}
				catch (JSONException e)
				{
					Logger.errorException("game", e);
				}
			}
		}
		return obj;
	}

	public static byte[] hexToBytes(String s)
	{
		// Takes two hex digits per byte; for example "0aff" gives 0x0a and (byte)0xff, and an odd
		// trailing digit is dropped by the integer division.
		int len = s.length() / 2;
		byte[] data = new byte[len];
		for (int i = 0; i < len; i++)
			data[i] = Integer
					.valueOf(s.substring(i * 2, i * 2 + 2), 16).byteValue();
		return data;
	}

	public static String fileMd5(String filePath)
	{
		String value = "";
		File file = new File(filePath);
		// A missing path or a directory gives an empty string, while a read or digest failure
		// gives null.
		if ((!file.exists()) || (!file.isFile()))
			return value;
		FileInputStream in = null;
		MessageDigest digest = null;
		try
		{
			byte[] buffer = new byte[1024];
			int len = 0;
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1)
			{
				digest.update(buffer, 0, len);
			}
			BigInteger bigInt = new BigInteger(1, digest.digest());
			// %032x pads with zeros, so a digest with leading zero bytes still yields 32 hex
			// characters.
			value = String.format("%032x", bigInt);
		}
		catch (Exception e)
		{
			Logger.errorException("res", e);
			return null;
		}
		finally
		{
			if (in != null)
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		return value;
	}

	public static boolean moveFile(String oldPath, String newPath)
	{
		File oldFile = new File(oldPath);
		if ((!oldFile.exists()) || (!oldFile.isFile()))
			return false;
		File newFile = new File(newPath);
		File dir = new File(newFile.getParent());
		if (!dir.exists())
			dir.mkdirs();
		// Any file already at newPath is deleted first, so the move replaces it; the result is
		// whatever renameTo reports.
		if (newFile.exists())
			newFile.delete();
		return oldFile.renameTo(newFile);
	}

	public static boolean fileExists(String filePath)
	{
		try
		{
			File f = new File(filePath);
			if ((f.isFile()) && (f.exists()))
				return true;
		}
		catch (Exception ignored)
		{
		}
		return false;
	}

	public static HttpClient createHttpClient(String proxy)
	{
		BasicHttpParams params = new BasicHttpParams();

		// Both the connection and each socket read time out after 10 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 10000);

		HttpConnectionParams.setSoTimeout(params, 10000);
		// HttpHost is built from the host alone, so the default port for its scheme applies.
		if (!TextUtils.isEmpty(proxy))
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(
					proxy));
		return new DefaultHttpClient(params);
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		// When there is no active network, the result is false.
		if (cm.getActiveNetworkInfo() == null)
			return false;
		return cm.getActiveNetworkInfo().isAvailable();
	}

	public static MessageCode findClassAnnotation(
			Class<?> clazz)
	{
		Annotation[] annos = clazz.getAnnotations();
		for (Annotation anno : annos) {
			if (anno.annotationType().equals(MessageCode.class))
				return (MessageCode) anno;
		}
		return null;
	}

	public static HttpUriRequest buildGetRequest(String url, String onlineHost)
	{
		HttpUriRequest http = new HttpGet(url);
		if (!TextUtils.isEmpty(onlineHost))
			http.addHeader(new BasicHeader("X-Online-Host", http.getURI().getAuthority()));
		return http;
	}

	// Returns the WAP gateway proxy for the active mobile APN, or null if none applies.
	public static String getWapProxy(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
		if ((netWorkInfo == null) || (!netWorkInfo.isAvailable())
				|| (netWorkInfo.getType() != ConnectivityManager.TYPE_MOBILE)
				|| (TextUtils.isEmpty(netWorkInfo.getExtraInfo())))
			return null;
		// The match is on the lowercased prefix of getExtraInfo; any prefix not listed gives null.
		String param = netWorkInfo.getExtraInfo().toLowerCase();
		if ((param.startsWith("uniwap")) || (param.startsWith("3gwap")))
			return "10.0.0.172";
		if (param.startsWith("cmwap"))
			return "10.0.0.172";
		if (param.startsWith("ctwap"))
			return "10.0.0.200";
		return null;
	}

	public final void saveEvent(byte[] msg)
	{
		if (!this.inited)
		{
			Logger.error("analysis", "HQReporter not inited");
			return;
		}
		try
		{
			// the SendThread shares the helper's one connection and closes it too
			synchronized (this.dbHelper)
			{
				SQLiteDatabase db = null;
				try
				{
					db = this.dbHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("msg", msg);
					// cv always holds the msg key, even for a null msg, so the empty
					// nullColumnHack argument has no effect.
					db.insert("__hq_payment_", "", cv);
				}
				catch (Exception e)
				{
					Logger.errorException("base", e);
				}
				finally
				{
					if (db != null) {
						db.close();
					}
				}
			}
			// Wakes SendThread from its sleep so the new row goes out without waiting up to a
			// minute; this also runs when the insert failed.
			this.sendThread.interrupt();
		}
		catch (Exception e)
		{
			Logger.errorException("analysis", e);
		}
	}
}
