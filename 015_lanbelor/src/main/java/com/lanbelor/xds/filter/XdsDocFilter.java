/*
 * Validates a value resolved from an XDS request, choosing the request parser by SOAP action:
 * submit-type actions use the submit parser, and retrieve and remove actions use the parsers held
 * by the transaction instance. afterInitCS must run first, since it locates the XdsValuesResolver
 * child that every filter call depends on and defaults the "attribute" setting to that resolver's
 * key. The resolved value then goes through the inherited validate method, whose boolean result is
 * the filter result.
 */
package com.lanbelor.xds.filter;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiCacheObjectHandler;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiInstanceFilter;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.cfg.XdsValuesResolver;
import com.lanbelor.xds.parser.XdsRemoveDocumentsRqParser;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public class XdsDocFilter extends ValueValidator implements SusiInstanceFilter
{
  private static final long   serialVersionUID = 1L;
  /**
   * Set once in afterInitCS and read by filter and resolver(); it stays null until then.
   */
  private XdsValuesResolver   resolver = null;

  public void afterInitCS() throws CodeSystemException
  {
    // Takes the first child that passes the XdsValuesResolver class filter; a null result is
    // treated as a configuration error.
    resolver = (XdsValuesResolver) new IteratorCOBImpl( getChilds(), new COBIteratorFilter[] {
        new COBIteratorFilterClass( XdsValuesResolver.class ) } ).next();
    if ( resolver == null )
      throw new CodeSystemException( "NO XdsValuesResolver used in: " + buildCfgHierarchyInfo() );
    // An explicit "attribute" setting wins; only when it is absent is the resolver key used, and
    // this is set before super.afterInitCS() runs.
    if ( getAttrVal( "attribute" ) == null )
      setAttribute( "attribute", resolver.getKey() );
    super.afterInitCS();
  }

  public boolean filter( SusiTransactionData data, SusiFilterObject obj, STL l ) throws CodeSystemException
  {
    try
    {
      SusiSoapTransactionData d = (SusiSoapTransactionData) data;
      l.debug( buildCfgHierarchyInfo() + " - start to handle XdsDocFilter for action: " + d.soapActionRqStr() );
      XdsTransactionInstance xdsTrans = (XdsTransactionInstance) d.getCachedObject( "SusiTransactionInstance" );
      // Branches are tested in this order, so an action containing both a submit fragment and
      // "Retrieve" or "Remove" takes the submit branch.
      if ( d.soapActionRqStr().indexOf( "Register" ) != -1 || d.soapActionRqStr().indexOf( "Update" ) != -1
          || d.soapActionRqStr().indexOf( "Delete" ) != -1
          || d.soapActionRqStr().indexOf( "NotificationConsumer/Notify" ) != -1 )
      {
        XdsSubmitRqParser parser;
        try
        {
          if ( xdsTrans != null )
          {
            l.trace( buildCfgHierarchyInfo() + " - use SUSI_TRANSACTION_INSTANCE to get submitRequestParser" );
            parser = xdsTrans.submitRequestParser();
          }
          else
            parser = (XdsSubmitRqParser) d.getCachedObject( "XdsAssocInstanceFilterSubmitParser", new SusiCacheObjectHandler()
            {
              @Override
              public Object getObject4Chache( String key ) throws Exception
              {
                l.trace( buildCfgHierarchyInfo() + " - parse submit request to get submitRequestParser" );
                return new XdsSubmitRqParser( d.soapRqBodyRootElem(), l );
              }
            } );
        }
        catch ( Exception e1 )
        {
          throw new CodeSystemException( e1 );
        }
        boolean b = validate( resolver.resolveValue( data, parser, l ), l, false );
        l.debug( buildCfgHierarchyInfo() + " - return: "+ b );
        return b;
      }
      else if ( d.soapActionRqStr().indexOf( "Retrieve" ) != -1 )
      {
        // Retrieve and remove parsers come only from the transaction instance, so unlike the
        // submit branch there is no fallback parse and a missing instance is an error.
        if ( xdsTrans == null )
          throw new CodeSystemException( "XdsTrans is Null, action is: " + d.soapAction().rqAction() );
        XdsRetrieveRqParser retrieveParser = xdsTrans.retrieveRequestParser();
        boolean b = validate( resolver.resolveValue( data, retrieveParser, l ), l, false );
        l.debug( buildCfgHierarchyInfo() + " - return: "+ b );
        return b;
      }
      else if ( d.soapActionRqStr().indexOf( "Remove" ) != -1 )
      {
        if ( xdsTrans == null )
          throw new CodeSystemException( "XdsTrans is Null, action is: " + d.soapAction().rqAction() );
        XdsRemoveDocumentsRqParser removeParser = xdsTrans.removeDocRequestParser();
        boolean b = validate( resolver.resolveValue( data, removeParser, l ), l, false );
        l.debug( buildCfgHierarchyInfo() + " - return: "+ b );
        return b;
      }
      else
        throw new CodeSystemException(
            "XdsDocFilter received NO submitActions, action is: " + d.soapAction().rqAction() );
    }
    catch ( SException e )
    {
      // Any SException raised inside is rethrown wrapped in a new CodeSystemException.
      throw new CodeSystemException( e );
    }
  }

  public XdsValuesResolver resolver()
  {
    return resolver;
  }

}
