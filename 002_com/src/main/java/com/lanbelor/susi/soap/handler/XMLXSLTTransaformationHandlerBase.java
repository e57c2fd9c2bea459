package com.lanbelor.susi.soap.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * Base of the handlers that transform XML of a SOAP message with the stylesheet of its action.
 * Configuration: a child of the handler per action (key = the action) whose attribute "xslt" names
 * the stylesheet file (below the configuration directory); the attributes of the child "variables"
 * are handed to the stylesheets as parameters.
 */
public abstract class XMLXSLTTransaformationHandlerBase extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {

	/** whether the handler runs in the request phase of the transaction (else the response phase) */
	protected boolean requestPhase;

	private final Map<String, Templates> stylesheets = new HashMap<>();
	private final Map<String, String> variables = new HashMap<>();

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		TransformerFactory factory = TransformerFactory.newInstance();
		for (CodeObject c : handler().getChilds()) {
			String xslt = c.getAttrVal("xslt");
			if (xslt != null) {
				try {
					stylesheets.put(c.getKey(), factory.newTemplates(new StreamSource(handler().cfgFileCore(xslt))));
				}
				catch (Exception e) {
					throw new CodeSystemException("Unable to load stylesheet " + xslt + " for action " + c.getKey(), e);
				}
			}
			else if ("variables".equals(c.getKey())) {
				variables.putAll(c.getAttributes());
				variables.remove("key");
				variables.remove("elemName");
			}
		}
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		requestPhase = trans.isRequestPhase();
		try {
			return execute(trans, new HashMap<>(variables));
		}
		catch (SException e) {
			throw e;
		}
		catch (Exception e) {
			throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
	}

	protected abstract HandlerTerminationCondition execute(SusiSoapTransactionInstance trans, Map<String, String> vars) throws Exception;

	/**
	 * The document transformed with the stylesheet of the action and the variables as parameters;
	 * the document itself when no stylesheet is configured for the action.
	 */
	protected Document applyStylesheet(String action, Document doc, Map<String, String> vars, STL stl) throws Exception {
		Templates t = stylesheets.get(action);
		if (t == null) {
			stl.debug("no stylesheet configured for action '" + action + "' - document left as it is");
			return doc;
		}
		Transformer transformer = t.newTransformer();
		for (Map.Entry<String, String> v : vars.entrySet())
			transformer.setParameter(v.getKey(), v.getValue());
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document result = f.newDocumentBuilder().newDocument();
		transformer.transform(new DOMSource(doc), new DOMResult(result));
		stl.debug("transformed document with the stylesheet of action '" + action + "'");
		return result;
	}
}
