/*
 * Validates values picked from an HL7 v2 message by an XPath expression. afterInitCS prepares an
 * XPathResolver that uses Saxon, reads the expression from the 'attribute' setting and registers
 * namespace prefixes. validate accepts either a HAPI Message, which it encodes to HL7 XML and
 * parses into a DOM, or a ready DOM Document. It evaluates the expression to strings and passes
 * them to the inherited validation. main is a manual run against a message file.
 */
package com.lanbelor.susi.hl7.v2.client;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.DefaultXMLParser;
import ca.uhn.hl7v2.parser.PipeParser;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.susi.core.filter.ExtendedCodeValidator;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.xpath.XMLNamespaceResolver;
import com.lanbelor.xml.xpath.XPathResolver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Document;

/**
 * XML message specific value validator implementation
 */
public class V2XMLValueValidator extends ValueValidator
{
    private static final long serialVersionUID = -224279105123173604L;
    private String xpath = null;
    /**
     * Built only in afterInitCS, so a validate call before initialisation fails, and that failure
     * is wrapped in an SException.
     */
    private XPathResolver xPathResolver = null;

    /**
     * CS initialization
     * @throws CodeSystemException by internal errors
     */
    @Override
    public void afterInitCS() throws CodeSystemException
    {
        super.afterInitCS();

        XMLNamespaceResolver namespaceResolver = new XMLNamespaceResolver();

        xPathResolver = new XPathResolver(namespaceResolver);
        xPathResolver.setUseSaxon(true);

        xpath = getAttrValNotNull("attribute");

        // Prefixes come from the key and value of each child of the optional 'namespaces' item;
        // without that item, none are registered.
        CodeItem cob = getCI("namespaces");
        if(cob != null)
            cob.getChilds().forEach(x -> namespaceResolver.put(x.getKey(),x.getValue()));
    }

    /**
     * perform validation
     * @throws SException by internal errors
     * @param a_Obj object which has to be validated
     * @param a_STL STL
     * @param a_Extension extended attributes
     * @param a_ThrowOnNegativeResult if set an exception will be raised in case of negative validation result
     * @return validation result: true, false if the validation failed and a_ThrowOnNegativeResult is not set otherwise an exception will be raised
     */
    @Override
    public boolean validate(Object a_Obj, STL a_STL, ExtendedCodeValidator a_Extension, boolean a_ThrowOnNegativeResult) throws SException
    {
        List<String> values = null;
        try
        {
            Document document = null;
            // Any other input type raises IllegalArgumentException, which the catch below turns
            // into an SException like every other failure.
            if(a_Obj instanceof Message)
                document = new XmlReader().read(new DefaultXMLParser().encode((Message)a_Obj));
            else if (a_Obj instanceof Document)
                document = (Document)a_Obj;
            else
                throw new IllegalArgumentException("V2XMLValueValidator accepts only objects of type: Message and Document");

            // Null and blank results are dropped; for example, ["A", " ", null] becomes ["A"].
            values = xPathResolver.resolveValues(document,xpath,String.class);
            if(values != null)
                values.removeIf(x -> x == null || x.trim().isEmpty());
        }
        catch(Exception exc)
        {
            throw new SException(SExceptionInfoHL7V2Server.UnableToTranformV2Message,exc.getMessage(),
                    "V2XMLValueValidator",exc);
        }

        // An empty or missing result list is passed as null, so the inherited check sees an absent
        // value rather than an empty list.
        return super.validate((values == null || values.size() == 0) ? null : values,a_STL,a_Extension,a_ThrowOnNegativeResult);
    }

    /**
     * main
     * @param a_Args args
     */
    public static void main(String[] a_Args)
    {
        try
        {
            // The lines of the file named by the first argument, or of a default file, are joined
            // with carriage returns, the segment separator the pipe parser expects.
            Message msg = new PipeParser().parse(
                    Files.readAllLines(Paths.get(a_Args.length > 0 ? a_Args[0] : "/Users/someuser/tmp/Covid.txt")).stream()
                        .collect(Collectors.joining("\r")));

            System.out.println(new DefaultXMLParser().encode(msg));

            V2XMLValueValidator validator = new V2XMLValueValidator();
            // Attributes are set by hand before afterInitCS, because afterInitCS reads 'attribute'
            // to get the XPath.
            validator.setAttributes(new HashMap<>());
            validator.getAttributes().put("key", "validator");
            validator.getAttributes().put("attribute", "string(//*:OBX[*:OBX.3/*:CE.1='RNA']/*:OBX.5/*:CE.1)");
            validator.getAttributes().put("nullCheck", "NOTNULL");

            validator.afterInitCS();
            validator.validate(msg,new STLSysOut());

        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }

    }
}
