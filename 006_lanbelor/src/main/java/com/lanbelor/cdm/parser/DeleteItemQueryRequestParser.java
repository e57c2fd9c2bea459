/*
 * Wraps a request element so that its homeCommunityID value can be read through the base parser's
 * getValue.
 */
package com.lanbelor.cdm.parser;

import com.lanbelor.cdm.define.soap.DeleteItemQueryRequest;
import com.lanbelor.xml.parser.XmlParser;

import org.w3c.dom.Element;

public class DeleteItemQueryRequestParser extends XmlParser<DeleteItemQueryRequest.Attribute>
{
    public DeleteItemQueryRequestParser(Element element) throws Exception
    {
        super(element);
    }

    /**
     * The value is returned as stored, without conversion.
     */
    public String getHomeCommunityId() { return getValue(DeleteItemQueryRequest.Attribute.homeCommunityID); }

}
