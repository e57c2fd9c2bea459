/*
 * Checks that a FHIR-style HTTP query names the same patient as the SAML assertion sent with it.
 * The assertion comes from a SAMLAssertionContainer cached in the transaction data, or else from
 * an HTTP header through HttpAssertionExtractor. A patient ID read from it by XPath is split into
 * an extension and a root. Every value of each configured query parameter present in the request
 * must then match that ID, and at least one value must do so. classLoaded must run first, because
 * it builds the parameter table, the token types and the Saxon-backed XPath resolver that execute
 * relies on.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xml.xpath.XMLNamespaceResolver;
import com.lanbelor.xml.xpath.XPathResolver;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class FhirQueryAssertionFilterHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {
	
	/**
	 * The type decides the comparison: IDENTIFIER checks both the system and the value, while URI
	 * checks only the trailing resource id.
	 */
	enum QUERY_PARAMETER_TYPE{
		URI, IDENTIFIER
	}
	/**
	 * The default XPath takes the resource-id value from an AttributeStatement that also carries
	 * purposeofuse PATIENT; it can be replaced through assertionPatientIdXPath.
	 */
	private static final String PATIENT_ASSERTION_PATIENT_ID_XPATH = "string(/saml2:Assertion/saml2:AttributeStatement[count(saml2:Attribute[@Name='urn:oasis:names:tc:xspa:1.0:subject:purposeofuse' and saml2:AttributeValue/text()='PATIENT'])>0]/saml2:Attribute[@Name='urn:oasis:names:tc:xspa:1.0:resource:resource-id' and @FriendlyName='XSPA Patient ID']/saml2:AttributeValue/text())";

	private static final List<String> DEFAULT_POSSIBLE_TOKEN_TYPES = Arrays.asList(new String[]{"IHE-SAML", "Bearer"});
	private static final String POSSIBLE_TOKEN_TYPES_KEY = "possibleTokenTypes";
	private static final String CONTAINER_TOKEN_TYPE_KEY = "containerTokenType";
	
	private List<String> possibleHttpHeaderTokenTypes;
	private String containerTokenType;
	private String patientIdXPath = null;
	/**
	 * Keys are query parameter names. An unknown type name in the configuration makes valueOf
	 * throw IllegalArgumentException during classLoaded.
	 */
	private Hashtable<String, QUERY_PARAMETER_TYPE> supportedQueryParameters = new Hashtable<>();
	private XPathResolver xPathResolver = null; 
	
	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		
		String[] possibleTypes = this.handler().getAttrValStrgA(POSSIBLE_TOKEN_TYPES_KEY);
		// A missing or empty configured list falls back to IHE-SAML and Bearer.
		possibleHttpHeaderTokenTypes = possibleTypes != null && possibleTypes.length > 0?Arrays.asList(possibleTypes):DEFAULT_POSSIBLE_TOKEN_TYPES;
		containerTokenType = this.handler().getAttrVal(CONTAINER_TOKEN_TYPE_KEY);
		
		patientIdXPath = this.handler().getCPText("assertionPatientIdXPath", PATIENT_ASSERTION_PATIENT_ID_XPATH);
		
		CodeItem applications =this.handler().getCI("supportedQueryParameters");
		if(applications!=null) {
			for(final CodeObject co : applications.getChilds()) {
				supportedQueryParameters.put(co.getKey(), QUERY_PARAMETER_TYPE.valueOf(co.getValue()));
			}
		}

		XMLNamespaceResolver namespaceResolver = new XMLNamespaceResolver();
		namespaceResolver.put("saml2","urn:oasis:names:tc:SAML:2.0:assertion");
		
		xPathResolver = new XPathResolver(namespaceResolver);
		xPathResolver.setUseSaxon(true);

	}

	@Override
	public HandlerTerminationCondition execute(SusiHttpTransactionInstance trans) throws SException {
		
		Element assertionElement = null;
		
		trans.stl().info("Extracting Assertion from the Transaction Context.");
		SAMLAssertionContainer container = (SAMLAssertionContainer)trans.data().getCachedObject("SAMLAssertionContainer");
	
		if(container!=null) {
			trans.stl().info("Container extracted from the Transaction Context.");
			trans.stl().info("Extracting Wrapper.");
			WrappedSAMLAssertion wrapper = null;			
			// When containerTokenType is set, only the assertion of that type is used; otherwise
			// the container's single assertion is used.
			if(containerTokenType!=null)
				wrapper = container.assertion(containerTokenType);
			else
				wrapper = container.singleAssertion();
			
			if(wrapper!=null) {	
				trans.stl().info("Wrapper extracted, extracting the SAML Assertion.");
				assertionElement = wrapper.assertionElement();
			}
		}
		
		// The header fallback applies both when no container is cached and when the container
		// yields no assertion.
		if(assertionElement==null) {
			trans.stl().info("NO Saml Asserion extracted, extracting it from the HTTP Header.");
			Document assertionDocument = HttpAssertionExtractor.extractAssertionDocument(trans, possibleHttpHeaderTokenTypes);
			if(assertionDocument!=null)
				assertionElement = assertionDocument.getDocumentElement();
		}
		
		if(assertionElement == null)
		{
			throw new InternalExternalException(new SException(
						SExceptionInfoWSSE.WSSE_SecurityTokenUnavailable,
						trans.actHandlerExecuted().buildCfgHierarchyInfo()
				), SExceptionInfoWSSE.WSSE_InvalidSecurity);
		}

		trans.stl().info("Extracting the PID From the SAML Assertion.");

		String PID = null;
		try {
			// The XPath string() function yields an empty string when nothing matches, so a
			// missing attribute usually ends below as a null extension rather than here.
			PID = xPathResolver.resolveSingleValue(assertionElement, patientIdXPath);
		}catch (Exception e) {
			throw new SException(
					SExceptionInfo.PatientIdentifierIsNull,
					"Unable to extract Patient Identifier",
					handler().buildCfgHierarchyInfo(),
					e
					);
		}
		
		trans.stl().info("PID extract From the SAML Assertion: "+PID);
		
		String root=null,extension=null;
		if(PID!=null && PID.trim().length()>0) {
			try {
				// Unescaping turns "&amp;" back into "&". For "123^^^&amp;1.2.3&amp;ISO" the parts
				// are "123", "", "" and "&1.2.3&ISO", which gives extension "123" and root
				// "1.2.3".
				String[] components = StringEscapeUtils.unescapeHtml4(PID).split("\\^");
				extension=components[0];
				// If there are fewer than four "^" parts or no "&" in the fourth, the caught
				// exception leaves root null while extension may already be set, and the ID is
				// then reported as having no domain.
				root=components[3].split("&")[1];
			}catch (Exception e) {
				// malformed PID, missing parts stay null and are reported below
			}
		}	
		
		trans.stl().info("PID extension extracted From the SAML Assertion: "+extension);
		trans.stl().info("PID root extracted From the SAML Assertion: "+root);

		if(extension==null)
			throw new SException(
					SExceptionInfo.PatientIdentifierIsNull,
					"NULL Patient ID",
					handler().buildCfgHierarchyInfo(),
					null
					);

		if(root==null)
			throw new SException(
					SExceptionInfo.PatientIdentifierDomainIsNull,
					"NULL Patient ID Domain",
					handler().buildCfgHierarchyInfo(),
					null
					);
		
		
		Map<String, String[]> requestParametersMap = trans.data().httpRq().getParameterMap();
		
		boolean oneIdFound = false;
		
		// Hashtable iteration order is unspecified, but the first mismatch throws, so every
		// present value of every configured parameter must match; request parameters that are not
		// configured are ignored.
		for(final String param : supportedQueryParameters.keySet()) {
			trans.stl().info("Verifying parameter: "+param);
			final String[] values = requestParametersMap.get(param);
			
			// Absent parameters are skipped; if none are present, oneIdFound stays false and the
			// request fails at the end.
			if(values==null) {
				continue;
			}else {
				
				trans.stl().info("Values extracted from Query Parameters: "+Arrays.asList(values));
				
				for(final String s : values) {
					
					if(supportedQueryParameters.get(param).equals(QUERY_PARAMETER_TYPE.IDENTIFIER)) {
						
						trans.stl().info("Processing IDENTIFIER param: "+param);
						
						// IDENTIFIER values take the form "system|value", for example
						// "urn:oid:1.2.3|123". Only "urn:oid:" is stripped from the system, the
						// system is compared case-insensitively and the value exactly.
						String[] components = s.split("\\|");
						String queryRoot=components[0];
						String queryExtension=null;
						// A value without "|" leaves queryExtension null and is rejected as an
						// identifier that cannot be extracted.
						if(components.length>1)
							queryExtension=components[1];
						
						trans.stl().info("PID extension extracted From the Query: "+queryExtension);
						trans.stl().info("PID root extracted From the Query: "+queryRoot);

						if(queryExtension==null || queryRoot==null)
							throw new SException(
									SExceptionInfo.PatientIdentifierIsNull,
									"Unable to extract Patient Identifier From the Query",
									handler().buildCfgHierarchyInfo(),
									null
									);
						
						// Every occurrence of "urn:oid:" is removed, not only a leading one.
						queryRoot = queryRoot.replace("urn:oid:", "");
						
						if(!extension.equals(queryExtension) || !root.equalsIgnoreCase(queryRoot))
							throw new SException(
									new SExceptionInfo(STLLevel.ERROR,"Patient Identifier Mismatch", "PAT.ID.MIS"),
									"Assertion Identifier doesn't match the query identifier",
									handler().buildCfgHierarchyInfo(),
									null
									);
						
						oneIdFound = true;
						
					}else if(supportedQueryParameters.get(param).equals(QUERY_PARAMETER_TYPE.URI)) {
						
						trans.stl().info("Processing URI param: "+param);
						
						String queryExtension = s;
								
						final String matchingPattern = "Patient/";
						
						if(s.contains(matchingPattern))
							queryExtension = s.substring(s.lastIndexOf(matchingPattern) + matchingPattern.length(), s.length());
						
						trans.stl().info("PID extension extracted From the Query: "+queryExtension);
						
						if(queryExtension==null)
							throw new SException(
									SExceptionInfo.PatientIdentifierIsNull,
									"Unable to extract Patient Resource Id From the Query",
									handler().buildCfgHierarchyInfo(),
									null
									);
						
						// For URI parameters only the extension is compared; the root from the
						// assertion is not checked.
						if(!extension.equals(queryExtension))
							throw new SException(
									new SExceptionInfo(STLLevel.ERROR,"Patient Identifier Mismatch", "PAT.ID.MIS"),
									"Assertion Identifier doesn't match the query identifier",
									handler().buildCfgHierarchyInfo(),
									null
									);

						oneIdFound = true;								

					}
				}
			}

		}
		
		// At least one present value must have matched the assertion's ID, otherwise the query is
		// rejected as a mismatch.
		if(!oneIdFound)
			throw new SException(
					new SExceptionInfo(STLLevel.ERROR,"Patient Identifier Mismatch", "PAT.ID.MIS"),
					"Assertion Identifier doesn't match the query identifier",
					handler().buildCfgHierarchyInfo(),
					null
					);
		
		return HandlerTerminationCondition.CONTINUE;
	}
}
