package com.lanbelor.susi.http;

import com.lanbelor.translog.log.msg.STL;

/**
 * A configuration child of an HttpService that works on the buffered request body before the
 * transaction runs (SusiHttpServer.getHttpInput).
 */
public interface HttpBufferProcessor {
	void processBuffer(SusiHttpServer.SusiHttpInputData in, STL l) throws Exception;
}
