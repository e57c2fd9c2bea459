/*
 * Decides whether a transaction passes by checking one attribute of a JWT token taken from the
 * transaction's token container. afterInitCS reads the configuration and must run before filter is
 * called. The attribute value is then tested against "null", "notNull" or a regular expression.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.jwt.WrappedJWTToken;
import com.lanbelor.susi.security.transaction.SusiHttpSecurityTransaction;
import com.lanbelor.translog.log.msg.STL;

/**
 * Filter implementation to filter on criteria found on JWT Token content.<br/>
 * The attribute value is matched against "null", "notNull" or a regular expression.
 */
public class JWTTokenFilter extends SusiBaseInstanceFilter
{
  /**
   * Holds "null" or "notNull" in any letter case; any other value is treated as a regular
   * expression that must match the whole attribute value.
   */
  private String match = null;
  private String attribute = null;
  /**
   * Optional; when it is absent, the container's single assertion is used instead of a typed
   * lookup.
   */
  private String tokenType = null;

  /** serialization id** */
  private static final long serialVersionUID = 1L;

  /**
   * filter dereferences attribute and match, so both are required here, while tokenType may stay
   * null.
   */
  @Override
  public void afterInitCS() throws CodeSystemException
  {
    super.afterInitCS();
    this.tokenType = getAttrVal("tokenType");
    this.attribute = getAttrValNotNull("attribute");
    this.match = getAttrValNotNull("match");
  }

  public boolean filter(SusiTransactionData trans, SusiFilterObject args, STL stl) throws CodeSystemException
  {
    try
    {
      WrappedJWTToken token = null;

      if (this.tokenType != null)
      {
        stl.info("JWTTokenFilter: extracting Assertion with assertionType: " + this.tokenType);
        token = SusiHttpSecurityTransaction.tokenContainer(true, false, trans, this.getClass().getName())
            .assertionNN(this.tokenType);
      }
      else
      {
        stl.info("JWTTokenFilter: extracting single Assertion with no assertionType");
        token = SusiHttpSecurityTransaction.tokenContainer(true, false, trans, this.getClass().getName())
            .singleAssertion();
      }

      // This is logged before the null check, so "extracted" also appears when no token was found.
      stl.info("JWTTokenFilter: Assertion with assertionType: " + this.tokenType + " extracted Successfully");

      if (token == null)
      {
        stl.info("JWTTokenFilter: Assertion with assertionType: " + this.tokenType + " not found");
        return false;
      }

      String string = token.getAttributeValue(this.attribute);

      // With match "NULL" and no value, this returns true. With match "null" and a present value,
      // it falls through and the value is tested against the regex "null".
      if (this.match.equalsIgnoreCase("null") && string == null)
      {
        stl.info("JWTTokenFilter with attribute:" + this.attribute + ", << MATCHED with NULL>>");
        return true;
      }
      else if (this.match.equalsIgnoreCase("notNull") && string != null)
      {
        stl.info("JWTTokenFilter with attribute:" + this.attribute + ", << MATCHED with NOT NULL>>");
        return true;
      }
      else
      {
        // A missing value never passes a regex match, and it also fails when match is "notNull".
        if (string == null)
        {
          stl.info("JWTTokenFilter with attribute:" + this.attribute + ", << NOT matched >> value :null" + ", match :"
              + this.match);
          return false;
        }
        else
        {
          // String.matches needs a full match, so "ab" fails against "a" but passes against "a.*".
          if (string.matches(this.match))
          {
            stl.info("JWTTokenFilter with attribute:" + this.attribute + ", << MATCHED >> value :" + string + ", match :"
                + this.match);
            return true;
          }
          else
          {
            stl.info("JWTTokenFilter with attribute:" + this.attribute + ", << NOT matched >> value :" + string
                + ", match :" + this.match);
            return false;
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, including an invalid regular expression in match, is rethrown as a
      // CodeSystemException.
      throw new CodeSystemException(e);
    }
  }
}
