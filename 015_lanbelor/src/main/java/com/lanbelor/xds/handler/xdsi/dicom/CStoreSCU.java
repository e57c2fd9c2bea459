/*
 * Sends one DICOM instance at a time to a remote storage SCP through the dcm4che client stack. The
 * constructor builds the device, entity and connection with optional TLS but sets no executors, so
 * the caller must supply them with the two setters before store. Each store call checks its UIDs
 * and opens an association offering exactly the given class and transfer syntax. It then streams
 * the dataset from the input stream without the file meta header, logs the status of the single
 * response and releases the association.
 */
package com.lanbelor.xds.handler.xdsi.dicom;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.net.ApplicationEntity;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.DataWriter;
import org.dcm4che3.net.Device;
import org.dcm4che3.net.DimseRSP;
import org.dcm4che3.net.PDVOutputStream;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;
import org.dcm4che3.util.StreamUtils;

// Utility to send DICOM instances via C-Store to a remote SCP
public class CStoreSCU {
    
  private Device device;
  private ApplicationEntity ae;
  private Connection conn;     
  // member var 
  private String callingAET=null;
  private String calledAET;
  private String hostName;
  private int port = -1;         
            
  /**
   * TLS is configured only when both a non-empty cipher list and a non-empty protocol string are
   * given, and only the first key and trust manager are used; nothing connects until store is
   * called.
   */
  public CStoreSCU(String callingAET,String calledAET,String hostName,int port,List<String> TlsCipherSuitesL,String TlsProtocolsS,KeyManager[] keymanagers,TrustManager[] trustmanagers,STL stl) {
      
    // build the services
    // dcm4che basic dicom stack
    device = new Device("c-store-scu");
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
    device.setInstalled(true);
    
    System.out.println("getDeviceName:" + conn.getDevice().getDeviceName());
    System.out.println("getTrustManager:" + conn.getDevice().getTrustManager());    
    
    this.callingAET =callingAET;                
    this.calledAET  =calledAET; 
    this.hostName   =hostName;
    this.port       =port;    
     
  }
  
  /**
   * Required before store: ae.connect runs association work on these executors, and the
   * constructor never sets them.
   */
  public void setExecutor(Executor executor) {
      device.setExecutor(executor);
  }
  public void setScheduledExecutor(ScheduledExecutorService executor) {
    device.setScheduledExecutor(executor);
  }    
  
  /**
   * A non-zero status is logged and recorded as CStoreFailed content, and an IOException while
   * sending is only logged; neither throws, so the caller cannot tell success from failure by the
   * return. Only missing UIDs and connection IOExceptions raise exceptions.
   */
  public void store(InputStream in,String classuid,String tsuid,String iuid,STL stl) throws Exception {
              
    if (classuid==null || classuid.length()==0) throw new Exception("CStore error, missing SOPClassUID as parameter.");
    if (tsuid==null || tsuid.length()==0)       throw new Exception("CStore error, missing TransferSyntax as parameter.");
    if (iuid==null || iuid.length()==0)         throw new Exception("CStore error, missing SOPInstanceUID as parameter.");
    
    Association as = null;
    DimseRSP response = null;
    
    try {
      stl.info("connected for C-Store to [" + calledAET + "] host [" + hostName + "] port [" + port + "] as [" + callingAET + "] ");
      
      as = ae.connect(conn, mkAARQ(calledAET, classuid, tsuid));
    } catch (IOException e) {
      stl.error("Failed to connect to C-Store SCP with calledAET [" + calledAET + "] host [" + hostName + "] port [" + port + "] as [" + callingAET + "] [" + e.getMessage() + "]");
      throw e;
    }

    try {
      // Priority 0. The tsuid given here must be the encoding of the input's dataset, since
      // DicomFile copies the bytes without converting them.
      response = as.cstore(classuid,iuid,0, new DicomFile(in, iuid), tsuid);
    } catch (IOException e) {
      stl.error(String.format("Failed to send %s to %s - %s%n", iuid + "", calledAET + "", e));
    }
    
    try {
      // Waits for the one outstanding response. When sending failed, response stays null, no
      // status is read, and the finally block still releases the association.
      as.waitForOutstandingRSP();

      // check the response
      if (response != null) {
        // A single instance produces a single C-STORE response, so next is called once to make its
        // command available.
        response.next();
        {
          Attributes attrib = response.getCommand();
          stl.debug("C-Store rsp command:" + attrib);
          if (attrib != null) {

            int status = attrib.getInt(Tag.Status, -1);
            // check status
            if (status != 0) {
              stl.error("C-Store failed [" + attrib.getString(Tag.ErrorComment) + "]");
              stl.addContent(STLLevel.DEBUG,new STLContentString("Image [" + iuid + "]","CStoreFailed"));
            } else {
              stl.info("C-Store success.");
              stl.addContent(STLLevel.DEBUG,new STLContentString("Image [" + iuid + "]","CStoreSuccess"));
            }
          }
        }
      }
    } finally {
      if (as != null) {
        stl.info("release C-Store connection.");
        as.release();
      }
    }    
    
  }   
    
  /**
   * A new request holds no contexts, so the containment check is always false and the ID is 0 * 2
   * + 1 = 1; the formula keeps IDs odd, as presentation context IDs must be.
   */
  private AAssociateRQ mkAARQ(String calledAET, String classuid,String tsuid) {
    
    AAssociateRQ aarq = new AAssociateRQ();
    aarq.setCallingAET(ae.getAETitle());
    aarq.setCalledAET(calledAET);    
    if (!aarq.containsPresentationContextFor(classuid, tsuid)) {
        aarq.addPresentationContext(new PresentationContext(
                aarq.getNumberOfPresentationContexts() * 2 + 1, // overflow seems improbable
                classuid, tsuid));        
    }
    
    return aarq;
  }  
  
  /**
   * Supplies the dataset bytes when dcm4che writes the C-STORE data. writeTo consumes the file
   * meta information header of the input, which must therefore be a DICOM file with that header,
   * then copies the remaining dataset bytes to the PDV stream unchanged, without consulting its
   * tsuid argument. The input stream is not closed here, so the caller keeps ownership of it.
   */
  private static class DicomFile implements DataWriter {

    String iuid;
    IOException ex;
    InputStream in;

    DicomFile(InputStream in,String iuid) {
        this.iuid = iuid;
        this.in = in;
    }

    @Override
    public void writeTo(PDVOutputStream out, String tsuid) throws IOException {
      DicomInputStream inputStream = new DicomInputStream(in);
      // skip the file meta information, only the dataset is sent
      inputStream.readFileMetaInformation();
      StreamUtils.copy(inputStream, out);
    }
          
  }
  
 
}
