/*
 * Command-line check of one SAML assertion stored as an XML file. It registers the security
 * classes, bootstraps OpenSAML, reads the "TokenClient" configuration for a trust store, parses
 * the file and validates the assertion against that store's certificates and a one-element URI
 * list.
 */
package com.lanbelor.susi.security;

import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.AssertionValidator;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLValidator;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.security.saml.OpenSAMLBootstrap;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Document;

/**
 * validates the given assertion
 */
public class TokenValidatorClient {
	
	/**
	 * start from command line
	 * @param args command line arguments
	 */
	public static void main( String args[] ) {
		try {
			COBClassModelSecurity.init();
			new OpenSAMLBootstrap().initSingleton( new STLSysOut() );
			if( args==null || args.length==0 ) {
				throw new Exception( "NO assertion XML specified for validation" );
			}
			SusiCfg cfg = (SusiCfg) new SUSICfgAccess( "TokenClient" ).cs();
			// The trust store is looked up by a fixed name, and the cast throws ClassCastException
			// if that entry has another type; the catch below turns that into exit status 1.
			TrustStoreCfg trustStore = (TrustStoreCfg) cfg.filter().findObject( "TokenValidatorTrustStore", true );
			System.out.println( "start to validate :" + new File( args[0] ).getAbsolutePath() );
            Document doc = new XmlReader().read( new File( args[0] ) );
			SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement( doc.getDocumentElement() ) );
			List<URI> ar = new ArrayList<URI>();
			ar.add( new URI( "https://elga-online.at/ETS" ) );
			validator.validate( trustStore.trustedCertificates(), 90000000, ar );
			System.out.println( "*********************************" );
			System.out.println( "******* assertion is valid *******" );
			System.out.println( "*********************************" );
		}catch( Throwable e ) {
			e.printStackTrace();
			System.exit( 1 );
		}finally {
		    System.exit( 0 );
		}
	}

} // end of TokenValidatorClient
