/*
 * Loads the Fabric identity the client acts as. The certificate text and the private key bytes are
 * read from the paths in the configuration, and the key is decoded with the default crypto suite.
 * Both then become the enrollment of a minimal User, and the consumer configuration reads the
 * settings, the crypto suite and the user from here.
 */
package com.lanbelor.hyperledger.client.configuration;

import com.lanbelor.config.interfaces.blockchain.HLClientCfg;
import com.lanbelor.hyperledger.client.HLException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.hyperledger.fabric.sdk.Enrollment;
import org.hyperledger.fabric.sdk.User;
import org.hyperledger.fabric.sdk.identity.X509Enrollment;
import org.hyperledger.fabric.sdk.security.CryptoPrimitives;
import org.hyperledger.fabric.sdk.security.CryptoSuite;

/**
 * The Fabric client settings of a {@link HLClientCfg}: peer, channel, chaincode and the user, whose PEM certificate and private
 * key are read from their files.
 */
public class HLClientConfiguration {

	private final HLClientCfg cfg;
	private final CryptoSuite cryptoSuite;
	private final User user;

	public HLClientConfiguration(HLClientCfg cfg) throws IOException, HLException {
		this.cfg = cfg;
		// Read errors of either file propagate as IOException; only the decoding below is wrapped
		// in HLException.
		String cert = Files.readString(Path.of(cfg.userCertPath()), StandardCharsets.US_ASCII);
		byte[] key = Files.readAllBytes(Path.of(cfg.userKeyPath()));
		try {
			this.cryptoSuite = CryptoSuite.Factory.getCryptoSuite();
			// The key bytes are decoded by CryptoPrimitives, so the default suite must be that
			// class; any other suite fails the cast, and that failure also ends as HLException.
			this.user = new FabricUser(cfg.userName(), cfg.mspId(), new X509Enrollment(((CryptoPrimitives) cryptoSuite).bytesToPrivateKey(key), cert));
		} catch (Exception e) {
			throw new HLException("Unable to read the Hyperledger user " + cfg.userName() + " : " + e.getMessage(), e);
		}
	}

	public HLClientCfg cfg() {
		return cfg;
	}

	public CryptoSuite cryptoSuite() {
		return cryptoSuite;
	}

	public User user() {
		return user;
	}

	/**
	 * Identity with only a name, an MSP id and an enrollment; it has no roles, and its account and
	 * affiliation are null.
	 */
	private static final class FabricUser implements User {

		private final String name;
		private final String mspId;
		private final Enrollment enrollment;

		FabricUser(String name, String mspId, Enrollment enrollment) {
			this.name = name;
			this.mspId = mspId;
			this.enrollment = enrollment;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Set<String> getRoles() {
			return Collections.emptySet();
		}

		@Override
		public String getAccount() {
			return null;
		}

		@Override
		public String getAffiliation() {
			return null;
		}

		@Override
		public Enrollment getEnrollment() {
			return enrollment;
		}

		@Override
		public String getMspId() {
			return mspId;
		}
	}
}
