/*
 * Reads a DICOM key object file into a Dataset and turns it into a KeyObjectLoadData holding
 * header information and an array of LoadableImage. parseKOSInformation walks the content items to
 * pick out the title, author and description. parseKOSImages first builds an in-memory DOM tree of
 * study, series and instance elements from the evidence sequence. It then walks the content
 * sequence and looks up each item's first referenced SOP in that tree to recover its series and
 * study values. The images field is shared by these steps and replaced on every parseKOSImages
 * call, so concurrent calls on one parser would share the list.
 */
package com.lanbelor.dicom.kos;

import com.lanbelor.dicom.kos.dataobject.DicomCodeDefinition;
import com.lanbelor.dicom.kos.dataobject.KeyObjectInformation;
import com.lanbelor.dicom.kos.dataobject.KeyObjectLoadData;
import com.lanbelor.dicom.kos.dataobject.LoadableImage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmElement;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che.data.SpecificCharacterSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KeyObjectParser {

   /**
    * Collects the images for the current parseKOSImages call. It is reset at the start of that
    * call and filled by parseContentSequence.
    */
   private List<LoadableImage> images = null;

   /**
    * Argument: the KOS file to read (default C:\Users\User\Desktop\e6de29af7f00000148afe7b4c4a6531e).
    * Prints the title, author, description and the referenced images.
    */
   public static void main(String[] args) throws Exception
   {
      KeyObjectParser ko = new KeyObjectParser();
      Dataset ds = ko.read(new File(args.length > 0 ? args[0] : "C:\\Users\\User\\Desktop\\e6de29af7f00000148afe7b4c4a6531e"));
      KeyObjectLoadData load_data = ko.parseKOSDataset(ds);
      KeyObjectInformation information = load_data.getKOSInformation();
      System.out.println("Title: " + information.getDocumentTitle());
      System.out.println("Author: " + information.getUserName());
      System.out.println("Description: " + information.getDescription());
      for (LoadableImage image : load_data.getLoadableImage())
      {
         System.out.println(image);
      }
   }

   /**
    * Any exception while opening or reading is only printed, so the caller gets back whatever the
    * dataset holds at that point, possibly nothing. The stream is closed in every case.
    */
   private Dataset read(File dicomdir)
   {
      DcmObjectFactory dof = DcmObjectFactory.getInstance();
      Dataset ds = dof.newDataset();
      FileInputStream fin = null;
      try
      {
         fin = new FileInputStream(dicomdir);
         // read up to the Pixel Data element (7FE0,0010)
         ds.readFile(fin, FileFormat.DICOM_FILE, 2145386512);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
      {
         if (fin != null)
         {
            try
            {
               fin.close();
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
      return ds;
   }

   /**
    * Header information is parsed before the images. Both steps only read the given dataset.
    */
   public KeyObjectLoadData parseKOSDataset(Dataset ds) throws ParserConfigurationException
   {
      KeyObjectLoadData load_data = new KeyObjectLoadData();
      load_data.setKOSInformation(parseKOSInformation(ds));
      load_data.setLoadableImage(parseKOSImages(ds));
      return load_data;
   }

   private KeyObjectInformation parseKOSInformation(Dataset ds)
   {
      KeyObjectInformation information = new KeyObjectInformation();
      SpecificCharacterSet scs = ds.getSpecificCharacterSet();
      // get the title of the kos content
      DcmElement seq = ds.get(4235331);
      // Only the first item of this sequence supplies the title.
      information.setDocumentTitle(new DicomCodeDefinition(seq.getItem(0)));
      // get informations about author and description from the Content Sequence
      seq = ds.get(4237104);
      // Every content item is examined, and when several carry the same code, the value from the
      // last one is kept.
      for (int i = 0; i < seq.vm(scs); i++)
      {
         Dataset seq_ds = seq.getItem(i);
         DcmElement cnc_seq = seq_ds.get(4235331);
         // Items without a code sequence, or with an empty one, have nothing to compare and are
         // skipped.
         if (cnc_seq == null || cnc_seq.isEmpty())
         {
            continue;
         }
         // Only the first code item is compared. The two string constants below decide which text
         // field receives this item's value.
         String code_value = cnc_seq.getItem(0).getString(524544);
         // the author of the KeyObject
         if (code_value != null && code_value.equals("121008"))
         {
            information.setUserName(seq_ds.getString(4235555));
         }
         // the description of the KeyObject
         if (code_value != null && code_value.equals("113012"))
         {
            information.setDescription(seq_ds.getString(4235616));
         }
      }
      return information;
   }

   private LoadableImage[] parseKOSImages(Dataset ds) throws ParserConfigurationException
   {
      // A fresh list per call, so parsing again does not append to earlier results.
      images = new ArrayList<LoadableImage>();
      // The DOM document serves only as an index that joins instances to their series and study.
      // It is never returned or written.
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = document.createElement("dicom");
      document.appendChild(root);
      // the referenced images are listed in the
      // Current Requested Procedure Evidence Sequence (0040,A375)
      SpecificCharacterSet scs = ds.getSpecificCharacterSet();
      DcmElement seq = ds.get(4236149);
      // Without the evidence sequence there is no tree to look images up in, so an empty array is
      // returned and the content sequence is not read.
      if (seq == null)
      {
         return images.toArray(new LoadableImage[0]);
      }
      for (int i = 0; i < seq.vm(scs); i++)
      {
         Dataset current_requested_procedure_evidence = seq.getItem(i);
         Element study = document.createElement("study");
         // The study id read from tag 2097165 is copied back under the same tag by
         // createLoadableImage.
         study.setAttribute("id", current_requested_procedure_evidence.getString(2097165));
         root.appendChild(study);
         parseSeries(ds, current_requested_procedure_evidence, document, study);
      }
      // This must run after the loop, because createLoadableImage searches the finished tree and
      // throws for any reference missing from it.
      parseContentSequence(ds, document);
      return images.toArray(new LoadableImage[0]);
   }

   private void parseSeries(Dataset dataset, Dataset current_requested_procedure_evidence, Document document,
         Element study)
   {
      // now we have to deal with the Series Sequence
      SpecificCharacterSet scs = current_requested_procedure_evidence.getSpecificCharacterSet();
      DcmElement seq = current_requested_procedure_evidence.get(528661);
      if (seq == null)
      {
         return;
      }
      for (int i = 0; i < seq.vm(scs); i++)
      {
         Dataset referenced_series_seq = seq.getItem(i);
         Element series = document.createElement("series");
         // The three attributes stored here, from tags 2097166, 524372 and 524384, are read back
         // by createLoadableImage as the image's series id, aet and modality.
         series.setAttribute("id", referenced_series_seq.getString(2097166));
         series.setAttribute("aet", referenced_series_seq.getString(524372));
         series.setAttribute("modality", referenced_series_seq.getString(524384));
         study.appendChild(series);
         parseInstances(dataset, referenced_series_seq, document, series);
      }
   }

   private void parseInstances(Dataset dataset, Dataset referenced_series_seq, Document document, Element series)
   {
      // (0008,1199) Referenced SOP Sequence
      SpecificCharacterSet scs = referenced_series_seq.getSpecificCharacterSet();
      DcmElement seq = referenced_series_seq.get(528793);
      if (seq == null)
      {
         return;
      }
      for (int i = 0; i < seq.vm(scs); i++)
      {
         Dataset referenced_sop_seq = seq.getItem(i);
         Element sop_instance = document.createElement("instance");
         // This id, from tag 528725, is the key that createLoadableImage matches referenced SOPs
         // against.
         sop_instance.setAttribute("id", referenced_sop_seq.getString(528725));
         series.appendChild(sop_instance);
      }
   }

   private void parseContentSequence(Dataset dataset, Document document)
   {
      SpecificCharacterSet scs = dataset.getSpecificCharacterSet();
      DcmElement seq = dataset.get(4237104);
      if (seq == null)
      {
         return;
      }
      for (int i = 0; i < seq.vm(scs); i++)
      {
         Dataset content_seq = seq.getItem(i);
         LoadableImage image = getLoadableImage(content_seq, document);
         // Content items without a referenced SOP sequence, or with an empty one, yield null and
         // add no image.
         if (image != null)
         {
            // Every image dataset receives the same three top-level values of the key object
            // dataset, copied as strings.
            image.getDataset().putXX(1048592, dataset.getString(1048592));
            image.getDataset().putXX(1048608, dataset.getString(1048608));
            image.getDataset().putXX(1048624, dataset.getString(1048624));
            images.add(image);
         }
      }
   }

   private LoadableImage getLoadableImage(Dataset content_seq, Document document)
   {
      SpecificCharacterSet scs = content_seq.getSpecificCharacterSet();
      DcmElement seq = content_seq.get(528793);
      if (seq == null)
      {
         return null;
      }
      // only the first referenced SOP is used
      for (int i = 0; i < seq.vm(scs); i++)
      {
         Dataset referenced_sop_seq = seq.getItem(i);
         return createLoadableImage(referenced_sop_seq, document);
      }
      return null;
   }

   private LoadableImage createLoadableImage(Dataset referenced_sop_seq, Document document)
   {
      // Builds a new dataset and moves the item's values from 528720 and 528725 into 524310 and
      // 524312, the tags the StgCmtItem constructor labels SOP Class UID and SOP Instance UID.
      Dataset ds = DcmObjectFactory.getInstance().newDataset();
      ds.putXX(524310, referenced_sop_seq.getString(528720));
      ds.putXX(524312, referenced_sop_seq.getString(528725));
      String frame_number = referenced_sop_seq.getString(528736);
      // lookup the series and study
      Node instance = null;
      NodeList list = document.getElementsByTagName("instance");
      int length = list.getLength();
      // The loop does not stop at a match, so if several instance elements share the id, the last
      // one in document order is used.
      for (int i = 0; i < length; i++)
      {
         String id = ((Element) list.item(i)).getAttribute("id");
         if (id != null && id.equals(referenced_sop_seq.getString(528725)))
         {
            instance = list.item(i);
         }
      }
      // Throws when the content sequence references an instance absent from the evidence tree.
      // Nothing here catches it, so the whole parseKOSDataset call is aborted.
      if (instance == null)
      {
         throw new IllegalStateException("No SOPInstance " + referenced_sop_seq.getString(528725) + " found!");
      }
      // parseSeries and parseInstances fix the nesting: an instance's parent is a series element,
      // and that element's parent is a study element.
      Node series = instance.getParentNode();
      Node study = series.getParentNode();
      ds.putXX(2097166, ((Element) series).getAttribute("id"));
      ds.putXX(2097165, ((Element) study).getAttribute("id"));
      // The frame number is passed on as the string read from the item, without parsing.
      return new LoadableImage(ds, frame_number, ((Element) series).getAttribute("aet"),
            ((Element) series).getAttribute("modality"));
   }
}
