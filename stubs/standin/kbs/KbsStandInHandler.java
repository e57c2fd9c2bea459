// Stand-in for the NoeKBS (a remote service of the contacts of patients); not product code, see README "Stand-ins".
package standin.kbs;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoNoeKbs;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN for the KBS, the last handler of a SOAP transaction: answers an Enforce request (the patient ids in Pid, comma
 * separated) from the contacts it holds per patient (attribute contacts: a text file, one contact a line, the patient id
 * and then what the contact is; # begins a comment): status SUCCESS when each patient has a contact, else MissingKbs with
 * the patients that have none (comma separated) as text.
 */
public class KbsStandInHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {

	static final String NS = "com:dalvelia:noekbs:1.0";

	/** the contacts by patient id */
	private final Map<String, List<String>> contacts = new TreeMap<>();

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		try {
			for (String line : Files.readAllLines(Path.of(handler().getAttrValNotNull("contacts")))) {
				String[] parts = line.replaceAll("#.*", "").trim().split("\\s+", 2);
				if (!parts[0].isEmpty())
					contacts.computeIfAbsent(parts[0], p -> new ArrayList<>()).add(parts.length > 1 ? parts[1] : "");
			}
		} catch (CodeSystemException e) {
			throw e;
		} catch (Exception e) {
			throw new CodeSystemException("cannot read the contacts of the KBS stand-in: " + e);
		}
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		NodeList pids = trans.data().soapRqBodyRootElem().getElementsByTagNameNS(NS, "Pid");
		if (pids.getLength() != 1)
			throw new SException(SExceptionInfoNoeKbs.NOEKBS_INTERNALERROR, "Can't find element [Pid]", handler().buildCfgHierarchyInfo());
		List<String> missing = new ArrayList<>();
		for (String pid : pids.item(0).getTextContent().split(",")) {
			trans.stl().info("KBS stand-in: patient " + pid + (contacts.containsKey(pid) ? " contacts " + contacts.get(pid) : " has no contact"));
			if (!contacts.containsKey(pid))
				missing.add(pid);
		}
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().newDocument();
			Element root = (Element) doc.appendChild(doc.createElementNS(NS, "noekbs:noekbs"));
			Element rsp = (Element) root.appendChild(doc.createElementNS(NS, "noekbs:response"));
			rsp.setAttribute("status", missing.isEmpty() ? "SUCCESS" : "MissingKbs");
			if (!missing.isEmpty())
				rsp.setAttribute("text", String.join(",", missing));
			trans.data().createSetSoapRsp(root, trans.stl());
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoNoeKbs.NOEKBS_INTERNALERROR, e.toString(), handler().buildCfgHierarchyInfo(), e);
		}
		return HandlerTerminationCondition.CONTINUE;
	}
}
