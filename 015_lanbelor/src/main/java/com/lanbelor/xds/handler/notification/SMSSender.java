/*
 * Sends an SMS by issuing an HTTP GET to a configured gateway. The message, receiver and
 * originator are passed as URL query parameters. The public sendSms fills the template, normalizes
 * the phone number, URL-encodes each value and builds the URL. The private overload performs the
 * call and treats any status other than 200 as failure.
 */
package com.lanbelor.xds.handler.notification;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentObjToString;
import com.lanbelor.translog.log.obj.STLLevel;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.text.StringSubstitutor;

public class SMSSender
{
	/**
	 * These are the query-parameter names the gateway receives. They are appended without
	 * encoding.
	 */
	static final private String URL_PARAMETER_SMS = "SMS";
	static final private String URL_PARAMETER_RECEIVER = "RECEIVER";
	static final private String URL_PARAMETER_ORIGINATOR = "ORIGINATOR";
	private WSE endpoint = null;
	private String contentTemplate = null;
	private String originator = null;
	private String urlParameterEncoding = null;
	
	public SMSSender(WSE endpoint, String contentTemplate, String originator, String urlParameterEncoding)
	{
		this.endpoint = endpoint;
		this.contentTemplate = contentTemplate;
		this.originator = originator;
		this.urlParameterEncoding = urlParameterEncoding;
	}
	
	/**
	 * With null values the template is sent unchanged. Otherwise ${key} placeholders are replaced
	 * from the map, and placeholders without a matching key stay as written.
	 */
	public void sendSms(String phoneNumber, Map<String, String> values, String purpose, STL stl) throws Exception
	{
		
		String content = this.contentTemplate;
		
		//If there are values to replace
		if(values != null)
		{
			stl.info(CommandUtils.currentTime() + ": Setting values in the Content Template"); 
			
			StringSubstitutor sub = new StringSubstitutor(values);
			content = sub.replace(this.contentTemplate);
		}
		
		stl.info(CommandUtils.currentTime() + ": Creating the Parameters"); 		
		HashMap<String, String> map = new HashMap<>();
		
		
		//Content
		map.put(URL_PARAMETER_SMS, URLEncoder.encode(content, this.urlParameterEncoding));
		
		//Receiver		
		stl.info(CommandUtils.currentTime() + ": Input Phone Number:" + phoneNumber);
		
		String finalPhoneNumber = fixEncoding(phoneNumber);
		
		stl.info(CommandUtils.currentTime() + ": Final Phone Number:" + finalPhoneNumber);
		
		map.put(URL_PARAMETER_RECEIVER, URLEncoder.encode(finalPhoneNumber, this.urlParameterEncoding));

		//Originator
		map.put(URL_PARAMETER_ORIGINATOR, URLEncoder.encode(this.originator, this.urlParameterEncoding));
		
		String endpointUrl = this.endpoint.url() + "?" + map.entrySet().stream().map(x -> x.getKey() + "=" + x.getValue()).collect(Collectors.joining("&"));
		
		stl.info(CommandUtils.currentTime() + ": The Final URL: " + endpointUrl); 
		

		// The built URL, query string included, is paired with the original endpoint for the HTTP
		// client.
		WSE finalEndpoint = new WSEWrapped(this.endpoint, endpointUrl);
		stl.info(CommandUtils.currentTime() + ": Sendin SMS");
		sendSms(finalEndpoint, purpose, stl);
		
	}

	/**
	 * Send a Http Message
	 * 
	 * @param endpoint
	 * @param purpose
	 * @param t
	 * @throws Exception
	 */
	private void sendSms(WSE endpoint, String purpose, STL t) throws Exception
	{
		//Log Operation
		t.startPart(this.getClass(), "Call SMS-Endpoint with HTTP-Client");

		try
		{
			SusiHttpClient susiHttpClient = new SusiHttpClient(endpoint, t, purpose, null, true);

			HttpURLConnection uc = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			uc = susiHttpClient.connect(endpoint, SusiHttpClient.HttpMethod.GET);

			// The body is read and logged before the status is checked, so the response content
			// ends up in the log.
			FileSystemUtil.copyInOut(uc.getInputStream(), out);

			int responseCode = uc.getResponseCode();
			t.info("ResponseCode: " + responseCode);
			t.addContent(STLLevel.INFO, new STLContentObjToString(new String(out.toByteArray()), "HttpResponseContent"));

			// Only exactly 200 counts as success. Any other code, 204 for instance, throws with
			// the status and message.
			if (responseCode != 200)
				throw new Exception("HTTP status :" + uc.getResponseCode() + " / " + uc.getResponseMessage());
		}
		finally
		{
			t.stopActPart();
		}

	}

	/**
	 * Replaces every '+' that is not a single leading one by a space, keeping a leading '+'
	 * @param phoneNumber
	 * @return
	 */
	private static String fixEncoding(String phoneNumber)
	{
		boolean firstPlus = false;
		
		String finalPhoneNumber = phoneNumber;
		
		if (finalPhoneNumber.lastIndexOf("+") != 0)
		{
			firstPlus = (finalPhoneNumber.indexOf("+") == 0);
			finalPhoneNumber = finalPhoneNumber.replace("+", " ").trim();
			
			if (firstPlus)
			{
				finalPhoneNumber = "+" + finalPhoneNumber;
			}
		}
		
		return finalPhoneNumber;
	}
}
