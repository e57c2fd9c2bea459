/*
 * Supplies fixed build and project metadata for the user management module by overriding each
 * ReleaseInfo getter with a value held in a private static field, and main passes this class to
 * JReleaseInfoViewer to display it.
 */
package com.lanbelor.releaseinfo.usermanagement;

import com.lanbelor.releaseinfo.ReleaseInfo;

public class AppReleaseInfo extends ReleaseInfo {

	/**
	 * Built from a millisecond count since the epoch, and the getter hands out this same mutable
	 * Date, so a caller that changes it changes what later calls see.
	 */
	private static java.util.Date buildDate = new java.util.Date(1741476003840l);

	@Override
	public java.util.Date getBuildDate() {
		return buildDate;
	}

	private static String project = "UserManagement";

	@Override
	public String getProject() {
		return project;
	}

	/**
	 * Held as a separate string, so nothing here keeps it in step with buildDate.
	 */
	private static String buildTimeStamp = "2025-03-08T23:06:59Z";

	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Corp.";

	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@examplecorp.example";

	@Override
	public String getMail() {
		return mail;
	}

	private static String version = "TRUNK-SNAPSHOT";

	@Override
	public String getVersion() {
		return version;
	}

	private static String company = "Example Corp.";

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

	private static String home = "http://www.examplecorp.example";

	@Override
	public String getHome() {
		return home;
	}

	// Shows the release information in a viewer window, or as plain text when called with "-t".
	public static void main (String[] args) throws Exception {
		// Only an exact first argument of -t picks text mode, and later arguments are ignored. The
		// length check runs first, so an empty array opens the window instead of failing on
		// args[0].
		if (args.length == 0 || !(args[0].equals ("-t")))
		{
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo ();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText ();
		}
	}
}
