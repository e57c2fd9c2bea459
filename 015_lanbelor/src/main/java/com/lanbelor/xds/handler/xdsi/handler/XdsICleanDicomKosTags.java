/*
 * Rewrites DICOM Key Object Selection attachments in a submit request. classLoaded must run first:
 * it turns each configured tag path into an int array in map and reads changeStyUIDRefListEntry.
 * executeSubmitRq then goes over every application/dicom document. It can rewrite the
 * studyInstanceUID reference-list entry, then parses the attachment with dcm4che and skips
 * anything that reaches pixel data or whose Modality is not KO. For the rest it strips a fixed tag
 * set plus the configured paths, using _getSequence for nested ones, and writes the attachment
 * back. If anything changed, the SOAP message is saved and the submit parser renewed.
 */
package com.lanbelor.xds.handler.xdsi.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.handler.XdsSubmitRqHandler;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;

/**
 * Handles provide DICOM data. Via DCM4che Library, reads the Dataset of given
 * objects and cleans the following Tags.<br><br>
 * <ul>
 * <li>ProcedureCodeSequence</li>
 * <li>ReferringPhysicianName (set empty if missing)</li>
 * <li>CurrentRequestedProcedureEvidenceSequence: StudyDescription</li>
 * <li>ReferencedSeriesSequence: Modality, SeriesDescription, SeriesNumber, RequestAttributesSequence, PerformedProtocolCodeSequence</li>
 * <li>the configured dcmTags</li>
 * </ul>
 * Also study UID refIDs are changed: 
 * Set studyInstanceUID to studyInstanceUid.<br><br>
 * <br><br>
 * Will only clean objects, Modality="KO" are present !
 * <br>
 * <br>
 * <b> HandlerCfgKeys </b>
 * <br>
 * <table border="1" cellspacing="0" cellpadding="0" caption="Handler Configuration" >
 * <thead>
 * <tr>
 *  <th>Key</th>
 *  <th>Type</th>
 *  <th>Value(s)</th>
 *  <th>Description</th>
 *  <th>Example/Default</th>
 *  <th>Mandatory</th>
 * </tr>
 * </thead>
 * <tbody>
 *  <tr><td>dcmTags</td><td>String[]</td><td>DICOM Tags</td><td>the tags i should be cleaned, sequence paths separated by '.' </td><td>InstanceCreationDate,InstanceCreationTime,SeriesTime,ContentDate,ContentTime</td><td></td></tr>
 *  <tr><td>changeStyUIDRefListEntry</td><td>Boolean</td><td>true,false</td><td>change the StudyInstanceUID ID Value from studyInstanceUID to studyInstanceUid IF available </td><td>true</td><td></td></tr>
 * </tbody>
 * </table>
 *  
 */
public class XdsICleanDicomKosTags extends	XdsSubmitRqHandler {

    /**
     * Holds one parsed tag path, outermost tag first; a single element means a top-level tag.
     */
    private class MyInt {
    	int[] tags;
    	public MyInt (int[] tags) {
    		this.tags=tags;
    	}
    }
    /**
     * Keyed by the configured path string; as a HashMap, removals do not follow the configuration
     * order.
     */
    private HashMap<String,MyInt>	map						= new HashMap<String, MyInt>();
    
    private boolean changeStyUIDRefListEntry = true;
    
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// Recreated on every load so entries from an earlier configuration do not survive.
		map						= new HashMap<String, MyInt>();
		List<String> s 			= handler().getAttrValStrgList("dcmTags", "");
		for (String string : s) {
			// An unknown tag name throws IllegalArgumentException here, which is not caught, so
			// loading the handler fails.
			int[] tags 			= _parseTagPath (string);
			map.put(string, new MyInt(tags));
		}
		
		changeStyUIDRefListEntry =  handler().getAttrValBool("changeStyUIDRefListEntry", true);
		
	}
 
	private static String[]	EMPTY_STRING		= new String[0];

	
	/**
	 * Splits on '.' and resolves each part, e.g. "ReferencedSeriesSequence.SeriesTime" gives two
	 * tags; an empty path yields an empty array, which executeSubmitRq skips.
	 */
	private static int[] _parseTagPath(String tagPath) {

		String[] names = _split(tagPath, '.');
		int[] tags = new int[names.length];
		for (int i = 0; i < tags.length; i++) {
			if ((tags[i] = _forName(names[i])) == -1)
				throw new IllegalArgumentException("tagPath: " + tagPath);
		}
		return tags;
	}

	/**
	 * Tries the name as hex first, so "00080020" gives 0x00080020; otherwise it reads the public
	 * static int field of that name on dcm4che's Tag class, e.g. "StudyDate". Anything else
	 * returns -1.
	 */
	private static int _forName(String name) {
		try {
			return Integer.parseInt(name, 16);
		} catch (NumberFormatException nfe) {
			try {
				return Tag.class.getField(name).getInt(null);
			} catch (Exception e) {
				return -1;
			}			
		}
	}

	/**
	 * Counts delimiters, then fills the array from the end. For "A.B.C": count 3;
	 * lastIndexOf('.',4)=3 gives "C", lastIndexOf('.',2)=1 gives "B", lastIndexOf('.',0)=-1 gives
	 * "A". Empty segments such as in "A..B" are kept as "".
	 */
	private static String[] _split(String s, char delim) {
		if (s == null || s.isEmpty())
			return EMPTY_STRING;

	     int count = 1, delimPos = -1;
	     while ((delimPos = s.indexOf(delim, delimPos+1)) >= 0)
	         count++;

	     if (count == 1)
	         return new String[] { s };

	     String[] ss = new String[count];
	     int delimPos2 = s.length();
	     while (--count >= 0) {
	         delimPos = s.lastIndexOf(delim, delimPos2-1);
	         ss[count] = s.substring(delimPos+1, delimPos2);
	         delimPos2 = delimPos;
	     }

	     return ss;
	}

	
	
	
	
	public XdsICleanDicomKosTags () {
		
	}
	
	/**
	 * DICOM Part 10 files carry this marker directly after the 128-byte preamble.
	 */
	private static final byte[] DICM = {(byte)'D',(byte)'I',(byte)'C',(byte)'M'};
	/**
	 * Stays all zero; written unchanged before the marker.
	 */
	private byte[] preamble = new byte[128];
	

		
	/* (non-Javadoc)
	 * @see com.lanbelor.xds.handler.XdsSubmitRqHandler#executeSubmitRq(com.lanbelor.xds.transaction.XdsTransactionInstance)
	 */
	@Override
	protected HandlerTerminationCondition executeSubmitRq(
			XdsTransactionInstance trans) throws SException {

		trans.stl().debug("XdsDicomTransformValidation start to check if dicom are valid");
		try{

			XdsDocs 				documents	= trans.submitRequestParser().getDocs();
			boolean					metadataChanged = false;
						
			for (Iterator iterator = documents.iterator(); iterator.hasNext();) {
				XdsDoc document = (XdsDoc) iterator.next();

				// Non-DICOM documents are left untouched, both metadata and attachment.
				if(!XdsDoc.T_MimeType.read(document, true).value().equals("application/dicom"))	continue;
				
				if ( changeStyUIDRefListEntry ) { 
					String refID = document.getRefIdListValue("urn:ihe:iti:xds:2016:studyInstanceUID", false, trans.stl());
					if ( refID != null ) {
						trans.stl().info("found studyInstanceUID in refID ["+refID+"]");
						XdsValueStringList refIdList = XdsDoc.T_RefIdList.read(document, false);
						// Only the letter case of the final "Uid" changes; the pattern contains no
						// regex metacharacters.
						String newRefId = refID.replaceAll("studyInstanceUID", "studyInstanceUid");
						
						// The whole RefIdList slot is rebuilt with the renamed entry first and the
						// remaining entries re-added after it.
						document.removeSlot(XdsDoc.T_RefIdList, trans.stl());
						document.addSlotValue(XdsDoc.T_RefIdList, newRefId, trans.stl());
						trans.stl().info("set new studyInstanceUID in refID ["+newRefId+"]");
						
						for ( String value : (List<String>) (List) refIdList.value() ) {
							// Skips the original studyInstanceUID entry, whose renamed form was
							// already added.
							if ( value.indexOf("urn:ihe:iti:xds:2016:studyInstanceUID") != -1 ) continue;
							document.addSlotValue(XdsDoc.T_RefIdList, value, trans.stl());
							trans.stl().info("set refIDValues  ["+value+"]");
						}
						/* drop the cached RefIdList values */
						document.getTagMap().remove(XdsDoc.T_RefIdList.getId());
						// Both caches are cleared so later reads of this document rebuild from the
						// new slot instead of the old values.
						document.getSlots_cache().clear();
						metadataChanged = true;
					} 
					
				}

				SOAPMessage		soapMessage				= trans.data().soapRqMessage();
				AttachmentPart	attachment				= (AttachmentPart) document.attachmentForUUID(soapMessage,trans.stl(),true);
				DicomInputStream	inputStream			= new DicomInputStream(attachment.getRawContent());
				
				Attributes theFmi;
				Attributes dataset;
				int 		ptag;
				try {
					// Read Dicom Attributes
					theFmi	= inputStream.readFileMetaInformation();
					// Reading stops at pixel data if present; tag() then reports the tag where
					// reading stopped.
					dataset	= inputStream.readDatasetUntilPixelData();
					ptag	= inputStream.tag();
				} finally {
					inputStream.close();
				}

				// no KOS --> return continue
				 if (ptag==Tag.PixelData) {
					 trans.stl().warn("Attachment-Content is not an KOS !!");
					 inputStream.close();
					 continue;
				 }
				String tmp = dataset.getString(Tag.Modality);
				// A missing Modality also fails this check, since the literal is compared against
				// null.
				if ( !"KO".equalsIgnoreCase(tmp)) {
					 trans.stl().warn("Dataset.Modality ["+tmp+"] tdoesn't contain value [KO].");
					 inputStream.close();
					 continue;
				}
					 
			    dataset.remove(Tag.ProcedureCodeSequence);
			    
				tmp = dataset.getString(Tag.ReferringPhysicianName);
				// An absent ReferringPhysicianName is added with an empty PN value; an existing
				// value is kept.
				if ( tmp == null ) {
					dataset.setString(Tag.ReferringPhysicianName, VR.PN, "");
				}
			    
				Sequence CurrentRequestedProcedureEvidenceSeq = dataset.getSequence(Tag.CurrentRequestedProcedureEvidenceSequence);
				// Every evidence item loses StudyDescription, and every referenced series in it
				// loses the five series-level attributes.
				for (int i=0;i<CurrentRequestedProcedureEvidenceSeq.size();i++) {
					Attributes CurrentRequestedProcedureEvidence = CurrentRequestedProcedureEvidenceSeq.get(i);
					CurrentRequestedProcedureEvidence.remove(Tag.StudyDescription);
					Sequence seriesSeq = CurrentRequestedProcedureEvidence.getSequence(Tag.ReferencedSeriesSequence);
					for (int ii=0;ii<seriesSeq.size();ii++) {
						Attributes series = seriesSeq.get(ii);
						series.remove(Tag.Modality);
						series.remove(Tag.SeriesDescription);
						series.remove(Tag.SeriesNumber);
						series.remove(Tag.RequestAttributesSequence);
						series.remove(Tag.PerformedProtocolCodeSequence);
					}
			    }
				
				// Now handle supplied tags
				// 1. Walk through submitted tags
				
				for ( Map.Entry<String, MyInt> entry : map.entrySet() ) {
					String key = entry.getKey();
					MyInt  val = entry.getValue();
					// Empty paths, from empty configuration strings, remove nothing.
					if ((val.tags==null) || (val.tags.length==0)) continue;
					 
					// A one-tag path removes that tag from the top-level dataset only.
					if (val.tags.length==1) {
						trans.stl().info("delete dcm tag ["+key+"]");
						dataset.remove(val.tags[0]);
						continue;
					}
					
					// For longer paths the first tag names a top-level sequence; the descent
					// continues at index 1.
					Sequence seq = dataset.getSequence(val.tags[0]);
					_getSequence (seq,val.tags,1,key,trans.stl());
					
				}
				
				
				// The whole cleaned dataset is added to the log only when debug logging is
				// enabled.
				if(trans.stl().shouldLogDebug()) trans.stl().addContent(STLLevel.DEBUG, new STLContentObjToString(dataset, "DCM"));

			    ByteArrayOutputStream	headerOut			= new ByteArrayOutputStream();
			    trans.stl().info("inputStream.transferSyntax:"+inputStream.getTransferSyntax());
			    // Explicit VR Little Endian is used for the preamble, marker and meta group, as
			    // Part 10 requires. The dataset goes through a second stream on the same buffer
			    // using the transfer syntax that was read.
			    DicomOutputStream		outputStream		= new DicomOutputStream(headerOut,"1.2.840.10008.1.2.1");				

				// if no fmi exists - create one.
				trans.stl().info("create FileMetaInformation for trx ["+inputStream.getTransferSyntax()+"]");
				// readFileMetaInformation returns null for input without a Part 10 header; a new
				// group is then built from the dataset.
				if(theFmi==null){
					theFmi	= dataset.createFileMetaInformation(inputStream.getTransferSyntax());

					trans.stl().debug(
							"No FileMetaInformation found -> create one with TransferSyntax ["+inputStream.getTransferSyntax()+"].");
				}
				// generate new dicom content and replace it in the attachment part
			    outputStream.write(preamble);
			    outputStream.write(DICM);
			    theFmi.writeGroupTo(outputStream,Tag.FileMetaInformationGroupLength);
			    dataset.writeTo(new DicomOutputStream(headerOut,inputStream.getTransferSyntax()));
			    outputStream.finish();
			    outputStream.close();
				// The rebuilt bytes replace the attachment content; the content type is kept.
				attachment.setRawContent(new ByteArrayInputStream(headerOut.toByteArray()),attachment.getContentType());
			    // Set for every rewritten KOS, not just for reference-list edits, so the message
			    // is always re-saved.
			    metadataChanged =true;
			}
			
			// Save Changes if applied
			if (metadataChanged) { 
				try {
					// saveChanges must come before renewSubmitRqParser so the new parser reads the
					// updated message.
					trans.data().soapRqMessage().saveChanges();
	                trans.renewSubmitRqParser();
	                trans.stl().trace("saveChanges on soapRqMessage done");
				} catch (Exception e) {
					throw new SException(SExceptionInfoXDS.UnexpectedError, "Error saving soapRqMessage for metadata changes.", trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
				}
			}

		} catch(Exception e){
			// Any failure, including I/O and DICOM parse errors, ends up as an UnexpectedError
			// carrying the original message.
			throw new SException(SExceptionInfoXDS.UnexpectedError, "Error cleaning Dicom Dataset ("+e.getMessage()+")", trans.actHandlerExecuted().buildCfgHierarchyInfo(),e);
		}
		 
		return HandlerTerminationCondition.CONTINUE;
	}
  

	
	/**
	 * Descends the tag path from position pos and removes the last tag of the path.
	 */
	private void _getSequence (Sequence seq, int[] tags, int pos, String key, STL stl) {
		// A missing intermediate sequence ends this branch without error.
		if (seq == null) return;
		// For path A.B.C entered at pos 1, each item's B sequence is descended into, and C is
		// removed from every item of those. A log line is written per removal.
		for (int lw=0;lw<seq.size();lw++) {
			Attributes dcm = seq.get(lw);
			int tag = tags[pos];
			if ((pos+1)<tags.length) _getSequence(dcm.getSequence(tag),tags,pos+1,key,stl);
			else {
				dcm.remove(tag);
				stl.info("delete dcm tag ["+key+"]");
			}
		}
		
	}
	
	/**
	 * Main for testing.
	 */
	public static void main (String args[]) {
		
		// Applies only the fixed stripping rules to a file. The configured paths and the KO check
		// are not used; non-KOS input throws.
		try {
			FileInputStream fin = new FileInputStream(args.length > 0 ? args[0] : "/Users/testuser/eclipse-workspace2/dalvelia/6.0/SpiritXDSRepository/spiritCfg/repositoryTestData/kos-noe.dcm");
			FileOutputStream fout = new FileOutputStream(args.length > 1 ? args[1] : "/Applications/dcm/dicom3tools/out.dcm");

			DicomInputStream inputStream = new DicomInputStream(fin);
			// Read Dicom Attributes
			Attributes theFmi	= inputStream.readFileMetaInformation();
			Attributes dataset	= inputStream.readDatasetUntilPixelData();
			int 		ptag	= inputStream.tag();

			// no KOS --> abort
			 if (ptag==Tag.PixelData) throw new SException(SExceptionInfoXDS.UnexpectedError,"Attachment-Content is not an KOS !!");
				 
			dataset.remove(Tag.ProcedureCodeSequence);
			
			
			String tmp = dataset.getString(Tag.ReferringPhysicianName);
			if ( tmp == null ) {
				dataset.setString(Tag.ReferringPhysicianName, VR.PN, "");
			}
			
			
			Sequence CurrentRequestedProcedureEvidenceSeq = dataset.getSequence(Tag.CurrentRequestedProcedureEvidenceSequence);
			for (int i=0;i<CurrentRequestedProcedureEvidenceSeq.size();i++) {
				Attributes CurrentRequestedProcedureEvidence = CurrentRequestedProcedureEvidenceSeq.get(i);
				CurrentRequestedProcedureEvidence.remove(Tag.StudyDescription);
				Sequence seriesSeq = CurrentRequestedProcedureEvidence.getSequence(Tag.ReferencedSeriesSequence);
				for (int ii=0;ii<seriesSeq.size();ii++) {
					Attributes series = seriesSeq.get(ii);
					series.remove(Tag.Modality);
					series.remove(Tag.SeriesDescription);
					series.remove(Tag.SeriesNumber);
					series.remove(Tag.RequestAttributesSequence);
					series.remove(Tag.PerformedProtocolCodeSequence);
				}
			}
			
			System.out.println("dataset:"+dataset);
		    System.out.println("inputStream.transferSyntax:"+inputStream.getTransferSyntax());
		    DicomOutputStream		outputStream		= new DicomOutputStream(fout,"1.2.840.10008.1.2.1");				

			// if no fmi exists - create one.
			if(theFmi==null){
				theFmi	= dataset.createFileMetaInformation(inputStream.getTransferSyntax());

				System.out.println(
						"No FileMetaInformation found -> create one with TransferSyntax ["+inputStream.getTransferSyntax()+"].");
			}
			// write new dicom content to the output file
			byte[] preamble = new byte[128];
		    outputStream.write(preamble);
		    outputStream.write(DICM);
		    theFmi.writeGroupTo(outputStream,Tag.FileMetaInformationGroupLength);
		    // The dataset is written after the meta group with the transfer syntax read from the
		    // input.
		    dataset.writeTo(new DicomOutputStream(fout,inputStream.getTransferSyntax()));
		    outputStream.finish();
		    outputStream.close();
			fout.close();
			System.out.println("END.");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
