// Stand-in for the UPI's SPID query service (a remote registry of persons); not product code, see README "Stand-ins".
package standin.upi;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Server;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.STLSoapUtil;

import java.nio.file.Path;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the UPI's SPID query service (eCH-0214 querySpid), the last handler of a SOAP transaction: answers each
 * getInfoPersonRequest of the request with the getInfoPersonResponse of the person of its VN (pid and person of the
 * attribute persons' data file, a list of <code>getInfoPersonResponse</code> elements), under the request's header with
 * sender and recipient swapped. A VN it does not hold is answered with the fault UPI-0001 "No person with this VN".
 */
public class UpiStandInHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {

	static final String NS = "http://www.ech.ch/xmlns/eCH-0214/1";
	static final String NS_HEADER = "http://www.ech.ch/xmlns/eCH-0058/5";
	private static final SExceptionInfo UNKNOWN_VN = new SExceptionInfo(STLLevel.ERROR, "No person with this VN", "UPI-0001",
			SExceptionInfo.ExternalReturnable.YES);

	private Document persons;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		try {
			persons = builder().parse(Path.of(handler().getAttrValNotNull("persons")).toFile());
		} catch (CodeSystemException e) {
			throw e;
		} catch (Exception e) {
			throw new CodeSystemException("cannot read the persons of the UPI stand-in: " + e);
		}
	}

	private static javax.xml.parsers.DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder();
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		Element rsp;
		try {
			Element rq = STLSoapUtil.getSingleBodyRootElem(trans.data().soapRqBodyRootElem(), true);
			Document doc = builder().newDocument();
			rsp = (Element) doc.appendChild(doc.createElementNS(NS, "response"));
			Element header = (Element) rsp.appendChild(doc.importNode(first(rq, NS, "header"), true));
			String sender = text(header, NS_HEADER, "senderId");
			first(header, NS_HEADER, "senderId").setTextContent(text(header, NS_HEADER, "recipientId"));
			first(header, NS_HEADER, "recipientId").setTextContent(sender);
			first(header, NS_HEADER, "messageId").setTextContent(UUID.randomUUID().toString());
			Element content = (Element) rsp.appendChild(doc.createElementNS(NS, "content"));
			NodeList items = rq.getElementsByTagNameNS(NS, "getInfoPersonRequest");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				String vn = text(item, NS, "vn");
				Element held = person(vn);
				if (held == null)
					throw new SException(UNKNOWN_VN, "UPI stand-in - " + vn, handler().buildCfgHierarchyInfo());
				Element answer = (Element) content.appendChild(doc.createElementNS(NS, "getInfoPersonResponse"));
				answer.appendChild(doc.createElementNS(NS, "getInfoPersonRequestId")).setTextContent(text(item, NS, "getInfoPersonRequestId"));
				for (Node n = held.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element)
						answer.appendChild(doc.importNode(n, true));
				trans.stl().info("UPI stand-in: person of VN " + vn + " answered");
			}
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoHl7V3Server.V3ProcessingFailed, e.toString(), handler().buildCfgHierarchyInfo(), e);
		}
		trans.data().createSetSoapRsp(rsp, trans.stl());
		return HandlerTerminationCondition.CONTINUE;
	}

	/** the held getInfoPersonResponse of the VN, or null */
	private Element person(String vn) {
		NodeList held = persons.getElementsByTagNameNS(NS, "getInfoPersonResponse");
		for (int i = 0; i < held.getLength(); i++)
			if (vn.equals(text((Element) held.item(i), NS, "vn")))
				return (Element) held.item(i);
		return null;
	}

	private static Element first(Element parent, String ns, String name) {
		return (Element) parent.getElementsByTagNameNS(ns, name).item(0);
	}

	private static String text(Element parent, String ns, String name) {
		Element e = first(parent, ns, name);
		return e == null ? null : e.getTextContent().trim();
	}
}
