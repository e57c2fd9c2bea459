/*
 * Strips SourcePatientInfo values from each document of a submit request, or of a query response
 * for other actions, keeping only values that fully match the optional "keep" regular expression.
 * The DOM nodes are removed in place, and a Slot whose values were all removed is removed along
 * with them.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.List;

import org.w3c.dom.Node;

public class CleanSrcPatInfo extends XdsSubmitRqHandler
{

  @Override
  protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
  {
    trans.stl().debug( "CleanSrcPatInfo - start to remove CleanSrcPatInfo Elements" );
    // Without "keep", every value is removed.
    String keep = handler().getAttrVal( "keep", null );
    XdsSubmitRqQueryRspParser parser = trans.isSubmitAction() ? trans.submitRequestParser() : trans
        .queryResponseParser();
    for ( XdsDoc doc : parser.getDocs() )
    {
      boolean changed = false;
      XdsValueStringList srcPatInfo = XdsDoc.T_SourcePatientInfo.read( doc, false );
      trans.stl().debug("try to clean");
      if (srcPatInfo==null)
        continue;
      Node slot = null;
      List<Node> xmlRefs = null; 
      try
      {
        // A failure reading the XML references skips just this document.
        xmlRefs = (List)srcPatInfo.getXmlRef();
      } catch ( Exception e )
      {
        continue;
      }
      if (xmlRefs==null)
        continue;
      boolean allRemoved = true;
      for ( Node n : xmlRefs )
      {
        String val = n.getNodeValue();
        // A null node value is matched as the text "null".
        if ( keep != null && ("" + val).matches( keep ) )
        {
          trans.stl().trace( "keep value :" + val );
          allRemoved = false;
          continue;
        }
        changed = true;
        // text node -> Value -> ValueList -> Slot
        Node value = n.getParentNode();
        Node valueList = n.getParentNode().getParentNode();
        slot = valueList.getParentNode();
        trans.stl().trace( "remove '" + value + "[" + val + "], from valueList:" + valueList );
        valueList.removeChild( value );
      }
      // The tag map entry is dropped after a change, so the document no longer holds the value
      // read before the removal.
      if ( changed )
        doc.getTagMap().remove( XdsDoc.T_SourcePatientInfo.getId() );
      // slot is set only when a value was removed, so a document whose list was empty, or whose
      // values were all kept, keeps its Slot. slot is the parent of the last value removed.
      if ( allRemoved && slot != null )
      {
        trans.stl().trace( "all removed - remove '" + slot + ", from :" + slot.getParentNode() );
        slot.getParentNode().removeChild( slot );
      }
    }
    return HandlerTerminationCondition.CONTINUE;
  }
}
