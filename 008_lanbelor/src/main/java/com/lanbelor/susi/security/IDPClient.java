/*
 * Builds one SAML assertion from the token issuer config named by the first argument and from
 * name=value attributes given in the rest, logs it and writes it to a file named after the config.
 * The attributes reach the issuer only through a transaction data object that caches the attribute
 * container, and the issuer is built with that data. Any failure, including missing arguments, is
 * printed and gives exit status 1.
 */
package com.lanbelor.susi.security;

import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.saml.SAMLAttributeValueResourceContainer;
import com.lanbelor.susi.security.saml.TokenIssuerUtil;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.wstrust.WSTrustLib;
import com.lanbelor.xml.writer.XmlDumpUtil;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * used for testing a specific {@link TokenIssuerCfg}. It creates an assertion for the given config and the given
 * name=value attribute arguments, prints it to the console and writes it to a file
 */
public class IDPClient
{

  public static void main( String[] args ) throws Exception
  {
    int status = 0;
    try
    {

      COBClassModelSecurity.init();
      WSTrustLib.init();

      SusiCfg cfg = (SusiCfg) new SUSICfgAccess( "TokenClient" ).cs();

      STLSysOut stl = new STLSysOut();
      stl.info( "Used TokenIssuer config is :" + args[ 0 ] );

      SusiTransactionData data = new SusiTransactionDataImpl()
      {

      };
      SAMLAttributeValueResourceContainer assertionContainer = new SAMLAttributeValueResourceContainer();
      // The same container instance is cached, so attributes added to it below are still visible
      // through data.
      data.storeCachedObject( "SAMLAttributeResourceContainer", assertionContainer );

      // Starts at 1 because args[0] holds the config name.
      for( int i = 1; i < args.length; i++ )
      {
        // The limit of 2 keeps later '=' signs in the value: "role=a=b" gives name "role" and
        // value "a=b". An argument with no '=' makes parts[1] throw, which ends with status 1.
        String[] parts = args[ i ].split( "=", 2 );
        List<String> list = SUtil.str2List( parts[ 1 ] );
        // A value that str2List yields as one element is stored as the raw string; several
        // elements are stored as the list.
        if( list.size() == 1 )
        {
          assertionContainer.put( parts[ 0 ], parts[ 1 ] );
        }
        else
        {
          assertionContainer.put( parts[ 0 ], list );
        }
      }

      // A config of another type fails this cast and ends the run with status 1.
      TokenIssuerCfg issuerCfg = (TokenIssuerCfg) cfg.filter().findObject( args[ 0 ], true );
      TokenIssuerUtil issuer = new TokenIssuerUtil( issuerCfg, data, stl );

      WrappedSAMLAssertion assertion = new WrappedSAMLAssertion( issuer.createAssertion(), stl );
      stl.info( "Assertion craeted for issuer config :" + args[ 0 ] );
      stl.info( "\n\n" );
      stl.info( XmlDumpUtil.elemToString( assertion.assertionElement() ) );
      stl.info( "\n\n" );
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new XmlSerializer().serialize( SAML2Utilities.toElement( assertion.assertion() ), out );
      // The path is relative, so config "demo" is written to "demo.xml" in the working directory.
      FileSystemUtil.writeBytesToFile( new File( args[ 0 ] + ".xml" ), XmlDumpUtil.elemToByteATransformer( assertion.assertionElement() ) );

    }
    catch( Throwable e )
    {
      e.printStackTrace();
      status = 1;
    }
    finally
    {
      // Exits with status 0 on success and 1 after a failure, so scripts can tell success from
      // failure by the exit code.
      System.exit( status );
    }
  }
}
