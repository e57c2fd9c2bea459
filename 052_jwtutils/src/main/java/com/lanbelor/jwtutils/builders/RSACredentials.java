package com.lanbelor.jwtutils.builders;

import com.auth0.jwt.algorithms.Algorithm;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * An RSA key pair for RS256: the public key verifies, the private key (may be null) signs.
 */
public class RSACredentials
{
	private final PublicKey  publicKey;
	private final PrivateKey privateKey;

	public RSACredentials(X509Certificate certificate, PrivateKey privateKey)
	{
		this(certificate == null ? null : certificate.getPublicKey(), privateKey);
	}

	public RSACredentials(PublicKey publicKey, PrivateKey privateKey)
	{
		this.publicKey  = publicKey;
		this.privateKey = privateKey;
	}

	public Algorithm getAlgorithm()
	{
		return Algorithm.RSA256((RSAPublicKey) publicKey, (RSAPrivateKey) privateKey);
	}
}
