/*
 * Supplies fixed release metadata for one project by overriding each ReleaseInfo getter to return
 * a private static constant set when the class loads. The main method passes this class to a
 * JReleaseInfoViewer and picks text or info output from the first command-line argument.
 */
package com.lanbelor.releaseinfo.hl7v3consumer;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends com.lanbelor.releaseinfo.ReleaseInfo {

	/**
	 * The single Date instance here is returned as is by every getBuildDate call; its value is
	 * kept apart from buildTimeStamp below.
	 */
	private static Date buildDate = new Date(1741475938945L);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildDate()
	 */
	public Date getBuildDate() {
		return buildDate;
	}

	private static String project = "HL7V3Consumer";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getProject()
	 */
	public String getProject() {
		return project;
	}

	/**
	 * Returned verbatim by getBuildTimeStamp, not derived from buildDate.
	 */
	private static String buildTimeStamp = "2025-03-08T23:06:59Z";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildTimeStamp()
	 */
	public String getBuildTimeStamp() {
		return buildTimeStamp;
	}

	private static String copyright = "Example Corp GmbH.";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getCopyright()
	 */
	public String getCopyright() {
		return copyright;
	}

	private static String mail = "office@example-corp.example";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getMail()
	 */
	public String getMail() {
		return mail;
	}

	private static String version = "TRUNK-SNAPSHOT";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getVersion()
	 */
	public String getVersion() {
		return version;
	}

	private static String company = "Example Corp GmbH.";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getCompany()
	 */
	public String getCompany() {
		return company;
	}

	private static String buildHost = "build-host.example 203.0.113.187";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildHost()
	 */
	public String getBuildHost() {
		return buildHost;
	}

	private static String buildNumber = "7343";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getBuildNumber()
	 */
	public String getBuildNumber() {
		return buildNumber;
	}

	private static String home = "http://www.example-corp.example";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.releaseinfo.ReleaseInfo#getHome()
	 */
	public String getHome() {
		return home;
	}

	/**
	 * Both branches build the viewer the same way and differ only in which show method they call.
	 */
	public static void main(String[] args) throws Exception {
		// The length test runs first, so args[0] is read only when an argument exists. "-t" gives
		// text output; "-T", any other argument or none gives info output, since equals is
		// case-sensitive.
		if ((args.length != 0) && (args[0].equals("-t"))) {
			JReleaseInfoViewer view = new JReleaseInfoViewer(
					AppReleaseInfo.class);
			// Chosen for "-t".
			view.showText();
		} else {
			JReleaseInfoViewer view = new JReleaseInfoViewer(
					AppReleaseInfo.class);
			// Chosen when no argument is given or the first is not exactly "-t".
			view.showInfo();
		}
	}

}
