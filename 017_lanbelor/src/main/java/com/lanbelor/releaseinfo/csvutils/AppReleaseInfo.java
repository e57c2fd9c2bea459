/*
 * Supplies fixed release metadata for the CSVUtils project: each ReleaseInfo getter is overridden
 * to return a private static constant set when the class loads. The main method passes this class
 * to a JReleaseInfoViewer and picks between its text and info output from the command-line
 * arguments.
 */
package com.lanbelor.releaseinfo.csvutils;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Being static, this one Date object is shared by all instances and returned on every call to
	 * getBuildDate.
	 */
	private static Date buildDate = new Date(1741477682875L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "CSVUtils";
	@Override
	public String getProject() {
		return project;
	}

	private static String buildTimeStamp = "2025-03-08T23:06:59Z";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Vendor GmbH.";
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

	private static String company = "Example Vendor GmbH.";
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

	public static void main(String[] args) throws Exception {
		JReleaseInfoViewer view;
		// Only an exact first argument of -t selects showText, and any other input, including no
		// arguments, leads to showInfo; the length check keeps args[0] from being read on an empty
		// array.
		if (args.length != 0 && args[0].equals("-t")) {
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
            view.showText();
		} else {
			view = new JReleaseInfoViewer(AppReleaseInfo.class);
        	view.showInfo();
		}
	}
}
