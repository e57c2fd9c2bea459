/*
 * Supplies fixed release metadata for the project by overriding each ReleaseInfo getter to return
 * a private static constant. The main method passes this class to JReleaseInfoViewer, which
 * displays the values either as text or in its default view.
 */
package com.lanbelor.releaseinfo.pdftools;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo {

  private static Date buildDate = new Date(1741476550018L);

  @Override
  public Date getBuildDate() {
    // The same shared Date instance goes to every caller, so a caller that mutates it changes what
    // later calls return.
    return buildDate;
  }

  private static String project = "PdfTools";

  @Override
  public String getProject() {
    return project;
  }

  /**
   * Stored separately from buildDate, and nothing here keeps the two consistent.
   */
  private static String buildTimeStamp = "2025-03-08T23:06:59Z";

  @Override
  public String getBuildTimeStamp() {
    return buildTimeStamp;
  }

  private static String copyright = "Acme Software GmbH.";

  @Override
  public String getCopyright() {
    return copyright;
  }

  private static String mail = "office@acme-software.example";

  @Override
  public String getMail() {
    return mail;
  }

  private static String version = "TRUNK-SNAPSHOT";

  @Override
  public String getVersion() {
    return version;
  }

  private static String company = "Acme Software GmbH.";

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

  private static String home = "http://www.acme-software.example";

  @Override
  public String getHome() {
    return home;
  }

  /**
   * Shows the release info; with "-t" as first argument it is shown as text.
   */
  public static void main(String[] args) throws Exception {

    // The length check runs first, so an empty array never reads args[0]. The match is
    // case-sensitive: "-T", any other argument, or no argument falls to showInfo.
    if ((args.length != 0) && args[0].equals("-t")) {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    }
    else {
      JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }
}
