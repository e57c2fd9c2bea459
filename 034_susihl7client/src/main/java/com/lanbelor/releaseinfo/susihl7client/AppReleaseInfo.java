/*
 * Supplies fixed release metadata by overriding the ReleaseInfo getters, each returning a static
 * field set when the class loads. main hands this class to JReleaseInfoViewer and shows the data
 * either as text or through showInfo.
 */
package com.lanbelor.releaseinfo.susihl7client;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * Date(long) reads the value as milliseconds since the epoch, so getBuildDate returns the same
	 * instance on every call.
	 */
	private static Date buildDate = new Date(1741475972410L);
	@Override
	public Date getBuildDate() {
		return buildDate;
	}
	private static String project = "SusiHL7Client";
	@Override
	public String getProject() {
		return project;
	}
	private static String buildTimeStamp = "2025-03-08T23:06:59Z";
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}
	private static String copyright = "Example Software GmbH.";
	@Override
	public String getCopyright() {
		return copyright;
	}
	private static String mail = "office@example-software.example";
	@Override
	public String getMail() {
		return mail;
	}
	private static String version = "TRUNK-SNAPSHOT";
	@Override
	public String getVersion() {
		return version;
	}
	private static String company = "Example Software GmbH.";
	@Override
	public String getCompany() {
		return company;
	}
	private static String buildHost = "build-host.example 203.0.113.187";
	@Override
	public String getBuildHost() {
		return buildHost;
	}
	private static String buildNumber = "7343";
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}
	private static String home = "http://www.example-software.example";
	@Override
	public String getHome() {
		return home;
	}	
	public static void main(String[] args) throws Exception {
  	// The length check must come first so that running with no arguments takes the else branch
  	// instead of throwing ArrayIndexOutOfBoundsException; only the first argument is examined.
  	if (args.length != 0 && args[0].equals("-t")) {
  		JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
  		view.showText();
  	} else {
  		// Any first argument other than "-t" also lands here.
  		JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
  		view.showInfo();
  	}
  }
}
