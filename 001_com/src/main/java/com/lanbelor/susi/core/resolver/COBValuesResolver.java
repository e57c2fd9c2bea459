package com.lanbelor.susi.core.resolver;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * Elements "COBValuesResolver" / "ValuesResolver": resolves the "function" of a configuration
 * object, the value of its public no-argument method of that name or else its attribute of that
 * name (as {@link COB#functionValue(String)}). The object is the one named by "ref" (looked up
 * from here up the configuration), else the object passed in; a configured mapping is applied.
 */
public class COBValuesResolver extends ValueResolverBase<Object> {

	private static final long serialVersionUID = 1L;

	private String function = null;
	private String ref = null;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		function = getAttrValNotNull("function");
		ref = getAttrVal("ref", null);
	}

	@Override
	public String resolveValue(SusiTransactionData susiTrxData, Object e, STL stl) throws SException {
		Object cob = e;
		if (ref != null) {
			try {
				cob = resolveHierarchical(ref);
			} catch (CodeSystemException ex) {
				throw new SException(SExceptionInfo.UnableToAccessConfigEntry, ref, buildCfgHierarchyInfo(), ex);
			}
		}
		if (!(cob instanceof COB)) {
			throw new SException(SExceptionInfo.UnableToAccessConfigEntry, (ref != null ? ref : "passed object") + " is no configuration object",
					buildCfgHierarchyInfo());
		}
		Object v = ((COB) cob).functionValue(function);
		String s = mapValue(v == null ? null : v.toString(), stl);
		if (stl.shouldLog().trace()) {
			stl.trace(buildCfgHierarchyInfo() + " - " + ((CodeObject) cob).getKey() + "." + function + " return :" + s);
		}
		return s;
	}

	@Override
	public List<String> resolveValueList(SusiTransactionData susiTrxData, Object e, STL stl) throws SException {
		List<String> list = new ArrayList<String>();
		list.add(resolveValue(susiTrxData, e, stl));
		return list;
	}

	@Override
	public ValuesResolverType type() {
		return ValuesResolverType.COB;
	}
}
