package com.lanbelor.susi;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import jakarta.servlet.Servlet;

/**
 * The embedded Jetty of the service tests: a free loopback port, the test code system written with that port into a
 * temporary code system folder, and the SUSI servlets as web.xml deploys them (servlet name = service key, mapping
 * /name/*, SUSI_CS, async supported).
 */
public final class TestJetty {
	final Server server = new Server();
	public final int port;
	/** the context's URL, ending with "/" */
	public final String base;
	public final ServletContextHandler context;

	/**
	 * Opens the port, writes src/test/resources/spiritCfg/cs/cs/cs.xml with @PORT@ and each from/to pair of replace replaced
	 * to csDir/cs/cs.xml and points SPIRIT_CODESYSTEM_DIR at csDir.
	 */
	public TestJetty(Path csDir, String cs, String contextPath, String... replace) throws Exception {
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		connector.open();
		port = connector.getLocalPort();
		base = "http://localhost:" + port + (contextPath.endsWith("/") ? contextPath : contextPath + "/");
		try (InputStream in = TestJetty.class.getResourceAsStream("/spiritCfg/cs/" + cs + "/" + cs + ".xml")) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("@PORT@", "" + port);
			for (int i = 0; i < replace.length; i += 2)
				text = text.replace(replace[i], replace[i + 1]);
			Files.writeString(Files.createDirectories(csDir.resolve(cs)).resolve(cs + ".xml"), text);
		}
		System.setProperty("SPIRIT_CODESYSTEM_DIR", csDir.toString());
		context = new ServletContextHandler(contextPath);
		context.setInitParameter("SUSI_CS", cs);
	}

	/** each name as a servlet of the type on /name/*, loaded at the start */
	public TestJetty servlets(Class<? extends Servlet> type, String... names) {
		for (String name : names)
			servlet(name, type, 1);
		return this;
	}

	public TestJetty servlet(String name, Class<? extends Servlet> type, int initOrder) {
		ServletHolder holder = new ServletHolder(name, type);
		holder.setInitOrder(initOrder);
		holder.setAsyncSupported(true);
		context.addServlet(holder, "/" + name + "/*");
		return this;
	}

	public TestJetty start() throws Exception {
		server.setHandler(context);
		server.start();
		return this;
	}

	public void stop() throws Exception {
		server.stop();
		System.clearProperty("SPIRIT_CODESYSTEM_DIR");
	}
}
