/*
 * Callback that receives the generated PDF together with the request and response of a send, and
 * may throw.
 */
package com.dalvelia.announcement.sender;

import com.dalvelia.announcement.ws.Request;
import com.dalvelia.announcement.ws.Response;

public interface DeathAnnouncementSendListener {

	public void onUpdate(byte[] generatedPDF, Request request, Response response) throws Exception;

}
