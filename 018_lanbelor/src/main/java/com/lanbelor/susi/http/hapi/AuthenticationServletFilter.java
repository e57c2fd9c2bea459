/*
 * Gates requests to the FHIR servlet on a SAML assertion once validation is switched on in
 * configuration. init reads the service entry named by the context parameter "service" and sets
 * the active flag. When the flag is on, init also loads the trust store that doFilter later uses.
 * doFilter rejects a non-preflight request with 401 when it has no assertion or validation throws,
 * and then does not call the chain. All other requests pass through unchanged.
 */
package com.lanbelor.susi.http.hapi;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.AssertionValidator;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLValidator;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STLSysOut;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class AuthenticationServletFilter implements Filter {

	/**
	 * Stays false when the service entry or its flag is missing, so requests then pass without any
	 * check.
	 */
	private boolean isAuthenticationValidationActive = false;
	private TrustStoreCfg trustStore = null;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		try {
			SusiCfg cfg = (SusiCfg) new SUSICfgAccess("FHIRAuthenticationFilter").cs();
			String serviceName = filterConfig.getServletContext().getInitParameter("service");
			CodeItem service = cfg.getCI(serviceName);
			if (service != null) {
				CodeItem active = service.getCI("AuthenticationValidationActive");
				if (active != null) {
					// A Boolean built from a string is true only for "true" in any letter case.
					// Any other value gives false.
					isAuthenticationValidationActive = new Boolean(active.getValue());


					if (isAuthenticationValidationActive) {
						COBClassModelSecurity.init();
						cfg = (SusiCfg) new SUSICfgAccess("TokenClient").cs();
						// Loaded only when validation is active, which matches the only path in
						// doFilter that reads it.
						trustStore = (TrustStoreCfg) cfg.filter().findObject("TokenValidatorTrustStore", true);
					}
				}
			}
		} catch ( Exception e ) {
			// Wrapping any configuration failure lets the container see that the filter failed to
			// start.
			throw new ServletException(e);
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		// CORS preflight requests are passed on without validation.
		if (isAuthenticationValidationActive) {
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			// A request counts as preflight only when it is OPTIONS and carries either
			// Access-Control-Request header. For example, OPTIONS with
			// Access-Control-Request-Method: POST skips the check, but a bare OPTIONS is still
			// validated.
			boolean isPreflight = "OPTIONS".equalsIgnoreCase(httpRequest.getMethod())
					&& (httpRequest.getHeader("Access-Control-Request-Method") != null || httpRequest.getHeader("Access-Control-Request-Headers") != null);
			if (!isPreflight) {
				try {
					Element[] assertion = SusiUtil.getAssertion(true, null, (HttpServletRequest) request, new STLSysOut());
					// A null result and an empty array are both rejected, and returning early
					// keeps the request from reaching the chain.
					if (assertion == null || assertion.length == 0) {
						((HttpServletResponse) response).sendError(401);
						return;
					}
					// Only the first assertion is checked.
					WrappedSAMLAssertion samlAssertion = new WrappedSAMLAssertion(assertion[0], new STLSysOut());
					SAMLValidator validator = new AssertionValidator(samlAssertion.assertion());
					validator.validate(trustStore.trustedCertificates(), 0, new ArrayList<>());

				} catch (Exception e) {
					// Any exception, whether from parsing, validation or a missing trust store,
					// becomes a 401.
					e.printStackTrace();
					((HttpServletResponse) response).sendError(401);
					return;
				}
			}
		}
		// Reached when validation is off, when the request is a preflight, or when the assertion
		// has been validated.
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {}
}
