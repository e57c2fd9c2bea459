package com.lanbelor.releaseinfo.rfc5424auditclient;

import com.lanbelor.releaseinfo.ReleaseInfo;

import java.util.Date;

/**
 * Release Info.
 */
public class AppReleaseInfo extends ReleaseInfo {
   /**
    * The constructor takes milliseconds since the Unix epoch. This value and buildTimeStamp are
    * stored separately, and nothing derives one from the other, so editing one leaves the other
    * unchanged.
    */
   private static Date buildDate = new Date(1741475926579L);

   /**
    * Returns the ReleaseInfo build date.
    *
    * @return the ReleaseInfo build date
    */
   @Override
   public Date getBuildDate() {
      return buildDate;
   }

   /**
    * Project name.
    */
   private static String project = "RFC5424AuditClient";

   /**
    * Returns project name.
    *
    * @return Project name.
    */
   @Override
   public String getProject() {
      return project;
   }

   /**
    * Build date timestamp UTC. format YYYY-MM-DDThh:mm:ssZ
    */
   private static String buildTimeStamp = "2025-03-08T23:06:59Z";

   /**
    * Returns  build date timestamp UTC. format YYYY-MM-DDThh:mm:ssZ
    *
    * @return Build date
    */
   @Override
   public String getBuildTimeStamp() {
      return buildTimeStamp;
   }

   /**
    * Copyright string.
    */
   private static String copyright = "Example Company GmbH.";

   /**
    * Returns  copyright string.
    *
    * @return Copyright string.
    */
   @Override
   public String getCopyright() {
      return copyright;
   }

   /**
    * Email.
    */
   private static String mail = "office@company.example";

   /**
    * Returns  email.
    *
    * @return mail
    */
   @Override
   public String getMail() {
      return mail;
   }

   /**
    * Build version.
    */
   private static String version = "TRUNK-SNAPSHOT";

   /**
    * Returns  build version.
    *
    * @return Version
    */
   @Override
   public String getVersion() {
      return version;
   }

   /**
    * Company string.
    */
   private static String company = "Example Company GmbH.";

   /**
    * Returns  company string.
    *
    * @return company
    */
   @Override
   public String getCompany() {
      return company;
   }

   /**
    * Build host.
    */
   private static String buildHost = "build-host.example 203.0.113.10";

   /**
    * Returns  build host.
    *
    * @return buildHost
    */
   @Override
   public String getBuildHost() {
      return buildHost;
   }

   /**
    * Build number.
    */
   private static String buildNumber = "7343";

   /**
    * Returns  build number.
    *
    * @return buildNumber
    */
   @Override
   public String getBuildNumber() {
      return buildNumber;
   }

   /**
    * Home page.
    */
   private static String home = "http://www.company.example";

   /**
    * Returns  home page.
    *
    * @return Home (Page)
    */
   @Override
   public String getHome() {
      return home;
   }

   /**
    * Main entry; "-t" shows the release info as text.
    *
    * @param args String []
    *
    * @throws java.lang.Exception if any happens
    */
   public static void main(
      String[] args
   ) throws Exception {
      // The length check must come first: with no arguments, reading args[0] would throw, and &&
      // skips it. Only the first argument is looked at, and it must equal "-t" exactly, case
      // included.
      if (args.length != 0 && args[0].equals("-t")) {
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         view.showText();
      } else {
         JReleaseInfoViewer view = new JReleaseInfoViewer(AppReleaseInfo.class);
         // Reached with no arguments, or with any first argument other than "-t"; further
         // arguments are ignored in both branches.
         view.showInfo();
      }
   }
}
