/*
 * Supplies fixed build and vendor details for the CDMCommon project through the ReleaseInfo
 * getters, each returning a static field set when the class loads. main hands this class to
 * JReleaseInfoViewer and shows its text form when the first argument is -t, otherwise its info
 * view.
 */
package com.lanbelor.releaseinfo.cdmcommon;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

	private static Date buildDate = new Date(1741476860662L);
	
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

    private static String project = "CDMCommon";
	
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


	private static String home = "http://www.vendor.example";
	
	@Override
	public String getHome() {
		return home;
	}

	public static void main( String[] args ) throws Exception {
		// The length check runs first so an empty argument array is never indexed; any other first
		// argument falls through to the info view.
		if ( args.length != 0 && args[0].equals("-t") ) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(com.lanbelor.releaseinfo.cdmcommon.AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(com.lanbelor.releaseinfo.cdmcommon.AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
