package com.lanbelor.susi.security.saml;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.generalpurpose.utils.map.UnmodifiableMap;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.WrappedToken;
import com.lanbelor.susi.security.cfg.resolver.SAMLAssertionValue;
import com.lanbelor.susi.security.cfg.resolver.SAMLCfgValue;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.writer.XmlSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;

/**
 *
 * This class allows to store an assertion both in an Assertion object as well as in Element.
 * The Assertion object can be created on the fly if requested.
 * The assertion needs to be validated
 *
 */
public final class WrappedSAMLAssertion extends WrappedToken {

    /**
     * The object and the element are two forms of one assertion; either may be absent and is then
     * built from the other on first access.
     */
    private Assertion assertion;  // The assertion object - set by a constructor or created on demand by the assertion() method
    private String  assertionB64 = null; // the B64 representation of the assertion - will be created on demand and cached
    private Element assertionElem;  // The element representing the assertion - set by a constructor or created on demand by the assertionElement() method

    /**
     * Holds values cached by SAMLAssertionReader for this assertion; clearReaderCache() swaps in a
     * fresh map instead of emptying this one.
     */
    private Map<String, Object> readerCache = new UnmodifiableMap<String, Object>();


    /**
     * Holds neither an object nor an element, and no assertion ID is extracted;
     * includesAssertion() reports false for such an instance.
     */
    public WrappedSAMLAssertion(STL stl) throws SException {
        super(stl);
    }

    /**
     * Creates a wrapped assertion from a given SAML assertion object
     * @param assertion
     * @param stl
     * @throws SException
     */
    public WrappedSAMLAssertion(Assertion assertion, STL stl) throws SException {
        super(stl);
        this.assertion = assertion;
        // The ID is read from the object; a null assertion makes this throw
        // AssertionObjectAndElementAreNull.
        extractAssertionID(assertion, null);
    }

    /**
     * Creates a wrapped assertion from a given SAML assertion element
     * @param assertionElem being the assertion as an XML DOM element
     * @param stl
     * @throws SException
     */
    public WrappedSAMLAssertion(Element assertionElem, STL stl) throws SException
    {
        super(stl);
        this.assertionElem = assertionElem;
        // The ID is taken from the element's "ID" attribute; a null element makes this throw.
        extractAssertionID(null, assertionElem);
    }

    /**
     * Creates a wrapped assertion from a given SAML assertion element representing an assertion of a specific type, eg. AUT, BLA, ATN
     * @param assertionType string of the assertion type to set
     * @param assertionElem being the assertion as an XML DOM element
     * @param stl
     * @throws SException
     */
    public WrappedSAMLAssertion(String assertionType, Element assertionElem, STL stl) throws SException
    {
        super(assertionType, stl);
        this.assertionElem = assertionElem;
        extractAssertionID(null, assertionElem);
    }

    /**
     * Creates a wrapped assertion from both  a given SAML assertion object as well as an XML DOM element representing such assertion
     * @param assertion object
     * @param assertionElem being the assertion as an XML DOM element
     * @param stl
     * @throws SException
     */
    public WrappedSAMLAssertion(Assertion assertion, Element assertionElem, STL stl) throws SException {
        // Unlike the single-form constructors, no assertion ID is extracted here and neither
        // argument is checked for null.
        super(stl);
        this.assertionElem = assertionElem;
        this.assertion = assertion;
    }

    /**
     * Returns the Assertion as an OpenSAML Assertion object - if the current wrapped assertion does not contain a SAML assertion object will create one on the fly a return the result.
     * @return the assertion as a SAML Assertion object
     */
    public Assertion assertion() throws SException {

        // Lazily parses the element on first call; later calls return the same object until
        // resetAssertion() drops it.
        if (assertion == null) {

            stl.startPart(this.getClass(), "fromElementToAssertion");

            // critical area
            synchronized (assertionElem) {
                // check again if assertion is still null
                if (assertion == null) {
                    if (stl.shouldLog().debug())
                        stl.debug("The assertion object is null - start to create the assertion object from the assertionElem");

                    try {
                        // The cast assumes the element parses to an Assertion.
                        assertion = (Assertion) SAML2Utilities.fromElement(assertionElem);
                    } catch (GeneralSAMLException e) {
                        // The part opened above must be closed here, because the throw skips the
                        // closing call after the block.
                        stl.stopActPart();
                        throw new InternalExternalException(new SException(SExceptionInfoWSSE.UnableToCreateAssertionFromElement, e.getMessage(), "WrappedSAMLAssertion", e), SExceptionInfoWSSE.WSSE_InvalidSecurity);
                    }
                }
            }
            // Reached only on the path that opened the part, so starts and stops stay paired.
            stl.stopActPart();
        }
        return assertion;
    }

    /**
     * Base64 of the serialized element, computed once and kept; neither reset method touches this
     * cached string.
     */
    public String assertionB64() throws SException {
        if (assertionB64 == null) {
            stl.startPart(this.getClass(), "toAssertionB64");
            if (stl.shouldLog().debug())
                stl.debug("The assertion base64 string is null - start to create the assertion b64 from the assertion element");
            try {
                // Goes through assertionElement(), so an instance holding only the object builds
                // and keeps the element first.
                assertionB64 = new XmlSerializer().serialize2B64(assertionElement());
            } catch (Exception e) {
                // Closes the part before the exception leaves; any failure, including one from
                // assertionElement(), is reported as a Base64 creation error.
                stl.stopActPart();
                throw new InternalExternalException(new SException(SExceptionInfoWSSE.UnableToCreateBase64StringFromSAMLAssertionElement, e.getMessage(),
                        "WrappedSAMLAssertion", e), SExceptionInfoWSSE.WSSE_InvalidSecurity);
            }
            stl.stopActPart();
        }
        return assertionB64;
    }

    /**
     * Returns the Assertion as an XML Element - if the current wrapped assertion does not contain a SAML assertion Element will create one on the fly a return the result.
     * @return the assertion as an XML Element
     */
    public Element assertionElement() throws SException {

        // Lazily marshals the object on first call; later calls return the same element until
        // resetAssertionElement() drops it.
        if (assertionElem == null) {
            stl.startPart(this.getClass(), "fromAssertionToElement");

            // critical area
            synchronized (assertion) {
                // check again after lock if assertion is still null
                if (assertionElem == null) {
                    if (stl.shouldLog().debug())
                        stl.debug("The assertion element is null - start to create the assertion element from the assertion object");

                    try {
                        assertionElem = SAML2Utilities.toElement(assertion);
                    } catch (GeneralSAMLException e) {
                        // The part opened above must be closed here, because the throw skips the
                        // closing call after the block.
                        stl.stopActPart();
                        throw new InternalExternalException(new SException(SExceptionInfoWSSE.UnableToCreateElementFromAssertion, e.getMessage(), "WrappedSAMLAssertion", e), SExceptionInfoWSSE.WSSE_InvalidSecurity);
                    }
                }
            }
            stl.stopActPart();
        }
        return assertionElem;
    }

    /**
     * Resets the assertion object and marks the assertion as not validated. Requires the assertion element to be set.
     *
     * @throws SException
     */
    public void resetAssertion() throws SException {

        if (stl.shouldLog().debug())
            stl.debug("WrappedSAMLAssertion - reset the assertion object ");

        // The element must remain, since it is the only source assertion() can rebuild the object
        // from.
        if (assertionElem == null)
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.UnableToResetWrappedAssertinObjectElementIsNull, "WrappedSAMLAssertion"), SExceptionInfoWSSE.WSSE_InvalidSecurity);

        assertion = null;

        // not validated anymore
        validated = false;
        // Validation state belonged to the dropped object, so the rebuilt one must be validated
        // again before checkValidated() passes.
        valid = false;
    }

    /**
     * Resets the assertion element. Requires the assertion object to be set.
     *
     * @throws SException
     */
    public void resetAssertionElement() throws SException {

        if (stl.shouldLog().debug())
            stl.debug("WrappedSAMLAssertion - reset the assertion element ");

        // The object must remain, since assertionElement() rebuilds the element from it;
        // validation flags are left unchanged here.
        if (assertion == null)
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.UnableToResetWrappedAssertinElementObjectIsNull, "WrappedSAMLAssertion"), SExceptionInfoWSSE.WSSE_InvalidSecurity);

        assertionElem = null;
    }

    /**
     * Recreates the assertion from the given element.
     *
     * @throws SException
     */
    public Assertion reCreateAssertion() throws SException {

        if (stl.shouldLog().debug())
            stl.debug("WrappedSAMLAssertion - recreate the assertion object ");

        // Throws if no element is held; otherwise the returned object is freshly parsed and not
        // yet validated.
        resetAssertion();
        return assertion();
    }

    public Element reCreateAssertionElement() throws SException {

        if (stl.shouldLog().debug())
            stl.debug("WrappedSAMLAssertion - recreate the assertion element ");

        // Throws if no object is held; otherwise the returned element is freshly marshalled from
        // the object.
        resetAssertionElement();
        return assertionElement();

    }


    /**
     * The object takes precedence over the element when both are given; with neither, this throws.
     */
    private void extractAssertionID(Assertion assertion, Element assertionElem) throws SException {

        if (assertion != null)
            assertionID = assertion.getID();
        else if (assertionElem != null) {
            assertionID = assertionElem.getAttribute("ID");
        } else {
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.AssertionObjectAndElementAreNull, "WrappedSAMLAssertion"), SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }

        if (assertionID == null) {
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.AssertionIDIsNull, "WrappedSAMLAssertion"), SExceptionInfoWSSE.WSSE_InvalidSecurity);
        }
        // The ID is registered with the log only after passing the null check.
        stl.addIndexIDs(assertionID);
        if (stl.shouldLog().debug())
            stl.debug("WrappedSAMLAssertion - with ID :" + assertionID());
    }


    public boolean includesAssertion()
    {
        // True if either form is held, since each can be derived from the other.
        return assertion != null || assertionElem != null;
    }

    /**
     * Get the cache map which can be used by SAMLAssertionReader for properties of this assertion.
     * @return the reader cache map
     */
    Map<String, Object> raederCache() {
        return readerCache;
    }

    /**
     * Code that fetched the previous map keeps its old contents; only later reads see the empty
     * one.
     */
    public void clearReaderCache() {
        // replace the cache with a new, empty map
        readerCache = new UnmodifiableMap<String, Object>();

    }

    @Override
    public String valuesResolverValueInt(ValueResolverBase resolver, final SusiTransactionData data, boolean notNull) throws SException
    {
        // SAMLAssertionValue resolvers read directly from this assertion; all others get a request
        // allowing STS-issued input (default true) and rejecting unvalidated input (default
        // false).
        if (resolver instanceof SAMLAssertionValue)
            return SAMLAssertionReader.readString(((SAMLAssertionValue) resolver).attribute(), this, notNull);
        else
            return resolver.resolveValue(data, new SAMLResolverRq(resolver.getAttrValBool("allowInputAssertionReceivedFromSTS", true), resolver.getAttrValBool("allowInputAssertionUnvalidated", false), this, null), stl);
    }


    public void addValuesResolverValue(String key, String value) {
        addValuesResolverValue(key, new SAMLCfgValue(value));
    }

    public Element[] toArray() throws SException
    {
        // May build the element from the object if only the object is held.
        return new Element[] { assertionElement() };
    }

    @Override
    public String toString()
    {
        return "WSA [ID: " + assertionID + ", type: " + type() + "]";
    }

    @Override
    public void checkValidated() throws SException {

        // The validated check comes first, so an unchecked assertion reports AssertionNotValidated
        // with WSSE_InvalidSecurity rather than AssertionNotValid with WSSE_InvalidSecurityToken.
        if (!validated())
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.AssertionNotValidated, "type:" + type() + ", ID:" + assertionID(), "WrappedSAMLAssertion"), SExceptionInfoWSSE.WSSE_InvalidSecurity);

        if (!valid())
            throw new InternalExternalException(new SException(SExceptionInfoWSSE.AssertionNotValid, "type:" + type() + ", ID:" + assertionID(), "WrappedSAMLAssertion"), SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
    }

    /**
     * Using NOT_ON_OR_AFTER attribute plus given plusMillis to check if the assertion is still valid
     * @param plusMillis milliseconds added to the current time
     * @param stl
     * @return false if now plus plusMillis is on or after NOT_ON_OR_AFTER, otherwise true
     * @throws SException
     */
    public boolean validFromNow(final int plusMillis, final STL stl) throws SException {

        // NOT_ON_OR_AFTER is read with notNull true. Example: now 11:59:40, plusMillis 30000 gives
        // 12:00:10, which is past a 12:00:00 limit, so the result is false. At exactly the limit
        // the result is false.
        DateTime notAfter = SAMLAssertionReader.NOT_ON_OR_AFTER.read(this, true);
        DateTime now = new DateTime();
        now = now.plusMillis(plusMillis);

        // check if now plus plusMillis is on or after NOT_ON_OR_AFTER
        if (now.getMillis() >= notAfter.getMillis()) {
            if (stl.shouldLog().trace()) {
                stl.trace("assertion validFromNow is FALSE (now+plusMillisFromNow >= NOT_ON_OR_AFTER) - now :" + now + ", notAfter :" + notAfter);
            }
            return false;
        }

        return true;
    }

    /**
     * Converts a list of WrappedSAMLAssertion to an element array
     *
     * @param list of wrapped assertions to create elements
     * @return Element array of assertions
     *
     * @throws SException
     */
    public static Element[] toElementArray(final List<WrappedSAMLAssertion> list) throws SException
    {
        // Null in gives null out; an empty list gives an empty array.
        if (list == null)
            return null;

        List<Element> elemList = new ArrayList<Element>();
        for (WrappedSAMLAssertion wa : list) {
            // May build each element from its object as a side effect.
            elemList.add(wa.assertionElement());
        }

        return elemList.toArray(new Element[elemList.size()]);
    }

}
