/*
 * Supplies fixed build, project and vendor details for the TRS client by overriding each
 * ReleaseInfo getter to return a private static value, and adds a main method that opens a
 * JReleaseInfoViewer on this class for a standalone test.
 */
package com.lanbelor.releaseinfo.trsclient;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * All getters return static fields set once when the class loads, so every instance reports
	 * the same values and nothing here changes them.
	 */
	private static Date buildDate = new Date( 1741476448558l);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}
	private static String project = "TRSClient";
	@Override
	public String getProject() {
		return project;
	}
	private static String buildTimeStamp = "2025-03-08T23:06:59Z";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	private static String copyright = "Example Vendor Ltd.";
	@Override
	public String getCopyright() {
		return copyright;
	}
	private static String mail = "office@vendor.example";
	@Override
	public String getMail() {
		return mail;
	}
	private static String version = "TRUNK-SNAPSHOT";
	@Override
	public String getVersion() {
		return version;
	}
	private static String company = "Example Vendor Ltd.";
	@Override
	public String getCompany() {
		return company;
	}
	private static String buildHost = "build-host.example 203.0.113.10";
	@Override
	public String getBuildHost() {
		return buildHost;
	}
	private static String buildNumber = "7343";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}
	private static String home = "http://www.vendor.example";
	@Override
	public String getHome() {
		return home;
	}

	//standalone start for test
	public static void main(String[] args) throws Exception {

		//get instance
		JReleaseInfoViewer view;
		// Only a first argument equal to "-t" picks showText; no arguments or any other first
		// argument lead to showInfo, and both paths build the viewer from this class.
		if(( args.length == 0) || ( !args[0].equals("-t"))) { //no commands
			view = new JReleaseInfoViewer( AppReleaseInfo.class);
			view.showInfo();
		} else {
			view = new JReleaseInfoViewer( AppReleaseInfo.class);
			view.showText();
		}
	}
}
