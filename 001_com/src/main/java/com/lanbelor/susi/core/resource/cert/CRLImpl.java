package com.lanbelor.susi.core.resource.cert;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.security.CRLCfg;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.List;

/**
 * Element "CRL": the certificate revocation lists read from "crlPath", a file (DER or PEM, one or
 * more lists) or a directory of such files; a relative path is taken from the working directory.
 */
public class CRLImpl extends SusiResourceImpl implements CRLCfg {

	private static final long serialVersionUID = 1L;

	private transient List<X509CRL> crls = new ArrayList<X509CRL>();

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		File path = new File(getAttrValNotNull("crlPath")).getAbsoluteFile();
		File[] files = path.isDirectory() ? path.listFiles(File::isFile) : new File[] { path };
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for (File f : files) {
				try (InputStream in = new FileInputStream(f)) {
					for (CRL crl : cf.generateCRLs(in)) {
						crls.add((X509CRL) crl);
					}
				}
			}
		} catch (Exception e) {
			throw new CodeSystemException("Unable to read CRL :" + path + " in :" + buildCfgHierarchyInfo(), e);
		}
	}

	@Override
	public List<X509CRL> getCRL() {
		return crls;
	}
}
