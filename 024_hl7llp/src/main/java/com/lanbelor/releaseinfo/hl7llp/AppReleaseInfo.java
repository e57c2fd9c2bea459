/*
 * Supplies fixed release metadata for the HL7LLP project by overriding each ReleaseInfo getter to
 * return a private static value set at class load. A main entry point hands this class to
 * JReleaseInfoViewer to display the metadata. No shown code changes these values after
 * initialization, so every call and every instance return the same data.
 */
package com.lanbelor.releaseinfo.hl7llp;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo{

	@Override
	public java.util.Date getBuildDate() {
		return this.buildDate;
	}
	/**
	 * Built from a fixed epoch-millisecond count, so the date never depends on when the class is
	 * loaded.
	 */
	private static java.util.Date buildDate = new java.util.Date(1741475836888l);


	@Override
	public String getProject() {
		return this.project;
	}
	private static String project = "HL7LLP";


	@Override
	public String getBuildTimeStamp() {
		return this.buildTimeStamp;
	}
	private static String buildTimeStamp = "2025-03-08T23:06:59Z";


	@Override
	public String getCopyright() {
		return this.copyright;
	}
	private static String copyright = "Example Corp.";


	@Override
	public String getMail() {
		return this.mail;
	}
	private static String mail = "office@vendor.example";


	@Override
	public String getVersion() {
		return this.version;
	}
	private static String version = "TRUNK-SNAPSHOT";


	@Override
	public String getCompany() {
		return this.company;
	}
	private static String company = "Example Corp.";


	@Override
	public String getBuildHost() {
		return this.buildHost;
	}
	private static String buildHost = "build-host.example 203.0.113.10";


	@Override
	public String getBuildNumber() {
		return this.buildNumber;
	}
	private static String buildNumber = "7343";


	@Override
	public String getHome() {
		return this.home;
	}
	private static String home = "http://www.vendor.example";



	/** Shows the release info; with "-t" as plain text. */
	public static void main(final String[] args)throws Exception {

		// The length check runs first, so an empty argument list goes to showInfo instead of
		// failing on args[0]; any other first argument also goes there.
		if(args.length!=0 && args[0].equals("-t")) {
			// Both branches build the viewer the same way from this class; only the show call
			// differs.
			JReleaseInfoViewer	view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		}
		else{
			JReleaseInfoViewer	view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}

}
