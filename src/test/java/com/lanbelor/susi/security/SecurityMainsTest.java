/*
 * Runs the command-line mains of the security package and checks what they print or write. issue()
 * links the project's spiritCfg into a temporary working directory, runs IDPClient there in a
 * child JVM and keeps the written SampleIdP.xml in issued. The two validator tests then run
 * TokenValidatorClient in a child JVM on that file or on a changed copy. The mains that return
 * normally run in this JVM, with System.out captured by printed. unlink removes the link once all
 * tests are done.
 */
package com.lanbelor.susi.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lanbelor.susi.security.cfg.resolver.ActDateValue;
import com.lanbelor.susi.security.jwt.JWTAttributesExtractionUtils;
import com.lanbelor.susi.security.jwt.handler.CognitoSignatureBuilder;

/**
 * The mains of 008. IDPClient and TokenValidatorClient end with System.exit, so they run as the
 * program runs: in a JVM of their own on the test class path, in a working directory whose
 * spiritCfg is the shipped one (code system TokenClient, key stores of spiritCfg/config/tls).
 */
class SecurityMainsTest {

	/**
	 * Working directory of every child JVM; it holds the spiritCfg link and the XML files the
	 * mains write and read.
	 */
	@TempDir
	static Path dir;

	/**
	 * Text of the assertion IDPClient wrote; the tests only read it, and the changed copy goes to
	 * a file of its own.
	 */
	static String issued;

	@BeforeAll
	static void issue() throws Exception {
		// Relative spiritCfg paths of a child JVM started in dir resolve through this link to the
		// project's configuration; creating it needs a file system with symbolic links.
		Files.createSymbolicLink(dir.resolve("spiritCfg"), Path.of("spiritCfg").toAbsolutePath());
		// Passing the child's output as the message means a failed issue shows what IDPClient
		// printed.
		String out = run(IDPClient.class, "SampleIdP", "subject=Dr. Anna Muster", "roles=doctor,nurse");
		assertTrue(Files.exists(dir.resolve("SampleIdP.xml")), out);
		issued = Files.readString(dir.resolve("SampleIdP.xml"));
	}

	@AfterAll
	static void unlink() throws Exception {
		// Deletes only the link, not the linked configuration, before the temporary directory goes
		// away.
		Files.delete(dir.resolve("spiritCfg"));
	}

	static String run(Class<?> main, String... args) throws Exception {
		return run(0, main, args);
	}

	static String run(int status, Class<?> main, String... args) throws Exception {
		// Starts the java of the running installation with this JVM's class path, so the child
		// sees the same compiled classes and libraries.
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(List.of(args));
		// With stderr merged into stdout, the exception texts the tests look for are part of out.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		// Reading to end of stream before waitFor keeps the child from blocking on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// If the child is still running after 60 seconds, the assertion fails before exitValue is
		// read.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
		assertEquals(status, p.exitValue(), out);
		return out;
	}

	static String printed(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The autoflush stream makes every println reach the buffer at once.
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			// Restored in finally, so a throwing main still gives System.out back.
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	void idpClientIssuesASignedAssertionThatTokenValidatorClientAccepts() throws Exception {
		assertTrue(issued.contains("<saml2:Issuer>urn:susi:sample:idp</saml2:Issuer>"), issued);
		assertTrue(issued.contains(">Dr. Anna Muster</saml2:AttributeValue>"), issued);
		assertTrue(issued.contains(">doctor</saml2:AttributeValue><saml2:AttributeValue") && issued.contains(">nurse<"), issued);
		assertTrue(issued.contains("<saml2:Audience>https://elga-online.at/ETS</saml2:Audience>"), issued);
		String out = run(TokenValidatorClient.class, "SampleIdP.xml");
		assertTrue(out.contains("******* assertion is valid *******"), out);
	}

	@Test
	void tokenValidatorClientRefusesAnAssertionWithABrokenSignature() throws Exception {
		// Changing the subject text after signing leaves the signature over the old content, so
		// the validator has to exit with status 1.
		Files.writeString(dir.resolve("changed.xml"), issued.replace("Dr. Anna Muster", "Dr. Eve Muster"));
		String out = run(1, TokenValidatorClient.class, "changed.xml");
		assertTrue(out.contains("InvalidSecurityTokenException: the signature of assertion"), out);
		assertFalse(out.contains("assertion is valid"), out);
	}

	@Test
	void jwtAttributesExtractionUtilsPrintsTheClaimsOfItsSampleToken() {
		String out = printed(() -> JWTAttributesExtractionUtils.main(new String[0]));
		assertTrue(out.contains("purpose_of_use=[TREATMENT, 1.2.3.4.5.6, TREATMENT]"), out);
		assertTrue(out.contains("SubjectOrganizationID=testOrgId") && out.contains("iss=urn:tiani-spirit:sts"), out);
	}

	@Test
	void cognitoSignatureBuilderParsesTheRequestDate() {
		String out = printed(() -> CognitoSignatureBuilder.main(new String[0]));
		// "\n20230519" means a printed line begins with the compact date.
		assertTrue(out.contains("resolved to 2023-05-19T23:59:36") && out.contains("\n20230519"), out);
	}

	@Test
	void actDateValuePrintsTheCurrentUtcTime() {
		String out = printed(() -> ActDateValue.main(new String[0])).trim();
		// The pattern needs exactly three fraction digits and a Z, and the parsed time must lie
		// within a minute of this JVM's clock.
		assertTrue(out.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"), out);
		assertTrue(Math.abs(Instant.parse(out).toEpochMilli() - System.currentTimeMillis()) < 60000, out);
	}
}
