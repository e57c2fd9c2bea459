/*
 * Wraps one DICOM instance stream so its header, up to and including SeriesInstanceUID, can be
 * read, changed and streamed out again as a complete DICOM file. The first reading or changing
 * call parses the file meta information and the leading part of the data set from the given
 * InputStream. Later calls reuse that state and do not read their InputStream argument. Setters
 * change only the in-memory attributes. getManupulatedDicomObjectAsStream then writes preamble,
 * DICM marker, file meta and those attributes into a buffer, and read() serves that buffer before
 * passing on the unread remainder of the source stream.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;
import org.dcm4che3.util.TagUtils;

public class DicomInstanceManibulator extends InputStream  {

    /** Dicom Magic number */
    private static final byte[] DICM = { 'D', 'I', 'C', 'M' };

    /**
     * Written unchanged, as 128 zero bytes, ahead of the DICM marker; the input's own preamble is
     * not copied into it.
     */
    private byte[] preamble = new byte[128];

    /**
     * Besides parsing the header, this stream is the source of the raw remainder that read()
     * forwards after the rewritten header.
     */
    private DicomInputStream inputStream = null;
    /**
     * Stays null when the input has no file meta group; getManupulatedDicomObjectAsStream then
     * creates one from the data set.
     */
    private Attributes theFmi = null;
    private Attributes theDicomObject = null;
    /**
     * Non-null once the output header has been built; its presence makes later stream requests
     * return this same instance without rebuilding.
     */
    private ByteArrayInputStream headerIn = null;
    /**
     * Set before parsing begins, so a parse that throws is not retried; later calls then fail the
     * null checks instead.
     */
    private boolean parsed=false;
    /**
     * Only logged during parsing.
     */
    private List<String> elgaRetrieveTransferSyntaxL = null;
    public DicomInstanceManibulator(List<String> elgaRetrieveTransferSyntaxL){
        this.elgaRetrieveTransferSyntaxL=elgaRetrieveTransferSyntaxL;
    }
    
    // ########## Getter/Reader-Methoden ##########
    public String getTransferSyntax(InputStream in, STL stl) throws IOException {
        // Parses on the first call only; afterwards the in argument is not read.
        if (!parsed) parseInputDataTillSeriesUID(in, stl);
        return inputStream.getTransferSyntax();
    }

    public Attributes getDicomAttributesTillStyUID(InputStream in, STL stl) throws Exception {
        if (!parsed) parseInputDataTillSeriesUID(in, stl);
        // Holds the attributes parsed so far, which is everything through SeriesInstanceUID, or
        // the whole data set once readAllDicomTags has filled this same object.
        return theDicomObject;
    }


 public void createAndSetStatusInfo (InputStream in,SusiHttpTransactionInstance trans, STL stl)  throws Exception{
        // just collect studies here...
        _verifyInput(in, Tag.StudyDescription, stl);
        // The study UID is looked up with headerIn as argument, but the instance is already parsed
        // by _verifyInput at this point, so that argument is not read.
        String styDsc = ComputeDiff.createStudyInfo( theDicomObject, stl);    
        StatusInfo.getInstance().updateStudyDesc( getStudyUID(headerIn,stl), trans, styDsc);
     }

    public String geStringValue(InputStream in, int tag, STL stl) throws Exception {
        _verifyInput(in, tag, stl);
        String tagString = TagUtils.toString(tag);
        // Returns null when the tag is absent from the parsed part.
        String v = theDicomObject.getString(tag);

        stl.debug("Tag " + tagString + " -> value [" + v + "]");
        return v;
    }
        public Sequence geSSequence(InputStream in, int tag, STL stl) throws Exception {
        _verifyInput(in, tag, stl);
        String tagString = TagUtils.toString(tag);
        Sequence v = theDicomObject.getSequence(tag);
        stl.debug("Tag " + tagString + " -> value [" + v + "]");
        return v;
    }
    /**
     * Shared guard for the readers: parse once, require a parsed data set, and reject tags beyond
     * the parsed range. Example: PatientID (0010,0020) and StudyDescription (0008,1030) sort below
     * SeriesInstanceUID (0020,000E) and pass, while pixel data (7FE0,0010) throws.
     */
    private void _verifyInput(InputStream in, int tag, STL stl ) throws Exception{
        if( !parsed ) parseInputDataTillSeriesUID( in, stl );
        if(inputStream == null || theDicomObject == null) throw new Exception("Can't read Instance theFmi["+(theFmi!=null)+"] theDicomObject["+(theDicomObject!=null)+"] inputStream["+(inputStream!=null)+"]");
        // Compares the packed group and element int values, which matches the order in which the
        // data set was read.
        if( tag > Tag.SeriesInstanceUID ) throw new Exception("Can't read Value ["+tag+"] which Tag.nr is > Tag.SeriesInstanceUID" );
    }

    public void copyPatID2OtherPatIdSeqeuence( InputStream in, STL stl ) throws Exception {
        stl.info("copyPatID2OtherPatIdSeqeuence");
        String dcmPatientID = getPatientID( in, stl );
        String dcmPatientIDIssuer = getPatientIDIssuer( in,stl );
        // Only a missing PatientID stops the copy; a missing issuer is still written into the new
        // item.
        if( dcmPatientID==null ){
            stl.debug("dcmPatientID ["+dcmPatientID+"] dcmPatientIDIssuer ["+dcmPatientIDIssuer+"] -> do nothing.");
            return;
        }
        // the instance's Sequence value (created if it has none); the new item goes after its items.
        final Sequence v = theDicomObject.ensureSequence(Tag.OtherPatientIDsSequence, 1 );
        Attributes attrib = new Attributes();
        attrib.setString(Tag.PatientID, VR.LO, dcmPatientID );
        attrib.setString( Tag.IssuerOfPatientID, VR.LO, dcmPatientIDIssuer );
        v.add( attrib );
        stl.debug("create OtherPatientIDsSequence Entry -> PatientID ["+dcmPatientID+"] and IssuerOfPatientID ["+dcmPatientIDIssuer+"]");

    }

    public String getSopClass(InputStream in, STL stl)  throws Exception {
        return geStringValue(in, Tag.SOPClassUID, stl);
    }
    public String getPatientIDIssuer(InputStream in, STL stl)  throws Exception {
        return geStringValue(in, Tag.IssuerOfPatientID, stl);
    }
    public Sequence getOtherPatientIDsSequence(InputStream in, STL stl)  throws Exception {
        return geSSequence(in, Tag.OtherPatientIDsSequence, stl);
    }
    public String getPatientID(InputStream in, STL stl)  throws Exception {
        return geStringValue(in, Tag.PatientID, stl);
    }
    public String getStudyUID(InputStream in, STL stl)  throws Exception {
        return geStringValue(in, Tag.StudyInstanceUID, stl);
    }
    public String getSOPInstanceUID(InputStream in, STL stl)  throws Exception {
        return geStringValue(in, Tag.SOPInstanceUID, stl);
    }
    public String getSeriesInstanceUID(InputStream in, STL stl)  throws Exception {
        return geStringValue(in, Tag.SeriesInstanceUID, stl);
    }

    //########## setter-methods ##.

    public void setUIDs(InputStream in, String styUID, String serUID, String instanceUID, STL stl) throws Exception {
        // Reading the old values here also triggers the one-time parse before the first manibulate
        // call.
        stl.info("change uids old.styUID["+getStudyUID(in, stl)+"] new.styUID["+styUID+"] ");
        stl.info("change uids old.serUID["+getSeriesInstanceUID(in, stl)+"] new.serUID["+serUID+"] ");
        stl.info("change uids old.instanceUID["+getSOPInstanceUID(in, stl)+"] new.instanceUID["+instanceUID+"] ");

        manibulate( in, Tag.StudyInstanceUID, VR.UI, styUID, stl );
        manibulate( in, Tag.SeriesInstanceUID, VR.UI, serUID, stl );
        manibulate( in, Tag.SOPInstanceUID, VR.UI, instanceUID, stl );
        // Keeps the file meta SOP instance UID equal to the SOPInstanceUID set just above; without
        // file meta the one getManupulatedDicomObjectAsStream creates takes it from the data set.
        if( theFmi!=null ) theFmi.setValue( Tag.MediaStorageSOPInstanceUID, VR.UI, instanceUID );
        
        System.out.println("FMI:"+theFmi); 
    }

    //########## Manibulator-Methoden ##.

    // reads the dataset only up to (and including) the SeriesInstanceUID
    public void parseInputDataTillSeriesUID(InputStream in, STL stl) throws IOException {
        // Set first, so a reentrant or repeated call never parses the same stream a second time.
        parsed =true;
        inputStream = new DicomInputStream(in);
        theFmi = inputStream.readFileMetaInformation();
        // Stops parsing at SeriesInstanceUID, leaving later elements and pixel data unread in the
        // stream.
        theDicomObject = inputStream.readDataset( Tag.SeriesInstanceUID );
        
        // Reads the value of the element at which readDataset stopped, so SeriesInstanceUID also
        // ends up in the attributes.
        inputStream.readValue(inputStream, theDicomObject);
        stl.debug(" FileMetaInformation ["+(theFmi!=null)+"] DicomObject["+(theDicomObject!=null)+"]");

        if(  theFmi==null ){
            stl.warn("No FileMetaInformation given.");
        }
        stl.info("DicomInputStream.TransferSyntax ["+inputStream.getTransferSyntax()+"] elgaRetrieveTransferSyntaxL "+elgaRetrieveTransferSyntaxL);
        
    }


    /**
     * Same guard as _verifyInput but with a set message; setValue replaces any existing value of
     * the tag.
     */
    public void manibulate(InputStream in, int tag, VR vr, String value, STL stl) throws Exception {
        if( !parsed ) parseInputDataTillSeriesUID( in, stl );
        if(inputStream == null || theDicomObject == null) throw new Exception("Can't read Instance theFmi["+(theFmi!=null)+"] theDicomObject["+(theDicomObject!=null)+"] inputStream["+(inputStream!=null)+"]");
        if( tag > Tag.SeriesInstanceUID ) throw new Exception("Can't set Value ["+tag+"] which Tag.nr is > Tag.SeriesInstanceUID" );
        theDicomObject.setValue( tag, vr, value );
    }

    private boolean allTagsRead = false;
    /**
     * Continues reading the same stream from where parsing stopped; the flag keeps the already
     * consumed stream from being read a second time.
     */
    private void _readAllTags( STL stl ) throws IOException{
        if( allTagsRead )  return;
       inputStream.readAllAttributes(theDicomObject);
       allTagsRead = true;
        
    }
    /**
     * If called before getManupulatedDicomObjectAsStream, the written header then holds the whole
     * data set, and read() finds nothing left in the source to pass on.
     */
    public Attributes readAllDicomTags(InputStream in, STL stl) throws Exception {
        if( !parsed ) parseInputDataTillSeriesUID( in, stl );
        if(inputStream == null || theDicomObject == null) throw new Exception("Can't read Instance theFmi["+(theFmi!=null)+"] theDicomObject["+(theDicomObject!=null)+"] inputStream["+(inputStream!=null)+"]");
       _readAllTags( stl );
       return theDicomObject;
    }

    public InputStream getManupulatedDicomObjectAsStream(InputStream in, STL stl)throws Exception {
        if( !parsed ) parseInputDataTillSeriesUID( in, stl );
        if(inputStream == null || theDicomObject == null) throw new Exception("Can't read Instance theFmi["+(theFmi!=null)+"] theDicomObject["+(theDicomObject!=null)+"] inputStream["+(inputStream!=null)+"]");
        // Repeated calls return the same stream and do not rebuild the header.
        if( headerIn != null ) { return this; }

        ByteArrayOutputStream headerOut = new ByteArrayOutputStream();
        stl.info("inputStream.transferSyntax:"+inputStream.getTransferSyntax() );
        // The file meta group is Explicit VR Little Endian; the data set keeps the source transfer
        // syntax so the rewritten header matches the raw remainder that read() appends unchanged.
        DicomOutputStream outputStream = new DicomOutputStream( headerOut, "1.2.840.10008.1.2.1");
          // A created file meta group uses the source transfer syntax, so it matches the data set
          // written below.
          if( theFmi==null ){
              theFmi = theDicomObject.createFileMetaInformation( inputStream.getTransferSyntax() );
              stl.debug("No FileMetaInformation found -> create one with TransferSyntax ["+inputStream.getTransferSyntax()+"].");
          }
            outputStream.write(preamble);
            outputStream.write(DICM);
            // Writes the file meta group with its group length element computed from the group.
            theFmi.writeGroupTo(outputStream, Tag.FileMetaInformationGroupLength );
            // A second output stream on the same buffer writes the data set after the meta group.
            // The order must stay meta first, then data set.
            theDicomObject.writeTo(new DicomOutputStream( headerOut, inputStream.getTransferSyntax()));
            
            // Closing also closes headerOut, which for a ByteArrayOutputStream still leaves
            // toByteArray usable.
            outputStream.finish();
            outputStream.close();

	headerIn = new ByteArrayInputStream(headerOut.toByteArray());

   	return  this;
    }

    @Override
    public  int read()  throws IOException {
          // Requires getManupulatedDicomObjectAsStream to have run first; until then headerIn is
          // null.
          int x = headerIn.read();
          if( x != -1 ) return x;
          // headerIn is empty, read remaining datastream.
          x = inputStream.read();
          return x;
    }
}
