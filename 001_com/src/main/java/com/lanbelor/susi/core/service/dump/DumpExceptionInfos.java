package com.lanbelor.susi.core.service.dump;

import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;

import java.util.TreeMap;

/**
 * Element DumpExceptionInfos: on start writes every entry of the error catalogue (code, level,
 * client/server fault, externally returnable, text), sorted by code, to the STL.
 */
public class DumpExceptionInfos extends SusiServiceImpl {
	private static final long serialVersionUID = 1L;

	@Override
	protected void serviceStart(STL l) throws Throwable {
		TreeMap<String, SExceptionInfoBase> sorted = new TreeMap<String, SExceptionInfoBase>();
		for (SExceptionInfoBase i : SExceptionInfo.catalogue()) {
			sorted.put(i.getCode(), i);
		}
		StringBuilder sb = new StringBuilder();
		for (SExceptionInfoBase i : sorted.values()) {
			sb.append(i.getCode()).append(';').append(i.getLevel()).append(';').append(i.clientServerFault())
					.append(';').append(i.externalReturnable()).append(';').append(i.getText()).append('\n');
		}
		l.info(new STLContentString(sb.toString(), "ExceptionInfos"));
	}
}
