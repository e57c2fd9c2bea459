/*
 * Rewrites the paging links of outgoing R4 FHIR bundles so that the _offset and _getpagesoffset
 * query parameters carry the same value, and records each link's old and new URL as trace content
 * on the request's STL logger. outgoingResponse walks the bundle's links and parses each query
 * string. It calls removeQueryParameter to strip an old _getpagesoffset before appending the
 * copied value.
 */
package com.lanbelor.susi.http.hapi.interceptor;

import ca.uhn.fhir.context.FhirVersionEnum;
import ca.uhn.fhir.rest.api.server.RequestDetails;
import ca.uhn.fhir.rest.server.exceptions.AuthenticationException;
import ca.uhn.fhir.rest.server.interceptor.InterceptorAdapter;
import ca.uhn.fhir.rest.server.servlet.ServletRequestDetails;
import ca.uhn.fhir.util.UrlUtil;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.hl7.fhir.instance.model.api.IBaseBundle;
import org.hl7.fhir.instance.model.api.IBaseResource;
import org.hl7.fhir.r4.model.Bundle;

public class PagingOffsetInterceptorAdapter extends InterceptorAdapter {


	public boolean outgoingResponse(RequestDetails theRequestDetails,
	                               IBaseResource theResponseObject)
			throws AuthenticationException {

		// The cast assumes a servlet-based request. The STL logger is read from the servlet
		// request attribute "STL" and may be null, in which case only the logging is skipped.
		ServletRequestDetails details = (ServletRequestDetails) theRequestDetails;
		STL stl = null;
		try {
			stl = (STL) details.getServletRequest().getAttribute("STL");
		} catch (Exception e) {
			if (stl != null) {
				stl.error(e.getMessage(), e);
			}
			throw new RuntimeException(e);
		}

		if (theResponseObject instanceof IBaseBundle) {
			// The version is checked before the cast to the R4 Bundle class, so bundles of other
			// FHIR versions pass through unchanged.
			if (((IBaseBundle) theResponseObject).getStructureFhirVersionEnum()
					.isEquivalentTo(FhirVersionEnum.R4)) {
				StringBuilder linkUrlsStrBuilder = new StringBuilder();
				Bundle bundle = (Bundle) theResponseObject;
				for (Bundle.BundleLinkComponent link : bundle.getLink()) {
					linkUrlsStrBuilder
							.append("------------ " + link.getRelation() + " ------------")
							.append("\n");
					String currentUrl = link.getUrl();
					linkUrlsStrBuilder.append("currentUrl: " + currentUrl).append("\n");
					String newUrl = currentUrl;
					Map<String, String[]> paramMap =
							UrlUtil.parseQueryString(UrlUtil.parseUrl(currentUrl).getParams());
					// When _offset is present it takes precedence: for
					// "?_getpages=a&_getpagesoffset=10&_offset=20" the old _getpagesoffset is
					// removed and "&_getpagesoffset=20" is appended. Only the first value of a
					// repeated parameter is used.
					if (paramMap.containsKey("_offset") && paramMap.get("_offset").length >= 1) {
						newUrl = removeQueryParameter(newUrl, "_getpagesoffset");
						newUrl += "&_getpagesoffset=" + paramMap.get("_offset")[0];
					}
					// The reverse copy only runs when _offset is absent, so a link never ends up
					// with two _offset values.
					if (paramMap.containsKey("_getpagesoffset")
							&& paramMap.get("_getpagesoffset").length >= 1
							&& !paramMap.containsKey("_offset")) {
						newUrl += "&_offset=" + paramMap.get("_getpagesoffset")[0];
					}
					linkUrlsStrBuilder.append("newUrl: " + newUrl).append("\n");
					link.setUrl(newUrl);
				}
				// The log text is built for every link, but it is only attached when trace logging
				// is enabled and at least one link was seen.
				if (stl != null && stl.shouldLogTrace() && linkUrlsStrBuilder.length() > 0) {
					stl.addContent(STLLevel.TRACE,
							new STLContentString(linkUrlsStrBuilder.toString(), "Modified_LinkUrls"));
				}
			}
		}
		// Returning true lets the server go on and send the response.
		return true;
	}

	/**
	 * Rebuilds the URL without any occurrence of the named parameter. If the URL cannot be parsed
	 * it is returned unchanged.
	 */
	private String removeQueryParameter(String url, String parameterName) {
		URIBuilder uriBuilder = null;
		try {
			uriBuilder = new URIBuilder(url);
			List<NameValuePair> queryParameters = uriBuilder.getQueryParams();
			Iterator<NameValuePair> queryParameterItr = queryParameters.iterator();
			while (queryParameterItr.hasNext()) {
				NameValuePair queryParameter = queryParameterItr.next();
				if (queryParameter.getName().equals(parameterName)) {
					queryParameterItr.remove();
				}
			}
			uriBuilder.setParameters(queryParameters);
			return uriBuilder.build().toString();
		} catch (URISyntaxException e) {
			return url;
		}
	}
}
