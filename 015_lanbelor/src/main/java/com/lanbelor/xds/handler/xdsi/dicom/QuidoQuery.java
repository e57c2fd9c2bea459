/*
 * Sends DICOM study, series and instance search requests as HTTP GETs and returns each JSON reply
 * as a JSONArray. Most public query methods first reject missing UIDs. Each then appends path
 * segments and parameters such as StudyInstanceUID, limit, offset and includefield to the endpoint
 * URL. It wraps that URL in a WSEWrapped and hands it to _query. _query builds a fresh
 * SusiHttpClient per call, takes the charset from the Content-Type reply header, and passes the
 * bytes to _readAsJSON, which wraps a lone JSON object in a one-element array. The transaction,
 * endpoint and success codes are fixed by the constructor and shared by every call, and connect
 * need not be called before querying.
 */
package com.lanbelor.xds.handler.xdsi.dicom;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.json.JSONArray;
import com.lanbelor.json.JSONObject;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.http.SusiHttpClient;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuidoQuery implements queryI<JSONArray, Boolean>
{
	/**
	 * Handed unchanged to every SusiHttpClient built in _query; that client decides which HTTP
	 * status codes count as success.
	 */
	private Set<String> successHttpRspCodes = null;

	/**
	 * Supplies the STL logger used for the debug and error output of _query and _readAsJSON.
	 */
	private SusiHttpTransactionInstance trans = null;
	/**
	 * Base endpoint: its url() is the prefix of every query URL. The aets-aware overloads first
	 * cut an "?aets=" parameter out of it.
	 */
	private WSE wse = null;

	public QuidoQuery( SusiHttpTransactionInstance trans, WSE wse, Set<String> successHttpRspCodes)
	{
		super();

		this.trans = trans;
		this.wse = wse;
		this.successHttpRspCodes = successHttpRspCodes;
	}


	/**
	 * Each request opens its own connection inside _query, so there is nothing to prepare here,
	 * and disconnect has nothing to release.
	 */
	@Override
	public void connect() throws Exception {
	}


	@Override
	public void disconnect() throws IOException {
	}


	public void addSecurity(String keyStoreFile, String keyStorep, String trustStoreFile, String trustStorep) throws IOException {
	}


	public String getConnectionInfo() {
		return this.wse.toString();
	}


	public JSONArray queryStudy( String studyUID) throws Exception
	{
		// limit=1 asks the server for at most one matching study, returned with all attributes.
		String qido_url = wse.url() + "/studies?StudyInstanceUID=" + studyUID + "&limit=1&offset=0&includefield=all";
		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}


	@Override
	public JSONArray queryStudy( String studyUID, Boolean includeAllfields) throws Exception
	{
		if (studyUID == null || studyUID.length() == 0)
			throw new Exception("Quido error, missing StudyInstanceUID as query parameter.");

		String qido_url = wse.url() + "/studies?StudyInstanceUID=" + studyUID + "&limit=1&offset=0";
		// includeAllfields is unboxed here, so a null Boolean throws NullPointerException.
		if (includeAllfields)
			qido_url = qido_url.concat("&includefield=all");
		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}


	public JSONArray queryStudy( String studyUID, List<Integer> tagsL) throws Exception
	{
		String qido_url = wse.url() + "/studies?StudyInstanceUID=" + studyUID + "&limit=1&offset=0";

		if (studyUID == null || studyUID.length() == 0)
			throw new Exception("Quido error, missing StudyInstanceUID as query parameter.");

		qido_url = qido_url.concat("&includefield=");

		// Each tag is rendered as eight uppercase hex digits plus a trailing comma.
		for (Integer tag : tagsL) {
			String s = _getGroupElementForName(tag.intValue());
			qido_url = qido_url.concat(s + ",");
		}

		// Drops the last comma. For tags 0x00081060 and 0x00080070 the URL ends in
		// "&includefield=00081060,00080070".
		qido_url = qido_url.substring(0, qido_url.length() - 1);



		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}


	public JSONArray querySeries( String studyUID, List<Integer> tagsL) throws Exception
	{
		// The study UID appears twice, as a path segment and as a matching parameter. There is no
		// limit, so every series of the study may be returned.
		String qido_url = wse.url() + "/studies/" + studyUID + "/series?StudyInstanceUID="+ studyUID+ "&offset=0";

		if (studyUID == null || studyUID.length() == 0)
			throw new Exception("Quido error, missing StudyInstanceUID as query parameter.");

		qido_url = qido_url.concat("&includefield=");

		for (Integer tag : tagsL) {
			String s = _getGroupElementForName(tag.intValue());
			qido_url = qido_url.concat(s + ",");
		}
		qido_url = qido_url.substring(0, qido_url.length() - 1);

		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}

	private static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Formats the int as eight uppercase hex digits, most significant nibble first. tag>>>28 needs
	 * no mask because the unsigned shift leaves only four bits. Example: 0x0020000D gives
	 * "0020000D", and a negative value such as 0xFFFEE000 gives "FFFEE000".
	 */
	private static String _getGroupElementForName(int tag) {
		char s[] = { HEX_DIGITS[tag >>> 28], HEX_DIGITS[(tag >>> 24) & 0xf], HEX_DIGITS[(tag >>> 20) & 0xf], HEX_DIGITS[(tag >>> 16) & 0xf], HEX_DIGITS[(tag >>> 12) & 0xf], HEX_DIGITS[(tag >>> 8) & 0xf], HEX_DIGITS[(tag >>> 4) & 0xf],
				HEX_DIGITS[(tag >>> 0) & 0xf] };

		return new String(s);
	}


	public JSONArray querySeries( String studyUID, Boolean includeAllfields) throws Exception
	{
		String qido_url = wse.url() + "/studies/" + studyUID + "/series?StudyInstanceUID="+ studyUID+ "&offset=0";
		if (studyUID == null || studyUID.length() == 0)
			throw new Exception("Quido error, missing StudyInstanceUID as query parameter.");

		// These two tags are always requested. With includeAllfields a second includefield=all
		// parameter follows them.
		qido_url = qido_url.concat("&includefield=00081060,00080070");

		if (includeAllfields)
			qido_url = qido_url.concat("&includefield=all");

		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}


	public JSONArray querySeries( String studyUID, String serUID) throws Exception
	{
		if (studyUID == null || studyUID.length() == 0)
			throw new Exception("Quido error, missing StudyInstanceUID as query parameter.");
		if (serUID == null || serUID.length() == 0)
			throw new Exception("Quido error, missing SeriesInstanceUID as query parameter.");
		// Filters the study's series down to one SeriesInstanceUID, with at most one match and all
		// attributes.
		String qido_url = wse.url()+ "/studies/" + studyUID + "/series?SeriesInstanceUID=" + serUID + "&limit=1&offset=0&includefield=all";
		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}


	/**
	 * Query Instance(s) on Serien-Level.
	 * @param studyUID - Study-UID
	 * @param serUID - Serie-UID
	 * @param includeAllfields - If true, then add elements "includefield=all" to the query.
	 */
	public JSONArray queryInstance( String studyUID, String serUID, boolean includeAllfields) throws Exception
	{
		if (studyUID == null || studyUID.length() == 0)
			throw new Exception("Quido error, missing StudyInstanceUID as query parameter.");
		if (serUID == null || serUID.length() == 0)
			throw new Exception("Quido error, missing SeriesInstanceUID as query parameter.");
		// Lists the instances of one series, addressed both by path and by the SeriesInstanceUID
		// parameter.
		String qido_url = wse.url() + "/studies/" + studyUID + "/series/" + serUID + "/instances?SeriesInstanceUID=" + serUID + "&offset=0";
		if (includeAllfields)
			qido_url = qido_url.concat("&includefield=all");

		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}


	public JSONArray queryInstanceByStudyUID( String studyUID, Boolean includeAllfields) throws Exception
	{
		if (studyUID == null || studyUID.length() == 0)
			throw new Exception("Quido error, missing StudyInstanceUID as query parameter.");

		// Uses the top-level /instances resource, filtered by study, so instances from every
		// series of the study are returned.
		String qido_url = wse.url() + "/instances?StudyInstanceUID=" + studyUID +"&offset=0";
		if (includeAllfields)
			qido_url = qido_url.concat("&includefield=all");
		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}

	@Override
	public JSONArray queryInstanceBySeriesUID( String studyUID, String seriesUID, Boolean includeAllfields) throws Exception
	{
		if (studyUID == null || studyUID.length() == 0)
			throw new Exception("Quido error, missing StudyInstanceUID as query parameter.");
		if (seriesUID == null || seriesUID.length() == 0)
			throw new Exception("Quido error, missing SeriesInstanceUID as query parameter.");

		String qido_url = wse.url() + "/instances?StudyInstanceUID=" + studyUID + "&SeriesInstanceUID=" + seriesUID +"&offset=0";
		if (includeAllfields)
			qido_url = qido_url.concat("&includefield=all");

		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}


	/**
	 * Query Instance(s).
	 * @param studyUID - Study-UID
	 * @param seriesUID - Series-UID
	 * @param includeAllfields - If true, then add element "includefield=all" to the query.
	 * @param unused - No effect.
	 */
	public JSONArray queryInstanceBySeriesUID( String studyUID, String seriesUID, Boolean includeAllfields, String unused) throws Exception
	{
		if (studyUID == null || studyUID.length() == 0)
			throw new Exception("Quido error, missing StudyInstanceUID as query parameter.");
		if (seriesUID == null || seriesUID.length() == 0)
			throw new Exception("Quido error, missing SeriesInstanceUID as query parameter.");

		//remove aets from the url, if exists, and append them as query parameter
		String url = this._getUrlWithoutAet(this.wse);

		// Yields "aets=..." without the leading '?', so it can be appended with '&'.
		String aet = this._getAetFromUrl(this.wse);

		// The path goes in before the query string. For a base "B?aets=A", study S and series R,
		// the URL becomes "B/instances?StudyInstanceUID=S&SeriesInstanceUID=R&aets=A". Appending
		// to the unstripped URL would put the path inside the aets parameter value.
		String qido_url = url + "/instances?StudyInstanceUID=" + studyUID + "&SeriesInstanceUID=" + seriesUID + (aet != null ? ("&" + aet) : "");

		if (includeAllfields)
			qido_url = qido_url.concat("&includefield=all");

		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}

	/**
	 * Prints the two substrings that a sample URL splits into at "?aets=", the same split that
	 * _getUrlWithoutAet and _getAetFromUrl perform.
	 */
	public static void main(String[] args) {
		String s = "https://pacs.example/dcm/cmd/qido?aets=ARCHIVE";

		int index = s.indexOf("?aets=");

		System.out.println ("index:"+ index +" url:"+ s.substring(0, index));

		System.out.println ("index:"+ index +" aets:"+ s.substring(index+1));
	}

	/**
	 * Return aets from url, if aets exists.
	 * @return aets including key "aets=" or null, if no 'aets' in url.
	 */
	private String _getAetFromUrl( WSE wse) {
		String url = wse.url();

		int index = url.indexOf("?aets=");
		if (index == -1)
			return null;
		// index+1 skips the '?', so "B?aets=A" gives "aets=A". Anything after the marker,
		// including further parameters, is kept.
		return url.substring(index+1);
	}

	/**
	 * Remove aets (query parameter), if exists in url.
	 */
	private String _getUrlWithoutAet(WSE wse) {
		String url = wse.url();

		int index = url.indexOf("?aets=");
		if (index == -1)
			return url;
		// Cuts at the marker's '?', so "B?aets=A" gives "B". Only the exact text "?aets=" is
		// matched, so a URL like "B?x=1&aets=A" is returned whole.
		return url.substring(0, index);
	}


	public JSONArray queryInstance( String studyUID, String serUID, String sopUID, boolean includeAllfields, String used) throws Exception
	{
		if (studyUID == null || studyUID.length() == 0)
			throw new Exception("Quido error, missing StudyInstanceUID as query parameter.");
		if (serUID == null || serUID.length() == 0)
			throw new Exception("Quido error, missing SeriesInstanceUID as query parameter.");
		if (sopUID == null || sopUID.length() == 0)
			throw new Exception("Quido error, missing SOPInstanceUID as query parameter.");

		//remove aets from the url, if exists, and append them as query parameter
		String url = this._getUrlWithoutAet(this.wse);

		String aet = this._getAetFromUrl(this.wse);

		// Same aets relocation as the four-argument queryInstanceBySeriesUID. The three UIDs
		// narrow the result to one instance of one series.
		String qido_url = url + "/studies/" + studyUID + "/series/" + serUID + "/instances?SOPInstanceUID=" + sopUID + (aet != null ? ("&" + aet) : "");

		if (includeAllfields)
			qido_url = qido_url.concat("&includefield=all");

		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}


	public JSONArray queryInstance( String studyUID, String serUID, String sopUID, boolean includeAllfields) throws Exception
	{
		if (studyUID == null || studyUID.length() == 0)
			throw new Exception("Quido error, missing StudyInstanceUID as query parameter.");
		if (serUID == null || serUID.length() == 0)
			throw new Exception("Quido error, missing SeriesInstanceUID as query parameter.");
		if (sopUID == null || sopUID.length() == 0)
			throw new Exception("Quido error, missing SOPInstanceUID as query parameter.");
		// Instance lookup on the configured URL as given, without moving any aets parameter.
		String qido_url = wse.url() + "/studies/" + studyUID + "/series/" + serUID + "/instances?SOPInstanceUID=" + sopUID + "&offset=0";
		if (includeAllfields)
			qido_url = qido_url.concat("&includefield=all");

		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}

	public JSONArray queryInstances( String studyUID, String serUID, List<String> sopUIDs, boolean includeAllfields) throws Exception
	{
		// Checked before the UIDs, so an empty list fails even if the study or series UID is also
		// missing.
		if (sopUIDs.size() == 0)
			throw new Exception("Empty sopUIDs-List given.");

		if (studyUID == null || studyUID.length() == 0)
			throw new Exception("Quido error, missing StudyInstanceUID as query parameter.");
		if (serUID == null || serUID.length() == 0)
			throw new Exception("Quido error, missing SeriesInstanceUID as query parameter.");

		StringBuffer uids = new StringBuffer();
		// A comma is added only when another UID follows, so ["1.2","1.3"] becomes "1.2,1.3" with
		// no trailing separator.
		for (Iterator<String> iterator = sopUIDs.iterator(); iterator.hasNext();) {
			String string = iterator.next();
			uids.append(string);
			if (iterator.hasNext())
				uids.append(",");
		}

		String qido_url = wse.url() + "/studies/" + studyUID + "/series/" + serUID + "/instances?SOPInstanceUID=" + uids + "&offset=0";
		if (includeAllfields)
			qido_url = qido_url.concat("&includefield=all");

		WSE quidoWSE = new WSEWrapped(this.wse, qido_url);
		return _query( this.trans, quidoWSE);
	}


	/**
	 * Runs one GET against wse and returns the parsed reply, or null when the body is empty.
	 * Transport and status failures surface as whatever SusiHttpClient throws.
	 */
	private JSONArray _query( SusiHttpTransactionInstance trans, WSE wse) throws Exception {
		JSONArray dcmData = null;

		Map<String, String> httpRqHeaders = new HashMap<String, String>();
		// Requests a JSON reply and asks intermediaries not to serve a cached copy.
		httpRqHeaders.put("Accept", "application/json");
		httpRqHeaders.put("Cache-control", "no-cache");

		trans.stl().debug(" Quido " + wse);

		SusiHttpClient httpClient = new SusiHttpClient(wse, trans.stl(), "XdsISourceRetrieve", this.successHttpRspCodes, httpRqHeaders, false);

		httpClient.connect(wse, SusiHttpClient.HttpMethod.GET);

		// No request body is sent for the GET. The returned bytes are the raw response body.
		byte[] rspData = httpClient.process(null);

		Map<String, List<String>> headerMap = httpClient.getHttpRspHeaders();

		List<String> ctL = headerMap.get("Content-Type");

		// Used when the reply has no Content-Type header or the header has no charset parameter.
		String charset = "UTF-8";

		if (ctL != null && ctL.size() > 0) {
			String value = ctL.get(0);

			trans.stl().debug("Response 'Content-Type' = [" + value + "]");
			// For "application/json; charset=\"ISO-8859-1\"" the parts are the media type and the
			// charset. The loop below trims the second part, strips its quotes and yields
			// ISO-8859-1.
			String[] t = value.split(";");

			if (t != null) {
				String tmp;
				String string;

				for (int i = 0; i < t.length; i++) {
					string = t[i];

					if (string != null) {
						string = string.trim();
						if (string.startsWith("charset=")) {
							tmp = string.substring("charset=".length());
							trans.stl().debug("Found charset [" + tmp + "]");
							tmp = tmp.trim();
							tmp = tmp.replace("\"", "");
							// If several charset parameters appear, the last one wins. Only the
							// first Content-Type value is examined.
							charset = tmp;
						}
					}
				}
			}
		}

		dcmData = _readAsJSON(rspData, charset, trans.stl());

		if (dcmData == null)
			return null;


		return dcmData;
	}



	/**
	 * Decodes the bytes with the given charset. Text starting with '[' is parsed as an array;
	 * anything else is parsed as one object and wrapped in a new single-element array.
	 */
	private JSONArray _readAsJSON(byte[] data, String charset, STL stl) throws Exception {

		if (data == null || data.length <= 0) {
			stl.debug("Can't read as JSON, result is NULL or size = 0.");
			return null;
		}

		stl.debug("Read as JSON with charset [" + charset + "]");

		try {

			// An unknown charset name throws UnsupportedEncodingException here, which is logged
			// and rethrown below like a parse error.
			String jsonData = new String(data, charset);

			if (jsonData != null && jsonData.length() > 0) {

				if (jsonData.charAt(0) == '[') {
					JSONArray jarray = new JSONArray(jsonData);
					return jarray;
				}
				else {
					JSONObject jobj = new JSONObject(jsonData);
					JSONArray jarray = new JSONArray();
					jarray.put(jobj);
					return jarray;
				}
			}
		}
		catch (Exception e) {
			// Logs the raw body, decoded with the platform default charset, then rethrows the
			// original exception so the caller still sees the failure.
			stl.error( new String(data), e);
			throw e;
		}

		return null;
	}


}
