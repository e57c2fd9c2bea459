/*
 * Configuration node for one SAML assertion type. It reads the mandatory "type" attribute and
 * gathers its child value resolvers, its value validators and a SAMLAssertionUserLogger, which
 * callers read through the accessors. During afterInitCS the type is pushed into each child
 * SAMLAssertionValue resolver, which is then initialized again. Before afterInitCS has run, every
 * accessor returns null.
 */
package com.lanbelor.susi.security.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.security.cfg.resolver.SAMLAssertionValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SAMLAssertionIdentification extends SusiResourceImpl
{
  // ------------------------------------------------------------
  // Member
  // ------------------------------------------------------------

  private static final long serialVersionUID = 1L;


  private String assertionType = null;

  private Map<String, ValueResolverBase> valuesResolver = null;

  private List<ValueValidator> valuesToValidate = null;

  private SAMLAssertionUserLogger userLogger = null;

  // ------------------------------------------------------------
  // COBAccess implementation
  // ------------------------------------------------------------

  private static final List<String> ALT_INDEX_KEYS = new ArrayList<>();
  /**
   * A single static list shared by all instances; alternativeKeyAttribute hands out this same
   * list, naming the attributes besides the main key under which an instance can be found.
   */
  static
  {
  ALT_INDEX_KEYS.add("key");
  ALT_INDEX_KEYS.add("type");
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
  assertionType = getAttrValNotNull("type");

  // pass the assertion type on to the SAML assertion value resolvers and re-initialize them
  valuesResolver = new IteratorCOBImpl(getChilds(), new COBIteratorFilter[]{new COBIteratorFilterClass(ValueResolverBase.class)}).getKeyMap(false);
  for (ValueResolverBase<?> vr : valuesResolver.values())
    {
    if (vr instanceof SAMLAssertionValue)
      {
      ((SAMLAssertionValue)vr).setAttribute("assertionType", assertionType);
      vr.afterInitCS();
      }
    }

  IteratorCOB<ValueValidator> it = new IteratorCOBImpl<ValueValidator>(ValueValidator.COB_FILTER_VALUE_VALIDATORS, getChilds())
                                         {
                                         //just using it for generic access
                                         };
  valuesToValidate = it.getList();


  // The cast throws ClassCastException if the referenced item is not a SAMLAssertionUserLogger.
  userLogger = (SAMLAssertionUserLogger)getCI("SAMLAssertionUserLogger");
  // The parent initialization runs last here, after this node's own fields are filled; the other
  // classes in this package call it first.
  super.afterInitCS();
  }


  // ------------------------------------------------------------
  // Access functions
  // ------------------------------------------------------------

  public String assertionType()
  {
  return assertionType;
  }

  public Map<String, ValueResolverBase> valuesResolver()
  {
  return valuesResolver;
  }

  public List<ValueValidator> valuesValidators()
  {
  return valuesToValidate;
  }

  public SAMLAssertionUserLogger userLogger()
  {
  return userLogger;
  }




}
