/*
 * Reads values from assertions already placed in the SAMLAssertionContainer, so an extraction
 * handler must have run earlier in the transaction; otherwise execute raises a fault. Each
 * configured SAMLAttributeReadValue either supplies a fixed value or names an assertion type and
 * attribute to read. Results go into a SAMLAttributeValueResourceContainer cached under
 * "SAMLAttributeResourceContainer", which is created on first use and shared with later handlers
 * through the transaction data.
 */
package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.security.cfg.SAMLAttributeReadValue;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

import java.util.List;

/**
 * Extract values from assertions.<br/>
 * 
 * <h2>Handler configuration</h2>
 * <ul>
 * <li><b>SAMLAttributeReadValue</b><br/>
 * The defintions which attributes should be read - at least one as a handler
 * child is needed to parse any attribute.</li>
 * 
 * </ul>
 *
 */
public final class AssertionValuesExtractionHandler extends SusiHandlerExecutionCallBack<SusiSoapTransactionInstance> {

	/**
	 * Accepts only SAMLAttributeReadValue children, so other child configuration objects are
	 * ignored.
	 */
	private static final COBIteratorFilter COB_FILTER = new COBIteratorFilter() {

		@Override
		public boolean matches(CodeObject c) {
			if (c instanceof SAMLAttributeReadValue) return true;
			return false;
		}
	};

	// Handler settings
	private List<SAMLAttributeReadValue> listAttribute = null;

	public AssertionValuesExtractionHandler() {
		super();
	}

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();

		// list SAMLAttributeReadValue children
		final IteratorCOB<SAMLAttributeReadValue> it = new IteratorCOBImpl<SAMLAttributeReadValue>(
		      COB_FILTER, this.handler().getChilds()) {};
		// Entries are processed in this order during execute.
		listAttribute = it.getList();
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {

		final SAMLAssertionContainer assContainer = (SAMLAssertionContainer) trans.data()
		      .getCachedObject("SAMLAssertionContainer");
		if (assContainer == null) { throw new InternalExternalException(new SException(
		      SExceptionInfoWSSE.SAMLAssertionContainerIsNull, handler().buildCfgHierarchyInfo()),
		      SExceptionInfoWSSE.WSSE_InvalidSecurity); }

		// Add AttributeValueResource Container
		SAMLAttributeValueResourceContainer valuesContainer = (SAMLAttributeValueResourceContainer) trans
		      .data().getCachedObject("SAMLAttributeResourceContainer");
		// Reuses a container created by an earlier handler in the transaction, so values from
		// several handlers accumulate in one place.
		if (valuesContainer == null) {
			valuesContainer = new SAMLAttributeValueResourceContainer();
			trans.data().storeCachedObject("SAMLAttributeResourceContainer",
			      valuesContainer);
		}

		for (final SAMLAttributeReadValue rv : this.listAttribute) {
			// A non-null configured value is stored as is, and no assertion is read for it.
			Object value = rv.value();
			if (value == null) {
				// get assertion from SAML Assertion container
				final WrappedSAMLAssertion wA = assContainer.assertion(rv.assertionIdent());
				if (wA != null) {
					// Multi mode reads the raw attribute object, which may hold several values;
					// otherwise a single string is read.
					if (rv.multi()) {
						value = SAMLAssertionReader.readObject(rv.attribute(), wA, false);
					}
					else {
						value = SAMLAssertionReader.readString(rv.attribute(), wA, false);
					}
					checkNull(value, rv);
					// Only strings and null go through mapValue; a non-string result of a multi
					// read is stored unmapped.
					if (value == null || value instanceof String) value = rv.mapValue((String) value, trans.stl());
					valuesContainer.put(rv.valueContainerKey(), value);
					if (trans.stl().shouldLog().trace())
						trans.stl().trace(
						      "add value :" + value + " for attribute '" + rv.attribute()
						            + "' to SAMLAttributeValueResourceContainer with key :" + rv.valueContainerKey());
				}
				else {
					// A missing assertion is a fault only when errorIfNotFound is set; otherwise
					// nothing is stored under this key.
					if (rv.errorIfNotFound()) throw new InternalExternalException(new SException(
					      SExceptionInfoWSSE.SpecificAssertionNotFound,
					      "Ident:" + rv.assertionIdent(), handler().buildCfgHierarchyInfo()),
					      SExceptionInfoWSSE.WSSE_InvalidSecurity);
					if (trans.stl().shouldLog().trace())
						trans.stl().trace(
						      "assertion for type '" + rv.assertionIdent()
						            + "' is null but errorIfNotFound is false - ignore and do not read value :"
						            + rv.attribute());
				}
			}
			else {
				if (trans.stl().shouldLog().trace())
					trans.stl().trace(
					      "add value :" + value + " to SAMLAttributeValueResourceContainer with key :"
					            + rv.valueContainerKey());
				valuesContainer.put(rv.valueContainerKey(), value);
			}
		}

		return HandlerTerminationCondition.CONTINUE;
	}

	/**
	 * A null value raises InvalidSecurityToken only when the entry is marked errorIfNotFound;
	 * otherwise null continues on to mapValue.
	 */
	private void checkNull(Object value, SAMLAttributeReadValue rv) throws SException {
		if (rv.errorIfNotFound() && value == null) { throw new InternalExternalException(new SException(
		      SExceptionInfoWSSE.RequiredSAMLAttributeNotFound, rv.attribute(), handler()
		            .buildCfgHierarchyInfo()), SExceptionInfoWSSE.WSSE_InvalidSecurityToken); }
	}
}
