/*
 * Asks a remote DICOM node to move a set of image instances to a destination AE title, using the
 * dcm4che client stack. The constructor builds device, entity and connection with optional TLS and
 * chooses which transfer syntaxes to offer. doCMove validates its arguments, builds an image-level
 * identifier, installs fresh executors on the device and calls move. move opens one association
 * per call, sends the C-MOVE, waits for all responses, adds the sub-operation counts from the
 * final response to the caller's status data and releases the association; a failing final status
 * becomes an exception.
 */
package com.lanbelor.xds.handler.xdsi.dicom;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.handler.xdsi.impl.StatusInfo;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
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
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;

public class CMoveSCU {

    private Device device;
    private ApplicationEntity ae;
    private Connection conn;
    // member var 

    private String callingAET = null;
    private String calledAET;
    private String hostName;
    private int port = -1;
    // Implicit VR Little Endian, Explicit VR Little Endian, Explicit VR Big Endian
    private String moveTransferSyntax[] = {
        "1.2.840.10008.1.2"
        , "1.2.840.10008.1.2.1"
        , "1.2.840.10008.1.2.2"
    };

    /**
     * When extendRequestedTx is true, the default three transfer syntaxes are replaced by the
     * entries of elgaRetrieveTransferSyntaxL in list order, so that list must then be non-null;
     * otherwise the defaults stay. TLS applies only when both a non-empty cipher list and a
     * non-empty protocol are given, and only the first key and trust manager are used. No
     * executors are set here, so setExecutor and setScheduledExecutor must run before move, as
     * doCMove does.
     */
    public CMoveSCU(String callingAET, String calledAET, String hostName, int port,
            List<String> TlsCipherSuitesL, String TlsProtocolsS,
            KeyManager[] keymanagers, TrustManager[] trustmanagers,
            boolean extendRequestedTx, List<String> elgaRetrieveTransferSyntaxL,
            STL stl) {

        if (extendRequestedTx) {
            moveTransferSyntax = new String[elgaRetrieveTransferSyntaxL.size()];
            elgaRetrieveTransferSyntaxL.toArray(moveTransferSyntax);
        }

        // build the services
        // dcm4che basic dicom stack
        device = new Device("c-move-scu");
        ae = new ApplicationEntity(callingAET);
        conn = new Connection("mycommonName", hostName, port);
        //basic TLS setup
        // generate conn TlsCipherSuites List
        if (TlsCipherSuitesL != null && TlsCipherSuitesL.size() > 0) {
            // we have at least 1 TlsCipherSuites set
            if (TlsProtocolsS != null && TlsProtocolsS.length() > 0) {

                conn.setTlsCipherSuites(TlsCipherSuitesL.stream().toArray(String[]::new));
                conn.setTlsProtocols(new String[]{TlsProtocolsS});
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
        if (keymanagers != null && keymanagers.length > 0) {
            //we take one manager only
            device.setKeyManager(keymanagers[0]);
        }
        if (trustmanagers != null && trustmanagers.length > 0) {
            device.setTrustManager(trustmanagers[0]); //we take one manager only

        }
        device.setInstalled(true);
        System.out.println("getDeviceName:" + conn.getDevice().getDeviceName());
        System.out.println("getTrustManager:" + conn.getDevice().getTrustManager());
        
        this.callingAET = callingAET;
        this.calledAET = calledAET;
        this.hostName = hostName;
        this.port = port;
    
    }

    /**
     * The setters pass straight through to the device, which runs association work for this
     * instance on them; doCMove replaces them on each call.
     */
    public void setExecutor(Executor executor) {
        device.setExecutor(executor);
    }

    public void setScheduledExecutor(ScheduledExecutorService executor) {
        device.setScheduledExecutor(executor);
    }

    /**
     * Adds the completed and failed sub-operation counts of one response command to the running
     * totals in statusData; a missing tag counts as 0 and a null attrib changes nothing. Example:
     * a final response with 12 completed and 1 failed raises the success total by 12 and the
     * failed total by 1, on top of what earlier moves stored. Without statusData the counts only
     * reach the log.
     */
    private void _setImageCount(Attributes attrib,STL stl,StatusInfo.StatusData statusData) {
    
      if (attrib==null) return;
      
      int NumberOfCompletedSuboperations = attrib.getInt(Tag.NumberOfCompletedSuboperations,0);
      int NumberOfFailedSuboperations = attrib.getInt(Tag.NumberOfFailedSuboperations,0); 
      
      if (statusData==null){
        stl.info("No statusData set !");
      } else {
        statusData.addPlusSuccessdImageMove(NumberOfCompletedSuboperations);
        statusData.addPlusFailedImageMove(NumberOfFailedSuboperations); 
        stl.info("C-Move of Series finished with StatusData [" + statusData.toString() + "]");
      }      
      
    }
    
    /**
     * Opens a new association for every call. It is released in the catch below when sending fails
     * with an IOException, and in the finally block once responses are handled. Only an
     * IOException from connecting is logged here before being rethrown.
     */
    public void move(String destinationAET, Attributes keys, STL stl,StatusInfo.StatusData statusData) throws Exception {

        Association as = null;
        DimseRSP response = null;

        try {
            stl.info("connect for C-Move to [" + calledAET + "] host [" + hostName + "] port [" + port + "] as [" + callingAET + "] ");

            as = ae.connect(conn, mkAARQ(calledAET, stl));

        } catch (IOException e) {
            String mess = "Failed to connect to C-MOVE SCP with calledAET [" + calledAET + "] host [" + hostName + "] port [" + port + "] as [" + callingAET + "] [" + e.getMessage() + "]";
            stl.error(mess);
            throw e;
        }

        try {
            // Priority 0 and a null transfer syntax are passed, so the transfer syntax comes from
            // the context the SCP accepted for the move abstract syntax, which must equal the one
            // offered in mkAARQ.
            response = as.cmove(
                    "1.2.840.10008.5.1.4.1.2.2.2",
                    0,
                    keys,
                    null,
                    destinationAET);
        } catch (IOException e) {
            // release connection
            if (as != null) {
                // The association is released here because the finally block below is not reached
                // on this path; the error is rethrown as a plain Exception carrying the formatted
                // message.
                stl.info("release C-Move connection.");
                as.release();
            }

            // exit
            e.printStackTrace();
            String mess = String.format("Failed to invoke C-MOVE-RQ to %s - %s%n", calledAET + "", e);
            stl.error(mess);
            throw new Exception(mess);

        }

        try {
            // Blocks until every response for this association has arrived, so the loop below
            // reads queued responses.
            as.waitForOutstandingRSP();

            if (response != null) {
                while (response.next()) {
                    Attributes attrib = response.getCommand();

                    stl.debug("C-Move rsp command:\n" + attrib);
                    if (attrib != null) {
                        int status = attrib.getInt(Tag.Status, -1);
                        stl.debug("C-Move rsp status:" + status + " [" + Integer.toHexString(status) + "]");

                        // Pending responses are only logged; counts are taken from the final
                        // response, so each move adds them once.
                        if (status == Status.Pending) {
                            stl.info("C-Move pending.");

                        } else if (status != 0) {
                           
                            // Any other non-zero status still records the counts before throwing,
                            // and the finally block then releases the association.
                            _setImageCount(attrib,stl,statusData);
                          
                            String errcmd = attrib.getString(Tag.ErrorComment);
                            if (errcmd == null) {
                                errcmd = "";
                            }

                            // The status is shown in hex, matching the debug line above; for
                            // example a status of 42752 appears as a700.
                            String mess = "C-Move to [" + destinationAET + "] failed [" + errcmd + "] status [" + Integer.toHexString(status) + "].";
                            mess = mess.concat("(calledAET [" + calledAET + "] host [" + hostName + "] port [" + port + "] as [" + callingAET + "]) ");
                            stl.error(mess);
                            throw new Exception(mess);
                        } else {
                          
                            _setImageCount(attrib,stl,statusData);                         
                           
                            stl.info("C-Move success.");
                        }
                    }
                }
            }
        } finally {
            if (as != null) {
                stl.info("release C-Move connection.");
                as.release();
            }
        }

    }

    /**
     * Offers one presentation context, ID 1, for the move abstract syntax with every transfer
     * syntax in moveTransferSyntax, so the SCP can accept whichever of them it supports.
     */
    private AAssociateRQ mkAARQ(String calledAET, STL stl) {

        AAssociateRQ aarq = new AAssociateRQ();
        aarq.setCallingAET(ae.getAETitle());
        aarq.setCalledAET(calledAET);

        aarq.addPresentationContext(new PresentationContext(1, "1.2.840.10008.5.1.4.1.2.2.2", moveTransferSyntax
        ));

        return aarq;
    }

    /**
     * Checks that all four inputs are present before any network work, then moves the listed
     * instances of one series.
     */
    public void doCMove(String destinationAET, String studyUID, String seriesUID, List<String> sopUIDL, STL stl, StatusInfo.StatusData statusData) throws Exception {
        if (studyUID == null || studyUID.length() == 0) {
            throw new Exception("CMove error, missing StudyInstanceUID as parameter.");
        }
        if (seriesUID == null || seriesUID.length() == 0) {
            throw new Exception("CMove error, missing SeriesInstanceUID as parameter.");
        }
        if (sopUIDL == null || sopUIDL.size() == 0) {
            throw new Exception("CMove error, missing SOPInstanceUID as parameter.");
        }
        if (destinationAET == null || destinationAET.length() == 0) {
            throw new Exception("CMove error, missing destinationAET as parameter.");
        }
  
        
        // Capacity 4 matches the four attributes set. The SOP instance UIDs go into one
        // multi-valued attribute; for example a list of three UIDs gives one SOPInstanceUID
        // element with three values.
        Attributes request = new Attributes(4);
        request.setString(Tag.QueryRetrieveLevel, VR.CS, "IMAGE");
        request.setString(Tag.StudyInstanceUID, VR.UI, studyUID);
        request.setString(Tag.SeriesInstanceUID, VR.UI, seriesUID);
        String iuids[] = new String[sopUIDL.size()];
        iuids = sopUIDL.toArray(iuids);
        request.setString(Tag.SOPInstanceUID, VR.UI, iuids);
        
        // Fresh single-thread executors per call serve the association's I/O and timers; they are
        // installed before move and shut down in finally whether the move succeeds or throws.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();    
        
        try {      

          setExecutor(executor);
          setScheduledExecutor(scheduledExecutor);          
          move(destinationAET, request, stl,statusData);
            
        } finally{
          executor.shutdown();
          scheduledExecutor.shutdown();        
        }

    }  
    

}
