/*
 * Keeps fixed release data for one project in private static fields and returns each through an
 * instance getter, so every instance reports the same values. main opens a viewer on this class
 * and picks text output when the first argument is "-t".
 */
package com.lanbelor.releaseinfo.susisecurity;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

@SuppressWarnings("all")
public class AppReleaseInfo extends ReleaseInfo {
	
	public Date getBuildDate() {
		return buildDate;
	}
	/**
	 * Epoch milliseconds. The getter returns this one shared mutable Date itself, so changing the
	 * returned object changes it for every caller.
	 */
	private static Date buildDate = new Date(1742212980994L);

	public String getProject() {
		return project;		
	}
	private static String project = "SusiSecurity";

	public String getBuildTimeStamp() {
		return buildTimeStamp;		
	}
	private static String buildTimeStamp = "2025-03-17T11:51:09Z";

	public String getCopyright() {
		return copyright;		
	}
	private static String copyright = "Example Corp GmbH.";

	public String getMail() {
		return mail;		
	}
	private static String mail = "office@company.example";

	public String getVersion() {
		return version;		
	}
	private static String version = "TRUNK-SNAPSHOT";

	public String getCompany() {
		return company;		
	}
	private static String company = "Example Corp GmbH.";

	public String getBuildHost() {
		return buildHost;		
	}
	private static String buildHost = "build-host.example 203.0.113.187";

	public String getBuildNumber() {
		return buildNumber;		
	}
	private static String buildNumber = "3128";

	public String getHome() {
		return home;		
	}
	private static String home = "http://www.company.example";

	public static void main(String[] args) throws Exception {
		// The length test runs first, so an empty array never reaches args[0]. Only an exact "-t"
		// selects showText; "-T" or "--t" still gets showInfo.
		if(args.length==0 || !args[0].equals("-t")){
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
	}
    
} // end of AppReleaseInfo
