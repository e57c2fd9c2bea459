/*
 * Runs the request parsers over two sample messages read from the classpath. Each test first shows
 * that a parser accepts the sample as it is, then changes it with one DOM edit and expects an
 * SException whose info is the expected XDS error. Every test reads the sample fresh, so no edit
 * carries over into another test.
 */
package com.lanbelor.xds.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xml.reader.XmlReader;

/**
 * The rules the XDS parsers apply to the messages they read (samples under xds/): references of
 * a submit's associations, known stored queries, the patient of a request.
 */
class XdsParserRulesTest {

	private final STL stl = new STLSysOut();

	private static Document read(String name) throws Exception {
		// The sample is read from the classpath folder xds, and the stream is closed once the
		// reader has built the document.
		try (InputStream in = XdsParserRulesTest.class.getResourceAsStream("/xds/" + name)) {
			return new XmlReader().read(in);
		}
	}

	/**
	 * Matches elements of any namespace by local name and returns the first one whose id attribute
	 * equals the given id. If none matches, the IllegalArgumentException carrying the id fails the
	 * test, so an edit can never silently change nothing.
	 */
	private static Element byId(Document d, String localName, String id) {
		NodeList nl = d.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nl.getLength(); i++) {
			if (id.equals(((Element) nl.item(i)).getAttribute("id"))) {
				return (Element) nl.item(i);
			}
		}
		throw new IllegalArgumentException(id);
	}

	@Test
	void submitWithDanglingAssociationIsAnUnresolvedReference() throws Exception {
		Document d = read("submit.xml");
		// the RPLC names the replaced document by its registry UUID: resolved by the registry
		new XdsSubmitRqParser(d.getDocumentElement(), stl).mapRelations();

		// Document99 names no object of the submission, so this association now points at nothing
		// the parser can resolve.
		byId(d, "Association", "as02").setAttribute("targetObject", "Document99");
		SException e = assertThrows(SException.class, () -> new XdsSubmitRqParser(d.getDocumentElement(), stl).mapRelations());
		assertSame(SExceptionInfoXDS.IHE_XDSRegistryUnresolvedReferenceException, e.getInfo());
	}

	@Test
	void unknownStoredQueryIsNotSupported() throws Exception {
		Document d = read("query.xml");
		// With no resolver, the patient id is taken from the query's own parameters.
		assertEquals("1234^^^&1.2.40.0.34.99.9&ISO", new XdsQueryRqParser(d.getDocumentElement(), stl).getPatientID(null));

		// Renaming the query id to one the parser does not know makes the constructor itself
		// throw, before any getter is called.
		byId(d, "AdhocQuery", "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d").setAttribute("id", "urn:uuid:00000000-0000-0000-0000-000000000001");
		SException e = assertThrows(SException.class, () -> new XdsQueryRqParser(d.getDocumentElement(), stl));
		assertSame(SExceptionInfoXDS.StoredQueryNotSupported, e.getInfo());
	}

	@Test
	void submitWithoutPatientIdNeedsTheRegistryObjectItRefersTo() throws Exception {
		Document d = read("submit.xml");
		// Removing both external identifiers leaves the submission with no patient id of its own.
		for (String ei : new String[] { "ei01", "ei10" }) {
			Element e = byId(d, "ExternalIdentifier", ei);
			e.getParentNode().removeChild(e);
		}
		XdsSubmitRqParser parser = new XdsSubmitRqParser(d.getDocumentElement(), stl);
		SException e = assertThrows(SException.class, () -> parser.getPatientID(null));
		assertSame(SExceptionInfoXDS.MissingPatientContext, e.getInfo());

		// with a resolver the patient is the one of the replaced registry document
		assertEquals("1234^^^&1.2.40.0.34.99.9&ISO", parser.getPatientID(new XdsPatientIDResolver() {
			@Override
			public String getPatientID(XdsParser p, String withUid, String patIdTag) {
				// The parser must ask for the patient by the tag id of XdsDoc.T_PatId; any other
				// tag fails the test inside the resolver.
				assertEquals(XdsDoc.T_PatId.getId(), patIdTag);
				// Only the UUID of the replaced registry document resolves; any other UUID yields
				// null.
				return "urn:uuid:7c4e3d2a-0b1f-4e5a-9c3d-2f1e0a9b8c7d".equals(withUid) ? "1234^^^&1.2.40.0.34.99.9&ISO" : null;
			}

			@Override
			public String buildCfgHierarchyInfo() {
				return "test";
			}

			@Override
			public boolean allowNullPatID() {
				return false;
			}

			@Override
			public String extraPatIdTag() {
				return null;
			}
		}));
	}
}
