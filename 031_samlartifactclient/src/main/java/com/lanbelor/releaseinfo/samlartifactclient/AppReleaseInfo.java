/*
 * Supplies fixed project and build metadata by overriding the ReleaseInfo getters, each returning
 * a static value set in this class. The main method passes this class to JReleaseInfoViewer, which
 * calls showText or showInfo depending on the first command-line argument.
 */
package com.lanbelor.releaseinfo.samlartifactclient;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * simple release info class
 */
public class AppReleaseInfo extends ReleaseInfo {

  /**
   * Held as epoch milliseconds and returned as the same Date object on every call.
   */
  private static Date buildDate = new Date(1741476057865L);
  
  @Override
  public Date getBuildDate() { return buildDate; }

private static String project = "SamlArtifactClient";
  @Override
  public String getProject() { return project; }

/**
 * Returned as stored text, not derived from buildDate.
 */
private static String buildTimeStamp = "2025-03-08T23:06:59Z";
  @Override
  public String getBuildTimeStamp() { return buildTimeStamp; }

private static String copyright = "Vendor GmbH.";
  @Override
  public String getCopyright() { return copyright; }

private static String mail = "office@vendor.example";
  @Override
  public String getMail() { return mail; }

private static String version = "TRUNK-SNAPSHOT";
  @Override
  public String getVersion() { return version; }

private static String company = "Vendor GmbH.";
  @Override
  public String getCompany() { return company; }

private static String buildHost = "build-host.example 203.0.113.187";
  @Override
  public String getBuildHost() { return buildHost; }

private static String buildNumber = "7343";
  @Override
  public String getBuildNumber() { return buildNumber; }

private static String home = "http://www.vendor.example";
  @Override
  public String getHome() { return home; }

  /**
   * displays the properties
   * 
   * @param args command line arguments
   * @throws Exception in case of an error
   */
  public static void main(String args[]) throws Exception {
    JReleaseInfoViewer view;
    // The length test runs first so that args[0] is never read on an empty array. Only an exact
    // "-t" selects text output, and any other argument or none falls through to showInfo.
    if(args.length != 0 && args[0].equals("-t")) {
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showText();
    } else {
      view = new JReleaseInfoViewer(AppReleaseInfo.class);
      view.showInfo();
    }
  }

}
