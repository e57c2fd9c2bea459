/*
 * Reads every AddOrder element of the wrapped request into one map per order, keyed by attribute
 * name. The elements are searched in the namespace that DeleteItemQueryResponse defines, not one
 * of AddOrderRequest's own. The base parser holds the root element given to the constructor, and
 * getAddOrders can be called any time after construction.
 */
package com.lanbelor.cdm.parser;

import com.lanbelor.cdm.define.soap.AddOrderRequest;
import com.lanbelor.cdm.define.soap.DeleteItemQueryResponse;
import com.lanbelor.generalpurpose.utils.time.TimeTool;
import com.lanbelor.xml.parser.XmlParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AddOrderRequestParser extends XmlParser<AddOrderRequest.AddOrder.Attribute>
{
    public AddOrderRequestParser(Element rootElement) throws Exception
    {
        super(rootElement);
    }

    public ArrayList<HashMap<String, Object>> getAddOrders()
    {
        ArrayList<HashMap<String, Object>> orders = new ArrayList<>();
        // When no element matches, the loop never runs and an empty list is returned.
        NodeList listOrders = getElementsByTagName(DeleteItemQueryResponse.Namespace.toString(), AddOrderRequest.AddOrder.NodeName);
        for(int i = 0; i < listOrders.getLength(); i++)
        {
            Element el = (Element)listOrders.item(i);
            HashMap<String, Object> order = new HashMap<>();
            order.put(AddOrderRequest.AddOrder.Attribute.bpkgh + "", el.getAttribute(AddOrderRequest.AddOrder.Attribute.bpkgh + ""));
            // A missing type attribute reads as an empty string, so the Integer constructor throws
            // NumberFormatException and no list is returned at all.
            order.put(AddOrderRequest.AddOrder.Attribute.type + "", new Integer(el.getAttribute(AddOrderRequest.AddOrder.Attribute.type + "")));
            order.put(AddOrderRequest.AddOrder.Attribute.timestamp + "", TimeTool.strgUTC2DateTime(el.getAttribute(AddOrderRequest.AddOrder.Attribute.timestamp + "")));
            order.put(AddOrderRequest.AddOrder.Attribute.docid + "", el.getAttribute(AddOrderRequest.AddOrder.Attribute.docid + ""));
            orders.add(order);
        }
        return orders;
    }
}
