/*
 * Builds one sample request from the ech_0214 package, which asks for a person's information by a
 * pid, and a matching ech_0090 envelope. It marshals each to formatted XML and writes both into an
 * output directory. The two files share one random message id in their names, so they can be
 * paired. The two getters lazily build one JAXBContext per package and cache it in a static field.
 * The synchronized modifier makes sure only one context is built, and each call still gets a fresh
 * Marshaller. Any failure is printed and the program ends without rethrowing.
 */
package com.lanbelor.upi.client;

import ch.ech.xmlns.ech_0058._5.HeaderType;
import ch.ech.xmlns.ech_0058._5.SendingApplicationType;
import ch.ech.xmlns.ech_0090._1.EnvelopeType;
import ch.ech.xmlns.ech_0214._1.Request;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class Main {
	/**
	 * Cached context for the request package; null until the first getUPIMarshaller call. Its
	 * sibling holds the envelope package.
	 */
	private static JAXBContext upijaxbctx = null;
	private static JAXBContext envjaxbctx = null;

	/**
	 * Creates a new Marshaller on each call because JAXB marshallers are not thread-safe, while
	 * the cached context can be shared.
	 */
	public static synchronized Marshaller getUPIMarshaller() throws JAXBException {
		if (upijaxbctx == null) {
			upijaxbctx = JAXBContext.newInstance("ch.ech.xmlns.ech_0214._1");
		}
		Marshaller marsh = upijaxbctx.createMarshaller();
		marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		return marsh;
	}

	public static synchronized Marshaller getEnvMarshaller() throws JAXBException {
		if (envjaxbctx == null) {
			envjaxbctx = JAXBContext.newInstance("ch.ech.xmlns.ech_0090._1");
		}
		Marshaller marsh = envjaxbctx.createMarshaller();
		marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		return marsh;
	}

	public static void main(String[] args) {
		// The output directory is the first argument; without one, the directory written here.
		String dir = args.length > 0 ? args[0] : "/Users/jdoe/tmp/";
		try {
			// One id is used for the header, the envelope and both file names, which is what ties
			// the two output files together.
			String msgId = UUID.randomUUID().toString();
			GregorianCalendar c = new GregorianCalendar();
			c.setTime(new Date());
			// A single timestamp feeds the header date and both envelope dates, so all three carry
			// the same instant.
			XMLGregorianCalendar date = DatatypeFactory.newInstance().newXMLGregorianCalendar(c);

			Request request = new Request();
			HeaderType header = new HeaderType();
			header.setSenderId("T4-375520-6");
			header.setMessageId(msgId);
			header.setMessageType("1021");

			SendingApplicationType sendingApplicationType = new SendingApplicationType();
			sendingApplicationType.setManufacturer("Post");
			sendingApplicationType.setProduct("GW");
			sendingApplicationType.setProductVersion("4.0");

			header.setSendingApplication(sendingApplicationType);
			header.setMessageDate(date);
			header.setAction("5");
			header.setTestDeliveryFlag(true);
			header.setDeclarationLocalReference("Ho\u0302pital XYZ");
			// The JAXB list getter returns the header's own list, so adding to it sets the
			// recipient.
			header.getRecipientId().add("T3-CH-24");
			header.setUniqueIdBusinessTransaction(UUID.randomUUID().toString());
			header.setOurBusinessReferenceId("PDQ Test System");
			
			request.setHeader(header);

			Request.Content content = new Request.Content();
			content.setSPIDCategory("EPD-ID.BAG.ADMIN.CH");
			content.setResponseLanguage("FR");
			Request.Content.GetInfoPersonRequest getInfoPersonRequest = new Request.Content.GetInfoPersonRequest();
			getInfoPersonRequest.setGetInfoPersonRequestId(BigInteger.ONE);
			getInfoPersonRequest.setDetailLevelOfResponse("standard");
			Request.Content.GetInfoPersonRequest.Pid pid = new Request.Content.GetInfoPersonRequest.Pid();
			pid.setVn(7560455909127L);
			getInfoPersonRequest.setPid(pid);
			
			// As with the recipient list, this adds straight into the content's live list of
			// person requests.
			content.getGetInfoPersonRequest().add(getInfoPersonRequest);			
			request.setContent(content);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			getUPIMarshaller().marshal(request, baos);
			// Paths.get joins dir and file name whether or not dir ends in a separator.
			// Files.write creates or overwrites the file, and throws if the directory does not
			// exist.
			Files.write(Paths.get(dir, "data_"+msgId+".xml"), baos.toByteArray());
			
			EnvelopeType env = new EnvelopeType();
			env.setMessageId(msgId);
			// The envelope takes the type as a number while the header took the string "1021", and
			// the two must agree.
			env.setMessageType(1021);
			env.setMessageClass(1);
			env.setSenderId("T4-375520-6");
			env.getRecipientId().add("T3-CH-24");
			env.setEventDate(date);
			env.setMessageDate(date);
			env.setVersion("1.0");
			// A new stream is needed here; reusing the old one would put the request bytes in
			// front of the envelope bytes.
			baos = new ByteArrayOutputStream();
			getEnvMarshaller().marshal(env, baos);
			Files.write(Paths.get(dir, "envl_"+msgId+".xml"), baos.toByteArray());
			
			
		} catch (Exception e) {
			// If a later step fails, files already written stay on disk, for example a data file
			// without its envelope file.
			e.printStackTrace();
		}
	}
}
