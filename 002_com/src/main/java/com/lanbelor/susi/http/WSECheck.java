/*
 * Adds an HTTP reachability probe to a service's alive check: the WSE child is located once after
 * initialisation, and each alive call that passes the inherited check sends one request through
 * SusiHttpClient and records the outcome as a status check entry.
 */
package com.lanbelor.susi.http;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.StatusCheckRsp;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;

/**
 * Element "WSECheck": a part of a service's status check (alive) that asks its WSE child whether
 * it answers: a GET, or a POST of the WSE's probe request when one is configured; the answer must
 * carry one of "successCodes" (default 200).
 */
public class WSECheck extends SusiBaseServiceImpl {

	private static final long serialVersionUID = 1L;

	private WSE wse = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		wse = (WSE) filter().findObject(new COBIteratorFilterClass(WSE.class), true, true);
	}

	@Override
	protected void serviceStart(STL l) throws Throwable {
	}

	@Override
	protected void serviceStop(STL l) throws Throwable {
	}

	@Override
	public StatusAliveRsp alive(STL l, SusiService rqService) throws SException {
		StatusAliveRsp rsp = super.alive(l, rqService);
		// A non-success result from the base check, or an inactive element, is returned unchanged
		// and no request is sent.
		if (rsp != StatusAliveRsp.SUCCESS || !active())
			return rsp;
		List<String> codes;
		try {
			codes = getAttrValStrgList("successCodes", null);
		}
		catch (CodeSystemException e) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, "successCodes", buildCfgHierarchyInfo(), e);
		}
		// The success codes are read from configuration on every call; an empty list passes null
		// instead of an empty set.
		SusiHttpClient client = new SusiHttpClient(wse, l, "WSECheck", codes.isEmpty() ? null : new HashSet<>(codes), false);
		try {
			String probe = wse.probe();
			// With no probe the WSE URL is fetched by GET without a body; otherwise the probe text
			// is POSTed as UTF-8 bytes.
			client.httpRq(probe == null ? SusiHttpClient.HttpMethod.GET : SusiHttpClient.HttpMethod.POST,
					probe == null ? null : probe.getBytes(StandardCharsets.UTF_8));
			addCheck(new StatusCheckRsp(this, true, STLLevel.INFO, wse.url() + " answers HTTP " + client.lastHttpRspStatus()));
			return StatusAliveRsp.SUCCESS;
		}
		catch (SException e) {
			// A failure is recorded as a failed check and logged, then reported as ERROR rather
			// than rethrown.
			addCheck(new StatusCheckRsp(this, false, STLLevel.ERROR, null, e));
			l.error(e);
			return StatusAliveRsp.ERROR;
		}
	}
}
