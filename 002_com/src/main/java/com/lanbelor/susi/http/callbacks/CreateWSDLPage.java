/*
 * Answers the request with an HTML page that lists the SOAP endpoints described in the service's
 * WSDL. execute writes the page bytes to the response output stream and lets the handler chain
 * continue. Any failure is rethrown as an SException that carries the request URL. The page is a
 * header, one table row per WSDL port, and a footer; a service that is not a SusiSoapService gets
 * only a warning line. The WSDL is loaded from the configured path, either from a configuration
 * file when the path starts with "file:", or from the server's input stream.
 */
package com.lanbelor.susi.http.callbacks;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpService;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.susi.soap.SusiSoapServiceCfg;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CreateWSDLPage extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {

	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
		try {
			writeWebServicesPage(trans);
		} catch (Throwable e) {
			throw new SException(SExceptionInfoSoap.ProblemsCreatingWebServicePage,
					trans.data().httpRqContent().getRequestURL(), e);
		}
		// Returns CONTINUE, so handlers after this one still run once the page is written.
		return HandlerTerminationCondition.CONTINUE;
	}

	public String getName() {
		return "WSDLPageHandler";
	}

	private void writeWebServicesPage(SusiHttpTransactionInstance trans) throws IOException, CodeSystemException {
		trans.stl().info("create and return createWebServicesPage");
		trans.data().httpRsp().getOutputStream().write(createWebServicesPage(trans));
	}

	/**
	 * Builds the page as UTF-8 bytes without writing it. The cast in getContext depends on the
	 * instanceof check here.
	 */
	public byte[] createWebServicesPage(SusiHttpTransactionInstance trans) throws CodeSystemException {
		StringBuffer buffer = new StringBuffer();
		if (trans.service() instanceof SusiSoapService) {
			buffer.append(getHeader(trans.service()));
			buffer.append(getContext(trans));
			buffer.append(getFooter());
		} else {
			trans.stl()
					.warn("Unable to create WS page because service not instanceof SusiSoapService :"
							+ trans.service().getClass().getName());
			buffer.append("Unable to create WS page because service not instanceof SusiSoapService :"
					+ trans.service().getClass().getName());
		}
		try {
			// UTF-8 is a charset every Java runtime must support. The checked exception is only
			// wrapped to satisfy the signature.
			return buffer.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new CodeSystemException(e);
		}
	}

	private String getHeader(SusiHttpService susiService) {
		// Leaves the endpoint table open after its title row; getFooter closes it, so the two must
		// stay paired.
		return "<html><head><title>Tiani-Spirit '" + susiService.getKey()
				+ "'</title></head><body><h1>Tiani-Spirit Web Service page for SUSI service '"
				+ susiService.buildCfgHierarchyInfo()
				+ "'</h1><table width='100%' border='1'><tr><td>Endpoint</td><td>Information</td></tr>";
	}

	private String getFooter() {
		return "</table></body></html>";
	}

	private String getContext(SusiHttpTransactionInstance trans) throws CodeSystemException {
		SusiSoapService susiService = (SusiSoapService) trans.service();
		SusiSoapServiceCfg serviceCfg = susiService.serviceCfg();
		// With no configuration, this message takes the place of the table rows, but it is still
		// wrapped in the header and footer.
		if (serviceCfg == null) {
			return "NO SusiSoapServiceCfg found for service :" + susiService.getKey();
		}
		StringBuffer web_service = new StringBuffer();
		try {
			String url_base = trans.data().httpRq().getScheme() + "://" + trans.data().httpRq().getLocalName() + ":"
					+ trans.data().httpRq().getLocalPort();

			Document wsdl = getWsdl(trans);

			Element root = wsdl.getDocumentElement();
			// Matches only WSDL 1.1 namespaced elements, anywhere below the root. Service or port
			// elements in another namespace, or with no namespace, produce no rows.
			NodeList services = root.getElementsByTagNameNS("http://schemas.xmlsoap.org/wsdl/", "service");
			for (int i = 0; i < services.getLength(); i++) {
				String service = ((Element) services.item(i)).getAttribute("name");
				NodeList ports = ((Element) services.item(i)).getElementsByTagNameNS("http://schemas.xmlsoap.org/wsdl/",
						"port");
				for (int x = 0; x < ports.getLength(); x++) {
					Node port = ports.item(x);
					String port_name = ((Element) port).getAttribute("name");
					String location = url_base + trans.data().server().cfgTarget()
							+ (trans.service().contextPath().length() > 0 ? "/" + trans.service().contextPath() : "");

					// Service and port names are qualified with the configured target namespace,
					// not with the namespace declared in the WSDL.
					web_service.append(new StringBuilder().append("<tr><td><table border=\"0\"><tr><td>").append("Service Name:</td><td>{")
							.append(serviceCfg.targetNS()).append("}").append(service).append("</td></tr>")
							.append("<tr><td>").append("Port Name:</td><td>{").append(serviceCfg.targetNS()).append("}")
							.append(port_name).append("</td></tr></table></td>").append("<td><table border=\"0\"><tr><td>")
							.append("Address:</td><td>").append(location).append("</td></tr>").append("<tr><td>")
							.append("WSDL:</td><td><a href=\"").append(location).append("?wsdl\">").append(location)
							.append("?wsdl</a></td></tr>").append("<tr><td>").append("Implementation class:</td><td>")
							.append(susiService.getClass().getName()).append("</td></tr></table></td></tr>").toString());
				}
			}
		}
		
		catch (Exception e) {
			// Any failure while reading or walking the WSDL is logged at notice level. The rows
			// built so far are still returned, so a broken WSDL yields a partial or empty table
			// instead of an error.
			trans.stl().notice(e);
		}

		return web_service.toString();
	}

	/**
	 * Protected, so a subclass can supply the WSDL from elsewhere. The location comes from the
	 * service configuration's wsdlPath and wsdlName.
	 */
	protected Document getWsdl(SusiHttpTransactionInstance trans) throws Exception {
		SusiSoapService service = (SusiSoapService) trans.service();
		return getXml(trans, service.serviceCfg().wsdlPath(), service.serviceCfg().wsdlName());
	}

	protected Document getXml(SusiHttpTransactionInstance trans, String path, String fileName) throws Exception {
		SusiSoapService service = (SusiSoapService) trans.service();
		// Adds a trailing separator so the path and fileName can be joined directly. For example,
		// "pix" becomes "pix/" where the separator is '/'.
		if (!path.endsWith(File.separatorChar + "")) {
			path += File.separatorChar;
		}
		// With a "file:" prefix, every "file:" occurrence is removed and the result is resolved
		// under the "wsdl" folder through cfgFileCore. For example, "file:pix" leads to
		// cfgFileCore("wsdl/pix/" + fileName).
		if (path.startsWith("file:")) {
			File file = service.cfgFileCore("wsdl" + File.separatorChar + path.replaceAll("file:", "") + fileName);
			trans.stl().trace("getWsdl - read from file :" + file.getAbsolutePath());
			return new XmlReader().read(FileSystemUtil.readFromFile(file));
		}
		trans.stl().trace("getWsdl - read from servletContext :" + path + fileName);
		// Without the prefix, the joined path is read through the server's getInputStream.
		return new XmlReader().read(trans.data().server().getInputStream(path + fileName));
	}

}
