package com.lanbelor.releaseinfo.hl7v3client;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/** This class holds build and other release information. */
public class AppReleaseInfo extends ReleaseInfo {
/** This is the date the file is created. */
private static Date buildDate = new Date(1741475773873L );
/** This is the host that built the project. */
private static String  buildHost = "build-host.example 203.0.113.10";
/** This is the build number. */
private static String  buildNumber = "7343";
/** This is the build time stamp. */
private static String  buildTimeStamp = "2025-03-08T23:06:59Z";
/** This is the copyright. */
private static String  copyright = "Example Company Ltd.";
/** This is the company. */
private static String  company = "Example Company Ltd.";
/** This is the mail to reach the company. */
private static String  mail = "office@company.example";
/** This is the home of the project. */
private static String  home = "http://www.company.example";
/** This is the project. */
private static String  project = "HL7V3Client";
/** This is the version. */
private static String  version = "TRUNK-SNAPSHOT";
/** Create the release info for this class. */
public AppReleaseInfo() {}
	/**
	 * Every getter returns a static field, so all instances report the same values, and
	 * getBuildDate returns the one shared Date object.
	 */
	@Override
public Date getBuildDate() { return buildDate; }
	@Override
public String getBuildHost() { return buildHost; }
	@Override
public String getBuildNumber() { return buildNumber; }
	@Override
public String getBuildTimeStamp() { return buildTimeStamp; }
	@Override
public String getCopyright() { return copyright; }
	@Override
public String getCompany() { return company; }
	@Override
public String getMail() { return mail; }
	@Override
public String getHome() { return home; }
	@Override
public String getProject() { return project; }
	@Override
public String getVersion() { return version; }
	/**
* Shows the release info.
* @param args the arguments, -t to show the release info as text.
* @throws Exception on any error
*/
public static void main( final String[] args ) throws Exception {
	// The length check must come first so an empty array never reaches args[0]. Only the first
	// argument is tested, by exact case-sensitive match to "-t"; any other first argument or no
	// argument shows the default info, and later arguments are ignored.
	if(args.length != 0 && args[0].equals( "-t" )) {
		JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
		view.showText();
			} else {
		JReleaseInfoViewer view = new JReleaseInfoViewer( AppReleaseInfo.class );
		view.showInfo();
	}
} // end main
}
