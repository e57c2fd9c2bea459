/*
 * Marshals a PDQ answer (PRPA_IN201306UV02) into a DOM document and evaluates the configured XPath
 * against it, with the prefix hl7 bound to MarshallingUtils.NS. Each selected node's text goes
 * through mapValue, in document order. resolveValue takes only the first of those values.
 * afterInitCS reads the expression, so it has to run before either resolve method.
 */
package com.lanbelor.susi.hl7.resolver;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.util.MarshallingUtils;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Element "HL7V3ValueResolver": the values of a PDQ answer (PRPA_IN201306UV02) that the XPath of attribute {@code xpath}
 * selects; prefix {@code hl7} stands for urn:hl7-org:v3, e.g.
 * {@code //hl7:patientPerson/hl7:name/hl7:given/text()}.
 */
public class HL7V3ValueResolver extends ValueResolverBase<PRPAIN201306UV02> {

	private static final long serialVersionUID = 1L;

	private String xpath = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		this.xpath = getAttrValNotNull("xpath");
	}

	@Override
	public String resolveValue(SusiTransactionData trans, PRPAIN201306UV02 response, STL stl) throws SException {
		List<String> values = resolveValueList(trans, response, stl);
		// Only the first match counts: two given names "Anna" and "Maria" give "Anna", and no
		// match gives null.
		return values.isEmpty() ? null : values.get(0);
	}

	@Override
	public List<String> resolveValueList(SusiTransactionData trans, PRPAIN201306UV02 response, STL stl) throws SException {
		List<String> ret = new ArrayList<>();
		// A missing answer gives an empty list, so resolveValue answers null instead of failing.
		if (response == null)
			return ret;
		try {
			Document doc = MarshallingUtils.newDocument();
			// XPath works on a DOM, so the JAXB object is marshalled into a fresh document first.
			MarshallerProvider.getPdqSupplierMarshaller().marshal(response, doc);
			javax.xml.xpath.XPath xp = XPathFactory.newDefaultInstance().newXPath();
			xp.setNamespaceContext(new NamespaceContext() {
				public String getNamespaceURI(String prefix) {
					// Only the hl7 prefix is bound, so every other prefix in the configured XPath
					// has no namespace.
					return "hl7".equals(prefix) ? MarshallingUtils.NS : null;
				}
				public String getPrefix(String uri) {
					return null;
				}
				public Iterator<String> getPrefixes(String uri) {
					return null;
				}
			});
			// The expression must select nodes, such as text() nodes; one that yields a number or
			// string, like count(...), makes evaluate throw, and that failure is wrapped below.
			NodeList nodes = (NodeList) xp.evaluate(this.xpath, doc, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++)
				ret.add(mapValue(nodes.item(i).getTextContent(), stl));
			return ret;
		} catch (SException e) {
			// An SException from mapValue passes through unchanged; marshalling and XPath failures
			// become UnableToResolveValue naming the expression.
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfo.UnableToResolveValue, "unable to resolve " + this.xpath + " from the PDQ answer", buildCfgHierarchyInfo(), e);
		}
	}

	@Override
	public ValuesResolverType type() {
		return ValuesResolverType.COB;
	}
}
