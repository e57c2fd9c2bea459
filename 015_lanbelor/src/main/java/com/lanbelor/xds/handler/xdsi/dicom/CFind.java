/*
 * Runs DICOM C-FIND queries as a client over one long-lived association built on the dcm4che
 * stack. The constructor assembles device, application entity and connection with optional TLS.
 * connect opens the association and must come before any query method. Each query method fills the
 * caller's key set with matching and return keys and hands it to _query, which checks the
 * connection and delegates to _doQuery to collect the returned datasets and check the final
 * status. disconnect releases the association and stops the executors, and a later connect starts
 * fresh ones, so the object can be reused.
 */
package com.lanbelor.xds.handler.xdsi.dicom;

import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.ApplicationEntity;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Device;
import org.dcm4che3.net.DimseRSP;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;

//class to handle c-find requests to a c-find scp
public class CFind implements queryI<List<Attributes>,Attributes> {   //query interface

  // dcm4che basic dicom stack
  private Device device;
  private ApplicationEntity ae;
  private Connection conn;
  
  // current asociation
  private Association asquery = null;  
  
  // member var 
  private String callingAET=null;
  private String calledAET;
  private String hostName;
  private int port = -1;
  
  private STL stl = null;
  
  /**
   * Single-thread pools handed to the device; disconnect shuts them down and connect replaces them
   * when they are shut, since the association cannot run without them.
   */
  private ExecutorService executorService;
  private ScheduledExecutorService scheduledExecutorService;
  
  /**
   * Builds the stack without opening any network connection. TLS cipher suites and protocol are
   * set only when both a non-empty cipher list and a non-empty protocol string are given; the
   * protocol string becomes a one-element array, and only the first element of each manager array
   * is used. The executors are created here so that connect can be called right away.
   */
  public CFind(String callingAET,String calledAET,String hostName,int port,List<String> TlsCipherSuitesL,String TlsProtocolsS,KeyManager[] keymanagers,TrustManager[] trustmanagers,STL stl) {

    
    // build the services
    // dcm4che basic dicom stack
    device = new Device("c-find-scu");
    ae = new ApplicationEntity(callingAET); 
    conn = new Connection("mycommonName", hostName, port);
    //basic TLS setup
    // generate conn TlsCipherSuites List
    if (TlsCipherSuitesL!=null && TlsCipherSuitesL.size()>0) {
      // we have at least 1 TlsCipherSuites set
      if (TlsProtocolsS!=null && TlsProtocolsS.length()>0) {              
      
        conn.setTlsCipherSuites(TlsCipherSuitesL.stream().toArray(String[]::new));
        conn.setTlsProtocols(new String[] {TlsProtocolsS});
      }
    }
    System.out.println("isTLS:" + conn.isTls());
    System.out.println("isInstalled:" + conn.isInstalled());
    // A value of 0 on both limits asks for an unlimited asynchronous operations window in
    // association negotiation.
    conn.setMaxOpsInvoked(0);
    conn.setMaxOpsPerformed(0);
    device.addApplicationEntity(ae);
    device.addConnection(conn);
    ae.addConnection(conn);
    
    //bind to any local address
    conn.setClientBindAddress("0.0.0.0");
    //extended TLS setup
    if (keymanagers!=null && keymanagers.length>0) {
      //we take one manager only
      device.setKeyManager(keymanagers[0]);
    }
    if (trustmanagers!=null && trustmanagers.length>0) {
      device.setTrustManager(trustmanagers[0]); //we take one manager only
      
    }  
    
    // connection doesn't works without exec and Scheduler
    executorService = Executors.newSingleThreadExecutor();
    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    device.setExecutor(executorService);
    device.setScheduledExecutor(scheduledExecutorService);
            
    System.out.println("getDeviceName:" + conn.getDevice().getDeviceName());
    System.out.println("getTrustManager:" + conn.getDevice().getTrustManager());
    
    this.callingAET =callingAET;                
    this.calledAET  =calledAET; 
    this.hostName   =hostName;
    this.port       =port;
    this.stl        =stl; 
    
  }
  
  /**
   * Returns host and called AE title joined by one space, for example host "pacs1" and AE "ARCH"
   * give "pacs1 ARCH".
   */
  public String getConnectionInfo() {
    return hostName + " " + calledAET;
  }  
  
  // close the query connection
  @Override
  public void disconnect() throws IOException {
       
    //release current connection
    if(asquery != null){ 
      stl.info("release C-Find connection.");
      asquery.release();
    }
    asquery = null;  
    // The executors are shut down even when no association was open; connect checks isShutdown and
    // builds new ones before the next association.
    executorService.shutdown();
    scheduledExecutorService.shutdown();
    
  }
  
  // open the query connection
  @Override
  public void connect() throws Exception {
    
    // A second connect while an association is held does nothing, so repeated calls are harmless
    // and the association stays until disconnect.
    if (asquery == null) { //only login once
      stl.info("connect for C-Find to [" + calledAET + "] host [" + hostName + "] port [" + port + "] as [" + callingAET + "] ");
      // After disconnect the old pools cannot accept tasks, so both are recreated and installed on
      // the device before ae.connect needs them; checking only the plain executor is enough
      // because both are created and shut down together.
      if (executorService.isShutdown()) {
        executorService = Executors.newSingleThreadExecutor();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        device.setExecutor(executorService);
        device.setScheduledExecutor(scheduledExecutorService);
      }
      try {
        stl.info("getClientBindPoint:" + conn.getClientBindPoint());
        // Any failure, not only I/O, leaves asquery null and is rethrown with the target details
        // in the message and the original exception as cause.
        asquery = ae.connect(conn, mkAARQ(calledAET));
      } catch (Exception e) {
        String errorTxt = "Failed to connect to C-Find SCP with calledAET [" + calledAET + "] host [" + hostName + "] port [" + port + "] as [" + callingAET + "] [" + e.getMessage() + "]";
        stl.error(errorTxt);
        throw new Exception(errorTxt,e);
      }    
    }
        
  }  
  
  /**
   * The request offers one presentation context, ID 1, for the find abstract syntax with a single
   * transfer syntax; _doQuery must name these same two UIDs, or the association has no context to
   * carry the query.
   */
  private AAssociateRQ mkAARQ(String calledAET) {
    AAssociateRQ aarq = new AAssociateRQ();    
    aarq.setCallingAET(ae.getAETitle());
    aarq.setCalledAET(calledAET);        
    String cuids[] = { "1.2.840.10008.1.2" }; // only Implicit VR Little Endian is offered
    aarq.addPresentationContext(new PresentationContext(1,"1.2.840.10008.5.1.4.1.2.2.1", cuids));
    return aarq;
  }

  /**
   * Study-level query for one study UID. The caller's keys object is modified in place, and a new
   * one is made when null. The empty-valued attributes ask the SCP to return patient ID, issuer,
   * other patient IDs, modalities, date, time and description for each match, and any values the
   * caller set for these tags are overwritten with empty ones.
   */
  @Override
  public List<Attributes> queryStudy(String studyUID, Attributes keys) throws Exception {
    if (keys == null) {
        keys = new Attributes();
    }
    
    if (studyUID==null || studyUID.length()==0) {
      throw new Exception("CFind error, missing StudyInstanceUID as query parameter.");
    }    
    keys.setString(Tag.PatientID, VR.LO, "");
    keys.setString(Tag.IssuerOfPatientID, VR.LO, "");
    keys.newSequence(Tag.OtherPatientIDsSequence, 0);
    keys.setString(Tag.StudyInstanceUID,VR.UI, studyUID);
    keys.setString(Tag.QueryRetrieveLevel,VR.CS,"STUDY");
    keys.setString(Tag.ModalitiesInStudy,VR.CS,"");
    keys.setString(Tag.StudyDate,VR.DA,"");
    keys.setString(Tag.StudyTime,VR.TM,"");
    keys.setString(Tag.StudyDescription,VR.LO,"");

    List<Attributes> result = _query(keys);
    return result;    
    
  }
  
  /**
   * Matches on the study UID only and sets no query level, so the caller's keys must already hold
   * the QueryRetrieveLevel and any return keys; nothing else is added.
   */
  public List<Attributes> querySeriesByStudyUID(String studyUID,Attributes keys) throws Exception {
    if (keys == null) {
        keys = new Attributes();
    }
    if (studyUID==null || studyUID.length()==0) {
      throw new Exception("CFind error, missing StudyInstanceUID as query parameter.");
    }       
    keys.setString(Tag.StudyInstanceUID,VR.UI, studyUID);
    List<Attributes> result = _query(keys);
    return result;
  }
  
  /**
   * Image-level query listing the instances of one series: study and series UIDs are matching
   * keys, and the empty SOP instance and class UIDs are returned for each instance found.
   */
  @Override
  public List<Attributes> queryInstanceBySeriesUID(String studyUID,String serUID,Attributes keys) throws Exception {
    if (keys == null) {
        keys = new Attributes();
    }    
    if (studyUID==null || studyUID.length()==0) {
      throw new Exception("CFind error, missing StudyInstanceUID as query parameter.");
    }     
    if (serUID==null || serUID.length()==0) {
      throw new Exception("CFind error, missing SeriesInstanceUID as query parameter.");
    }
    keys.setString(Tag.SOPInstanceUID,VR.UI,"");
    keys.setString(Tag.SOPClassUID,VR.UI, "");
    keys.setString(Tag.StudyInstanceUID,VR.UI, studyUID);
    keys.setString(Tag.SeriesInstanceUID,VR.UI,serUID);
    
    keys.setString(Tag.QueryRetrieveLevel,VR.CS,"IMAGE");
    
    List<Attributes> result = _query(keys);
    return result;
    
  }
  
  /**
   * Same image-level query as queryInstanceBySeriesUID, but the SOP instance UID is also a
   * matching key, which narrows the match to that single instance UID.
   */
  public List<Attributes> queryInstance(String studyUID,String serUID,String sopUID,Attributes keys) throws Exception {
    if (keys == null) {
        keys = new Attributes();
    }     
    if (studyUID==null || studyUID.length()==0) {
      throw new Exception("CFind error, missing StudyInstanceUID as query parameter.");
    }     
    if (serUID==null || serUID.length()==0) {
      throw new Exception("CFind error, missing SeriesInstanceUID as query parameter.");
    } 
    if (sopUID==null || sopUID.length()==0) {
      throw new Exception("CFind error, missing SOPInstanceUID as query parameter.");
    } 
        
    keys.setString(Tag.SOPInstanceUID,VR.UI,sopUID);
    keys.setString(Tag.SOPClassUID,VR.UI, "");
    keys.setString(Tag.StudyInstanceUID,VR.UI, studyUID);
    keys.setString(Tag.SeriesInstanceUID,VR.UI,serUID);
    
    keys.setString(Tag.QueryRetrieveLevel,VR.CS,"IMAGE");
    
    List<Attributes> result = _query(keys);
    return result;
    
  }   
  
  /**
   * Guard shared by every query method: calling before connect, or after disconnect, throws
   * instead of using a null association.
   */
  private List<Attributes> _query(Attributes keys) throws Exception {
    
    if (asquery==null) {
      throw new Exception("connect must called before query.");
    }    
    
    stl.info("connected for C-Find to [" + calledAET + "] host [" + hostName + "] port [" + port + "] as [" + ae.getAETitle() + "] ");    
    List<Attributes> list = _doQuery(asquery, keys);
    
    return list;
   
  }  
  
  /**
   * Sends the C-FIND on the given association and collects each non-null dataset from the
   * responses; the final response carries the status read after the loop. Any failure, including a
   * non-zero final status, is wrapped in an unchecked RuntimeException naming the called AE and
   * the elapsed time, so callers see that type rather than the checked Exception declared on
   * _query.
   */
  private List<Attributes> _doQuery(Association as, Attributes keys) {
      long startTime = System.currentTimeMillis();
      List<Attributes> result = new ArrayList<>();
      try { 
          stl.debug(hostName + "_query: " + as);          
          // Arguments are abstract syntax, priority 1, identifier, transfer syntax and auto-cancel
          // count. Both UIDs match the context offered in mkAARQ, and Integer.MAX_VALUE means no
          // cancel is requested before that many responses.
          DimseRSP response = as.cfind(
                          "1.2.840.10008.5.1.4.1.2.2.1",
                          1,
                          keys,
                          "1.2.840.10008.1.2",
                          Integer.MAX_VALUE          
          );
          // next waits for the following response and returns false after the final one; a
          // response without a dataset is skipped by the null check.
          while (response.next()) {
              final Attributes res = response.getDataset();
              if (res != null) {                                              
                  result.add(res);
              }
          }
          // After the loop getCommand holds the last, non-pending response, so its status decides
          // the outcome; a missing Status tag reads as -1 and counts as failure.
          Attributes cmd = response.getCommand();
          stl.debug("now check status: " + cmd);
          int status = cmd.getInt(Tag.Status, -1);
          stl.debug(" status: " + status);
          if (status != 0) {
              stl.error("C-Find failed [" + cmd.getString(Tag.ErrorComment) + "]");
              throw new Exception("C-Find failed Status: [" + status + "] [" + cmd.getString(Tag.ErrorComment) + "].");
          }
          stl.info("C-Find success."); 
          
          return result;
      } catch (final Throwable th) {
          // Example: a status failure after 250 ms is rethrown as "C-FIND to <AE> failed after
          // 250ms." with the status exception as cause, and the collected list is discarded.
          throw new RuntimeException("C-FIND to " + as.getCalledAET() + " failed after "
                  + (System.currentTimeMillis() - startTime) + "ms.", th);      
      } 
  }   
 
}
