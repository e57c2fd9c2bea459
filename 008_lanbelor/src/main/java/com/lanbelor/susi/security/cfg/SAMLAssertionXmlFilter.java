/*
 * Instance filter that accepts or rejects a transaction by reading one value from a SAML assertion
 * and comparing it with the configured "match". afterInitCS reads the path, the match and the
 * reader kind. For SPATH it checks the match and compiles the expression once; for SIMPLE it
 * prefixes the SAML namespace to the path. filter takes the assertion either by assertionType from
 * the transaction's assertion container or from SAMLAssertionTransactionData, and reads the value
 * with the chosen reader. Then "null" and "notNull" test presence, and any other match text is a
 * regular expression the whole value must match.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.SimpleXMLReader;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.inspection.data.CExpression;
import com.lanbelor.xml.inspection.data.CNode;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class SAMLAssertionXmlFilter extends SusiBaseInstanceFilter
{
  // ------------------------------------------------------------
  // Member
  // ------------------------------------------------------------

  private enum XmlReaderImpl
  {
    /**
     * use the internal SAMLAssertionReader
     */
    ASSERTION_READER,
    /**
     * use a SPath expression
     */
    SPATH,
    /**
     * use a simple index xpath like reader... for path like a/b
     */
    SIMPLE
  }

  // ------------------------------------------------------------
  // Filter Object
  // ------------------------------------------------------------
  public static final COBIteratorFilter FILTER_SAML_ASSERTION_IDENTIFICATION = new COBIteratorFilter()
  {
  // Selects SAMLAssertionIdentification objects when iterating configuration children.
  public boolean matches(CodeObject c)
    {
    return c instanceof SAMLAssertionIdentification;
    }
  };


  // ------------------------------------------------------------
  // Member
  // ------------------------------------------------------------

  private String filterPath = null;
  /**
   * Either "null" or "notNull" (both compared ignoring case), or a Java regular expression applied
   * to the full value.
   */
  private String match = null;
  private XmlReaderImpl xmlReaderImpl = null;


  /**
   * the assertion type to which the filter should apply - if not set the assertion of the SAMLAssertionTransactionData is used
   */
  private String assertionType = null;


  /**
   * Compiled SPath expression, set only for SPATH; as a transient field it is not written when the
   * filter is serialized.
   */
  private transient CNode sPathCNode = null;


  private static final long serialVersionUID = 1L;

  //  ------------------------------------------------------------
  // COBAccess implementation
  // ------------------------------------------------------------

  private static final List<String> ALT_INDEX_KEYS = new ArrayList<>();
  static
  {
  ALT_INDEX_KEYS.add("key");
  ALT_INDEX_KEYS.add("path");
  }

  public List<String> alternativeKeyAttribute()
  {
  return ALT_INDEX_KEYS;
  }

  // ------------------------------------------------------------
  // CodeObject implementatios
  // ------------------------------------------------------------

  @Override
  public void afterInitCS() throws CodeSystemException
  {
  super.afterInitCS();

  this.assertionType = getAttrVal("assertionType");

  this.filterPath = getAttrValNotNull("path");
  this.match = getAttrValNotNull("match");
  // Defaults to SIMPLE; the text must equal a constant name exactly, since Enum.valueOf throws
  // IllegalArgumentException for anything else.
  this.xmlReaderImpl = XmlReaderImpl.valueOf(getAttrVal("impl", XmlReaderImpl.SIMPLE.name()));
  // validation
  if (xmlReaderImpl == XmlReaderImpl.SPATH)
    {
    // The SPATH reader yields only null or a text giving the result count, so only a presence test
    // is meaningful for it.
    if (!(this.match.equalsIgnoreCase("null") || this.match.equalsIgnoreCase("notNull")))
      {
      throw new CodeSystemException("SPath can only be used with null or notNull match");
      }
    // we already compile the spath
    try
      {
      // The configured path is appended below the assertion root element, which is matched
      // together with the SAML 2 assertion namespace declaration.
      sPathCNode = new CNode(new CExpression("saml2:Assertion[@xmlns:saml2='urn:oasis:names:tc:SAML:2.0:assertion']/"+filterPath));
      }
    catch (Exception e)
      {
      throw new CodeSystemException(e);
      }
    }
  else if (xmlReaderImpl == XmlReaderImpl.SIMPLE)
    {
    // Example: path "Subject/NameID" becomes
    // "NS:urn:oasis:names:tc:SAML:2.0:assertion,Subject/NameID" for SimpleXMLReader.
    filterPath = "NS:urn:oasis:names:tc:SAML:2.0:assertion,"+filterPath;
    }
  }

  public boolean filter(SusiTransactionData data, SusiFilterObject obj, STL l) throws CodeSystemException
  {

  try
    {
    WrappedSAMLAssertion assertion = null;
    if(assertionType != null)
      {
      if(l.shouldLog().debug())
        {
        l.debug("SAMLAssertionXmlFilter: extracting Assertion with assertionType: " + assertionType);
        }
      // With assertionType set, the transaction data may be of any type; the assertion is looked
      // up by type in the container obtained from it.
      assertion = SusiSoapSecurityTransaction.assertionContainer(true, false, data, "SAMLAssertionXmlFilter").assertionNN(assertionType);
      if(l.shouldLog().debug())
        {
        l.debug("SAMLAssertionXmlFilter: Assertion with assertionType: " + assertionType + " extracted Successfully");
        }
      }
    else if (!(data instanceof SAMLAssertionTransactionData))
      {
      // Without assertionType, the filter needs the assertion held by
      // SAMLAssertionTransactionData; any other data is a configuration error.
      throw new CodeSystemException("Transaction data not instanceof SAMLAssertionTransactionData");
      }
    else
      {
      assertion = ((SAMLAssertionTransactionData)data).assertion();
      }

    if (l.shouldLog().debug())
      {
      l.debug("SAMLAssertionXmlFilter with path:"+filterPath+", and match :"+ match+", using xmlReaderImpl :"+xmlReaderImpl);
      }
    String string = null;

    if (xmlReaderImpl == XmlReaderImpl.ASSERTION_READER)
      {
      // ASSERTION_READER uses the path exactly as configured, with no namespace prefix added.
      string = SAMLAssertionReader.readString(filterPath, assertion, false);
      }
    else  if (xmlReaderImpl == XmlReaderImpl.SIMPLE)
      {
      string = (new SimpleXMLReader()).getSinglePathValue(filterPath, assertion.assertionElement());
      }
    else
      {
      ArrayList<Node> resultList =  XmlInspector.compareNodes(assertion.assertionElement(), sPathCNode);
      if (resultList.size() == 0)
        {
        string = null;
        }
      else
        {
        // Any non-null string marks at least one matching node; the count appears only in this
        // text.
        string = "found '"+resultList.size()+"' results";
        }
      }

    // Example: match "notNull" with the value "abc" returns true; match "notNull" with a null
    // value falls through and returns false at the null check below.
    if (match.equalsIgnoreCase("null") && string == null)
      {
      if (l.shouldLog().debug())
        {
        l.debug("SAMLAssertionXmlFilter with path:"+filterPath+", << MATCHED with NULL>>");
        }
      return true;
      }
    if (match.equalsIgnoreCase("notNull") && string != null)
      {
      if (l.shouldLog().debug())
        {
        l.debug("SAMLAssertionXmlFilter with path:"+filterPath+", << MATCHED with NOT NULL>>");
        }
      return true;
      }

    if (string == null)
      {
      if (l.shouldLog().debug())
        {
        l.debug("SAMLAssertionXmlFilter with path:"+filterPath+", << NOT matched >> value :null, match :"+ match);
        }
      return false;
      }
    // String.matches requires the whole value to match: the match "urn:.*" accepts "urn:a" but not
    // "x urn:a".
    if (string.matches(match))
      {
      if (l.shouldLog().debug())
        {
        l.debug("SAMLAssertionXmlFilter with path:"+filterPath+", << MATCHED >> value :"+string+", match :"+ match);
        }
      return true;
      }
    if (l.shouldLog().debug())
      {
      l.debug("SAMLAssertionXmlFilter with path:"+filterPath+", << NOT matched >> value :"+string+", match :"+ match);
      }
    return false;
    }
  catch (SException e)
    {
    // Errors from reading the assertion are converted to CodeSystemException, the only checked
    // exception that filter declares.
    throw new CodeSystemException(e);
    }
  catch (CodeSystemException e)
    {
    // Rethrown unchanged, so the generic Exception handler below does not wrap it a second time.
    throw e;
    }
  catch (Exception e)
    {
    throw new CodeSystemException(e);
    }

  }


}
