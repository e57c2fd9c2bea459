/*
 * Supplies fixed release details for the project by overriding each ReleaseInfo getter to return a
 * private static constant. It also has a main entry point that hands this class to
 * JReleaseInfoViewer.
 */
package com.lanbelor.releaseinfo.dcmutils;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

public class AppReleaseInfo extends ReleaseInfo { 

     /**
      * All values are static and never reassigned here, so every instance returns the same
      * objects; getBuildDate hands out this same Date object on every call, so a change made
      * through the returned reference is seen by later callers.
      */
     private static Date buildDate = new Date(1741476165667L);

     @Override
     public Date getBuildDate() {
          return buildDate;
     }

     private static String project = "DcmUtils";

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

     public static void main(String[] args) throws Exception { 
          // A run with no arguments, or whose first argument is not exactly -t, goes to showInfo;
          // only -t as the first argument selects showText, and any further arguments are ignored.
          if (args.length == 0 || !args[0].equals("-t")) {
               JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
               view.showInfo();
          } else {
               JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
               view.showText();
          }
     }
}
