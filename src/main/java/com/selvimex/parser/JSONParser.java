package com.selvimex.parser;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Convert Domain objects to Json and the vice versa
 */

public class JSONParser<T> {

	/**
	 * One mapper is shared by every instance and thread. Both parse overloads configure it to
	 * ignore unknown properties, which changes it for all callers.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();
	File myExternalFile;
	private String expMsg = "";
	private boolean captureLogs = true;

	/**
	 * @param jsonString
	 *            json string
	 * @return parsed response, or a server error response if parsing fails
	 * @Description covert json to domain
	 */

	@SuppressWarnings("unchecked")
	public MizeResponse<T> covertJsonToDomain(final String jsonString) {
		MizeResponse<T> domainObject = null;
		try {
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			domainObject = objectMapper.readValue(jsonString, new TypeReference<MizeResponse<T>>() {

			});

		} catch (Exception e) {
			// Stores the stack trace in expMsg so a later storeLogsLocally call can append it to
			// the log entry.
			exceptionToString(e);
			if (captureLogs) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						storeLogsLocally(jsonString);
					}
				}).start();
			}
			// Any exception, not only malformed JSON, yields the same SERVER_ERROR failure
			// response. Callers cannot tell a bad payload from a connection problem, and never get
			// null.
			domainObject = getServerErrorMizeResponse();
		}
		return domainObject;
	}

	/**
	 * @param jsonBytes
	 *            byte array of json string
	 * @return parsed response, or a server error response if parsing fails
	 * @Description covert json to domain
	 */

	@SuppressWarnings("unchecked")
	public MizeResponse<T> covertJsonToDomain(final byte[] jsonBytes) {
		MizeResponse<T> domainObject = null;
		try {
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			domainObject = objectMapper.readValue(jsonBytes, new TypeReference<MizeResponse<T>>() {

			});

		} catch (Exception e) {
			exceptionToString(e);
			domainObject = getServerErrorMizeResponse();
		}
		return domainObject;
	}

	/**
	 * @param filePath
	 *            path of the json file
	 * @return parsed response
	 * @throws IOException
	 *             ioexception
	 * @Description covert json file to domain
	 */

	public MizeResponse<T> readJsonTextFile(final String filePath) throws IOException {
		// A missing or unreadable file throws IOException to the caller. Only parse errors become
		// the error response.
		byte[] encoded = Files.readAllBytes(Paths.get(filePath));
		String jsonString = new String(encoded, "UTF-8");
		return covertJsonToDomain(jsonString);
	}

	/**
	 * @param domainObject
	 *            object to serialize
	 * @return String
	 * @throws JsonGenerationException
	 *             json generation
	 * @throws JsonMappingException
	 *             json mapping exception
	 * @throws IOException
	 *             ioexception
	 * @Description covert domain to json
	 */
	public String convertDomainToJson(Object domainObject) throws IOException {
		return objectMapper.writeValueAsString(domainObject);
	}

	/**
	 * Replaces every char from 161 to 254 with a space. The bounds are exclusive, so 160 and 255
	 * are kept. For example, "café" (é is 233) becomes "caf ". Each replace also clears later
	 * copies of the same char.
	 */
	public String getSupportedJson(String jsonString) {
		String supportedString = jsonString;
		for (int index = 0; index < supportedString.length(); index++) {
			char characterAt = supportedString.charAt(index);
			if (characterAt > 160 && characterAt < 255) {
				supportedString = supportedString.replace(characterAt, ' ');
			}
		}
		return supportedString;
	}

	/**
	 * @return failure response carrying a "cannot connect to server" message
	 */
	private MizeResponse<T> getServerErrorMizeResponse() {
		MizeResponse<T> errorMizeResponse = new MizeResponse<T>();
		ResponseMeta responseMeta = new ResponseMeta();

		List<AppMessage> appMessages = new ArrayList<AppMessage>();
		AppMessage appMessage = new AppMessage();

		appMessage.setCode("SERVER_ERROR");
		// The localized text is preferred. The English literal is used only when no localized
		// message is available.
		String serverErrorMsg = LocalizationCommonMessages.getInstance().getLocalised_cant_connect_server();
		if (serverErrorMsg != null) {
			appMessage.setShortDesc(serverErrorMsg);
		} else {
			appMessage.setShortDesc("Cannot connect to server !");
		}
		appMessages.add(appMessage);
		responseMeta.setAppMessages(appMessages);

		responseMeta.setStatus("FAILURE_SERVER");
		errorMizeResponse.setMeta(responseMeta);
		return errorMizeResponse;
	}

	private void storeLogsLocally(String response) {
		String str = "";
		try {
			StringBuilder sb = new StringBuilder();
			Calendar c = Calendar.getInstance();
			sb.append(c.getTime());
			sb.append("\n--------------Logs in Json Parsing---------------------------");
			sb.append("\nOS: " + System.getProperty("os.version"));

			sb.append("\nSDK: " + Build.VERSION.SDK);

			sb.append("\nDevice: " + Build.DEVICE);

			sb.append("\nModel" + Build.MODEL);

			sb.append("\nProduct: " + Build.MANUFACTURER);
			sb.append("\nResponse: " + response);
			if (expMsg != null && !expMsg.isEmpty()) {
				sb.append("\nException: " + expMsg);
			}
			File path = Environment.getExternalStorageDirectory();
			File dir = new File(path.getAbsolutePath() + "/StarServLogs");
			dir.mkdirs();
			myExternalFile = new File(dir, "AndroidLogs.txt");
			str = sb.toString();
			// FileOutputStream without append truncates the file. So the existing text is read
			// first and written back ahead of the new entry.
			if (!myExternalFile.exists()) {
				myExternalFile.createNewFile();
			} else {
				str = readData() + str + "\n";
			}

			Log.i("parserlog", "str: " + str);
			FileOutputStream fos = new FileOutputStream(myExternalFile);
			fos.write(str.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Joins lines with "\n", so any other line endings in the file are rewritten. Returns whatever
	 * was read before an IOException, or "" if the file could not be opened.
	 */
	private String readData() {
		String myData = "";
		try {
			FileInputStream fis = new FileInputStream(myExternalFile);
			DataInputStream in = new DataInputStream(fis);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while ((strLine = br.readLine()) != null) {
				myData = myData + strLine + "\n";
			}

			in.close();
			Log.i("parserlog", "myData: " + myData);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return myData;
	}

	/**
	 * Overwrites expMsg with the full stack trace of the latest failure.
	 */
	private void exceptionToString(Exception e) {
		expMsg = "";
		String stacktrace = null;
		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
		stacktrace = errors.toString();
		expMsg = stacktrace;
	}

}
