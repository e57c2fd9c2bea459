// Stand-in for an XDS repository (a remote server); not product code, see README "Stand-ins".
package standin.xds;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.bytes.InputDataSource;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.xds.handler.XdsHandler;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.parser.util.XdsXml;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.reader.XmlReader;

import jakarta.activation.DataHandler;
import jakarta.xml.soap.SOAPMessage;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * STAND-IN for the XDS repository of the local community, a handler of the web sample's XdsPeer: it keeps the documents of a
 * provide and register (ITI-41) as files (attribute dir, default spiritCfg/work/XdsRepository: &lt;unique id&gt;.doc and its mime
 * type in &lt;unique id&gt;.type; another content under a unique id it keeps is refused, XDSNonIdenticalHash), registers their
 * metadata (with size, hash and repositoryUniqueId) at the registry of the local community (ITI-42) and answers with the
 * registry's response; a retrieve (ITI-43) is answered from the kept documents. Any other
 * action passes on. Before the first request it registers and keeps the sample's documents (attribute seedDir, default
 * spiritCfg/testData: each registry answer query/*.xml whose documents the registry does not know yet, the contents
 * retrieve/&lt;unique id&gt;.doc).
 */
public class XdsRepositoryStandInHandler extends XdsHandler {

	private static final String REGISTER = "urn:ihe:iti:2007:RegisterDocumentSet-b";
	private static final Set<String> SEEDED = new HashSet<>();

	@Override
	public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
		File dir = new File(handler().getAttrVal("dir", "spiritCfg/work/XdsRepository"));
		String repositoryUid = handler().getAttrVal("repositoryUniqueId", "1.2.40.0.34.99.2");
		seed(trans, dir, repositoryUid);
		if (trans.isRetrieveAction())
			retrieve(trans, dir, repositoryUid);
		else if (trans.isSubmitWithAttachment())
			provide(trans, dir, repositoryUid);
		return HandlerTerminationCondition.CONTINUE;
	}

	private void provide(XdsTransactionInstance trans, File dir, String repositoryUid) throws SException {
		SOAPMessage soap = trans.data().soapRqMessage();
		List<Object[]> kept = new ArrayList<>();
		try {
			for (XdsDoc doc : trans.submitRequestParser().getDocs()) {
				byte[] bytes = doc.attachmentForUUID(soap, trans.stl());
				String uid = XdsDoc.T_UniqueID.read(doc, true).value();
				File old = file(dir, uid, ".doc");
				if (old.isFile() && !Arrays.equals(bytes, Files.readAllBytes(old.toPath())))
					throw new SException(SExceptionInfoXDS.IHE_XDSNonIdenticalHash, "another document is kept under " + uid, handler().buildCfgHierarchyInfo());
				Element eo = doc.getXmlRef();
				slot(eo, "size", "" + bytes.length);
				slot(eo, "hash", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes)));
				slot(eo, "repositoryUniqueId", repositoryUid);
				kept.add(new Object[] { uid, bytes, eo.getAttribute("mimeType") });
			}
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		Element submit = XdsXml.child(trans.data().soapRqBodyRootElem(), XdsXml.NS_LCM, "SubmitObjectsRequest");
		Element rsp = register(trans, submit);
		if (XdsXml.STATUS_SUCCESS.equals(rsp.getAttribute("status")))
			for (Object[] k : kept)
				keep(dir, (String) k[0], (byte[]) k[1], (String) k[2]);
		trans.stl().info("repository " + repositoryUid + ": " + kept.size() + " document(s) registered, answer " + rsp.getAttribute("status"));
		trans.data().createSetSoapRsp(rsp, trans.stl());
	}

	private static void slot(Element eo, String name, String value) {
		if (XdsXml.slot(eo, name) == null)
			XdsXml.insertSlot(eo, XdsXml.createSlot(eo, name, List.of(value)));
	}

	/** the SubmitObjectsRequest sent to the registry of the local community (ITI-42): the body of its answer */
	private Element register(XdsTransactionInstance trans, Element submit) throws SException {
		WSE registry = xdsRegistryWSELocalCommunityNN();
		try {
			return XdsXml.child(new SusiSoapClient(registry, null, trans.stl()).processSoap(submit, REGISTER).soap().getSOAPBody(), null, null);
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
	}

	private static void keep(File dir, String uid, byte[] bytes, String mimeType) throws SException {
		try {
			Files.createDirectories(dir.toPath());
			Files.write(file(dir, uid, ".doc").toPath(), bytes);
			Files.writeString(file(dir, uid, ".type").toPath(), mimeType == null || mimeType.isEmpty() ? "application/octet-stream" : mimeType);
		} catch (Exception e) {
			throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, uid + ": " + e.getMessage(), e);
		}
	}

	/** the file of a unique id in dir; a unique id that would leave dir is refused */
	private static File file(File dir, String uid, String suffix) throws Exception {
		File f = new File(dir, uid + suffix);
		if (!f.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath()))
			throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, "invalid document unique id " + uid);
		return f;
	}

	private Document newDocument() throws SException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
	}

	private void retrieve(XdsTransactionInstance trans, File dir, String repositoryUid) throws SException {
		XdsRetrieveRqParser parser = trans.retrieveRequestParser();
		List<SoapAttachment> list = new ArrayList<>();
		Document doc = newDocument();
		Element root = (Element) doc.appendChild(doc.createElementNS(XdsXml.NS_XDSB, "xdsb:RetrieveDocumentSetResponse"));
		Element status = doc.createElementNS(XdsXml.NS_RS, "rs:RegistryResponse");
		status.setAttribute("status", XdsXml.STATUS_SUCCESS);
		root.appendChild(status);
		for (XdsRetrieveItem item : parser.items()) {
			if (!repositoryUid.equals(item.repoUid()))
				throw new SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId, item.repoUid(), handler().buildCfgHierarchyInfo());
			byte[] bytes;
			String mimeType;
			try {
				File f = file(dir, item.docUid(), ".doc");
				if (!f.isFile())
					throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, "no document " + item.docUid() + " in repository " + repositoryUid, handler().buildCfgHierarchyInfo());
				bytes = Files.readAllBytes(f.toPath());
				mimeType = Files.readString(file(dir, item.docUid(), ".type").toPath()).trim();
			} catch (SException e) {
				throw e;
			} catch (Exception e) {
				throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
			}
			Element rsp = (Element) root.appendChild(doc.createElementNS(XdsXml.NS_XDSB, "xdsb:DocumentResponse"));
			rsp.appendChild(doc.createElementNS(XdsXml.NS_XDSB, "xdsb:RepositoryUniqueId")).setTextContent(repositoryUid);
			rsp.appendChild(doc.createElementNS(XdsXml.NS_XDSB, "xdsb:DocumentUniqueId")).setTextContent(item.docUid());
			rsp.appendChild(doc.createElementNS(XdsXml.NS_XDSB, "xdsb:mimeType")).setTextContent(mimeType);
			list.add(new SoapAttachment(new DataHandler(new InputDataSource(bytes, mimeType)), mimeType, item.docUid(), XdsXml.NS_XDSB, "Document", false,
					"DocumentResponse", XdsXml.NS_XDSB));
			trans.stl().info("retrieve " + item.docUid() + ": " + bytes.length + " bytes, " + mimeType);
		}
		try {
			trans.data().createSetSoapRsp(root, trans.stl(), list);
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
	}

	/**
	 * Once per registry and directory: the documents of each registry answer of seedDir/query that the registry does not know
	 * (GetDocuments by their unique ids) are registered; every content seedDir/retrieve/&lt;unique id&gt;.doc is kept, with the
	 * mime type of its entry (else text/xml for XML, text/plain). A failure is logged and the seeding tried again on the next
	 * request (what is registered is not registered twice).
	 */
	private void seed(XdsTransactionInstance trans, File dir, String repositoryUid) {
		File seedDir = new File(handler().getAttrVal("seedDir", "spiritCfg/testData"));
		File[] answers = new File(seedDir, "query").listFiles((d, n) -> n.endsWith(".xml"));
		File[] contents = new File(seedDir, "retrieve").listFiles((d, n) -> n.endsWith(".doc"));
		String key;
		try {
			key = xdsRegistryWSELocalCommunityNN().url() + " " + dir.getCanonicalPath();
		} catch (Exception e) {
			trans.stl().warn("no registry to seed: " + e.getMessage());
			return;
		}
		if (answers == null || contents == null)
			return;
		synchronized (SEEDED) {
			if (!SEEDED.add(key))
				return;
			Map<String, String> mimeTypes = new HashMap<>();
			Arrays.sort(answers);
			for (File answer : answers)
				try {
					Element list = XdsXml.child(new XmlReader().read(answer).getDocumentElement(), XdsXml.NS_RIM, "RegistryObjectList");
					List<String> uids = new ArrayList<>();
					for (Element eo : XdsXml.children(list, XdsXml.NS_RIM, "ExtrinsicObject"))
						for (Element x : XdsXml.children(eo, XdsXml.NS_RIM, "ExternalIdentifier"))
							if (XdsDoc.T_UniqueID.getId().equals(x.getAttribute("identificationScheme"))) {
								uids.add(x.getAttribute("value"));
								mimeTypes.put(x.getAttribute("value"), eo.getAttribute("mimeType"));
							}
					if (uids.isEmpty() || !trans.xqDocuments(xdsRegistryWSELocalCommunityNN(), null, uids.toArray(new String[0])).getDocs().isEmpty())
						continue;
					Document rq = newDocument();
					Element submit = (Element) rq.appendChild(rq.createElementNS(XdsXml.NS_LCM, "lcm:SubmitObjectsRequest"));
					submit.appendChild(rq.importNode(list, true));
					Element rsp = register(trans, submit);
					trans.stl().info("repository " + repositoryUid + ": registered " + uids + " of " + answer.getName() + ": " + rsp.getAttribute("status"));
				} catch (Exception e) {
					SEEDED.remove(key);
					trans.stl().warn("seeding the registry with " + answer.getName() + " failed: " + e.getMessage());
				}
			for (File content : contents)
				try {
					String uid = content.getName().substring(0, content.getName().length() - 4);
					byte[] bytes = Files.readAllBytes(content.toPath());
					keep(dir, uid, bytes, mimeTypes.getOrDefault(uid, bytes.length > 0 && bytes[0] == '<' ? "text/xml" : "text/plain"));
				} catch (Exception e) {
					trans.stl().warn("keeping " + content + " failed: " + e.getMessage());
				}
		}
	}
}
