/*
 * Caches remote resources on disk so a WebView can load them locally. load hashes a URL into a
 * file name and serves a fresh cached file as a WebResourceResponse; otherwise it starts an
 * asynchronous download that writes the body and records its metadata in an in-memory map. That
 * map is read from cachemap.dat once, when init builds the single instance, and is written back
 * only when saveCacheMap is called. A miss or an expired entry returns null, so the resource is
 * served from cache only on a later request, after its download has finished.
 */
package com.solvefen.lib.propeller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.solvefen.lib.propeller.PropellerSDKUtil.LogLevel;
import com.solvefen.lib.turbomanage.httpclient.AsyncCallback;
import com.solvefen.lib.turbomanage.httpclient.HttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuelCacheManager {
	private static FuelCacheManager sInstance;
	private static String FUEL_CACHED_DIR = "fuel";
	private File contentPath;

	/**
	 * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms; every new entry gets this as its maximum age.
	 */
	private static final long ONE_WEEK = 1000l * 60l * 60l * 24l * 7l; 

	/**
	 * Keyed by the MD5 name of the URL, which is also the file name under the fuel directory;
	 * loadCacheMap replaces the whole map.
	 */
	private Map<String, CacheEntry> cacheEntries = new HashMap<String, CacheEntry>();

	/**
	 * loadCacheMap runs before mkdirs; on a first run neither the directory nor cachemap.dat
	 * exists yet, so the map stays empty.
	 */
	private FuelCacheManager(Activity ctx) {
		contentPath = ctx.getFilesDir();
		loadCacheMap();

		File f = new File(contentPath.getAbsolutePath() + "/" + FUEL_CACHED_DIR);
		f.mkdirs();
	}

	private void downloadAndStore(Context ctx, String filename, String url, String encoding) {
		final String gpath = contentPath.getAbsolutePath() + File.separator + FUEL_CACHED_DIR + File.separator + filename;
		// The mime type starts empty and is set by the callback from the response headers.
		final CacheEntry entry = new CacheEntry(url, filename, "", encoding, ONE_WEEK, gpath);

		PropellerSDKUtil.getHttpClient(ctx, url).get(null, null, new AsyncCallback() {

			@Override
			public void onComplete(HttpResponse httpResponse) {
				byte[] content = httpResponse.getBody();
				if (content == null) {
					content = new byte[0];
				}

				Map<String, List<String>> hdrs = httpResponse.getHeaders();
				// Only the exact key "Content-Type" is checked and its first value used; without
				// it the entry gets an empty mime type.
				if (hdrs.containsKey("Content-Type")) {
					String mimetype = hdrs.get("Content-Type").get(0);
					if (mimetype == null) {
						mimetype = "";
					}
					entry.mimeType = mimetype;
				} else {
					entry.mimeType = "";
				}

				// The entry enters the map only after the file is written, so a failed write
				// leaves no entry and the next load tries the download again.
				if (writeToFile(content)) {
					// update cache map entry
					cacheEntries.put(entry.fileName, entry);
				}
			}

			@Override
			public void onError(Exception e) {
				PropellerSDKUtil.log(LogLevel.ERROR, e, "HTTP AsyncCallback error");
			}

			public boolean writeToFile(byte[] data) {
				File fContent = new File(entry.filePath);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(fContent);
					fos.write(data);
					fos.flush();
					return true;

				} catch (FileNotFoundException e) {
					PropellerSDKUtil.log(LogLevel.ERROR, e);
					return false;

				} catch (IOException e) {
					PropellerSDKUtil.log(LogLevel.ERROR, e);
					return false;

				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							PropellerSDKUtil.log(LogLevel.WARN, e);
						}
					}
				}
			}
		});
	}

	/**
	 * Later calls are ignored once an instance exists, and instance() returns null until init has
	 * run.
	 */
	public static void init(Activity ctx) {
		if (sInstance == null) {
			sInstance = new FuelCacheManager(ctx);
		}
	}

	public static FuelCacheManager instance() {
		return sInstance;
	}

	@SuppressWarnings("unchecked")
	private void loadCacheMap() {
		
		String cacheMapPath = contentPath.getAbsolutePath() + "/" + FUEL_CACHED_DIR + "/" + "cachemap.dat";
		File testFile = new File(cacheMapPath);
		
		// Open the file if it exists
		if (testFile.exists()) {
			ObjectInputStream objin = null;
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(cacheMapPath);
				objin = new ObjectInputStream(fin);
				// On any read failure the catch blocks return, leaving the map empty.
				cacheEntries = (HashMap<String, CacheEntry>) objin.readObject();

			} catch (FileNotFoundException e) {
				PropellerSDKUtil.log(LogLevel.ERROR, e);
				return;

			} catch (OptionalDataException e) {
				PropellerSDKUtil.log(LogLevel.ERROR, e);
				return;

			} catch (IOException e) {
				PropellerSDKUtil.log(LogLevel.ERROR, e);
				return;

			} catch (ClassNotFoundException e) {
				PropellerSDKUtil.log(LogLevel.ERROR, e);
				return;

			} finally {
				if (objin != null) {
					try {
						objin.close();
					} catch (IOException e) {
						PropellerSDKUtil.log(LogLevel.WARN, e);
					}
				}

				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						PropellerSDKUtil.log(LogLevel.WARN, e);
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public WebResourceResponse load(Context ctx, String url, String mimeType, String encoding) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		// The same URL always hashes to the same name, so repeated loads find the same entry and
		// file.
		String name = PropellerSDKUtil.md5(url);
		CacheEntry entry = cacheEntries.get(name);
		if (entry != null) {
			File f = new File(entry.filePath);
			if (f.exists()) {
				// Age is taken from the file's last-modified time; for example, a file written 8
				// days ago exceeds the 7-day limit, so it is deleted and fetched again, and this
				// call falls through to return null.
				if (System.currentTimeMillis() - f.lastModified() > entry.maxAgeMillis) {
					f.delete();
					cacheEntries.remove(name);
					downloadAndStore(ctx, name, url, encoding);
					
				} else {
					try {
						HashMap<String, String> hdrs = new HashMap<String, String>();
						// These CORS headers let page scripts read the cached response.
						hdrs.put("Access-Control-Allow-Origin", "*");
						hdrs.put("Access-Control-Allow-Headers", "Content-Type");
						
						// This constructor, with status and headers, needs API level 21, which the
						// NewApi suppression covers.
						return new WebResourceResponse(entry.mimeType, entry.encoding, 200, "OK", hdrs, new FileInputStream(f));

					} catch (FileNotFoundException e) {
						f.delete();
						cacheEntries.remove(name);
						PropellerSDKUtil.log(LogLevel.ERROR, e, "Resource clone does not exist after positive validation");
						return null;
					}
				}
				
			} else {
				// An entry whose file has vanished is dropped and downloaded again.
				cacheEntries.remove(name);
				downloadAndStore(ctx, name, url, encoding);
				return null;
			}
		} else {
			downloadAndStore(ctx, name, url, encoding);
			return null;
		}
		
		return null;
	}
	
	/**
	 * Overwrites cachemap.dat with the whole map; entries added since the last call are lost on
	 * restart unless this runs.
	 */
	public void saveCacheMap() {
		File cmf = new File(contentPath.getAbsolutePath() + "/" + FUEL_CACHED_DIR + "/cachemap.dat");
		
		ObjectOutputStream cmDump = null;
		FileOutputStream fStream = null;
		try {
			fStream = new FileOutputStream(cmf);
			cmDump = new ObjectOutputStream(fStream);
			cmDump.writeObject(cacheEntries);
			
		} catch (FileNotFoundException e) {
			PropellerSDKUtil.log(LogLevel.ERROR, e);
			return;

		} catch (IOException e) {
			PropellerSDKUtil.log(LogLevel.ERROR, e);
			return;
			
		} finally {
			if (cmDump != null) {
				try {
					cmDump.close();
				} catch (IOException e) {
					PropellerSDKUtil.log(LogLevel.WARN, e);
				}
			}
			
			if (fStream != null) {
				try {
					fStream.close();
				} catch (IOException e) {
					PropellerSDKUtil.log(LogLevel.WARN, e);
				}
			}
		}
	}
}
