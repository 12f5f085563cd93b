/*
 * Saves a web page and what it references for offline reading, then records the result as a
 * Couchbase document. initDownloadAndSaveData is the entry point: it loads the cookie, resolves
 * the output directory, and calls downloadHtmlAndParseLinks to fetch and rewrite the main page,
 * which queues frames, stylesheets, files, attachments and outbound links into the instance lists.
 * startDownloadingContents then drains those queues into the directory, and each outbound link
 * recorded by the main page is fetched the same way into its own directory. The queues,
 * downloadStatus and success are instance state that accumulates over every call on the same
 * helper. The caller gets a one-entry map keyed by the outcome, with the save timestamp as its
 * value.
 */
package com.selvimex.androidutils.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.couchbase.lite.Document;
import com.selvimex.CommonUtilities;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.UserSessionInfo;

import org.apache.commons.io.IOUtils;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.UnsupportedMimeTypeException;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.select.Elements;

/**
 * The queue lists and flags are fields, so one instance runs one download at a time and each later
 * call sees the entries left by the earlier ones.
 */
public class DownloadHTMLHelper {

	/**
	 * Any character outside this class becomes "_" in local file names, so "my file.png" is saved
	 * as "my_file.png" and the rewritten HTML references the same name.
	 */
	private final Pattern fileNameReplacementPattern = Pattern
			.compile("[^a-zA-Z0-9-_\\.]");
	
	/**
	 * Same as the pattern above but keeps "%", so downloaded binaries keep percent-encoded names
	 * such as "a%20b.pdf" as they appear in the URL.
	 */
	private final Pattern downLoadFileNameReplacementPattern = Pattern
			.compile("[^a-zA-Z0-9-_\\.%]");
	/**
	 * Tag attached to every OkHttp request built in DownloadFilesTask.
	 */
	private final String HTTP_REQUEST_TAG = "TAG";
	private String cookie, brand, destinationDirectory, url, resultDetailsText,
			summaryText;

	/**
	 * Filled while HTML and CSS are parsed and read in startDownloadingContents.
	 * CopyOnWriteArrayList iterators work on a snapshot, so entries appended while a loop over the
	 * same list runs are not visited by that loop.
	 */
	public List<String> filesToGrab = new CopyOnWriteArrayList<>(),
			attchmentToGrab = new CopyOnWriteArrayList<>(),
			htmlList = new CopyOnWriteArrayList<>(),
			cssToGrab = new CopyOnWriteArrayList<>();
	private String selectedid;
	/**
	 * Starts true for each initDownloadAndSaveData call and is set false by any failed fetch; it
	 * is combined with success into the stored "downloadStatus".
	 */
	boolean downloadStatus=true;
	boolean first = true;
	boolean firstStage = true;
	/**
	 * Local name used for linked pages and for a main page whose URL gives no file name.
	 */
	private String indexname = "index.html";
	/**
	 * Frame and iframe URLs, fetched and parsed as HTML pages at the start of
	 * startDownloadingContents.
	 */
	private List<String> framesToGrab = new CopyOnWriteArrayList<>();
	
	/**
	 * One OkHttp client shared by every binary download of this instance.
	 */
	private OkHttpClient client = new OkHttpClient();
		
	private String contentType,selectedtype;
	DownloadService.DownloadHTMLAndGetLnksTask aTask;
	List<KCOfflineDataModel> offlineList,listofofflinedatas;
	DownloadListener downloadlistener;

	private UserSessionInfo userSessionInfo;
	boolean success;
	Context context;
	
	String outputDirPath,newdate;

	private Options options = new Options();

	/**
	 * title holds the <title> of the most recently parsed page whose title is not empty;
	 * initDownloadAndSaveData resets it to empty.
	 */
	private String titleFromList,title = "";

	 /**
	  * Result map returned by initDownloadAndSaveData; each return builds a new map with a single
	  * entry.
	  */
	 HashMap<Boolean, String> hashmap;
	/**
	 * Formats the current time as dd-MM-yyyy HH:mm:ss; Locale.US keeps the digits ASCII whatever
	 * the device locale is.
	 */
	public static String getCurrentDateandTime(){
	Date date = new Date();
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
	return dateFormat.format(date);
	}	
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Runs the whole download and save. Returns {false: null} when the directory cannot be
	 * created, {false: timestamp} when the save step throws, and otherwise {success: timestamp},
	 * where success reflects the HTML fetches and not the file downloads (those only clear
	 * downloadStatus).
	 */
	public HashMap<Boolean, String> initDownloadAndSaveData(DownloadService context,
			String docTitle, String url, String brand,
			DownloadListener downloadlistener, String contentType,
			String summaryText, String resultDetailsText, String selectedid,
			DownloadService.DownloadHTMLAndGetLnksTask aTask,int notificationId,String sbnameFromSBType) {
		this.context = context;
		this.selectedid = selectedid;
		title = "";
		downloadStatus = true;
		this.downloadlistener = downloadlistener;
		this.brand = brand;
		this.url = url;
		this.titleFromList = title;
		this.contentType = contentType;
		this.summaryText = summaryText;
		this.resultDetailsText = resultDetailsText;
		this.aTask = aTask;
		this.selectedtype = sbnameFromSBType;
		// The cookie must be loaded before any fetch, because connect reads it for every request
		// to the main page's host.
		setCookie(this.context);
		

		// The directory is derived from selectedtype, so this call has to follow the assignment
		// just above.
		setDestinationDirectory(brand, url, selectedid);

		Log.d("offline ", "Init Download " + url);

		File outputDir = null;

		outputDirPath = getDestinationDirectory();

		Log.d("offline ", "destinationDirectory@ " + destinationDirectory);

		if (outputDirPath != null) {
			outputDir = new File(outputDirPath);
		}

		// outputDir is null only when no path was resolved; the download then goes ahead without
		// creating a directory.
		if (outputDir != null) {
			if (!outputDir.exists()) {
				if (!outputDir.mkdirs()) {
					Log.d("offline ", "File " + outputDirPath
							+ "could not be created");
					 hashmap = new HashMap<Boolean, String>();
					 hashmap.put(false, null);
					
					return hashmap;
				}
			}
		}

		// When url is null, success keeps the field's value from a previous call (false on a new
		// instance).
		if (url != null) {
			success = downloadHtmlAndParseLinks(url, outputDirPath, true,
					aTask);
		}

		else {
			Log.e("offline ", "offline url is null....");
		}

		Log.d("offline ", "success ?   == " + success);

		// Queued resources are only fetched once the main page itself was saved.
		if (success) {
			startDownloadingContents(outputDir);
		}
		


		// Only the links of the page itself: a linked page's own links, added below, are not followed
		for (int i = 0, linked = htmlList.size(); i < linked; i++) {
			if (htmlList.get(i)!=null && htmlList.get(i).toString().startsWith("http")){
				
				System.out.println("=========nilo html filenames Check========");
				
				File fileExists;
				
				
					// fn is the first query value of the link up to "&" (see getFileNameFromUrl);
					// links that give no name are skipped.
					String fn = getFileNameFromUrl(htmlList.get(i).toString());
					
					if(fn!=null){
					
					
					 // This result is only logged; the mkdirs check below decides whether the link
					 // is fetched.
					 fileExists = CouchbaseHandler.getInstance().getOutputDirectory(selectedtype, fn, context);
					if(fileExists.exists()){
						System.out.println("nilo ===file Exists");
					}
					
					
					
					File outputDir1 = null;

					 // Each linked page gets its own directory keyed by its derived name, so two
					 // links with the same query value share one directory and only the first is
					 // fetched.
					 String linkedOutputDirPath = CouchbaseHandler.getInstance().getOutputDirectoryPath(selectedtype, fn, context);

					  outputDir1 = new File(linkedOutputDirPath);


					// Only a freshly created directory gets the linked page downloaded
					if (outputDir1.mkdirs() && outputDir1.exists()) {

						// Once one linked page fails, success stays false, every later link is
						// skipped and the overall result is false.
						if (success) {
							success = downloadHtmlAndParseLinks(htmlList.get(i).toString(), CouchbaseHandler.getInstance().getOutputDirectoryPath(selectedtype, fn, context), false,
									aTask);
						// The queues still hold the main page's entries, so this pass fetches
						// those files again into outputDir1 together with the linked page's;
						// frames and CSS still go to the main directory.
						startDownloadingContents(outputDir1);
							
							
							System.out.println("nilo===hyperlink---content downloaded");
						}
						
						System.out.println(	"htmls========"+CouchbaseHandler.getInstance().getOutputDirectoryPath(selectedtype, fn, context));
					}
				}

				
			}
			
			
		}
		
		System.out.println("=========nilo html filenames Check finished========");
		Log.d("offline ", "Finishing file downloads...");
		listofofflinedatas = new ArrayList<KCOfflineDataModel>();
		// Main directory path plus a trailing separator, stored as offlineFileUrl.
		String fileUrl = (new File(getDestinationDirectory()).getPath())
				+ File.separator;
		
		newdate = getCurrentDateandTime();
		System.out.println("Date = "+newdate);
		aTask.doProgressTextUpdate("Finishing... ");
		try {
			ArrayList<String> brandsArray = new ArrayList<String>();
			
			brandsArray.add(brand);
			userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(
					this.context);
			{
                String masterId = "";
                String product_strings = "";
                String brand_strings = "";
                String loginID = userSessionInfo.getEmail().toString();
                String timeStamp = newdate;
                // Local copy that shadows the field: true only if the HTML fetches succeeded and
                // no fetch cleared the flag.
                boolean downloadStatus = success && this.downloadStatus;
                String type = selectedtype;
                if (getTitle().equalsIgnoreCase("") || getTitle() == null) {
                    setTitle(docTitle);
                }
                // Without the USE_COUCHDB feature nothing is stored, but the method still returns
                // success with the timestamp.
                if (AccessControlManager.getInstance().isFeatureIncluded(context,
                        "USE_COUCHDB")) {
                    Map<String, Object> properties = getPropertyValues(type,
                            selectedid, docTitle, resultDetailsText, url,
                            contentType, summaryText, brandsArray,
                            brand_strings, product_strings, masterId, loginID,
                            fileUrl, timeStamp, downloadStatus);
                    List<Document> allDocumentOfSelectedSB = new ArrayList<Document>();
                    allDocumentOfSelectedSB = CouchbaseHandler.getInstance()
                            .getSBDocuments(CDBOfflineDataHolder.getInstance()
                                    .getSelectedSBName());
                    Document document = null;

                    int noofdocFound=0;

                    // Every document whose id matches selectedid, ignoring case, is updated; a new
                    // document is created only when none matched or no list was returned.
                    if (allDocumentOfSelectedSB != null) {
                       for (int count = 0; count < allDocumentOfSelectedSB
                                .size(); count++) {

                            // A document without an "id" property makes toString throw, which
                            // lands in the catch below and returns false.
                            if (selectedid
                                    .equalsIgnoreCase(allDocumentOfSelectedSB
                                            .get(count).getProperty("id")
                                            .toString())) {
                                noofdocFound++;
                            	CouchbaseHandler.getInstance()
                                        .updateDocument(
                                                allDocumentOfSelectedSB
                                                        .get(count), properties);

                                System.out
                                        .println("nilo--updated doc with id ====="
                                                + selectedid
                                                + " type "
                                                + type);
                            }

                        }

                       if(noofdocFound==0){
                            document = CouchbaseHandler.getInstance()
                                    .createKCDocument(context, properties);

                            System.out
                                    .println("nilo--create doc ====="
                                            + document
                                            + " type "
                                            + type);

                        }
                    } else {
                        {
                            document = CouchbaseHandler.getInstance()
                                    .createKCDocument(context, properties);

                            System.out
                                    .println("nilo--create doc ====="
                                            + document
                                            + " type "
                                            + type);

                        }
                    }

                }
            }

		

		} catch (Exception e) {
			// Any failure while building or storing the document ends here, reporting false with
			// the timestamp already taken.
			e.printStackTrace();
 			hashmap = new HashMap<Boolean, String>();
			hashmap.put(false, newdate);
			return hashmap;
		}
			hashmap = new HashMap<Boolean, String>();
			hashmap.put(success, newdate);
			System.out.println("After saving done ---");
			return hashmap;
	}


	private String getFileNameFromUrl(String selectedhref) {
		
			String reqattach;
		if (selectedhref.indexOf("/") > 0) {
			reqattach = selectedhref.substring(selectedhref.indexOf("/"),
					selectedhref.length());

			reqattach = reqattach.substring(reqattach.indexOf("=") + 1,
					reqattach.length());
			{
				reqattach = reqattach.replace("%20", " ");
			}

			int indexof = reqattach.indexOf("&");

			if (indexof >= 0) {
				reqattach = reqattach.substring(0, indexof);
				reqattach = reqattach.replace("/", "_").replace("\\", "_");
				if (reqattach.equals(".") || reqattach.equals("..")) {
					return null;
				}

				System.out.println("nilo attachment unamernamel===" + reqattach);
				return reqattach;
			}

		
		else {
			return null;

		}
		
		}
			return null;
	}

	/**
	 * Order matters: frames are parsed first so their resources join the queues, then files, then
	 * attachments, then stylesheets. Frames and CSS are always saved to the main directory,
	 * whatever outputDir is given.
	 */
	private void startDownloadingContents(File outputDir) {

		for (String frameUrl : framesToGrab) {
			Log.d("offline ", "FRAME TO GRAB@  == " + frameUrl);
			try {
				// The frame's boolean result is ignored; a failed frame only clears downloadStatus
				// when its fetch throws.
				downloadHtmlAndParseLinks(frameUrl, outputDirPath, true, aTask);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		for (String resourceUrl : filesToGrab) {
			// Keep the resource filename for display
			String resourceFile = getFileName(resourceUrl);
			DownloadFilesTask(resourceUrl, outputDir, null);
			aTask.doProgressTextUpdate("Saving file: " + resourceFile);
			// indexOf gives the position because addLinkToList keeps filesToGrab free of
			// duplicates.
			aTask.doProgress(filesToGrab.indexOf(resourceUrl), filesToGrab.size());

		}

		for (String attchment : attchmentToGrab) {

			Log.d("offline ", "attchmentToGrab@ == " + attchment);

			String attachmentName = getAttachmentName(attchment);
			Log.d("offline ", "Saving Att file@: " + attachmentName);

			// Attachments are saved under the name of the final URL after redirects; a null result
			// means the lookup failed and the attachment is skipped. attachmentName is only
			// logged.
			String url_redirect = _getRedirectUrl(attchment);
			Log.d("offline ", "url_redirect == " + url_redirect);


			if (url_redirect != null) {
				DownloadFilesTask(url_redirect ,outputDir, null);
				Log.e("attachments download ", "url_redirect == " + url_redirect);


			}

			}

			
			for (String cssUrl : cssToGrab) {
				// Each stylesheet is fetched, its url() references rewritten and queued, and the
				// result saved next to the HTML.
				_downloadCssAndParse(cssUrl, getDestinationDirectory(),aTask);
				
			}

			Log.d("offline ", "success after files download = .." + success);
			
		
		
	}

	/**
	 * Builds the Couchbase property map. The boolean status becomes "Success" or "Failure", a null
	 * content type becomes "", and an empty title is replaced by titleFromList. "folders" comes
	 * from checkBrands, so an existing document's wider folder list is kept.
	 */
	private Map<String, Object> getPropertyValues(String type,
			String documentID, String Title, String source,
			String accessURL, String contentType, String summary,
			ArrayList<String> brand, String brand_strings,
			String product_strings, String master_Id, String loginId,
			String fileUrl, String timeStamp, boolean downloadStatus) {

		ArrayList<String> brandstring;

		brandstring = checkBrands(type, documentID, brand);

		
	String downloadstatus;


			if (downloadStatus) {

				downloadstatus = "Success";

				
			}

			else {
				downloadstatus = "Failure";

				
			}

			
			if ((Title != null && Title.isEmpty())
					|| (Title != null && Title.equals("") && titleFromList != null)) {
				Title = titleFromList;

			}

			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("id", documentID);
			properties.put("title", Title);
			properties.put("source", source);
			properties.put("accessURL", accessURL);
			if (contentType != null) {
				properties.put("contentType", contentType);
			}
			else
				properties.put("contentType", "");
			properties.put("content", summary);
			properties.put("brand_strings", brand_strings);
			
			properties.put("folders", brandstring);
			properties.put("product_strings", product_strings);
			properties.put("master_Id", master_Id);
			properties.put("loginId", loginId);
			properties.put("offlineFileUrl", fileUrl);
			properties.put("timeStamp", timeStamp);
			properties.put("downloadStatus", downloadstatus);
			properties.put("type", type);

			return properties;

	}

	/**
	 * Looks in the documents of the SB named for sbtype for one with the same id; if its "folders"
	 * list has more than one entry that list is returned, otherwise the given single-brand list
	 * is.
	 */
	private ArrayList<String> checkBrands(String sbtype, String id,
			ArrayList<String> brand) {

		ArrayList<String> brands = new ArrayList<String>();

		String sb_name = CouchbaseHandler.getInstance().getSBNameFromSBType(
				sbtype);

		List<Document> allDocumentOfSelectedSB = CouchbaseHandler.getInstance()
				.getSBDocuments(sb_name);

		if (allDocumentOfSelectedSB != null
				&& allDocumentOfSelectedSB.size() > 0) {

			for (int count = 0; count < allDocumentOfSelectedSB.size(); count++) {

				if (allDocumentOfSelectedSB.get(count).getProperty("id")
						.toString().equalsIgnoreCase(id)) {
					brands = (ArrayList<String>) allDocumentOfSelectedSB
							.get(count).getProperty("folders");
					if (brands.size() > 1) {
						return brands;
					}

				}

			}

		}

		return brand;

	}

	
	
	public void _downloadCssAndParse(String url, String outputDirectory,DownloadService.DownloadHTMLAndGetLnksTask aTask) {

		if (url != null && !url.isEmpty()) {

			Log.d("offline ", "Each-CSS url == " + url);

			String cssFilePath = getFileName(url);
			org.jsoup.nodes.Document doc = null;
			File outputFile = new File(outputDirectory, cssFilePath);
			String cssText = "";
			try {

				Log.d("offline ", "Getting CSS file: " + cssFilePath);
				try {
					cssText = connect(url).ignoreContentType(true).execute().body();
					Log.d("offline ", "CSS File HTML=>   " + cssText);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				aTask.doProgressTextUpdate("Getting CSS file: " + cssFilePath);

				Log.d("offline ", "Processing CSS file: " + cssFilePath);

				String parsedCSS = _parseCssForLinks(cssText, url);
				aTask.doProgressTextUpdate("Processing CSS file: " + cssFilePath);

				Log.d("offline ", "Saving CSS file: " + cssFilePath);

					saveStringToFile(parsedCSS, outputFile);
					aTask.doProgressTextUpdate("Saving CSS file: "
							+ cssFilePath);

			} catch (Exception e) {
				Log.d("offline ", "Error while CSS file saving: " + e);
				e.printStackTrace();

			}
		}
	}

	/**
	 * Requests the URL following redirects and returns the final address as a string; on failure
	 * it clears downloadStatus and returns null.
	 */
	public String _getRedirectUrl(String url) {
		// JSoup code to get the redirect url

		Connection.Response rsp = null;

		String urlr = null;

		if (url != null && !url.isEmpty()) {
			try {
				rsp = connect(url).followRedirects(true).ignoreContentType(true).execute();
			} catch (Exception e) {
				downloadStatus = false;
				Log.d("offline ", "excep  " + e.getMessage());
				e.printStackTrace();
			}

			if (rsp != null) {
				URL  url1 = rsp.url();
				urlr = String.valueOf(url1);
				Log.d("offline ", "url_redirect " + urlr);
			}
		}

		return urlr;
	}

	public String getAttachmentName(String attchments) {
		String reqattach = "";
		if (attchments != null && !attchments.isEmpty()) {
			reqattach = attchments.substring(attchments.indexOf(attchments.contains("?") ? "?" : ""),
					attchments.length());

			reqattach = reqattach.substring(reqattach.indexOf("=") + 1,
					reqattach.length());
			{
				reqattach = reqattach.replace("%20", " ");
			}

			int indexof = reqattach.indexOf("&");

			if (indexof != -1) {
				reqattach = reqattach.substring(0, indexof);

				return reqattach;
			}

		}
		return reqattach;
	}

	/**
	 * Does nothing unless name is null. Streams the response body in 32 KiB chunks into a file
	 * named by getDLFileName inside outputFile, replacing any file of that name. Any failure
	 * clears downloadStatus and is logged; a partly written file stays on disk.
	 */
	public void DownloadFilesTask(String attchments, File outputFile, String name) {

		if (name == null) {

			String filename = getDLFileName(attchments);

			File resourceOutputFile = new File(outputFile, filename);

			Request cachedRequest = new Request.Builder()
					.url(attchments)
					.addHeader("User-Agent", getOptions().getUserAgent())
					.tag(HTTP_REQUEST_TAG).build();

			InputStream input = null;
			FileOutputStream output = null;
			Response doc = null;

			try {

				doc = client.newCall(cachedRequest).execute();

				input = doc.body().byteStream();

				output = new FileOutputStream(resourceOutputFile);

				byte buffer[] = new byte[32768];
				int read;
				while ((read = input.read(buffer)) != -1) {
					output.write(buffer, 0, read);

				}

				doc.body().close();

				output.flush();
				output.close();
				input.close();

				Log.d("offline ", "downloaded...");
			} catch (Exception e) {
				downloadStatus = false;
				Log.e("offline ", "File download failed, URL: " + attchments
						+ ", Output file path: " + resourceOutputFile.getPath(), e);

			} finally {
				// Streams may already be closed by the success path; closeQuietly ignores that and
				// covers the failure path.
				IOUtils.closeQuietly(output);
				IOUtils.closeQuietly(input);
				if (doc != null) {
					IOUtils.closeQuietly(doc.body());
				}
			}
		}
	}

	/** A Jsoup connection to target, with the session cookie only when it is the main page's host. */
	private Connection connect(String target) {
		Connection connection = Jsoup.connect(target);
		if (isSameHostAsMainPage(target)) {
			connection.header("Cookie", getCookie());
		}
		return connection;
	}

	/**
	 * A relative main URL is prefixed with the base URL before comparing. Example: url "/docs/p"
	 * becomes base + "/docs/p", and a target on the same host, ignoring case, matches. A malformed
	 * or relative target returns false, so no cookie is sent.
	 */
	private boolean isSameHostAsMainPage(String target) {
		if (url == null) {
			return false;
		}
		try {
			String mainUrl = url.startsWith("http") ? url
					: CommonUtilities.getInstance().getBaseURL(context) + url;
			return new URL(target).getHost().equalsIgnoreCase(new URL(mainUrl).getHost());
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Fetches one page, records its absolute outbound links, rewrites its resource references to
	 * local names, queues those resources and saves the HTML. Returns false on any failure, and
	 * true for pages saved or binaries handed to fileDownlaod.
	 */
	private boolean downloadHtmlAndParseLinks(String htmlUrl,
			String outputDirectory, boolean mainFrame,
			DownloadService.DownloadHTMLAndGetLnksTask aTaks) {
		org.jsoup.nodes.Document doc = null;
		String filename = null;

		// getFileName returns a name for any non-null URL, so indexname is used here only for a
		// null URL or for linked pages (mainFrame false).
		if (mainFrame) {
			if (getFileName(htmlUrl) != null) {
				filename = getFileName(htmlUrl);
			} else {
				filename = indexname;
			}
		} else {
			filename = indexname;
		}

		if (htmlUrl != null && htmlUrl.endsWith("/")) {
			htmlUrl += filename;
		}

		try {
			String htmlText = "";
			String url_complete = "";

			try {

				System.out.println("URL--------------- "+htmlUrl);
			// Relative URLs are fetched from the app's base URL.
			if(htmlUrl!=null && htmlUrl.startsWith("http")){
				url_complete = htmlUrl;
				System.out.println("without baseURL--------------- "+url_complete);
			}
			else{
				url_complete = CommonUtilities.getInstance().getBaseURL(context)+htmlUrl;
				System.out.println(" with base URL--------------- "+url_complete);
			}
				doc = connect(url_complete).get();
				
				
				Elements links=doc.select("a[href]"); // a with href
				Elements media=doc.select("[src]"); // elements with src
				Elements imports=doc.select("link[href]"); // link with href
				
				// Only hrefs written as absolute http(s) URLs are recorded, once each, for the
				// second stage in initDownloadAndSaveData.
				for (Element link : links) {
					if(link.attr("href").startsWith("http") && !htmlList.contains(link
									.attr("href"))){
						htmlList.add(link
								.attr("href"));
						
						String linkHref = link.attr("abs:href");
						System.out.println("html urls--------------- "+link
								.attr("href"));
					}
				
				
				
				
				}
				
				
				htmlText = doc.html();
				doc.outputSettings().escapeMode(Entities.EscapeMode.extended);
			}catch (UnsupportedMimeTypeException ut){
				// Jsoup refuses non-HTML bodies with this exception; PDF, download and Office
				// types are saved as files and count as success. Other types fall through with
				// empty htmlText, so an empty document is parsed and saved.
				if((ut.getMimeType().equalsIgnoreCase("application/pdf")||ut.getMimeType().equalsIgnoreCase("application/x-download"))||ut.getMimeType().equalsIgnoreCase("application/msword")||ut.getMimeType().equalsIgnoreCase("application/vnd.ms-powerpoint")||ut.getMimeType().equalsIgnoreCase("application/vnd.ms-excel")){
				fileDownlaod(url_complete,outputDirectory,mainFrame,aTaks,filename);
				return true;}
			}catch (Exception e) {
				downloadStatus = false;
				e.printStackTrace();
				return false;
			}

			aTaks.doProgressTextUpdate(mainFrame ? "Getting HTML frame file: "
					+ filename : "Getting main HTML file");

			String parsedHTML = parseHtmlForLinks(htmlText, htmlUrl);

			aTaks.doProgressTextUpdate(mainFrame ? "Processing HTML frame file: "
					+ filename : "Processing main HTML file");

			File outputFile = new File(outputDirectory, filename);

			System.out.println("outputDir ==> " + outputDirectory);
			System.out.println("filename ==> " + filename);
			System.out.println("outputFile ==> " + outputFile);

			aTaks.doProgressTextUpdate(mainFrame ? "Saving HTML frame file: "
					+ filename : "Saving main HTML file");

			// saveStringToFile leaves an existing file untouched, so the first saved copy of a
			// page is kept.
			saveStringToFile(parsedHTML, outputFile);
		} catch (Exception e) {
			System.out.println("exception @ line 566====="+e.toString());
			e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * Saves a non-HTML response as a file; the name comes from getDLFileName, and filename only
	 * appears in the progress text.
	 */
	private void fileDownlaod(String htmlurl, String outputDirectory, boolean mainFrame, DownloadService.DownloadHTMLAndGetLnksTask aTaks, String filename) {
		File outputDirectorys = new File(outputDirectory);
		aTaks.doProgressTextUpdate(mainFrame ? "Saving file: " +
				filename : "Getting file");
		DownloadFilesTask(htmlurl, outputDirectorys, null);

	}

	/**
	 * Synchronized so two writers cannot create the same file at once. An existing file is kept as
	 * it is. getBytes uses the platform default charset, which is UTF-8 on Android.
	 */
	private synchronized void saveStringToFile(String parsedHTML,
			File outputFile) throws IOException {
		if (outputFile.exists()) {
			return;
		}
		outputFile.createNewFile();
		FileOutputStream output = new FileOutputStream(outputFile);
		output.write(parsedHTML.getBytes());
		output.flush();
		output.close();
	}

	private String parseHtmlForLinks(String rawHTML, String pageUrl) {
		String processedHTML = rawHTML;

		org.jsoup.nodes.Document doc = Jsoup.parse(rawHTML, pageUrl);
		doc.outputSettings().escapeMode(Entities.EscapeMode.extended);

		if (doc != null && !doc.title().isEmpty() && doc.title() != null) {

			setTitle(doc.title());

		}

		Log.d("offline ", "Processing HTML...");

		// <frame src="">
		if (getOptions().saveFrames()) {
			Elements media = doc.select("frame[src]");
			Log.d("offline ", "Got " + media.size() + " frames");
			for (Element src : media) {
				String absUrl = src.attr("abs:src");
				addLinkToList(absUrl, framesToGrab);
				src.attr("src", this.getFileName(absUrl));
			}

			// <iframe src="">
			media = doc.select("iframe[src]");
			Log.d("offline ", "Got " + media.size() + " iframes");
			for (Element src : media) {
				String absUrl = src.attr("abs:src");
				addLinkToList(absUrl, framesToGrab);
				src.attr("src", this.getFileName(absUrl));
			}
		}

		// <link rel="stylesheet" href="" />
		if (getOptions().saveOther()) {
			Elements media = doc.select("link[href]");
			Log.d("offline ", "Got " + media.size()
					+ " link elements with a href attribute");
			for (Element link : media) {
				String absUrl = link.attr("abs:href");
				// Only rel exactly "stylesheet" goes to cssToGrab, added without the duplicate and
				// http checks; other link elements are queued as plain files.
				if (link.attr("rel").equals("stylesheet")) {
					Log.d("offline ", "cssToParse111!! "
							+ link.attr("abs:href"));
					cssToGrab.add(link.attr("abs:href"));

				} else {
					addLinkToList(absUrl, filesToGrab);
				}

				link.attr("href", this.getFileName(absUrl));

			}

			// <style type="text/css"> CSS </style>
			media = doc.select("style[type=text/css]");
			Log.d("offline ", "Got " + media.size()
					+ " embedded stylesheets, parsing CSS");
			for (Element src : media) {
				String cssToParse = src.data();
				Log.d("offline ", "cssToParse!! " + cssToParse);

				// Here only blocks mentioning ".css" are rewritten; the block near the end of the
				// method processes every text/css style element regardless of Options.
				if (cssToParse.toLowerCase().indexOf(
						".css".toLowerCase()) != -1) {
					String newCSS = this._parseCssForLinks(cssToParse, pageUrl);
					if (src.dataNodes().size() != 0) {
						DataNode node = src.dataNodes().get(0);
						node.setWholeData(newCSS);
					}
				}
			}

			// <input type="image" src="" />
			media = doc.select("input[type=image]");
			Log.d("offline ", "Got " + media.size()
					+ " input elements with type = image");
			for (Element src : media) {
				String absUrl = src.attr("abs:src");
				addLinkToList(absUrl, filesToGrab);
				src.attr("src", this.getFileName(absUrl));
			}

			// [background]
			media = doc.select("[background]");
			Log.d("offline ", "Got " + media.size()
					+ " elements with a background attribute");
			for (Element src : media) {
				String absUrl = src.attr("abs:background");
				addLinkToList(absUrl, filesToGrab);
				src.attr("background", this.getFileName(absUrl));
			}

			// CSS in style attribute
			media = doc.select("[style]");
			Log.d("offline ",
					"Got " + media.size()
							+ " elements with a style attribute, parsing CSS");
			for (Element src : media) {
				String CSS = src.attr("style");
				String newCSS = this._parseCssForLinks(CSS, pageUrl);
				src.attr("style", newCSS);
			}
		}

		// <script src="" />
		if (getOptions().saveScripts()) {
			Elements media = doc.select("script[src]");
			Log.d("offline ", "Got " + media.size() + " script elements");
			for (Element src : media) {
				String absUrl = src.attr("abs:src");
				addLinkToList(absUrl, filesToGrab);
				src.attr("src", this.getFileName(absUrl));
			}
		}

		// <a href="" /> attachments
		if (getOptions().saveAttachments()) {
			Elements media = doc.select("a[href]");
			Log.d("offline ", "Got " + media.size()
					+ " Attachments Links");

			for (Element src : media) {

				// Anchors keep absolute remote hrefs with spaces as %20; any href containing
				// "attachment", ignoring case, is also queued for download.
				String absUrl = src.attr("abs:href").replaceAll(" ", "%20");

				src.attr("href", absUrl);
				if (absUrl.toLowerCase().indexOf(
						"attachment".toLowerCase()) != -1) {
					addLinkToList(absUrl, attchmentToGrab);

				}

			}

		}

		// <img src="" />
		if (getOptions().saveImages()) {
			Elements images = doc.select("img");
			Elements imgLinks = doc.select("img[src]");
			System.out.println("nilo====image links size"+imgLinks.size());
			Log.d("offline ", "Got " + imgLinks.size() + " image elements");

			for (Element src : imgLinks) {
				// The raw src is resolved by hand against the page URL, or the base URL plus page
				// URL when relative. Example: "/i/a.png" on page "/docs/p" resolves against base +
				// "/docs/p". When resolution fails the relative src is rejected by isLinkValid but
				// still rewritten.
				String absUrl = src.attr("src");
				
				
				if(!absUrl.startsWith("http")){
					String sub_url = pageUrl.startsWith("http") ? pageUrl
							: CommonUtilities.getInstance().getBaseURL(context) + pageUrl;
					try {
						absUrl = new URL(new URL(sub_url), absUrl).toString();
					} catch (MalformedURLException e) {
						Log.d("offline ", "Invalid image url: " + absUrl);
					}

				}
				addLinkToList(absUrl, filesToGrab);
				src.attr("src", this.getFileName(absUrl));

			}

			Elements media = doc.select("img[data-canonical-src]");
			Log.d("offline ", "Got " + media.size()
					+ " image elements, w. data-canonical-src");

			for (Element src : media) {
				String data_canonical_src = src
						.attr("abs:data-canonical-src");
				addLinkToList(data_canonical_src, filesToGrab);
				src.attr("data-canonical-src",
						this.getFileName(data_canonical_src));
				// srcset is dropped so the element offers no remote alternative to its rewritten
				// attributes.
				src.removeAttr("srcset");
			}
		}

		// <video src="" />
		if (getOptions().saveVideo()) {
			// These videos carry their sources in child elements such as <source src>, which the
			// select below reaches.
			Elements media = doc.select("video:not([src])");
			Log.d("offline ", "Got " + media.size()
					+ " video elements without src attribute");
			for (Element src : media.select("[src]")) {
				String absUrl = src.attr("abs:src");
				addLinkToList(absUrl, filesToGrab);
				src.attr("src", this.getFileName(absUrl));
			}

			media = doc.select("video[src]");
			Log.d("offline ", "Got " + media.size() + " video elements");
			for (Element src : media) {
				String absUrl = src.attr("abs:src");
				addLinkToList(absUrl, filesToGrab);
				src.attr("src", this.getFileName(absUrl));
			}
		}

		// <a href=""></a>
		if (getOptions().makeLinksAbsolute()) {
			Elements media = doc.select("a[href]");
			Log.d("offline ", "Making " + media.size() + " links absolute");
			for (Element src : media) {
				src.attr("href", src.attr("abs:href").replaceAll(" ", "%20"));
			}
		}

		// <style type="text/css"> CSS </style>
		Elements media = doc.select("style[type=text/css]");
		Log.d("offline ", "Got " + media.size()
				+ " embedded stylesheets, parsing CSS");
		for (Element src : media) {
			String cssToParse = src.data();
			Log.d("offline ", "cssToParse2222!! " + src.attr("abs:href"));

			String newCSS = this._parseCssForLinks(cssToParse, pageUrl);
			if (src.dataNodes().size() != 0) {
				DataNode node = src.dataNodes().get(0);
				node.setWholeData(newCSS);
			}
		}

		processedHTML = doc.outerHtml();
		return processedHTML;
	}

	/**
	 * Each url(...) value, with quotes and spaces stripped, is queued relative to pageUrl; when it
	 * contains "/" every occurrence of that text in the CSS is replaced by its file name. Example:
	 * url('img/bg.png') becomes url('bg.png').
	 */
	private String _parseCssForLinks(String css, String pageUrl) {
		String newCSS = css;
		Matcher m = Pattern
				.compile("url(\\s*\\(\\s*['\"]*\\s*)(.*?)\\s*['\"]*\\s*\\)")
				.matcher(css);
		Log.d("offline ", "Parsing CSS ");

		while (m.find()) {
			if (m.group()
					.replaceAll(
							"url(\\s*\\(\\s*['\"]*\\s*)(.*?)\\s*['\"]*\\s*\\)",
							"$2").contains("/")) {
				newCSS = newCSS
						.replace(
								m.group()
										.replaceAll(
												"url(\\s*\\(\\s*['\"]*\\s*)(.*?)\\s*['\"]*\\s*\\)",
												"$2"),
								this.getFileName(m
										.group()
										.replaceAll(
												"url(\\s*\\(\\s*['\"]*\\s*)(.*?)\\s*['\"]*\\s*\\)",
												"$2")));
			}
			addLinkToList(
					m.group()
							.replaceAll(
									"url(\\s*\\(\\s*['\"]*\\s*)(.*?)\\s*['\"]*\\s*\\)",
									"$2").trim(), pageUrl, filesToGrab);
		}

		// @import rules
		m = Pattern.compile("@(import\\s*['\"])()([^ '\"]*)")
				.matcher(newCSS);
		m.reset();
		while (m.find()) {
			if (m.group(3).contains("/")) {
				newCSS = newCSS.replace(m.group(3),
						this.getFileName(m.group(3)));
			}
			addLinkToList(m.group(3).trim(), pageUrl, cssToGrab);

		}

		return newCSS;
	}

	public Options getOptions() {
		return options;
	}

	/**
	 * Resolves url against pageUrl before checking it; inline data:image values and malformed base
	 * or link URLs are dropped, and an address already in the list is not added again.
	 */
	private void addLinkToList(String url, String pageUrl, List<String> list) {
		if (url.startsWith("data:image")) {
			return;
		}

		URL base = null;
		URL absoluteUrl = null;
		try {
			base = new URL(pageUrl);
		} catch (MalformedURLException e1) {
			return;
		}

		try {
			absoluteUrl = new URL(base, url);
		} catch (MalformedURLException e) {
			return;
		}

		url = absoluteUrl.toString();

		if (isLinkValid(url) && !list.contains(url)) {
			list.add(url);
		}
	}

	/**
	 * Expects an already absolute URL; relative or empty values fail isLinkValid and are dropped.
	 */
	private void addLinkToList(String url, List<String> list) {
		if (isLinkValid(url) && !list.contains(url)) {
			list.add(url);

		}
	}


	/**
	 * Any value beginning with "http" passes, which covers https; null, empty and relative values
	 * fail.
	 */
	private boolean isLinkValid(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}
		if (!url.startsWith("http")) {
			return false;
		}
		return true;
	}

	public String getDestinationDirectory() {

		return destinationDirectory;
	}

	/**
	 * The result depends only on selectedtype, the id with "/" replaced by "_", and context; brand
	 * and url do not change it.
	 */
	public void setDestinationDirectory(String brand, String url, String selectedid) {

		selectedid = selectedid.replace("/", "_");
		if (brand != null) {
			this.destinationDirectory = CouchbaseHandler.getInstance()
					.getOutputDirectoryPath(selectedtype, selectedid, context);
		} else {
			this.destinationDirectory = CouchbaseHandler.getInstance()
					.getOutputDirectoryPath(selectedtype, selectedid, context);
		}
	}

	public String getFileName(String url) {
		String filename = null;

		if (url != null) {
			filename = url.substring(url.lastIndexOf('/') + 1);

			if (filename.trim().length() == 0) {
				filename = String.valueOf(url.hashCode());
			}

			if (filename.contains("?")) {
				String removedQryStrVal = filename.substring(0,
						filename.indexOf("?"));

				if (removedQryStrVal.equals("") && filename.contains("?")) {
					removedQryStrVal = filename.substring(
							filename.lastIndexOf('=') + 1, filename.length());
				}

				filename = removedQryStrVal;
			}
			filename = fileNameReplacementPattern.matcher(filename)
					.replaceAll("_");
		}
		
		return filename;
	}
	
	/**
	 * Same steps as getFileName but keeps "%", used for names of binary downloads.
	 */
	public String getDLFileName(String url) {
		String filename = null;

		if (url != null) {
			filename = url.substring(url.lastIndexOf('/') + 1);

			if (filename.trim().length() == 0) {
				filename = String.valueOf(url.hashCode());
			}

			if (filename.contains("?")) {
				String removedQryStrVal = filename.substring(0,
						filename.indexOf("?"));

				if (removedQryStrVal.equals("") && filename.contains("?")) {
					removedQryStrVal = filename.substring(
							filename.lastIndexOf('=') + 1, filename.length());
				}

				filename = removedQryStrVal;
			}
			filename = downLoadFileNameReplacementPattern.matcher(filename)
					.replaceAll("_");
		}
		
		return filename;
	}

	public String getCookie() {
		return cookie;
	}

	/**
	 * Reads "app_cookie" from the private USER_PREF preferences and strips a leading "Cookie: " (8
	 * characters), so the value can be sent as the Cookie header as is.
	 */
	public void setCookie(Context context) {
		SharedPreferences appPreferences = context.getSharedPreferences(
				"USER_PREF", Context.MODE_PRIVATE);
		if (appPreferences != null) {
			cookie = appPreferences.getString("app_cookie", "");
			if (cookie.startsWith("Cookie: "))
				cookie = cookie.substring(8);
		} else {
			this.cookie = "";
		}
	}
}
