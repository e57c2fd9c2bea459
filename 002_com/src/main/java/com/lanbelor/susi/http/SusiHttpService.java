package com.lanbelor.susi.http;

import com.lanbelor.codesystem.model.IteratorClassType;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.soap.STLSoap;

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
}
