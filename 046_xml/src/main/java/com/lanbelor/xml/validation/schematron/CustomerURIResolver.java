package com.lanbelor.xml.validation.schematron;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.apache.xerces.dom.DOMInputImpl;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Resolves files that schemas and schematrons include: relative to the including file when its
 * location is known, else relative to the base directory given.
 */
public class CustomerURIResolver implements URIResolver, LSResourceResolver {

	private final File baseDir;

	public CustomerURIResolver(String baseDir) {
		this.baseDir = new File(baseDir);
	}

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		File f = file(href, base);
		if (!f.isFile())
			throw new TransformerException("included file not found :" + f.getAbsolutePath());
		return new StreamSource(f);
	}

	@Override
	public LSInput resolveResource(String type, String namespace, String publicId, String systemId, String baseURI) {
		if (systemId == null)
			return null;
		File f = file(systemId, baseURI);
		try {
			return new DOMInputImpl(publicId, f.toURI().toString(), baseURI, new FileInputStream(f), null);
		} catch (IOException e) {
			return null;
		}
	}

	File file(String href, String base) {
		if (href.startsWith("file:"))
			return new File(URI.create(href));
		if (new File(href).isAbsolute())
			return new File(href);
		if (base != null && base.startsWith("file:"))
			return new File(URI.create(base).resolve(href.replace(" ", "%20")));
		return new File(baseDir, href);
	}
}
