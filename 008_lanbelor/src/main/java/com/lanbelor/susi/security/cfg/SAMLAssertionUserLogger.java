/*
 * Records organisation and user details taken from a SAML assertion on the transaction log STL.
 * Four optional resolvers are looked up in afterInitCS. Each extract method returns null when its
 * resolver is absent or yields null; otherwise it adds the value to the log index, IDs as index
 * IDs and names as index text. The add methods combine an ID and a name into an STLOrganization or
 * an STLUser and set it on the log only when at least one of the two is non-null.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLOrganization;
import com.lanbelor.translog.log.obj.STLUser;

public class SAMLAssertionUserLogger extends CI
{
  // ------------------------------------------------------------
  // Member
  // ------------------------------------------------------------

  private static final long serialVersionUID = 1L;

  private ValueResolverBase organisationName = null;
  private ValueResolverBase organisationID   = null;
  private ValueResolverBase userName = null;
  private ValueResolverBase userID   = null;

  // ------------------------------------------------------------
  // CodeObject implementations
  // ------------------------------------------------------------

  @Override
  public void afterInitCS() throws CodeSystemException
  {
  super.afterInitCS();
  // Each of the four resolvers may be absent; a null field makes the matching extract method
  // return null instead of failing.
  organisationName = (ValueResolverBase)getCP("organisationName");
  organisationID   = (ValueResolverBase)getCP("organisationID");
  userName = (ValueResolverBase)getCP("userName");
  userID   = (ValueResolverBase)getCP("userID");
  }


  /**
   * Organisation comes before user. An SException from any resolver stops the remaining steps, and
   * index entries or objects already added to the log stay there.
   */
  public void addOrganizationAndUserToSTL(SusiTransactionData data, WrappedSAMLAssertion ass, STL stl) throws SException
  {
  addOrganizationToSTL(data, ass, stl);
  addUserToSTL(data, ass, stl);
  }

  public STLOrganization addOrganizationToSTL(SusiTransactionData data, WrappedSAMLAssertion ass, STL stl) throws SException
  {
  String oId = extractOrgID(data, ass, stl);
  String oName = extractOrgName(data, ass, stl);

  if (stl.shouldLog().debug())
    {
    stl.debug("SAMLAssertionUserLogger - extracted organisationID :"+oId+", organisationName :"+oName);
     }
  STLOrganization org = null;
  // Example: ID "42" with no name still produces an organisation with a null name; with both null,
  // nothing is set on the log and null is returned.
  if (oId != null || oName != null )
    {
    org = new STLOrganization(oId, oName);
    stl.setOrganization(org);
    }
  return org;
  }

  public String extractOrgID(SusiTransactionData data, WrappedSAMLAssertion ass, STL stl) throws SException
  {
  String oId = null;
  if(organisationID != null)
    {
    // Each extract call builds a fresh SAMLResolverRq around the given assertion, with the same
    // fixed arguments as the other extract methods.
    oId = organisationID.resolveValue(data, new SAMLResolverRq(true, true, ass, null),stl);
    if(oId != null)
      {
      stl.addIndexIDs(oId);
      }
    }
  return oId;
  }

  public String extractOrgName(SusiTransactionData data, WrappedSAMLAssertion ass, STL stl) throws SException
  {
  String oId = null;
  if(organisationName != null)
    {
    oId = organisationName.resolveValue(data, new SAMLResolverRq(true, true, ass, null),stl);
    if(oId != null)
      {
      // Names go to the free-text index, while IDs go to addIndexIDs.
      stl.addIndexText(oId);
      }
    }
  return oId;
  }

  public STLUser  addUserToSTL(SusiTransactionData data, WrappedSAMLAssertion ass, STL stl) throws SException
  {

  String id = extractUserID(data, ass, stl);
  String name = extractUserName(data, ass, stl);

  if (stl.shouldLog().debug())
    {
    stl.debug("SAMLAssertionUserLogger - extracted userID :"+id+", userName :"+name);
     }
  STLUser usr = null;
  if (id != null || name != null )
    {
    usr = new STLUser(id, name);
    stl.setUser(usr);
    }
  return usr;
  }

  public String extractUserID(SusiTransactionData data, WrappedSAMLAssertion ass, STL stl) throws SException
  {
  String id = null;
  if(userID != null)
    {
    id = userID.resolveValue(data, new SAMLResolverRq(true, true, ass, null),stl);
    if (id != null)
      {
      stl.addIndexIDs(id);
      }
    }
  return id;
  }

  public String extractUserName(SusiTransactionData data, WrappedSAMLAssertion ass, STL stl) throws SException
  {
  String name = null;
  if(userName != null)
    {
    name =  userName.resolveValue(data, new SAMLResolverRq(true, true, ass, null),stl);
    if (name != null)
      {
      stl.addIndexText(name);
      }
    }
  return name;
  }

}
