/*
 * Retrieves one imaging document over SOAP with an XDS-I.b RetrieveImagingDocumentSet request and
 * leaves the result in a cache file under the directory given to the constructor. getResult builds
 * the request XML and hands it, with the transaction's assertion elements, to a SusiSoapClient.
 * That client gets a file container handler bound to the cache directory and a freshly generated
 * file name, and the response status then decides between success and an exception. The generated
 * name is kept in the instance, so getCacheFile, getInputStream and deleteCacheFile only point at
 * a real name after getResult has run; before that, the name part of the path is the text null.
 */
package com.lanbelor.xds.handler.xdsi.impl;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.susi.soap.msg.FileContainerStreamHandler;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import jakarta.xml.soap.SOAPMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class LoadFromElga
{
    /**
     * endpoint configuration, used both to build the SOAP client and to pick the assertion
     * elements sent with the request.
     */
    private WSE    wse;

    /**
     * set by getResult before the request is sent, so it is known even when the call later fails
     * and the file can still be removed.
     */
    private String cacheFileName = null;
    private String cacheFilePath = null;

    /**
     * becomes true only after the response status check passes; a failing status sets it back to
     * false.
     */
    private boolean success = false;

    public final boolean isSuccess()
    {
        return success;
    }

    public void deleteCacheFile(STL stl)
    {
        stl.debug("delete [" + cacheFilePath + File.separatorChar + cacheFileName + "]");
        // File.delete reports a missing or undeletable file by returning false rather than
        // throwing, and that result is not used here.
        new File(cacheFilePath + File.separatorChar + cacheFileName).delete();
    }

    public File getCacheFile(STL stl)
    {
        return new File(cacheFilePath + File.separatorChar + cacheFileName);
    }

    // ----------------------------------------------------------------

    public LoadFromElga(String cacheFilePath, WSE wse)
    {
        this.wse = wse;
        this.cacheFilePath = cacheFilePath;
    }

    /**
     * each call opens a new stream on the current cache file; with deleteOnClose the file is
     * removed right after the stream closes, so it is no longer held open when delete runs.
     */
    public InputStream getInputStream(boolean deleteOnClose, STL stl) throws FileNotFoundException
    {
        return new FileInputStream(new File(cacheFilePath + File.separatorChar + cacheFileName))
        {
            @Override
            public void close() throws IOException
            {
                super.close();
                if (deleteOnClose)
                    deleteCacheFile(stl);
            }
        };
    }

    // escapes a value for use in XML text and attribute content; null stays null
    private static String _xml(String value)
    {
        if (value == null)
            return null;
        // "&" must be replaced first, or the entities added by the later replacements get escaped
        // again: "<" would become "&lt;" and then "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * hcId may be null, in which case the HomeCommunityId element is left out of the request; the
     * other values are written as escaped text, and a null among them appears as the text null.
     */
    public void getResult(String styUID, String serUID, String sopUID, String hcId, String repUid, List<String> trxList,
            XdsTransactionInstance trans)
            throws IOException, SException, ParserConfigurationException, SAXException
    {
        String txt = "LoadFromElga [" + sopUID + "]";
        // the log part opened here is closed in the finally block, so it ends even when the
        // request or the status check throws.
        trans.stl().startPart(txt, txt);
        try
        {
            // requests a single document in one series of one study and lists exactly one transfer
            // syntax UID.
            String mess = "<iherad:RetrieveImagingDocumentSetRequest xmlns:ihe=\"urn:ihe:iti:xds-b:2007\" "
                    + "xmlns:iherad=\"urn:ihe:rad:xdsi-b:2009\"><iherad:StudyRequest studyInstanceUID=\"" + _xml(styUID)
                    + "\"><iherad:SeriesRequest seriesInstanceUID=\"" + _xml(serUID) + "\"><ihe:DocumentRequest>"
                    + (hcId != null ? ("<ihe:HomeCommunityId>" + _xml(hcId) + "</ihe:HomeCommunityId>") : "") + "<ihe:RepositoryUniqueId>" + _xml(repUid)
                    + "</ihe:RepositoryUniqueId><ihe:DocumentUniqueId>" + _xml(sopUID)
                    + "</ihe:DocumentUniqueId></ihe:DocumentRequest></iherad:SeriesRequest> </iherad:StudyRequest> "
                    + "<iherad:TransferSyntaxUIDList>   <iherad:TransferSyntaxUID>1.2.840.10008.1.2</iherad:TransferSyntaxUID> </iherad:TransferSyntaxUIDList>"
                    + "</iherad:RetrieveImagingDocumentSetRequest>";

            // the assertion elements chosen for this endpoint travel with the SOAP request.
            Element[] assertions = trans.assertionElements4WSE(wse);

            XmlReader reader = new XmlReader();
            Document doc = reader.read(mess);

            SusiSoapClient clnt = new SusiSoapClient(wse, assertions, trans.stl());
            File fscc = new File(cacheFilePath);
            FileContainerStreamHandler fsc = new FileContainerStreamHandler(fscc);
            // the random UUID prefix keeps names apart when the same SOP instance UID is fetched
            // more than once into the same directory; two calls for instance X yield two different
            // names, each ending in X.
            cacheFileName = UUID.randomUUID().toString() + sopUID;
            fsc.setID(cacheFileName);

            clnt.setFileContainerStreamHandler(fsc);

            String action = "urn:ihe:rad:2009:RetrieveImagingDocumentSet";
            SOAPMessage rsp = clnt.processSoapMultipart(doc.getDocumentElement(), action, new ArrayList<String>()).soap();

            // check <RegistryResponse status = success/error
            XdsStatusParser status = new XdsStatusParser(trans.data().soapBody(rsp), trans.stl());
            // when the registry reports errors the first one is thrown as is; otherwise an
            // SException carries the status text and the configuration hierarchy of the executing
            // handler.
            if (!status.success())
            {
                success = false;
                if (status.registryErrors().size() > 0)
                    throw status.registryErrors().get(0);
                else
                    throw new SException(SExceptionInfoXDS.SoapRequestException, status.toString(),
                            trans.actHandlerExecuted().buildCfgHierarchyInfo());
            }

            // ok, DICOM instance was retrieved, stored in local file
            success = true;
        }
        finally
        {
            trans.stl().stopActPart();
        }

    }

}
