/*
 * Hands out JAXB marshallers and unmarshallers for any bound class. It keeps one JAXBContext per
 * Java package in a shared Hashtable, keyed by the package part of the class name, and creates a
 * new marshaller or unmarshaller on each request. toString uses the marshaller path to render an
 * object as formatted XML text.
 */
package com.lanbelor.upi.client;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

public class MarshallerProvider {
	private static Hashtable<String, JAXBContext> upijaxbctx = new Hashtable<>();

	public static synchronized Unmarshaller getUPIUnmarshaller(Class<?> clazz) throws JAXBException {
		// Strips the simple name, so ch.ech.xmlns.ech_0214._1.Request gives the key
		// ch.ech.xmlns.ech_0214._1.
		String packageName = clazz.getCanonicalName().substring(0, clazz.getCanonicalName().lastIndexOf("."));
		JAXBContext jaxbxtx = upijaxbctx.computeIfAbsent(packageName, x -> {
			try {
				return JAXBContext.newInstance(x);
			} catch (JAXBException e) {
				// The lambda cannot throw the checked JAXBException, so it is wrapped.
				// computeIfAbsent then stores nothing, and a later call tries again.
				throw new RuntimeException(e);
			}
		});
		Unmarshaller ret = jaxbxtx.createUnmarshaller();
		return ret;
	}

	public static synchronized Marshaller getUPIMarshaller(Class<?> clazz) throws JAXBException {
		String packageName = clazz.getCanonicalName().substring(0, clazz.getCanonicalName().lastIndexOf("."));
		JAXBContext jaxbxtx = upijaxbctx.computeIfAbsent(packageName, x -> {
			try {
				return JAXBContext.newInstance(x);
			} catch (JAXBException e) {
				throw new RuntimeException(e);
			}
		});
		Marshaller ret = jaxbxtx.createMarshaller();
		// Formatted output means toString returns indented, multi-line XML.
		ret.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		return ret;
	}
	
	/**
	 * Returns null for a null object, and decodes the bytes as UTF-8, the marshaller's encoding.
	 */
	public static String toString(Object obj) throws JAXBException {
		String ret = null;
		if (obj != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Marshaller m = getUPIMarshaller(obj.getClass());
			if (m != null) {
				m.marshal(obj, baos);
				ret = new String(baos.toByteArray(), StandardCharsets.UTF_8);
			}
		}
		return ret;
	}
}
