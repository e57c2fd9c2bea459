/*
 * Computes an AWS Signature Version 4 Authorization header for a POST to "/" with an empty query,
 * as used for calls to Cognito. The constructor fixes the access key, secret key, region and
 * service. buildAuthHeader takes the JSON payload and request headers, which must include
 * X-Amz-Date in the request date format. It turns them into canonical headers, signed header list,
 * payload hash, canonical request and string to sign, then signs that with a derived key. The
 * static helpers keep no state, so one instance can sign many requests, and each step logs its
 * intermediate value through the given STL.
 */
package com.lanbelor.susi.security.jwt.handler;

import com.lanbelor.generalpurpose.utils.time.DateTimeUtils;
import com.lanbelor.translog.log.msg.STL;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class CognitoSignatureBuilder {

   // Date stamp used in the credential scope
   private static DateTimeFormatter TIMESTAMP_FORMATTER =
      DateTimeFormatter.ofPattern(
         "yyyyMMdd"
      ).withZone(
         ZoneId.of("UTC")
      );

   // Header names that take part in the canonical headers
   private static Set<String> CANONICAL_HEADERS =
      new HashSet<>(
         Arrays.asList(
            new String[] {"Content-Type", "Host", "X-Amz-Date", "X-Amz-Target"}
         )
      );

   // Request line values of the AWS cognito canonical request
   private static final String verb = "POST";
   /**
    * With resource "/" and the empty query, the canonical request's second line is "/" and its
    * third line is empty.
    */
   private static final String resource = "/";
   private static final String query = "";

   // Digest algorithm for hashing payload and canonical request
   private static final String HMAC_SHA256_ALGORITHM = "SHA-256";

   // Keys etc. set through constructor
   private String accessKey = null;
   private String secretKey = null;
   private String region = null;
   private String service = null;

   /**
    * Creates a signature builder.
    * @param accessKey
    * @param secretKey
    * @param region
    * @param serviceName
    */
   public CognitoSignatureBuilder(
      String accessKey,
      String secretKey,
      String region,
      String serviceName) {
      this.accessKey = accessKey;
      this.secretKey = secretKey;
      this.region = region;
      this.service = serviceName;
   }

   /**
    * The order is fixed by data dependencies. The day stamp and scope come first because both the
    * signing key and the string to sign use them, and the canonical request must be hashed before
    * it goes into the string to sign. Throws IllegalArgumentException when X-Amz-Date is missing
    * or empty, and DateTimeParseException when it does not match the request format.
    */
   public String buildAuthHeader(
      String payload, Map<String, String> headers, STL stl)
      throws Exception {
         
      String dateOfRequest = headers.get("X-Amz-Date");
      if(dateOfRequest == null || dateOfRequest.isEmpty()) {
         throw new IllegalArgumentException("No X-Amz-Date was provided!");
      }

      stl.info(
         DateTimeUtils.currentTime()
         + ": Generating Signature"
      );

      stl.info(
         DateTimeUtils.currentTime()
         + ": dateOfRequest: "
         + dateOfRequest
      );

      // dateOfRequest is formatted with JWTCognitoServerAuthenticationHandler.DATE_FORMATTER
      stl.debug(
         DateTimeUtils.currentTime()
         + ": creating timestamp from dateOfRequest "
         + dateOfRequest
      );
      // The request date is parsed and reformatted rather than cut. Both formatters use UTC, so a
      // value in the yyyyMMdd'T'HHmmss'Z' form yields its yyyyMMdd day part.
      TemporalAccessor ta =
         JWTCognitoServerAuthenticationHandler.DATE_FORMATTER.parse(
            dateOfRequest
         );
      String timeStamp = TIMESTAMP_FORMATTER.format(
         ta
      );
      stl.debug(
         DateTimeUtils.currentTime()
         + ": timeStamp: "
         + timeStamp
      );
      
      // Create the credential scope part
      String credentialsScope =
         timeStamp
         + "/"
         + region
         + "/"
         + service
         + "/"
         + "aws4_request";

      stl.debug(
         DateTimeUtils.currentTime()
         + ": credentialsScope: "
         + credentialsScope
      );

      // The scope has the form yyyyMMdd/region/service/aws4_request, for example ending in
      // /eu-west-1/cognito-idp/aws4_request with the handler defaults. The key is derived from the
      // same day, region and service, so key and scope match.
      byte[] keyForSigning = getSignatureKey(
         secretKey,
         timeStamp,
         region,
         service
      );

      // Build canonical headers
      String canonicalHeaders = buildConicalHeaders(
         headers
      );

      stl.debug(
         DateTimeUtils.currentTime()

         + ": canonicalHeaders: "
         + canonicalHeaders
      );

      // Names of the signed headers, lower case
      String signedHeader = buildSignedHeaders(
         headers
      );

      stl.debug(
         DateTimeUtils.currentTime()
         + ": signedHeader: "
         + signedHeader
      );

      // hash encodes as UTF-8, the same charset in which the request body is sent.
      String payloadHex = hash(
         payload
      );

      stl.debug(
         DateTimeUtils.currentTime()
         + ": payloadHex: "
         + payloadHex
      );

      // canonicalHeaders already ends in "\n", so joining with newlines leaves an empty line
      // between the header block and the signed header list, as SigV4 expects.
      String canonicalRequest = createConicalRequest(
         verb,
         resource,
         query,
         canonicalHeaders,
         signedHeader,
         payloadHex
      );

      stl.debug(
         DateTimeUtils.currentTime()
         + ": canonicalRequest: "
         + canonicalRequest
      );

      // The canonical request goes into the string to sign only as its 64-character lowercase hex
      // SHA-256 digest.
      String hexCanonicalRequest = hash(
         canonicalRequest
      );

      stl.debug(
         DateTimeUtils.currentTime()
         + ": hexCanonicalRequest: "
         + hexCanonicalRequest
      );

      // The string to sign carries the full request timestamp, while the scope carries only the
      // day.
      String stringToSign = buildStringToSign(
         dateOfRequest,
         credentialsScope,
         hexCanonicalRequest
      );

      stl.debug(
         DateTimeUtils.currentTime()
         + ": stringToSign: "
         + stringToSign
      );

      // Generate signature and encode it
      String signature = Hex.encodeHexString(
         HmacSHA256(
            stringToSign,
            keyForSigning
         )
      );

      stl.debug(
         DateTimeUtils.currentTime()
         + ": signature: "
         + signature
      );

      // Overload resolution picks the static four-String buildAuthHeader, not this method.
      String authorizationHeader = buildAuthHeader(
         accessKey,
         credentialsScope,
         signedHeader,
         signature
      );

      stl.debug(
         DateTimeUtils.currentTime()
         + ": authorizationHeader: "
         + authorizationHeader
      );

      stl.info(
         DateTimeUtils.currentTime()
         + ": Signature generated Successfully"
      );

      return authorizationHeader;
   }

   /**
    * Keeps only headers whose names match a CANONICAL_HEADERS entry exactly, case included. Each
    * becomes "lowercasename:trimmed value"; lines are sorted after lowercasing and joined by "\n"
    * with a final "\n". Example: Host "h" and X-Amz-Date "d" give "host:h\nx-amz-date:d\n". With
    * no match the result is just "\n", and a null value throws NullPointerException at trim.
    */
   public static String buildConicalHeaders(
      Map<String, String>headers) {
      String canonical =
      headers.entrySet().stream()
         .filter(
            x -> CANONICAL_HEADERS.contains(
               x.getKey()
            )
         )
         .map(
            x -> x.getKey().toLowerCase()
            + ":"
            + x.getValue().trim()
         )
         .sorted(
            Comparator.naturalOrder()
         )
         .collect(
            Collectors.joining(
               "\n"
            )
         ) + "\n";
      return canonical;
   }

   /**
    * Uses the same filter and sort as buildConicalHeaders, so the names line up with the header
    * block; the four canonical headers give "content-type;host;x-amz-date;x-amz-target".
    */
   public static String buildSignedHeaders(
      Map<String, String> headers) {
      return headers.entrySet().stream()
         .filter(
            x -> CANONICAL_HEADERS.contains(
               x.getKey()
            )
         )
         .map(
            x -> x.getKey().toLowerCase()
         )
         .sorted(
            Comparator.naturalOrder()
         )
         .collect(
            Collectors.joining(";")
         );
   }

   public static String createConicalRequest(
      String verb,
      String resource,
      String query,
      String canonicalHeaders,
      String signedHeader,
      String payloadHex) {
      return String.join(
         "\n",
         verb,
         resource,
         query,
         canonicalHeaders,
         signedHeader,
         payloadHex
      );
   }

   /**
    * buildAuthHeader passes the hex hash of the canonical request as the last argument.
    */
   public static String buildStringToSign(
      String dateOfRequest,
      String credentialsScope,
      String canonicalRequest) throws Exception {

      return String.join(
         "\n",
         "AWS4-HMAC-SHA256",
         dateOfRequest,
         credentialsScope,
         canonicalRequest
      );
   }

   /**
    * Chains four HMAC-SHA256 steps, each keyed by the previous result. "AWS4" plus the secret keys
    * the day stamp, and that result keys the region, then the service, then "aws4_request". The
    * 32-byte output depends only on day, region and service, not on the request.
    */
   private static byte[] getSignatureKey(
      String key,
      String dateStamp,
      String regionName,
      String serviceName) throws Exception {
      byte[] kSecret = (
         "AWS4"
         + key
      )
         .getBytes("UTF-8");

      byte[] kDate = HmacSHA256(
         dateStamp,
         kSecret
      );
      byte[] kRegion = HmacSHA256(
         regionName,
         kDate
      );
      byte[] kService = HmacSHA256(
         serviceName,
         kRegion
      );
      byte[] kSigning = HmacSHA256(
         "aws4_request",
         kService
      );
      return kSigning;
   }

   /**
    * Yields "AWS4-HMAC-SHA256 Credential=<accessKey>/<scope>, SignedHeaders=<list>,
    * Signature=<hex>", with one space after the algorithm and ", " between the parts.
    */
   public static String buildAuthHeader(
      String accessKey,
      String credentialsScope,
      String signedHeaders,
      String signature) {
      StringBuilder sb = new StringBuilder(

      );
      sb.append(
         "AWS4-HMAC-SHA256"
      );
      sb.append(
         " "
      );
      sb.append(
         "Credential="
      )
         .append(
            accessKey
         )
         .append(
            "/"
         )
         .append(
            credentialsScope
         )
         .append(
            ", "
         );
      sb.append(
         "SignedHeaders="
      )
         .append(
            signedHeaders
         )
         .append(
            ", "
         );
      sb.append(
         "Signature="
      )
         .append(
            signature
         );

      return sb.toString();
   }

   /**
    * A new Mac is created per call, so no Mac state is shared between calls; returns the 32-byte
    * HMAC of the UTF-8 bytes of data.
    */
   private static byte[] HmacSHA256(
      String data,
      byte[] key) throws Exception {
      String algorithm = "HmacSHA256";
      Mac mac = Mac.getInstance(
         algorithm
      );
      mac.init(
         new SecretKeySpec(
            key,
            algorithm
         )
      );
      return mac.doFinal(
         data.getBytes(
         "UTF-8"

         )
      );
   }

   /**
    * Generates Hex encoded SHA-256 String from String
    * @param toHash is the String to hash
    * @return the hex encoded hash as String
    * @throws NoSuchAlgorithmException .
    */
   private static String hash(
      String toHash) throws NoSuchAlgorithmException {
      String s = null;
      // HMAC_SHA256_ALGORITHM holds "SHA-256", so this is a plain unkeyed digest.
      MessageDigest digest = MessageDigest.getInstance(
         HMAC_SHA256_ALGORITHM
      );
      byte[] b = digest.digest(
         toHash.getBytes(
            StandardCharsets.UTF_8
         )
      );
      // Commons Codec writes lowercase hex, giving 64 characters for the 32-byte digest.
      s = Hex.encodeHexString(
         b
      );
      return s;
   }

   /**
    * Parses a fixed sample with the request format and prints the parsed fields and the resulting
    * day stamp.
    */
   public static void main(String[] args) {
      String d = "20230519T235936Z";
      TemporalAccessor t = JWTCognitoServerAuthenticationHandler.DATE_FORMATTER.parse(d);
      System.out.println(t.toString());
      String newDate = TIMESTAMP_FORMATTER.format(t);
      System.out.println(newDate);
   }
}
