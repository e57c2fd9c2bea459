/*
 * Replaces normal submit handling with a single HTTP POST of a JSON body, read from
 * "brzEinbringungRequest.json" in the working directory, to the WSE endpoint found at class load.
 * When the HTTP status is 200, the JSON answer is saved pretty-printed. When its "status" field is
 * also 200, the QR image, the first PDF and the link are written to files in the working
 * directory. classLoaded must have run so that wseBRZ is set before executeSubmitRq is called. The
 * transaction stops with the finalize condition whether the request succeeded or threw.
 */
package com.lanbelor.xds.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.Base64;

import org.apache.commons.io.IOUtils;

public class BRZQRCodeRequestHandler extends XdsSubmitRqHandler {

  private WSE wseBRZ = null;
  
  @Override
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    // wseBRZ holds the endpoint configuration that requestQRCode passes to SusiHttpClient; it
    // stays null until classLoaded runs.
    wseBRZ = (WSE) handler().filter().findObject(new COBIteratorFilterClass(WSE.class), false, true);
  }
  
  @Override
  protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance transaction) throws SException {
    transaction.stl().debug("CovidTestQRCodeRequestHandler");
    
    // Any exception, including a missing request file or a response without "status", is printed
    // to standard error and not rethrown, so the return value below is the same in every case.
    try {
      requestQRCode(transaction);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_FINALIZE;

  }
  
  private void requestQRCode(XdsTransactionInstance transaction) throws Exception {
    SusiHttpClient client = new SusiHttpClient(wseBRZ, transaction.stl(), "requestQRCode", null, true);
    HttpURLConnection connection = client.connect(SusiHttpClient.HttpMethod.POST);
    connection.setRequestProperty("Content-Type", "application/json");
    
    byte[] answer = client.process(getRequest());

    int responseCode = connection.getResponseCode();
    if (responseCode == 200) {
      InputStream in = new java.io.ByteArrayInputStream(answer);
      // InputStreamReader without a charset decodes the answer with the platform default charset.
      JsonReader reader = new JsonReader(new InputStreamReader(in));
      JsonObject obj = new JsonParser().parse(reader).getAsJsonObject();

      Gson gson = new GsonBuilder().setPrettyPrinting().create();
      try (FileWriter responseWriter = new FileWriter(new File("brzEinbringungResponse.json"))) {
        gson.toJson(obj, responseWriter);
      }

      // A response without "status" makes get return null and getAsInt throw NullPointerException,
      // which ends the method after the response copy but before any other file is written.
      int status = obj.get("status").getAsInt();

      if (status == 200) {
        
        if (obj.get("qrCodeImage") != null) {
          String base64QRCode = obj.get("qrCodeImage").getAsString();
  
          if (base64QRCode != null) {
            byte[] qr = Base64.getDecoder().decode(base64QRCode);
            try (FileOutputStream out = new FileOutputStream("brzQR.jpg")) { out.write(qr); }
          }          
        }

        if (obj.get("pdfs") != null) {
          // Only the first entry of "pdfs" is saved; an empty array makes get(0) throw.
          String base64PDF = obj.getAsJsonArray("pdfs").get(0).getAsJsonObject().get("pdf").getAsString();
          if (base64PDF != null) {
            byte[] qr = Base64.getDecoder().decode(base64PDF);
            try (FileOutputStream out = new FileOutputStream("brzQR.pdf")) { out.write(qr); }
          }         
        }

        if (obj.get("link") != null) {
          String link = obj.get("link").getAsString();
          if (link != null) {
            // link.getBytes() encodes with the platform default charset.
            try (FileOutputStream out = new FileOutputStream("brzLink.txt")) { out.write(link.getBytes()); }
          }
        }
      }
    }
  }
  
  private String getRequest() throws Exception {
    System.out.println("------------------> " + new File("brzEinbringungRequest.json").getAbsolutePath());
      // The BufferedWriter must be flushed before toString; otherwise buffered characters would
      // not yet have reached the StringWriter.
      StringWriter content = new StringWriter();
      BufferedWriter writer = new BufferedWriter(content);
      try (FileInputStream requestIn = new FileInputStream("brzEinbringungRequest.json")) { IOUtils.copy(requestIn, writer); }
      writer.flush();
      return content.toString();    
  }
}
