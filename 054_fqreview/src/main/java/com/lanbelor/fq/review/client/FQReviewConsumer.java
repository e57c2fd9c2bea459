/*
 * Turns a ReviewHolder into a JSON object, POSTs it as UTF-8 to the given URL and reads the key
 * from the answer body. The single static method holds no state between calls, and each call opens
 * its own connection.
 */
package com.lanbelor.fq.review.client;

import com.lanbelor.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client of the clearing-table review service: posts a review entry as JSON and reads the primary key the service
 * assigns (the answer body).
 */
public class FQReviewConsumer
{
	public static int insertReviewForPk(String url, ReviewHolder review) throws Exception
	{
		JSONObject json = new JSONObject();
		// Stays null when the review has no code list, so "codes" is sent as null rather than an
		// empty list; String.valueOf turns a null code field into the text "null".
		List<Map<String, String>> codes = null;
		if(review.getCodes() != null)
		{
			codes = new ArrayList<>();
			for(CodeHolder c : review.getCodes())
				codes.add(Map.of("code", String.valueOf(c.getCode()), "codeSystem", String.valueOf(c.getCodeSystem()), "text", String.valueOf(c.getText())));
		}
		json.put("codes", codes);
		// The date is sent as milliseconds since the epoch.
		json.put("eventDate", review.getEventDate() != null ? review.getEventDate().getTime() : null);
		json.put("useCaseID", review.getUseCaseID());
		json.put("stlContextID", review.getStlContextID());
		json.put("stlMessageID", review.getStlMessageID());
		json.put("organization", review.getOrganization());
		json.put("oldPIDSegment", review.getOldPIDSegment());
		json.put("newPIDSegment", review.getNewPIDSegment());
		json.put("oldDonorPIDSegment", review.getOldDonorPIDSegment());
		// state and selectedAction are primitive bytes, so they are sent as numbers, 0 when never
		// set.
		json.put("state", review.getState());
		json.put("selectedAction", review.getSelectedAction());

		HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		try(OutputStream out = con.getOutputStream())
		{
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Any status outside 200–299 fails; for example 201 passes and 400 throws.
		if(con.getResponseCode() / 100 != 2)
			throw new IOException("Review service " + url + " answered HTTP " + con.getResponseCode());
		try(InputStream in = con.getInputStream())
		{
			// After trimming, the body must be a decimal int: "42\n" gives 42, and anything else
			// throws NumberFormatException.
			return Integer.parseInt(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
		}
	}
}
