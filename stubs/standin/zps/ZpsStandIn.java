package standin.zps;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.datatype.DatatypeFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.dalvelia.announcement.ws.AnzeigeTod;
import com.dalvelia.announcement.ws.AnzeigeTodMed;
import com.dalvelia.announcement.ws.AnzeigeTodRequest;
import com.dalvelia.announcement.ws.AnzeigeTodResponse;
import com.dalvelia.announcement.ws.EntityInfo;
import com.dalvelia.announcement.ws.Fault;
import com.dalvelia.announcement.ws.Message;
import com.dalvelia.announcement.ws.PvpTokenType;
import com.dalvelia.announcement.ws.Request;
import com.dalvelia.announcement.ws.Response;
import com.dalvelia.announcement.ws.Security;
import com.dalvelia.announcement.ws.ServerInfo;
import com.dalvelia.announcement.ws.ServiceFault;
import com.dalvelia.announcement.ws.ZpsPort;

import jakarta.jws.WebService;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.ws.Endpoint;

/**
 * STAND-IN for the ZPS service (a remote government registry that cannot be had here): a JAX-WS endpoint of the binding's
 * ZpsPort. It checks the request (a PVP token with a participant and the role ZPS_PST_ANZEIGER, a death announcement
 * with the date of death, the encrypted medical part, which it decrypts with the private key of the sample's test
 * certificate) and answers an AnzeigeTodResponse with a new entity id and the time it was created, or the ZPS fault.
 * <p>
 * Start: {@code mvn -q exec:java -Dexec.mainClass=standin.zps.ZpsStandIn [-Dexec.args="port keystore password"]}
 * (defaults 9128, spiritCfg/config/tls/server.p12, susi-sample); address http://localhost:&lt;port&gt;/zps.
 */
@WebService(endpointInterface = "com.dalvelia.announcement.ws.ZpsPort", serviceName = "ZpsService", portName = "JBoss",
		targetNamespace = "http://bmi.gv.at/namespace/zps/20120930")
public class ZpsStandIn implements ZpsPort {

	private static final AtomicLong ENTITY_IDS = new AtomicLong(System.currentTimeMillis() / 1000);

	private final PrivateKey key;

	public ZpsStandIn(PrivateKey key) {
		this.key = key;
	}

	/** the endpoint published at http://localhost:port/zps, with the first private key of the PKCS#12 store */
	public static Endpoint start(int port, String keystore, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, password.toCharArray());
		}
		PrivateKey key = (PrivateKey) ks.getKey(ks.aliases().nextElement(), password.toCharArray());
		return Endpoint.publish("http://localhost:" + port + "/zps", new ZpsStandIn(key));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9128;
		start(port, args.length > 1 ? args[1] : "spiritCfg/config/tls/server.p12", args.length > 2 ? args[2] : "susi-sample");
		System.out.println("ZPS stand-in at http://localhost:" + port + "/zps");
		Thread.currentThread().join();
	}

	@Override
	public Response service(Request request, Security security) throws ServiceFault {
		PvpTokenType token = security == null ? null : security.getPvpToken();
		if (token == null || token.getAuthenticate() == null || token.getAuthenticate().getParticipantId() == null || token.getAuthorize() == null
				|| token.getAuthorize().getRole().stream().noneMatch(r -> "ZPS_PST_ANZEIGER".equals(r.getValue()))) {
			throw fault("ZPS-0401", "Keine Berechtigung: pvpToken ohne Teilnehmer oder ohne Rolle ZPS_PST_ANZEIGER");
		}
		if (!(request.getRequestDetail() instanceof AnzeigeTodRequest detail) || detail.getAnzeigeTod() == null) {
			throw fault("ZPS-0400", "Keine Anzeige Tod");
		}
		AnzeigeTod anzeige = detail.getAnzeigeTod();
		if (anzeige.getSterbeZeit() == null || anzeige.getSterbeZeit().getDatum() == null) {
			throw fault("ZPS-0422", "Sterbezeit: Datum fehlt");
		}
		if (anzeige.getAnzeigeTodMed() != null || anzeige.getAnzeigeTodMedEncoded() == null) {
			throw fault("ZPS-0423", "Medizinischer Teil nicht verschluesselt");
		}
		try {
			decrypt(anzeige.getAnzeigeTodMedEncoded());
		} catch (Exception e) {
			throw fault("ZPS-0424", "Medizinischer Teil nicht lesbar");
		}
		try {
			GregorianCalendar now = new GregorianCalendar();
			EntityInfo created = new EntityInfo();
			created.setEntityId(ENTITY_IDS.incrementAndGet());
			created.setCreated(DatatypeFactory.newInstance().newXMLGregorianCalendar(now));
			Message message = new Message();
			message.setText("Anzeige Tod angelegt");
			AnzeigeTodResponse answer = new AnzeigeTodResponse();
			answer.setMessage(message);
			answer.setEntityInfoCreated(created);
			ServerInfo info = new ServerInfo();
			info.setGeneriertAm(created.getCreated());
			info.setServerTransaktionNr(BigInteger.valueOf(created.getEntityId()));
			Response response = new Response();
			response.setServerInfo(info);
			response.setResponseDetail(answer);
			return response;
		} catch (Exception e) {
			throw fault("ZPS-0500", e.getMessage());
		}
	}

	/** RSA-encrypted AES key (modulus length), 16 bytes IV, AES/CBC/ISO10126 data: the AnzeigeTodMed */
	private AnzeigeTodMed decrypt(byte[] data) throws Exception {
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", new BouncyCastleProvider());
		rsa.init(Cipher.DECRYPT_MODE, key);
		int n = (((java.security.interfaces.RSAKey) key).getModulus().bitLength() + 7) / 8;
		byte[] aesKey = rsa.doFinal(Arrays.copyOfRange(data, 0, n));
		Cipher aes = Cipher.getInstance("AES/CBC/ISO10126Padding", new BouncyCastleProvider());
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(Arrays.copyOfRange(data, n, n + 16)));
		byte[] xml = aes.doFinal(Arrays.copyOfRange(data, n + 16, data.length));
		return (AnzeigeTodMed) JAXBContext.newInstance(AnzeigeTodMed.class).createUnmarshaller().unmarshal(new ByteArrayInputStream(xml));
	}

	private static ServiceFault fault(String code, String text) {
		Fault f = new Fault();
		f.setErrorCode(code);
		f.setErrorMessage(text);
		return new ServiceFault(text, f);
	}
}
