/*
 * A process-wide singleton of five message strings. Each string starts as English text, and a
 * setter replaces it for every later reader, since all readers share the one instance.
 */
package com.selvimex.domain;

/**
 * Common messages shown by the network and parsing helpers, in the user's language once set.
 */
public class LocalizationCommonMessages {

	/**
	 * Created lazily by getInstance and null until the first call.
	 */
	private static LocalizationCommonMessages instance;

	/**
	 * English default, returned until setLocalised_cant_connect_server replaces it.
	 */
	private String localised_cant_connect_server = "Cannot connect to server !";
	private String localised_loadingplswait_text = "Loading, please wait...";
	private String localised_plzcheck_inet_con = "Please check your internet connection";
	private String localised_info_text = "Info";
	private String localised_ok = "OK";

	/**
	 * Synchronized, so threads that call it first at the same moment still get one shared
	 * instance.
	 */
	public static synchronized LocalizationCommonMessages getInstance() {
		if (instance == null) {
			instance = new LocalizationCommonMessages();
		}
		return instance;
	}

	public String getLocalised_cant_connect_server() {
		return localised_cant_connect_server;
	}

	public void setLocalised_cant_connect_server(String localised_cant_connect_server) {
		this.localised_cant_connect_server = localised_cant_connect_server;
	}

	public String getLocalised_loadingplswait_text() {
		return localised_loadingplswait_text;
	}

	public void setLocalised_loadingplswait_text(String localised_loadingplswait_text) {
		this.localised_loadingplswait_text = localised_loadingplswait_text;
	}

	public String getLocalised_plzcheck_inet_con() {
		return localised_plzcheck_inet_con;
	}

	public void setLocalised_plzcheck_inet_con(String localised_plzcheck_inet_con) {
		this.localised_plzcheck_inet_con = localised_plzcheck_inet_con;
	}

	public String getLocalised_info_text() {
		return localised_info_text;
	}

	public void setLocalised_info_text(String localised_info_text) {
		this.localised_info_text = localised_info_text;
	}

	public String getLocalised_ok() {
		return localised_ok;
	}

	public void setLocalised_ok(String localised_ok) {
		this.localised_ok = localised_ok;
	}
}
