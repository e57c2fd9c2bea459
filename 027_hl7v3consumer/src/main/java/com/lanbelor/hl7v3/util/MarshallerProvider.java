package com.lanbelor.hl7v3.util;

import com.lanbelor.hl7v3.ws.common.ObjectFactory;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Patient;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

/**
 * Marshallers and unmarshallers of the HL7 v3 messages: one shared context of the generated types (PIX manager, PDQ
 * supplier and XCPD gateway messages are all in it); marshallers and unmarshallers are not thread-safe, so each call
 * creates its own.
 */
public class MarshallerProvider
{
	private static JAXBContext context;

	public static synchronized JAXBContext getContext() throws JAXBException
	{
		if(context == null)
			context = JAXBContext.newInstance(ObjectFactory.class);
		return context;
	}

	private static Marshaller marshaller() throws JAXBException
	{
		Marshaller m = getContext().createMarshaller();
		m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		return m;
	}

	public static Marshaller getPixManagerMarshaller() throws JAXBException
	{
		return marshaller();
	}

	public static Unmarshaller getPixManagerUnmarshaller() throws JAXBException
	{
		return getContext().createUnmarshaller();
	}

	public static Marshaller getPdqSupplierMarshaller() throws JAXBException
	{
		return marshaller();
	}

	/**
	 * reads also a bare PDQ response patient (a patient element, as attached to feed messages) from an input stream, as
	 * PRPAMT201310UV02Patient
	 */
	public static Unmarshaller getPdqSupplierUnmarshaller() throws JAXBException
	{
		Unmarshaller u = getContext().createUnmarshaller();
		return (Unmarshaller)Proxy.newProxyInstance(Unmarshaller.class.getClassLoader(), new Class<?>[] { Unmarshaller.class }, (proxy, method, args) ->
		{
			try
			{
				if(method.getName().equals("unmarshal") && args.length == 1 && args[0] instanceof InputStream in)
				{
					DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
					f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					f.setXIncludeAware(false);
					f.setExpandEntityReferences(false);
					f.setNamespaceAware(true);
					Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
					return "patient".equals(root.getLocalName()) ? u.unmarshal(root, PRPAMT201310UV02Patient.class).getValue() : u.unmarshal(root);
				}
				return method.invoke(u, args);
			}
			catch(InvocationTargetException e)
			{
				throw e.getCause();
			}
		});
	}

	public static Marshaller getXcpdGatewayMarshaller() throws JAXBException
	{
		return marshaller();
	}

	public static Unmarshaller getXcpdGatewayUnmarshaller() throws JAXBException
	{
		return getContext().createUnmarshaller();
	}
}
