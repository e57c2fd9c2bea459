package com.lanbelor.susi.http;

import com.lanbelor.codesystem.model.IteratorClassType;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLSoap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A service served by a SusiHttpServer (element HttpService). Its transactions run on the
 * HttpReceiving stack; the servlet reads its pooled settings from the attributes.
 */
public class SusiHttpService extends SusiServiceImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * A standalone SOAP log for core classes, like SusiServiceImpl.coreStl.
	 */
	public static STLSoap coreStlSoap(Class<?> c, STLAction action) {
		return new STLSoap(STLType.Backend, STLDevice.SUSI, STLActor.CoreService, new STLActorInstance(SUtil.classNameFromClass(c)), action);
	}

	@Override
	public STLSoap stlInstance(STLAction action) {
		return (STLSoap) logFac.instantiate(action);
	}

	/**
	 * The part of the request URI behind the servlet path that this service takes, "" for none.
	 */
	public String contextPath() {
		return getAttrVal("contextPath", "");
	}

	public List<HttpBufferProcessor> httpInputBufferProcessors() {
		List<HttpBufferProcessor> l = new ArrayList<>();
		for (HttpBufferProcessor p : new IteratorClassType<HttpBufferProcessor>(HttpBufferProcessor.class, getChilds()))
			l.add(p);
		return l;
	}

	/**
	 * Answers the first exception of the transaction with its HTTP status when it has one
	 * (SException.setStatusCode); other errors stay unhandled and fail the request.
	 */
	@Override
	public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException {
		List<SException> errors = partialErrors ? trans.partialExceptions() : trans.exceptions();
		if (errors.isEmpty() || errors.get(0).getStatusCode() <= 0 || !(trans.data() instanceof SusiHttpTransactionData))
			return super.handleExceptions(trans, partialErrors);
		try {
			((SusiHttpTransactionData) trans.data()).httpRsp().sendError(errors.get(0).getStatusCode(), errors.get(0).getMessage());
		}
		catch (IOException e) {
			trans.stl().error(e);
		}
		return HandlerTerminationCondition.ERROR_HANDLING_DONE;
	}
}
