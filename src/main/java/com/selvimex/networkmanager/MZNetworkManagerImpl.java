/*
 * Sends the app's HTTP calls through a shared Apache HttpClient and wraps each outcome in an
 * MZNetworkResponse. init resolves the base URL and keeps the Context. processRequest then fills
 * default headers on the request and routes it by request type to the GET, download, POST or
 * DELETE path; each path builds a URL from the base URL, the service path and encoded query
 * parameters, and attaches the session cookie stored in shared preferences. Response bodies are
 * read to a string, and a 403 body is replaced by a generated session-expired message unless it
 * reports a blocked device. A POST, or a cookie-saving GET, whose body contains SUCCESS stores the
 * first Set-Cookie value for later calls. On the GET, DELETE and POST paths, statuses 400, 401,
 * 403 and 5xx start a background thread that appends a diagnostic entry to a local file and posts
 * it to a remote logging endpoint, reading the start time, last request and last exception text
 * that the request path stores in shared fields.
 */
package com.selvimex.networkmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.cxcloudconfig.Env;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BufferedHeader;
import org.apache.http.params.HttpParams;
import org.apache.http.util.CharArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MZNetworkManagerImpl implements MZNetworkManager {

	private static Logger logger;
	/**
	 * Default-header key checked for the base URL when the request carries none; constructURL and
	 * postData try it before falling back to baseURL.
	 */
	private static final String BASE_URL = "baseURL";
	Properties properties;
	/**
	 * Loaded from the baseurl.properties asset in init; its base.url entry is the fallback when no
	 * selected instance URL exists.
	 */
	Properties baseUrlProperties;
	/**
	 * Resolved once by init and copied into any request lacking its own base URL. It stays null if
	 * init never ran or the asset could not be loaded.
	 */
	private String baseURL = null;
	/**
	 * Set by init; while it is null no cookie is sent or saved and no local log file is written.
	 */
	private Context mContext;
	private static String cookieData = null;
	
	/**
	 * Stack trace text of the last caught exception, written by exceptionToString and kept until
	 * the next exception replaces it; getLogMessage adds it to each entry.
	 */
	private String expMsg;
	/**
	 * Stamped just before each request executes and read later by getLogMessage, possibly on the
	 * logging thread, so an entry reflects whichever request set it last.
	 */
	private Calendar requestStartTime;
	/**
	 * Last request sent, stored alongside requestStartTime so getLogMessage can report its URL and
	 * payload lengths.
	 */
	private MZNetworkRequest networkRequest;
	
	/**
	 * Set to true in the constructor and not changed elsewhere in this class; it gates exception
	 * capture and failure logging.
	 */
	private boolean captureLogs;

	static {
		logger = LoggerFactory.getLogger(MZNetworkManagerImpl.class);
	}
	
	/**
	 * Log file target set by storeLogsLocally and read back by readData, which therefore runs only
	 * after it is assigned.
	 */
	File myExternalFile;

	public MZNetworkManagerImpl() {
		properties = new Properties();
		baseUrlProperties = new Properties();
		captureLogs = true;
	}

	/**
	 * Method to print the headers from request.
	 * 
	 * @param request
	 * @return String
	 */
	private static String printHeaders(MZNetworkRequest request) {
		logger.debug("entry MZNetworkManagerImpl::printHeaders");
		Map<String, String> hashMap = request.getDefaultHeaders();
		StringBuilder headersBuilder = new StringBuilder();
		// Builds one "Key=k,value=v" line per default header; the result is written to the info
		// log.
		Iterator iterator = hashMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry pairs = (Map.Entry) iterator.next();
			headersBuilder.append("Key=" + pairs.getKey() + ",value="
					+ pairs.getValue() + "\n");
		}

		logger.info("the headers" + headersBuilder.toString());
		logger.debug("exit MZNetworkManagerImpl::printHeaders"
				+ headersBuilder.toString());
		return headersBuilder.toString();

	}

	/**
	 * Initializing the NetworkManager
	 * 
	 * @param inputStream
	 */
	@Override
	public void init(InputStream inputStream, Context context) {
		// Base URL precedence: a URL already held by CXCloudSelectedInstance, then one restored
		// from the saved instance JSON, then base.url from the bundled asset.
		try {
			InputStream urlInputStream = context.getAssets().open(
					"baseurl.properties");
			baseUrlProperties.load(urlInputStream);
			if (CXCloudSelectedInstance.getInstance() != null) {
				// When the singleton has no base URL yet, the instance selection saved as JSON in
				// CX_CLOUD_USER_PREF is parsed with Gson into an Env and copied onto the
				// singleton. Name and base URL are copied only when non-null; the SSO URL, token
				// URL, login type and installation code are copied as they are.
				if (CXCloudSelectedInstance.getInstance()
						.getSelectedInstanceBaseURL() == null) {
					if (context != null) {
						SharedPreferences preferences = context
								.getSharedPreferences("CX_CLOUD_USER_PREF",
										Context.MODE_PRIVATE);
						String response = null;
						if (preferences != null) {
							response = preferences.getString(
									"CX_CLOUD_SELECTED_INSTANCE_JSON",
									null);
							if (response != null) {
								Env selectedEnv = new Gson().fromJson(
										response, Env.class);
								if (selectedEnv != null) {
									if (selectedEnv.getName() != null) {
										CXCloudSelectedInstance.getInstance()
												.setSelectedInstanceName(
														selectedEnv.getName());
									}
									if (selectedEnv.getBaseUrl() != null) {
										CXCloudSelectedInstance
												.getInstance()
												.setSelectedInstanceBaseURL(
														selectedEnv.getBaseUrl());
									}
									CXCloudSelectedInstance.getInstance()
											.setSelectedInstanceSSOURL(
													selectedEnv.getSsoUrl());
									CXCloudSelectedInstance
											.getInstance()
											.setSelectedInstanceTokenURL(
													selectedEnv.getTokenUrl());
									CXCloudSelectedInstance
											.getInstance()
											.setSelectedInstanceLoginType(
													selectedEnv.getLoginType());
									CXCloudSelectedInstance
											.getInstance()
											.setSelectedInstallationCode(
													selectedEnv
															.getInstallationCode());
								}
							}
						}
					}
				}

				// Checked again after the restore above, so a URL just read from preferences is
				// used in preference to the asset value.
				if (CXCloudSelectedInstance.getInstance()
						.getSelectedInstanceBaseURL() != null) {
					baseURL = CXCloudSelectedInstance.getInstance()
							.getSelectedInstanceBaseURL();
				} else {
					baseURL = baseUrlProperties.getProperty("base.url");
				}

			} else {
				baseURL = baseUrlProperties.getProperty("base.url");
			}
			urlInputStream.close();
		} catch (IOException e1) {
			// An asset failure leaves baseURL as it was; the second block below still stores the
			// context and loads the stream.
			logger.error(e1.getMessage(), e1);
		}

		try {
			// mContext is needed for cookie storage and local logging; it is assigned before the
			// load, so a failing stream still leaves it set.
			this.mContext = context;
			properties.load(inputStream);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}

	}

	@Override
	public MZNetworkResponse processRequest(final MZNetworkRequest networkRequest) {
		MZNetworkResponse stringResponse = null;
		logger.debug("entry MZNetworkManagerImpl::processRequest");
		// Default headers are written onto the caller's request object itself; defaultRequest is
		// that same instance.
		MZNetworkRequest defaultRequest = populateDefaultHeaders(networkRequest);
		// GET and POST match the request type exactly, while DELETE ignores case. The three checks
		// are independent, and a type matching none of them returns null.
		if (isGetRequest(defaultRequest)) {
			// A content type of "download" routes to the binary download path, which fills a byte
			// stream instead of a string body.
			if ("download".equals(defaultRequest.getContentType())) {
				stringResponse = getAttachment(defaultRequest);
			} else {
				stringResponse = getData(defaultRequest);
			}
		}

		if (isPostRequest(defaultRequest)) {
			stringResponse = postData(defaultRequest);
		}

		if (defaultRequest.getRequestType().equalsIgnoreCase("DELETE")) {
			stringResponse = deleteData(defaultRequest);
		}

		logger.debug("exit MZNetworkManagerImpl::processRequest");
		
		if(captureLogs) {
			if(stringResponse==null) {
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						storeLogsLocally(null);
						postFailureLogs(null);
					}
				});
			}
		}
		
		return stringResponse;
	}

	@Override
	public MZNetworkResponse processRequest(final MZNetworkRequest networkRequest,
			boolean saveCookies) {
		// With saveCookies true the cookie-saving getData overload handles GET; with false the
		// call falls through to the plain overload. POST tries to save cookies either way.
		if (saveCookies) {
			MZNetworkResponse stringResponse = null;
			logger.debug("entry MZNetworkManagerImpl::processRequest");
			MZNetworkRequest defaultRequest = populateDefaultHeaders(networkRequest);
			if (isGetRequest(defaultRequest)) {
				if (defaultRequest.getContentType().equals("download")) {
					stringResponse = getAttachment(defaultRequest);
				} else {
					stringResponse = getData(defaultRequest, saveCookies);
				}
			}

			if (isPostRequest(defaultRequest)) {
				stringResponse = postData(defaultRequest);
			}

			if (defaultRequest.getRequestType().equalsIgnoreCase("DELETE")) {
				stringResponse = deleteData(defaultRequest);
			}

			logger.debug("exit MZNetworkManagerImpl::processRequest");
			return stringResponse;
		} else {
			// Delegating keeps one routing path for the non-cookie case.
			return processRequest(networkRequest);
		}
	}



	private boolean isPostRequest(MZNetworkRequest defaultRequest) {
		return defaultRequest.getRequestType().equals("POST");
	}

	private boolean isGetRequest(MZNetworkRequest defaultRequest) {
		return defaultRequest.getRequestType().equals("GET");
	}

	private MZNetworkRequest populateDefaultHeaders(
			MZNetworkRequest networkRequest) {
		logger.debug("entry MZNetworkManagerImpl::populateDefaultHeaders");

		// These defaults are rewritten on every call. The header builders read them as fallbacks
		// when a request getter returns null, or, for Accept on POST, directly.
		networkRequest.setDefaultHeader("Content-Type", "application/json");
		networkRequest.setDefaultHeader("Accept", "application/json");
		networkRequest.setDefaultHeader("requestType", "POST");
		networkRequest.setDefaultHeader("Accept-Language", "en-us,en;q=0.5");
		networkRequest.setDefaultHeader("Pragma", "no-cache");
		networkRequest.setDefaultHeader("Cache-Control", "no-cache");
		// A request-specific base URL wins; otherwise the one resolved by init is copied in.
		if (networkRequest.getBaseURL() == null) {
			networkRequest.setBaseURL(baseURL);
		} else {
			networkRequest.setBaseURL(networkRequest.getBaseURL());
		}
		return networkRequest;
	}

	/**
	 * Processing GET Request
	 * 
	 * @param defaultRequest
	 * @return
	 */
	public MZNetworkResponse getData(MZNetworkRequest defaultRequest,	boolean saveCookie) {
		HttpResponse httpResponse = null;
		logger.debug("entry MZNetworkManagerImpl::getData - save cookie");
		String serviceURL = constructURL(defaultRequest);
		HttpGet httpGet = constructGetRequest(defaultRequest, serviceURL);
		printHeaders(defaultRequest);
		String str = null;
		try {
			// Start time and request are recorded for getLogMessage before executing, so a failure
			// logged later can still report them.
			requestStartTime = Calendar.getInstance();
			this.networkRequest = defaultRequest;
			// An execution failure leaves httpResponse null and records the stack trace;
			// processStringReponse then turns that into a failed response.
			httpResponse = CustomHttpClient.getHttpClient().execute(httpGet);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			exceptionToString(e);
		}
		
		if (httpResponse != null) {
			try {
				str = inputStreamToString(httpResponse.getEntity().getContent())
						.toString();
				// Cookies are saved only when the caller asked for it, and saveCookie further
				// requires SUCCESS in the body.
				if (str != null && saveCookie) {
					logger.info("invoking saveCookie on GET");
					saveCookie(httpResponse, str);
				}
			} catch (IllegalStateException|IOException e) {
				logger.error(e.getMessage(), e);
				exceptionToString(e);
			}

		}

		return processStringReponse(new MZNetworkResponse(), str,
				httpResponse);
	}

	public MZNetworkResponse getData(MZNetworkRequest defaultRequest) {
		HttpResponse httpResponse = null;
		logger.debug("entry MZNetworkManagerImpl::getData");
		String serviceURL = constructURL(defaultRequest);
		HttpGet httpGet = constructGetRequest(defaultRequest, serviceURL);
		printHeaders(defaultRequest);

		try {
			requestStartTime = Calendar.getInstance();
			this.networkRequest = defaultRequest;
			httpResponse = CustomHttpClient.getHttpClient().execute(httpGet);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			exceptionToString(e);
		}

		// Unlike the overload above, this one never saves cookies; body reading and outcome
		// mapping are shared through processHttpResponse.
		return processHttpResponse(httpResponse);
	}
	
	public MZNetworkResponse deleteData(MZNetworkRequest defaultRequest) {
		HttpResponse httpResponse = null;
		logger.debug("entry MZNetworkManagerImpl::deleteData");
		String serviceURL = constructURL(defaultRequest);
		// The DELETE request carries only the stored cookie header; the Accept and Content-Type
		// defaults are not applied to it.
		HttpDelete httpDelete = constructDeleteRequest(defaultRequest, serviceURL);
		printHeaders(defaultRequest);

		try {
			requestStartTime = Calendar.getInstance();
			this.networkRequest = defaultRequest;
			httpResponse = CustomHttpClient.getHttpClient().execute(httpDelete);
		} catch (Exception e) {
			exceptionToString(e);
			logger.error(e.getMessage(), e);
		}
		return processHttpResponse(httpResponse);
	}

	private MZNetworkResponse processHttpResponse(HttpResponse httpResponse) {
		MZNetworkResponse mizeNetworkResponse = new MZNetworkResponse();
		String str=null;
		// str stays null only when no response arrived or its content could not be opened; an
		// empty body gives an empty string, not null.
		if (httpResponse != null) {
			try {
				str = inputStreamToString(httpResponse.getEntity().getContent())
						.toString();
			} catch (IllegalStateException|IOException e) {
				exceptionToString(e);
				logger.error(e.getMessage(), e);
			}

		}
		return processStringReponse(mizeNetworkResponse, str, httpResponse);
	}

	private MZNetworkResponse processStringReponse(
			MZNetworkResponse mizeNetworkResponse, String str,
			HttpResponse httpResponse) {
		// Null body: a 403 status gets the generated session-expired JSON, because
		// isDeviceBlocked(null) is false. Every other case is marked "Network Failure", and
		// success is false in both.
		if (str == null) {
			if(httpResponse != null && httpResponse.getStatusLine()!=null && httpResponse.getStatusLine()
					.getStatusCode() == 403){
				if (isDeviceBlocked(str)) {
					mizeNetworkResponse.setData(str);
				} else {
					mizeNetworkResponse.setData(generate403ErrorResponse());
				}
			}else{
				mizeNetworkResponse.setErrorMessage("Network Failure");
			}
			mizeNetworkResponse.setIsNetworkCallSuccess(false);
			logger.info("MZNetworkManagerImpl:processStringReponse:FailurestringResponse"
					+ mizeNetworkResponse.getData());
		}
		else {
			// With a body, a 403 keeps that body only if it holds a DEVICE_BLOCKED message;
			// otherwise the body is replaced by the generated session-expired JSON.
			if(httpResponse != null && httpResponse.getStatusLine()!=null && httpResponse.getStatusLine()
					.getStatusCode() == 403){
				if (isDeviceBlocked(str)) {
					mizeNetworkResponse.setData(str);
				} else {
					mizeNetworkResponse.setData(generate403ErrorResponse());
				}
			}else{
				mizeNetworkResponse.setData(str);
			}
			// isNetworkCallSuccess means a body was read, not that the status was 2xx; a 500 with
			// a body still sets true, and callers read the code from statusCode.
			mizeNetworkResponse.setIsNetworkCallSuccess(true);
			mizeNetworkResponse.setStatusCode(String.valueOf(
					httpResponse.getStatusLine().getStatusCode()
					));
			logger.info("MZNetworkManagerImpl:processStringReponse:HappyPathstringResponse"
					+ mizeNetworkResponse.getData());
		} 
		
		// statusCode stays empty when no response arrived, so transport failures never start the
		// logging thread from here.
		String	statusCode = "";
		
		if(httpResponse!=null && httpResponse.getStatusLine()!=null) {
			statusCode = httpResponse.getStatusLine().getStatusCode() +"";
		}
		
		if (captureLogs && !statusCode.isEmpty()) {
			// startsWith("5") covers 500 through 599; for example 503 is logged, while 404 is not.
			if (statusCode.equalsIgnoreCase("400") 
					|| statusCode.equalsIgnoreCase("403") 
					|| statusCode.equalsIgnoreCase("401") 
					|| statusCode.startsWith("5")) {
				// Logging runs on a new thread so file and network I/O do not delay the caller; it
				// reads the shared request fields when it runs, not when it is created.
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						storeLogsLocally(mizeNetworkResponse);
						postFailureLogs(mizeNetworkResponse);
					}
				});
				t.start();
			}
		}

		return mizeNetworkResponse;
	}

	private HttpGet constructGetRequest(MZNetworkRequest defaultRequest,
			String serviceURL) {
		HttpGet httpGet = new HttpGet(serviceURL);
		// Each header uses the request's own value when set, otherwise the default header of the
		// same name.
		if (defaultRequest.getAccept() == null) {
			httpGet.setHeader("Accept",
					defaultRequest.getDefaultHeaderValue("Accept"));
		} else {
			httpGet.setHeader("Accept", defaultRequest.getAccept());
		}
		if (defaultRequest.getAcceptEncoding() == null) {
			httpGet.setHeader("Accept-Encoding",
					defaultRequest.getDefaultHeaderValue("Accept-Encoding"));
		} else {
			httpGet.setHeader("Accept-Encoding",
					defaultRequest.getAcceptEncoding());
		}
		if (defaultRequest.getAcceptLanguage() == null) {
			httpGet.setHeader("Accept-Language",
					defaultRequest.getDefaultHeaderValue("Accept-Language"));
		} else {
			httpGet.setHeader("Accept-Language",
					defaultRequest.getAcceptLanguage());
		}
		if (defaultRequest.getConnection() == null) {
			httpGet.setHeader("Connection",
					defaultRequest.getDefaultHeaderValue("Connection"));
		} else {
			httpGet.setHeader("Connection", defaultRequest.getConnection());
		}

		if (defaultRequest.getContentType() == null) {
			httpGet.setHeader("Content-Type",
					defaultRequest.getDefaultHeaderValue("Content-Type"));
		} else {
			httpGet.setHeader("Content-Type", defaultRequest.getContentType());
		}
		
		// The stored cookie, parsed back as a Cookie header, is added on top of the headers above.
		if(getHeaderPreferences()!=null){
			httpGet.addHeader(getHeaderPreferences());
		}
		return httpGet;
	}
	
	private HttpDelete constructDeleteRequest(MZNetworkRequest defaultRequest, String serviceURL){
		HttpDelete httpDelete = new HttpDelete(serviceURL);
		
		if(getHeaderPreferences()!=null){
			httpDelete.addHeader(getHeaderPreferences());
		}
		
		return httpDelete;
	}

	/**
	 * Processing POST Requests
	 * 
	 * @param networkRequest
	 * 
	 * @return
	 */
	public MZNetworkResponse postData(final MZNetworkRequest networkRequest) {
		HttpResponse httpResponse = null;
		logger.debug("entry MZNetworkManagerImpl::postData");

		// Base URL precedence: the request's own, then the baseURL default header, then the value
		// resolved by init.
		String baseURL = networkRequest.getBaseURL();
		if (baseURL == null) {
			baseURL = networkRequest.getDefaultHeaderValue(BASE_URL);
		}
		if (baseURL == null) {
			baseURL = this.baseURL;
		}

		Log.d("postData The mBaseURL",""+baseURL);
		Log.d("postData The baseURL",""+this.baseURL);

		// The service URL may also come from the serviceURL default header.
		String serviceURL = networkRequest.getServiceURL();
		if (serviceURL == null) {
			serviceURL = networkRequest.getDefaultHeaderValue("serviceURL");
		}

		String payloadString = networkRequest.getContent();

		Map<String, String> queryParameters = networkRequest
				.getQueryParameters();
		if (queryParameters != null) {
			StringBuilder builder = addQueryParameters(queryParameters);
			String quertParams = builder.toString();
			// A service URL beginning with http is treated as absolute and the base is skipped.
			// For example, base B, service "/items" and {q: "a b"} give B/items?q=a%20b.
			if (serviceURL.startsWith("http")) {
				serviceURL = serviceURL + quertParams;
			} else {
				serviceURL = baseURL + serviceURL + quertParams;
			}
		} else {
			if (!serviceURL.startsWith("http")) {
				serviceURL = baseURL + serviceURL;
			}
		}

		logger.info("MZNetworkManagerImpl::postData:url" + serviceURL);
		printHeaders(networkRequest);
		MZNetworkResponse mizeNetworkResponse = new MZNetworkResponse();
		requestStartTime = Calendar.getInstance();
		this.networkRequest = networkRequest;
		// A multipart content type sends the request's file body. Otherwise a prepared
		// StringEntity is preferred over the raw content string.
		if (networkRequest.getContentType() != null
				&& networkRequest.getContentType().contains("multipart/form-data")) {
			String filePath = networkRequest.getPath();
			logger.info("Calling callPOSTServiceAttach");
			httpResponse = callPOSTServiceAttach(networkRequest, serviceURL,
					filePath);
		} else {
			logger.info("Calling callPOSTService");
			if(networkRequest.getContentStringEntity()!=null){
				httpResponse = callPOSTService(networkRequest, serviceURL,
						networkRequest.getContentStringEntity());
			}else{
				httpResponse = callPOSTService(networkRequest, serviceURL,
						payloadString);
			}
			
		}

		
		
		
		String str = null;
		if (httpResponse != null) {
			try {
				str = inputStreamToString(httpResponse.getEntity().getContent())
						.toString();

				// Every POST with a readable body tries to save a cookie, so a reply containing
				// SUCCESS replaces the stored cookie for all later calls.
				if (str != null) {
					logger.info("invoking saveCookie");
					saveCookie(httpResponse, str);
				}
			} catch (IllegalStateException|IOException e) {
				logger.error(e.getMessage(), e);
				exceptionToString(e);
			}
		}

		// Maps the outcome the same way processStringReponse does: with no body, a 403 becomes the
		// session-expired JSON and anything else "Network Failure". With a body, the
		// DEVICE_BLOCKED check decides whether a 403 body is kept.
		if (str == null) {
			if(httpResponse != null && httpResponse.getStatusLine()!=null){
				if(httpResponse.getStatusLine()
						.getStatusCode() == 403){
					if (isDeviceBlocked(str)) {
						mizeNetworkResponse.setData(str);
					} else {
						mizeNetworkResponse.setData(generate403ErrorResponse());
					}
				}else{
					mizeNetworkResponse.setErrorMessage("Network Failure");
				}
			}else{
				mizeNetworkResponse.setErrorMessage("Network Failure");
			}
			mizeNetworkResponse.setIsNetworkCallSuccess(false);
			logger.info("MZNetworkManagerImpl:postData:FailurestringResponse"
					+ mizeNetworkResponse.getData());
		} else{
			if(httpResponse != null && httpResponse.getStatusLine()!=null){
				if(httpResponse.getStatusLine()
						.getStatusCode() == 403){
					if (isDeviceBlocked(str)) {
						mizeNetworkResponse.setData(str);
					} else {
						mizeNetworkResponse.setData(generate403ErrorResponse());
					}
				}else{
					mizeNetworkResponse.setData(str);
				}
			}else{
				mizeNetworkResponse.setData(str);
			}
			// A non-null body can only come from a non-null httpResponse, so the status line is
			// read directly here.
			mizeNetworkResponse.setStatusCode(String.valueOf(
					httpResponse.getStatusLine().getStatusCode()
					));
			mizeNetworkResponse.setIsNetworkCallSuccess(true);
			logger.info("MZNetworkManagerImpl:postData:HappyPathstringResponse"
					+ mizeNetworkResponse.getData());
		}
		logger.debug("exit MZNetworkManagerImpl::postData");
		
		String	statusCode = "";
		
		if(httpResponse!=null && httpResponse.getStatusLine()!=null) {
			statusCode = httpResponse.getStatusLine().getStatusCode() +"";
		}
		
		// Same trigger as in processStringReponse: statuses 400, 401, 403 and 500 through 599
		// start the background logger.
		if (captureLogs && !statusCode.isEmpty()) {
			if (statusCode.equalsIgnoreCase("400") 
					|| statusCode.equalsIgnoreCase("403") 
					|| statusCode.equalsIgnoreCase("401") 
					|| statusCode.startsWith("5")) {
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						storeLogsLocally(mizeNetworkResponse);
						postFailureLogs(mizeNetworkResponse);
					}
				});
				t.start();
			}
		}
		return mizeNetworkResponse;
	}

	private String generate403ErrorResponse() {
		// Builds a FAILURE meta with a single SESSION_EXPIRED app message and serialises it with
		// Gson, so callers parse it like a server reply.
		MizeResponse mizeResponse = new MizeResponse();
		ResponseMeta responseMeta = new ResponseMeta();
		List<AppMessage> appMessages = new ArrayList<AppMessage>();
		AppMessage appMessage = new AppMessage();
		appMessage.setCode("SESSION_EXPIRED");
		appMessage.setShortDesc("Session expired, please logout and login again!");
		appMessages.add(appMessage);
		responseMeta.setAppMessages(appMessages);
		responseMeta.setStatus("FAILURE");
		mizeResponse.setMeta(responseMeta);;
		return new Gson().toJson(mizeResponse);
	}

	private void saveCookie(HttpResponse response, String str) {
		logger.debug("entry MZNetworkManagerImpl::saveCookie");
		// Only bodies containing SUCCESS update the stored cookie; other replies leave the
		// previous one in place.
		if (str.contains("SUCCESS")) {
			Header[] cookies = response.getHeaders("Set-Cookie");
			String cookie = null;
			// Only the first Set-Cookie header is used; later ones are ignored.
			if (cookies.length > 0) {
				cookie = cookies[0].getValue();
			}
			if (cookie != null) {
				// Attributes are dropped at the first semicolon and the "Cookie: " prefix is
				// added, so "sid=abc; Path=/" is stored as "Cookie: sid=abc;". The prefix lets
				// getHeaderPreferences parse the text back as a header named Cookie.
				if (cookie.indexOf(";") > -1) {
					cookie = cookie.substring(0, cookie.indexOf(";"));
				}
				if (!cookie.contains("Cookie:")) {
					cookie = "Cookie: " + cookie + ";";
				}
				saveCookieInPrefrences(cookie);
			}
		}
		logger.debug("exit MZNetworkManagerImpl::saveCookie");
	}

	private HttpResponse callPOSTAttachmentService(
			MZNetworkRequest defaultRequest, String serviceURL, String filePath) {
		String lineEnd = "\r\n";
		try {
			HttpURLConnection conn = null;
			DataOutputStream dos = null;
			FileInputStream fileInputStream = null;

			URL url = new URL(serviceURL);

			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", defaultRequest.getConnection());
			conn.setRequestProperty("Pragma", defaultRequest.getPragma());
			conn.setRequestProperty("Cache-Control", defaultRequest.getPragma());
			conn.setRequestProperty("Content-Type", defaultRequest.getContentType());

			BufferedHeader header = getHeaderPreferences();
			if (header != null) {
				conn.addRequestProperty("Cookie", header.toString());
			}
			dos = new DataOutputStream(conn.getOutputStream());
			dos.write(serviceURL.getBytes("UTF-8"));
			dos.writeBytes("\"");
			dos.writeBytes("\nContent-Type: application/octet-stream\n");

			dos.writeBytes(lineEnd);

			fileInputStream = new FileInputStream(filePath);
			// The file is copied in 1024-byte chunks until read returns -1 at end of file.
			byte[] b = new byte[1024];
			int bytesRead1 = 0;
			while ((bytesRead1 = fileInputStream.read(b)) != -1) {
				dos.write(b, 0, bytesRead1);
			}
			dos.writeBytes(lineEnd);
			fileInputStream.close();
			dos.flush();

			StringBuilder sb = inputStreamToString(conn.getInputStream());
			logger.debug("response in upload service: " + sb.toString());

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return null;

	}

	private HttpResponse callPOSTServiceAttach(MZNetworkRequest defaultRequest,
			String serviceURL, String filePath) {
		HttpClient httpClient = CustomHttpClient.getHttpClient();
		HttpPost httpPost = new HttpPost(serviceURL);
		try {
			MultipartEntity reqEntity = new MultipartEntity();
			// The request's file body goes in the part named upload.
			reqEntity.addPart("upload", defaultRequest.getFileBody());
			// Import uploads add a category part and file type parts inferred from the file name.
			// A name containing .xls (so .xlsx too) is Excel, one containing .csv is CSV, and any
			// other name gets no type parts.
			if(defaultRequest.getServiceURL().contains("/import/file")){
				reqEntity.addPart("category", new StringBody(
						"serviceEntityRequestPartImportJob"));
				
				if(defaultRequest.getFileBody().getFilename().contains(".xls")){
					reqEntity.addPart("fileType", new StringBody("Excel"));
					reqEntity.addPart("importFileType", new StringBody("Excel"));
					
				}else if(defaultRequest.getFileBody().getFilename().contains(".csv")){
					reqEntity.addPart("fileType", new StringBody("CSV"));
					reqEntity.addPart("importFileType", new StringBody("CSV"));
				}
				
			}
			logger.debug(String.valueOf(reqEntity.getContentLength()));

			httpPost.setEntity(reqEntity);
		} catch (Exception e) {
			// If building the entity throws, the post below is still sent, without that entity.
			logger.error(e.getMessage(), e);
		}

		HttpParams params = httpPost.getParams();
		BufferedHeader header = getHeaderPreferences();
		if (header != null) {
			httpPost.addHeader(header);
		}

		httpPost.setParams(params);
		// Content-Type is not set here, leaving it to the multipart entity, whose value carries
		// the part boundary.
		httpPost.setHeader("Accept", "application/json");
		if (defaultRequest.getAcceptEncoding() != null) {
			httpPost.setHeader("Accept-Encoding", defaultRequest.getAcceptEncoding());
		}
		if (defaultRequest.getAcceptLanguage() != null) {
			httpPost.setHeader("Accept-Language",
					defaultRequest.getAcceptLanguage());
		}
		if (defaultRequest.getConnection() != null) {
			httpPost.setHeader("Connection", defaultRequest.getConnection());
		}
		if (defaultRequest.getPragma() != null) {
			httpPost.setHeader("Pragma", defaultRequest.getPragma());
		}
		httpPost.setHeader("Cache-Control", "no-cache");
		httpPost.setHeader("Input-Type", "file");
		HttpResponse response = null;
		try {
			// Transport errors return null after recording the stack trace; postData reports that
			// as "Network Failure".
			response = httpClient.execute(httpPost);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			exceptionToString(e);
		} catch (IOException e) {
			e.printStackTrace();
			exceptionToString(e);
		}

		return response;
	}

	private HttpResponse callPOSTService(MZNetworkRequest defaultRequest,
			String serviceURL, String payloadString) {
		logger.debug("entry MZNetworkManagerImpl::callPOSTService");

		HttpClient httpClient = CustomHttpClient.getHttpClient();
		HttpPost httpPost = new HttpPost(serviceURL);
		try {
			// StringEntity(String) encodes with the library's default text charset; the
			// Content-Type header below is set separately.
			httpPost.setEntity(new StringEntity(payloadString));
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
		}

		HttpParams params = httpPost.getParams();
		BufferedHeader header = getHeaderPreferences();

		if (header != null) {
			httpPost.addHeader(header);
		}

		httpPost.setParams(params);
		// Accept always comes from the default header, which populateDefaultHeaders sets to
		// application/json.
		httpPost.setHeader("Accept",
				defaultRequest.getDefaultHeaderValue("Accept"));

		// The request's content type wins; the application/json default applies only when it is
		// null.
		if (defaultRequest.getContentType() != null) {
			httpPost.setHeader("Content-Type", defaultRequest.getContentType());
		} else {
			httpPost.setHeader("Content-Type",
					defaultRequest.getDefaultHeaderValue("Content-Type"));
		}

		HttpResponse resp = null;
		try {
			// Any execution failure returns null after logging and recording the stack trace.
			resp = httpClient.execute(httpPost);
		} catch (SocketTimeoutException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
			exceptionToString(e);
		} catch (ClientProtocolException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
			exceptionToString(e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
			exceptionToString(e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
			exceptionToString(e);
		}

		logger.debug("exit MZNetworkManagerImpl::callPOSTService");
		return resp;

	}

	private HttpResponse callPOSTService(MZNetworkRequest defaultRequest,
			String serviceURL, StringEntity payloadString) {
		logger.debug("entry MZNetworkManagerImpl::callPOSTService");

		HttpClient httpClient = CustomHttpClient.getHttpClient();
		HttpPost httpPost = new HttpPost(serviceURL);
		try {
			// The caller's entity is sent with its own encoding; the Content-Type header set below
			// takes precedence over the entity's own type.
			httpPost.setEntity(payloadString);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		HttpParams params = httpPost.getParams();
		BufferedHeader header = getHeaderPreferences();

		if (header != null) {
			httpPost.addHeader(header);
		}

		httpPost.setParams(params);
		httpPost.setHeader("Accept",
				defaultRequest.getDefaultHeaderValue("Accept"));

		if (defaultRequest.getContentType() != null) {
			httpPost.setHeader("Content-Type", defaultRequest.getContentType());
		} else {
			httpPost.setHeader("Content-Type",
					defaultRequest.getDefaultHeaderValue("Content-Type"));
		}

		HttpResponse resp = null;
		try {
			resp = httpClient.execute(httpPost);
		} catch (SocketTimeoutException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
			exceptionToString(e);
		} catch (ClientProtocolException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
			exceptionToString(e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
			exceptionToString(e);
		}

		logger.debug("exit MZNetworkManagerImpl::callPOSTService");
		return resp;

	}

	private StringBuilder inputStreamToString(InputStream inputStream) {
		logger.debug("entry MZNetworkManagerImpl::inputStreamToString");

		// Lines are joined without separators, so a body "a\nb" becomes "ab"; the reader decodes
		// with the platform default charset.
		String line = null;
		StringBuilder total = new StringBuilder();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				inputStream));
		try {
			while ((line = in.readLine()) != null) {
				total.append(line);
			}
		} catch (Exception e) {
			// A read failure returns whatever was read so far, with the stack trace recorded for
			// logging.
			logger.error(e.getMessage(), e);
			exceptionToString(e);
			e.printStackTrace();
		}

		logger.debug("exit MZNetworkManagerImpl::inputStreamToString");
		return total;
	}

	/**
	 * Processing Attachment from server
	 * 
	 * @param defaultRequest
	 * @return
	 */
	private MZNetworkResponse getAttachment(MZNetworkRequest defaultRequest) {
		// Downloads use the same URL building as GET but bypass the string-body and logging path.
		return connectURLAndDownloadAttachment(constructURL(defaultRequest));

	}

	/**
	 * Construct URL for GET and POST Requests
	 * 
	 * @param defaultRequest
	 * @return
	 */
	private String constructURL(MZNetworkRequest defaultRequest) {
		// Same base URL precedence as postData: request, then baseURL default header, then the
		// value from init.
		String baseURL = defaultRequest.getBaseURL();
		if (baseURL == null) {
			baseURL = defaultRequest.getDefaultHeaderValue(BASE_URL);
		}
		
		if (baseURL == null) {
			baseURL = this.baseURL;
		}
		
		String serviceURL = defaultRequest.getServiceURL();
		// Without a service URL there is nothing to call, so null is returned.
		if (serviceURL == null) {
			return null;
		}

		Map<String, String> queryParameters = defaultRequest
				.getQueryParameters();
		if (queryParameters != null) {
			StringBuilder builder = addQueryParameters(queryParameters);
			serviceURL = serviceURL + builder.toString();
		}
		// The base is always prefixed here, unlike postData, which leaves service URLs starting
		// with http as they are.
		return baseURL + serviceURL;
	}

	/**
	 * Method for connecting and downloading attachment from the server using
	 * URL
	 * 
	 * @param serviceURL
	 */
	private MZNetworkResponse connectURLAndDownloadAttachment(String serviceURL) {
		InputStream input = null;
		MZNetworkResponse response = new MZNetworkResponse();
		HttpResponse resp = null;
		HttpClient client = null;
		try {

			HttpGet get = new HttpGet(serviceURL);

			BufferedHeader header = getHeaderPreferences();
			if (header != null) {
				get.addHeader(header);
			}
			// A fresh client is created per download, and its connection manager is shut down in
			// finally, instead of using the shared CustomHttpClient.
			client = new DefaultHttpClient();

			resp = client.execute(get);

			// Only status 200 fills the stream and sets success; any other status returns a
			// response with no stream and the success flag untouched.
			if (resp.getStatusLine().getStatusCode() == 200) {

				input = resp.getEntity().getContent();
				
				// The whole body is buffered in memory before it is handed to the response.
				byte[] byteArray = IOUtils.toByteArray(input);

				response.setStream(byteArray);
					
				response.setIsNetworkCallSuccess(true);

			}

		} catch (Exception | Error e) {
			// Error is caught as well, so a failure such as running out of memory while buffering
			// marks the call unsuccessful instead of propagating.
			logger.error(e.getMessage(), e);
			response.setIsNetworkCallSuccess(false);
		} finally {
			IOUtils.closeQuietly(input);
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return response;
	}

	@Deprecated
	private void saveHeaderPreferences(Header headers) {
		logger.debug("entry MZNetworkManagerImpl::saveHeaderPreferences");
		BufferedHeader bufferedHeader = (BufferedHeader) headers;
		CharArrayBuffer charArrayBuffer = bufferedHeader.getBuffer();
		char[] bf = charArrayBuffer.toCharArray();
		// Keeps the header's raw text in the static cookieData, shared by all instances.
		cookieData = new String(bf);
		logger.debug("exit MZNetworkManagerImpl::saveHeaderPreferences");
	}

	private void saveCookieInPrefrences(String cookie) {
		logger.debug("entry MZNetworkManagerImpl::saveHeaderPreferences");

		logger.debug("exit MZNetworkManagerImpl::saveHeaderPreferences");

		// Writes to the app_cookie entry of USER_PREF, the same entry getHeaderPreferences reads;
		// commit writes synchronously before returning.
		if (mContext != null) {
			SharedPreferences preferences = mContext.getSharedPreferences(
					"USER_PREF", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("app_cookie", cookie);
			editor.commit();
		}

	}

	private BufferedHeader getHeaderPreferences() {
		logger.debug("entry MZNetworkManagerImpl::getHeaderPreferences");

		// The cookie is read from preferences on every request, so one saved by any call applies
		// to all later calls.
		BufferedHeader bufferedHeader = null;
		if (mContext != null) {
			SharedPreferences prefs = mContext.getSharedPreferences(
					"USER_PREF", Context.MODE_PRIVATE);
			String data = "";
			if (prefs != null) {
				data = prefs.getString("app_cookie", "");
			}

			// An absent or empty stored value yields null, and callers then add no cookie header.
			if (data != null && data.length() > 0) {
				char[] ch = data.toCharArray();
				CharArrayBuffer charArrayBuffer = new CharArrayBuffer(0);
				for (int i = 0; i < ch.length; i++) {
					charArrayBuffer.append(ch[i]);
				}

				// BufferedHeader splits its buffer at the first colon, so "Cookie: sid=abc;"
				// becomes name Cookie with value "sid=abc;".
				bufferedHeader = new BufferedHeader(charArrayBuffer);

				logger.debug("exit MZNetworkManagerImpl::getHeaderPreferences");

			}
		}
		return bufferedHeader;
	}

	/**
	 * Adding query params to the existing url
	 * 
	 * @param queryParameters
	 * @return
	 */
	public StringBuilder addQueryParameters(Map<String, String> queryParameters) {
		logger.debug("entry MZNetworkManagerImpl::addQueryParameters");

		// Starts with "?", and i tracks position so that "&" follows every entry but the last; {a:
		// "1", b: "x y"} gives "?a=1&b=x%20y".
		StringBuilder requestQueryBuilder = new StringBuilder("?");
		String s;
		int i = 1;
		int size = queryParameters.size();
		for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
			// Entries with a null key or value are skipped; keys and values are trimmed before
			// encoding.
			if (entry != null && entry.getKey() != null
					&& entry.getValue() != null) {
				s = encodeQueryPart(entry.getKey().trim()) + "="
						+ encodeQueryPart(entry.getValue().trim());
				if (i != size) {
					s = s + "&";
				}
				requestQueryBuilder.append(s);
			}
			i++;
		}

		logger.debug("exit MZNetworkManagerImpl::addQueryParameters");

		return requestQueryBuilder;
	}
	
	private static String encodeQueryPart(String value) {
		try {
			// URLEncoder uses form encoding, which turns spaces into "+". Replacing those with %20
			// leaves literal plus signs alone, because they were already encoded as %2B, so "a+b
			// c" becomes "a%2Bb%20c".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// The fallback escapes spaces only, leaving other characters as they are.
			return value.replaceAll(" ", "%20");
		}
	}

	private boolean isDeviceBlocked(String str) {
		if(str!=null){
			// The body is parsed as a MizeResponse, and any app message whose code equals
			// DEVICE_BLOCKED, ignoring case, makes the result true; a null body gives false.
			MizeResponse mizeResponse =new  Gson().fromJson(str, MizeResponse.class);
			if(mizeResponse!=null && mizeResponse.getMeta()!=null && mizeResponse.getMeta().getAppMessages()!=null && mizeResponse.getMeta().getAppMessages().size() > 0){
				for (int i=0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
				if(mizeResponse.getMeta().getAppMessages().get(i).getCode() !=null && 	mizeResponse.getMeta().getAppMessages().get(i).getCode().equalsIgnoreCase("DEVICE_BLOCKED")) {
					return true;
				}
				}
			}
		}
		return false;
	}
	
	@Override
	public MZNetworkProperties getNetworkProperties() {
		return null;
	}

	@Override
	public Boolean isNetworkReachable() {
		return null;
	}
	

	private void storeLogsLocally(MZNetworkResponse response) {
		try {
				if(mContext != null) {
					File appSpecificInternalDirCacheDir = mContext.getFilesDir();
					
					// Entries go to a file in a logs subdirectory of the app's private files
					// directory; mkdirs leaves an existing directory as it is.
					File outputDir = new File(appSpecificInternalDirCacheDir.getAbsolutePath()+"/StarServLogs");
					outputDir.mkdirs();
					String str = "";
					myExternalFile = new File(outputDir, "AndroidLogs.txt");
					str = getLogMessage(response, false);
					
					// The file is rewritten whole each time: the existing text read back by
					// readData, followed by the new entry and a newline.
					if(!myExternalFile.exists()){
						myExternalFile.createNewFile();
					}else{
						str = readData()+ str+"\n";
					 }
					
					Log.i("NetLog", "str: "+str);
					FileOutputStream fos = new FileOutputStream(myExternalFile);
					// getBytes encodes with the platform default charset.
					fos.write(str.getBytes());
					fos.close();
				}
		}catch(IOException ioException){
			ioException.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private String readData() {
		String myData = "";
		   try {
		        FileInputStream fis = new FileInputStream(myExternalFile);
		        DataInputStream in = new DataInputStream(fis);
		        BufferedReader br =
		                new BufferedReader(new InputStreamReader(in));
		        String strLine;
		        // Each line is re-terminated with a newline. On a read error, the text gathered so
		        // far is returned.
		        while ((strLine = br.readLine()) != null) {
		        	myData = myData + strLine+"\n";
		        }
		        in.close();
		        Log.i("NetLog", "myData: "+myData);
				return myData ;
		   } catch (IOException e) {
		        e.printStackTrace();
		        return myData ;
		   }
	}
	
	private void exceptionToString(Exception e) {
		// Renders the full stack trace into expMsg for the next log entry; with captureLogs off
		// nothing is kept.
		if (captureLogs) {
			expMsg = "";
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			expMsg = result.toString();
		}
	}

	private void postFailureLogs(MZNetworkResponse response) {
		logger.debug("entry MZNetworkManagerImpl::postFailureLogs");
		HttpClient httpClient = CustomHttpClient.getHttpClient();
		// Posts the server-form log message as JSON to a fixed remote logging endpoint.
		HttpPost httpPostReq = new HttpPost("https://logs.example/generic/mobileLog");
		try {
			httpPostReq.setEntity(new StringEntity(getLogMessage(response, true)));
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
		}

		HttpParams params = httpPostReq.getParams();
		httpPostReq.setParams(params);
		httpPostReq.setHeader("Accept", "Application/json");
		httpPostReq.setHeader("Content-Type", "Application/json");

		HttpResponse resp = null;
		try {
			// Failures are only logged, so the response already returned to the caller is never
			// affected; the reply status is written to the Android log.
			resp = httpClient.execute(httpPostReq);
			
			Log.i("NetLog", "statusCode: "+resp.getStatusLine().getStatusCode());
		} catch (SocketTimeoutException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		}
	}

	private String getLogMessage(MZNetworkResponse response, boolean sendToServer) {
		JsonObject jsonObj = new JsonObject();
		try {
			// If requestStartTime was never set, this line throws and the catch below returns the
			// still-empty object as "{}".
			jsonObj.addProperty("reuestStartTime", ""+requestStartTime.getTime());
			jsonObj.addProperty("OS", System.getProperty("os.version"));
			jsonObj.addProperty("SDK", Build.VERSION.SDK);
			jsonObj.addProperty("Device", Build.DEVICE);
			jsonObj.addProperty("Model", Build.MODEL);
			jsonObj.addProperty("Product ", Build.MANUFACTURER);
			
			// Request details come from the shared networkRequest field, which holds the most
			// recent request at the time this runs.
			if(networkRequest != null && networkRequest.getServiceURL() != null) {
				jsonObj.addProperty("URL: ", networkRequest.getServiceURL());
			}
			
			// Only payload lengths are recorded, not the payload itself.
			if(networkRequest != null && networkRequest.getContent() != null) {
				jsonObj.addProperty("POST_DATA: " , "length=" + networkRequest.getContent().length());
			}
			
			if(networkRequest != null && networkRequest.getContentStringEntity() != null) {
				jsonObj.addProperty("POST_DATA", "length=" + networkRequest.getContentStringEntity().getContentLength());
			}

			if(response != null) {
				// The conversation ID is taken from the response body's meta when that body parses
				// as a MizeResponse.
				MizeResponse mizeResponse =new  Gson().fromJson(response.getData(), MizeResponse.class);
				if(mizeResponse != null && mizeResponse.getMeta() != null) {
					jsonObj.addProperty("conversationId", mizeResponse.getMeta().getConversationId());
				}

				if (response.getStatusCode() != null) {
					jsonObj.addProperty("ResponseStatusCode", response.getStatusCode());
				}
			}
			else {
				jsonObj.addProperty("Response", "null");
			}

			// The server form nests the device details under otherDetails, beside route,
			// responseMessage and the exception text. The local form wraps the same details
			// between start and end marker lines.
			if (sendToServer) {
				JsonObject jsonObj2 = new JsonObject();
				if (networkRequest.getServiceURL() != null) {
					jsonObj2.addProperty("route", networkRequest.getServiceURL());
				}

				if (response != null && response.getErrorMessage() != null) {
					jsonObj2.addProperty("responseMessage", response.getErrorMessage());
				} else {
					jsonObj2.addProperty("responseMessage", "");
				}

				jsonObj2.addProperty("exception", ""+expMsg);
				jsonObj2.add("otherDetails", jsonObj);

				return new Gson().toJson(jsonObj2);
			} else {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append("\n---------------Log Starts--------------------------");

				stringBuilder.append("\n"+ new Gson().toJson(jsonObj));

				if (expMsg != null && !expMsg.isEmpty() ) {
					stringBuilder.append("\nException: "+expMsg);
				}

				stringBuilder.append("\n---------------Log Ends--------------------------");
				return stringBuilder.toString();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception, returning whatever properties were added before it.
		return jsonObj.toString();
	}

}
