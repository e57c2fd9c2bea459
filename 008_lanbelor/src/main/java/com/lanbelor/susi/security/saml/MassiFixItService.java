/*
 * Singleton service that, when initialised, sends one GET request to a configured web service
 * endpoint and logs the response body; destroying it does nothing.
 */
package com.lanbelor.susi.security.saml;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.service.SingletonService;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.msg.STL;

public class MassiFixItService extends SingletonService
{
	private static final long serialVersionUID = 1L;
	
	public void initSingleton(final STL stl) throws Throwable 
	{
		stl.warn("take care - robin is doing some tests here ...");
		// Looks up the endpoint stsWse_ETS_KBS inside the Endpoints group of the service
		// configuration.
		WSE etsWse = susiCfg().filter().endpoints("Endpoints").filter().wsEndoint("stsWse_ETS_KBS");
		
		SusiHttpClient httpClient = new SusiHttpClient(etsWse, stl, "robinTest", null, true);
		
		byte[] bb = httpClient.httpRq(SusiHttpClient.HttpMethod.GET, null);
		
		// The String constructor decodes bytes with the platform default charset.
		stl.info("rsp:"+(new String(bb)));
	}


	protected void destroySingleton(final STL stl) throws Throwable {}
}
