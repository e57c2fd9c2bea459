package standin.ems;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * STAND-IN for an epidemiological reporting service (EMS, an outside registry server that is not rebuilt), a servlet of the web
 * start: takes a report (a CDA, POSTed as the request body), registers it under the next case number and answers in the response
 * headers LIF_ResponseCode 0, LIF_FallID (the case), LIF_MeldungID, LIF_SaveState and LIF_Patient (the CDA's first patient id);
 * a body that is not a CDA gets LIF_ResponseCode 2 with a LIF_ResponseText.
 */
public class EmsStandIn extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private final AtomicInteger reports = new AtomicInteger();

	@Override
	protected void doPost(HttpServletRequest rq, HttpServletResponse rsp) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element cda = f.newDocumentBuilder().parse(rq.getInputStream()).getDocumentElement();
			if (!"ClinicalDocument".equals(cda.getLocalName()))
				throw new IllegalArgumentException("not a CDA: " + cda.getLocalName());
			int n = reports.incrementAndGet();
			Element pid = (Element) cda.getElementsByTagNameNS("urn:hl7-org:v3", "patientRole").item(0);
			pid = pid == null ? null : (Element) pid.getElementsByTagNameNS("urn:hl7-org:v3", "id").item(0);
			rsp.setHeader("LIF_ResponseCode", "0");
			rsp.setHeader("LIF_FallID", "EMS-" + n);
			rsp.setHeader("LIF_MeldungID", "M-" + n);
			rsp.setHeader("LIF_SaveState", "saved");
			if (pid != null)
				rsp.setHeader("LIF_Patient", pid.getAttribute("extension"));
		} catch (Exception e) {
			rsp.setHeader("LIF_ResponseCode", "2");
			rsp.setHeader("LIF_ResponseText", String.valueOf(e.getMessage()));
		}
		rsp.setStatus(200);
	}
}
