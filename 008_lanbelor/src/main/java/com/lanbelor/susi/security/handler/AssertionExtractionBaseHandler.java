/*
 * Types SAML assertions and collects them per transaction, using settings read once from the
 * handler configuration in classLoaded. Subclasses implement execute: they locate assertion
 * elements (for DOM input through getAssertionNodeList) and pass them to one of the
 * handleFinalExtractAssertions overloads. Those overloads wrap each assertion, type it with
 * setAssertionType and add it to the SAMLAssertionContainer cached in the transaction data. They
 * then apply the single-unidentified fallback, run the optional user logger, enforce the assertion
 * count bounds and log a summary. classLoaded must run first, because setAssertionType iterates
 * assertionIdentifications, which is null until then.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.security.cfg.SAMLAssertionIdentification;
import com.lanbelor.susi.security.cfg.SAMLAssertionTransactionData;
import com.lanbelor.susi.security.cfg.SAMLAssertionUserLogger;
import com.lanbelor.susi.security.cfg.SAMLAssertionXmlFilter;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extract assertions from the SOAP Header.<br/>
 * 
 * <h2>Handler configuration</h2>
 * 
 *              <ul>
 *              <li><b>ignoreUnidentfiedAssertion</b><br/>
 *              If true unidentified assertions are ignored - if false a
 *              exception is thrown. Default = <code>true</code>
 *              </li>
 *              <li><b>domAdoptionSoapHeader</b><br/>
 *              <br/>
 *              If the Soap Header should be adopted (change owner document) to a new dom tree.<br/>
 *              Default= <code>false</code>
 * 
 *              </li>
 *              <li><b>singelUnidentifiedType</b><br/>
 *              If exactly one Assertion was extracted and this was not
 *              identified (not matching any filter - etc) the assertion will
 *              be used with this TYPE (not just skip this assertion)
 *              </li>
 *              <li><b>minimumNumberOfAssertions</b><br/>
 *              the minimum number of assertion that are required to complete
 *              the execution - default = <code>0</code>
 *              </li>
 *              <li><b>maximumNumberOfAssertions</b><br/>
 *              the maximum number of assertion that are allowed to complete the
 *              execution - default = <code>10</code>
 *              </li>
 *              </ul>
 * 
 */
public abstract class AssertionExtractionBaseHandler<A extends SusiTransactionInstance> extends
      SusiHandlerExecutionCallBack<A> {

	/**
	 * Identification rules, in configured order; setAssertionType tries them in this order and
	 * stops at the first match.
	 */
	protected List<SAMLAssertionIdentification> assertionIdentifications = null;
	protected boolean ignoreUnidentfiedAssertion = true;
	protected boolean extractOnlyAssertionAsDirectChildren = false;
	protected String singelUnidentifiedType = null;
	/**
	 * A bound of -1 disables that check in checkMinMaxCountAssertions; classLoaded replaces both
	 * bounds with configured values, whose defaults are 10 and 0.
	 */
	protected int maximumNumberOfAssertions = -1;
	protected int minimumNumberOfAssertions = -1;
	protected SAMLAssertionUserLogger userLogger = null;
	/**
	 * When true, each assertion element is moved into a new document before it is wrapped.
	 */
	protected boolean domAdoptionAssertion = false;

	public AssertionExtractionBaseHandler() {
		super();
	}

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		// Collects, in order, the handler's child configuration objects accepted by the assertion
		// identification filter.
		final IteratorCOB<SAMLAssertionIdentification> it = new IteratorCOBImpl<SAMLAssertionIdentification>(
		      SAMLAssertionXmlFilter.FILTER_SAML_ASSERTION_IDENTIFICATION, handler().getChilds()) {};
		assertionIdentifications = it.getList();
		ignoreUnidentfiedAssertion = handler().getAttrValBool("ignoreUnidentfiedAssertion", true);

		extractOnlyAssertionAsDirectChildren = handler().getAttrValBool(
		      "extractOnlyAssertionAsDirectChildren", false);

		// A null value disables the fallback in checkSingleUnidenfiedAssertion.
		singelUnidentifiedType = handler().getAttrVal("singelUnidentifiedType");

		maximumNumberOfAssertions = handler().getAttrValInt("maximumNumberOfAssertions", 10);
		minimumNumberOfAssertions = handler().getAttrValInt("minimumNumberOfAssertions", 0);

		// Optional; when null, the handleFinalExtractAssertions overloads skip container-level
		// user logging.
		userLogger = (SAMLAssertionUserLogger) handler().getCI("SAMLAssertionUserLogger");
		domAdoptionAssertion = handler().getAttrValBool("domAdoptionAssertion", false);
	}

	@Override
	public abstract HandlerTerminationCondition execute(A trans) throws SException;

	protected final NodeList getAssertionNodeList(SusiTransactionInstance trans, Element eleement)
	      throws SException {
		NodeList list = null;
		// Direct-children mode returns only the element's immediate Assertion children in the SAML
		// 2.0 assertion namespace. Otherwise the DOM search returns matching descendants at any
		// depth, in document order.
		if (extractOnlyAssertionAsDirectChildren) {
			list = getChildElements(eleement, "Assertion", "urn:oasis:names:tc:SAML:2.0:assertion");
		}
		else list = eleement.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion");
		return list;
	}

	/**
	 * Uses the object cached under "SAMLAssertionContainer" in the transaction data, with a
	 * callback that supplies a new empty container when none is cached. Extraction calls in one
	 * transaction therefore work on the container the cache hands back. Any failure becomes an
	 * InvalidSecurity fault.
	 */
	protected final SAMLAssertionContainer addAssertionContainer(SusiTransactionInstance trans)
	      throws SException {
		try {
			return (SAMLAssertionContainer) trans.data().getCachedObject(
			      "SAMLAssertionContainer", new SusiCacheObjectHandler() {

				      @Override
				      public Object getObject4Chache(String key) throws Exception {
					      return new SAMLAssertionContainer();
				      }
			      });
		}
		catch (Exception e) {
			throw new InternalExternalException(new SException(
			      SExceptionInfoSoap.UnableToAddChacheObject, handler().buildCfgHierarchyInfo()),
			      SExceptionInfoWSSE.WSSE_InvalidSecurity);
		}

	}

	protected final String checkSingleUnidenfiedAssertion(SusiTransactionInstance trans,
	      SAMLAssertionContainer assertionContainer) throws SException {
		// Applies only when the container holds exactly one assertion, no type is mapped and a
		// fallback type is configured. Example: one unmatched assertion with fallback "X" is typed
		// "X" and "X" is returned. Two unmatched assertions leave the container unchanged and
		// return null.
		if (assertionContainer.list().size() == 1 && assertionContainer.mapTypes().size() == 0
		      && singelUnidentifiedType != null) {
			if (trans.stl().shouldLog().debug()) trans.stl().debug(
			      "Having exactly one assertion that is unidentified, use configured singelUnidentifiedType :"
			            + singelUnidentifiedType);
			WrappedSAMLAssertion unidentifiedAssertion = assertionContainer.list().get(0);
			unidentifiedAssertion.type(singelUnidentifiedType);
			// The assertion is added again now that it carries a type, so the container can see it
			// under that type.
			assertionContainer.add(unidentifiedAssertion);
			return singelUnidentifiedType;
		}
		return null;
	}

	protected final void handleFinalExtractAssertions(SusiTransactionInstance trans,
	      NodeList nlAssertions, Node parentNode) throws SException {
		final SAMLAssertionContainer assertionContainer = this.addAssertionContainer(trans);
		final StringBuffer typeAssertionsIdentified = new StringBuffer();

		if (nlAssertions != null) {
			int len = nlAssertions.getLength();
			for (int i = 0; i < len; i++) {
				Element assertion = (Element) nlAssertions.item(i);

				// When a parent is given, every assertion must be its direct child; a nested
				// assertion found by the descendant search fails here with
				// WrongAssertionParentElement.
				if (parentNode != null && !assertion.getParentNode().equals(parentNode)) { throw new InternalExternalException(
				      new SException(SExceptionInfoWSSE.WrongAssertionParentElement, "parent should be '"
				            + parentNode.getNodeName() + "' but is '"
				            + assertion.getParentNode().getNodeName() + "'",
				            handler().buildCfgHierarchyInfo()),
				      SExceptionInfoWSSE.WSSE_InvalidSecurity); }
				// Adoption happens after the parent check, because the adopted element belongs to
				// a new document.
				if (domAdoptionAssertion) {
					trans.stl().debug(
					      "domAdoptionAssertion == true --> adding namespace declaration to assertion element.");
					assertion = SusiSoapTransactionData.domAdoptionToNewDocument(trans.stl(), assertion,
					      "saml:Assertion");
				}
				WrappedSAMLAssertion wAssertion = new WrappedSAMLAssertion(assertion, trans.stl());
				// May throw UnsupportedSecurityToken when the assertion matches no identification
				// and unidentified assertions are not ignored.
				this.setAssertionType(wAssertion, trans.data(), trans.stl());

				assertionContainer.add(wAssertion);
				// Builds the comma-separated type list used only in the summary log below.
				if (wAssertion.type() != null) typeAssertionsIdentified.append(wAssertion.type() + ", ");

				// GPID
				if (wAssertion.valuesResolver("GlobalPatientID") != null) {
					// Only assertions whose identification supplied a GlobalPatientID resolver
					// store a value; each such assertion writes the same cache key, so the last
					// one processed leaves its value.
					final String gpid = wAssertion.valuesResolverValue("GlobalPatientID", trans.data(), false);
					trans.stl().trace("add GPID 'GlobalPatientID' as cached object - value :" + gpid);
					trans.data().storeCachedObject("GlobalPatientID", gpid);
				}
			}

			// The returned type is not needed here; only the container change matters.
			checkSingleUnidenfiedAssertion(trans, assertionContainer);

			// The count checked next is every node found, so unidentified assertions count toward
			// the bounds too.
			if (userLogger != null)
				userLogger.addOrganizationAndUserToSTL(trans.data(), null, trans.stl());

			// check min/max count
			checkMinMaxCountAssertions(trans, len, minimumNumberOfAssertions,
			      maximumNumberOfAssertions);
		}
		else {
			// A null list counts as zero assertions, so any minimum above zero fails here.
			checkMinMaxCountAssertions(trans, 0, minimumNumberOfAssertions, maximumNumberOfAssertions);
		}
		// The unidentified figure is the container's list size minus the number of mapped types.
		trans.stl().info(
		      "received '" + assertionContainer.list().size() + "' assertions, identified :"
		            + assertionContainer.mapTypes().size() + ", unidentified :"
		            + (assertionContainer.list().size() - assertionContainer.mapTypes().size())
		            + ", typeIdentified :" + typeAssertionsIdentified.toString());
	}

	/**
	 * OpenSAML variant with the same typing, fallback, logging and count steps, but with no parent
	 * check, DOM adoption or GlobalPatientID caching. The list must not be null.
	 */
	protected final void handleFinalExtractAssertions(SusiTransactionInstance trans,
	      List<Assertion> nlAssertions) throws SException {
		final SAMLAssertionContainer assertionContainer = this.addAssertionContainer(trans);
		final StringBuffer typeAssertionsIdentified = new StringBuffer();
		for (Assertion a : nlAssertions) {
			WrappedSAMLAssertion wAssertion = new WrappedSAMLAssertion(a, trans.stl());
			this.setAssertionType(wAssertion, trans.data(), trans.stl());
			assertionContainer.add(wAssertion);
			if (wAssertion.type() != null) typeAssertionsIdentified.append(wAssertion.type() + ", ");
		}

		checkSingleUnidenfiedAssertion(trans, assertionContainer);

		if (userLogger != null)
			userLogger.addOrganizationAndUserToSTL(trans.data(), null, trans.stl());

		// check min/max count
		checkMinMaxCountAssertions(trans, nlAssertions.size(), minimumNumberOfAssertions,
		      maximumNumberOfAssertions);

		trans.stl().info(
		      "received '" + assertionContainer.list().size() + "' assertions, identified :"
		            + assertionContainer.mapTypes().size() + ", unidentified :"
		            + (assertionContainer.list().size() - assertionContainer.mapTypes().size())
		            + ", typeIdentified :" + typeAssertionsIdentified.toString());
	}

	public final void setAssertionType(WrappedSAMLAssertion wAssertion, SusiTransactionData data,
	      STL stl) throws SException {
		// Each identification is tried in order. If it has instance data filters and they match,
		// the type and values resolver are set and the search ends. Otherwise all of its value
		// validators must pass. Because allFound starts false, an identification with no
		// validators and no filter match never matches. Example: validators A passes and B fails
		// gives allFound false, so the user logger runs and the next identification is tried.
		final SAMLAssertionTransactionData samlTransData = new SAMLAssertionTransactionData(
		      wAssertion);
		for (SAMLAssertionIdentification ident : this.assertionIdentifications) {
			try {
				if (stl.shouldLog().trace())
					stl.trace("handle SAMLAssertionIdentification using " + ident.getKey()
					      + ", instanceDataFilter :" + ident.instanceDataFilter().size()
					      + ", valueValidator :" + ident.valuesValidators().size());
				// A failed filter does not skip this identification; control falls through to its
				// value validators.
				if (ident.instanceDataFilter().size() > 0) {
					if (ident.filterData(samlTransData, stl)) {
						// found filter match --> skip value validators
						wAssertion.type(ident.assertionType());
						wAssertion.valuesResolver(ident.valuesResolver());
						if (stl.shouldLog().debug())
							stl.debug("assertion '" + wAssertion.assertionID()
							      + "' identified with type by 'filterData' :" + wAssertion.type());
						if (ident.userLogger() != null)
							ident.userLogger().addOrganizationAndUserToSTL(data, wAssertion, stl);
						break;
					}
				}

				// check valueValidator
				final List<ValueValidator> values2Validate = ident.valuesValidators();
				boolean allFound = false;
				for (final ValueValidator val : values2Validate) {
					final Object obj = SAMLAssertionReader.readObject(val.attribute(), wAssertion,
					      false);
					// Each validator reads its attribute from the assertion and checks it; the
					// first failure ends this identification.
					if (val.validate(obj, stl, false)) {
						allFound = true;
						continue;
					}
					else {
						allFound = false;
						// The identification's user logger runs when a validator fails and after a
						// filter match, but not after a validator match.
						if (ident.userLogger() != null)
							ident.userLogger().addOrganizationAndUserToSTL(data, wAssertion, stl);
						break;
					}
				}
				if (allFound) {
					wAssertion.type(ident.assertionType());
					wAssertion.valuesResolver(ident.valuesResolver());
					if (stl.shouldLog().debug())
						stl.debug("assertion '" + wAssertion.assertionID()
						      + "' identified with type by 'valuesValidator' :" + wAssertion.type());
					break;
				}
			}
			catch (CodeSystemException e) {
				// A configuration access error during filtering aborts typing for this assertion
				// with an InvalidSecurity fault naming the assertion ID.
				throw new InternalExternalException(new SException(
				      SExceptionInfoWSSE.UnableToFilterToIdentifyAssertion, "AssertionID :"
				            + wAssertion.assertionID(), ident.buildCfgHierarchyInfo(), e),
				      SExceptionInfoWSSE.WSSE_InvalidSecurity);
			}
		}
		// No identification matched; unless unidentified assertions are ignored, the fault here
		// stops the extraction loop.
		if (wAssertion.type() == null) {
			if (stl.shouldLog().debug())
				stl.debug("unable to identify the assertion :" + wAssertion.assertionID());
			if (!this.ignoreUnidentfiedAssertion) throw new InternalExternalException(
			      new SException(SExceptionInfoWSSE.UnableToIdentifyTheTypeOfTheAssertion,
			            "AssertionID :" + wAssertion.assertionID(), this.handler()
			                  .buildCfgHierarchyInfo()),
			      SExceptionInfoWSSE.WSSE_UnsupportedSecurityToken);
		}
	}

	/**
	 * Both bounds are inclusive and -1 disables each of them. Example: with min 1 and max 10, a
	 * count of 0 fails the minimum, 11 fails the maximum, and 1 to 10 passes. Being static, it
	 * reports trans.location() instead of handler information.
	 */
	public static final void checkMinMaxCountAssertions(SusiTransactionInstance trans, int cnt,
	      int minimumNumberOfAssertions, int maximumNumberOfAssertions) throws SException {
		if (trans.stl().shouldLog().debug())
			trans.stl().debug(
			      "having '" + cnt + "' SAML assertions - start to validate minimumNumberOfAssertions '"
			            + minimumNumberOfAssertions + "' & maximumNumberOfAssertions '"
			            + maximumNumberOfAssertions + "'");
		if (minimumNumberOfAssertions != -1 && cnt < minimumNumberOfAssertions) { throw new InternalExternalException(
		      new SException(SExceptionInfoWSSE.MinimumNumberOfRequiredAssertionsUndershot,
		            "required: " + minimumNumberOfAssertions + ", received :" + cnt, trans.location()),
		      SExceptionInfoWSSE.WSSE_InvalidSecurity); }
		if (maximumNumberOfAssertions != -1 && cnt > maximumNumberOfAssertions) { throw new InternalExternalException(
		      new SException(SExceptionInfoWSSE.MaximumNumberOfAllowedAssertionsExceeded,
		            "allowed: " + maximumNumberOfAssertions + ", received :" + cnt, trans.location()),
		      SExceptionInfoWSSE.WSSE_InvalidSecurity); }
	}

	/**
	 * Get a assertion identification by its configuration key. If the entry is
	 * not found an exception is thrown.
	 */
	public final SAMLAssertionIdentification assertionIdentForType(String type) throws SException {
		try {
			return (SAMLAssertionIdentification) this.handler().getCINotNull(type);
		}
		catch (CodeSystemException e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry,
			      "assertionIdentForType :" + type, handler().buildCfgHierarchyInfo(), e);
		}
	}


	/**
	 * Pairs the assertion node list with the element it was taken from, so the DOM overload can
	 * check parentage; both are null when no security header exists.
	 */
	static final class AssertionExtractorRsp {

		private NodeList nl = null;
		private Element parent = null;

		public AssertionExtractorRsp(NodeList nl, Element parent) {
			super();
			this.nl = nl;
			this.parent = parent;
		}

		public NodeList nl() {
			return nl;
		}

		public Element parent() {
			return parent;
		}
	}

	/**
	 * Returns null for a null parent, otherwise a possibly empty list. It looks one level deep and
	 * keeps only Element children whose non-null namespace equals uri and whose local name equals
	 * nodeName.
	 */
	private static NodeList getChildElements(Element parent, String nodeName, String uri) {
		NodeListImpl ret = null;
		if (parent != null) {
			ret = new NodeListImpl(new ArrayList<Node>());
			NodeList childs = parent.getChildNodes();
			for (int i = 0; i < childs.getLength(); i++) {
				Node child = childs.item(i);
				if (child instanceof Element && child.getNamespaceURI() != null
				      && child.getNamespaceURI().equals(uri) && child.getLocalName().equals(nodeName)) {
					ret.getList().add(child);
				}
			}
		}
		return ret;
	}

	/**
	 * NodeList backed by a plain list, filled once by getChildElements; item delegates to
	 * List.get, so an index outside 0 to length-1 throws instead of returning null.
	 */
	static final class NodeListImpl implements NodeList {

		private List<Node> nodes = null;

		public NodeListImpl(List<Node> nodes) {
			super();
			this.nodes = nodes;
		}

		List<Node> getList() {
			return nodes;
		}

		@Override
		public Node item(int index) {
			return nodes.get(index);
		}

		@Override
		public int getLength() {
			return nodes.size();
		}
	}
}
