/*
 * Holds fixed release metadata for one build, each as a private static value that an overridden
 * ReleaseInfo getter returns unchanged. The main method hands this class to a viewer and picks a
 * text or info display from the command line.
 */
package com.lanbelor.releaseinfo.authorizationenforcement;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {
	/**
	 * The long argument is milliseconds since the epoch. The same mutable Date instance is
	 * returned by every getBuildDate call, so a caller that changes it alters later results.
	 */
	private static Date buildDate=new Date(1741476490055L);
	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildDate()
	 */
	@Override
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project="AuthorizationEnforcement";
	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getProject()
	 */
	@Override
	public String getProject() {
		return project;
	}

	/**
	 * This string is kept separately from buildDate and is not computed from it here.
	 */
	private static String buildTimeStamp="2025-03-08T23:06:59Z";
	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildTimeStamp()
	 */
	@Override
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright="Example Company Ltd.";
	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getCopyright()
	 */
	@Override
	public String getCopyright() {
		return copyright;
	}

	private static String mail="office@company.example";
	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getMail()
	 */
	@Override
	public String getMail() {
		return mail;
	}

	private static String version="TRUNK-SNAPSHOT";
	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getVersion()
	 */
	@Override
	public String getVersion() {
		return version;
	}

	private static String company="Example Company Ltd.";
	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getCompany()
	 */
	@Override
	public String getCompany() {
		return company;
	}

	private static String buildHost="build-host.example 203.0.113.10";
	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildHost()
	 */
	@Override
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber="7343";
	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildNumber()
	 */
	@Override
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home="http://www.company.example";
	/* (non-Javadoc)
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getHome()
	 */
	@Override
	public String getHome() {
		return home;
	}

	public static void main(String[] args) throws Exception {
		// The length check comes first so that args[0] is never read from an empty array. Only an
		// exact, case-sensitive "-t" as the first argument selects text output; anything else
		// falls through to showInfo.
		if (args.length!=0 && args[0].equals("-t")) {
			// Both branches pass this class to the viewer; only the method called afterwards
			// differs.
			JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showText();
		} else {
			JReleaseInfoViewer view=new JReleaseInfoViewer(AppReleaseInfo.class);
			view.showInfo();
		}
	}
}
