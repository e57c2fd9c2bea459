package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the one configured object (service, transaction, resolver, transport ...) whose
 * filterData accepts the request data. With stopMatchFilter the first match wins; otherwise more
 * than one match is an error.
 */
public class SusiInstanceDataFilter<T> {

	public T uniqueService(List<? extends T> services, SusiTransactionData data, STL l, Boolean stopMatchFilter) throws CodeSystemException {
		return objectForDataFilter(services, data, "Service", l, true, stopMatchFilter != null && stopMatchFilter);
	}

	public T uniqueTransaction(List<? extends T> transactions, SusiTransactionData data, STL l, boolean errorIfNotFound, Boolean stopMatchFilter)
			throws CodeSystemException {
		return objectForDataFilter(transactions, data, "Transaction", l, errorIfNotFound, stopMatchFilter != null && stopMatchFilter);
	}

	/**
	 * @return the matching object, or null when none matches and mandatory is false
	 * @throws CodeSystemException when none matches and mandatory is true, when several match and
	 *         stopMatchFilter is false, or when a candidate cannot be filtered
	 */
	@SuppressWarnings("unchecked")
	public T objectForDataFilter(List<?> candidates, SusiTransactionData data, String typeNameForLog, STL l, boolean mandatory, boolean stopMatchFilter)
			throws CodeSystemException {
		List<Object> found = new ArrayList<Object>();
		if (candidates != null) {
			for (Object c : candidates) {
				if (!(c instanceof SusiFilterObject)) {
					throw new CodeSystemException(typeNameForLog + " candidate is no SusiFilterObject :" + (c == null ? null : c.getClass().getName()));
				}
				if (((SusiFilterObject) c).filterData(data, l)) {
					found.add(c);
					if (stopMatchFilter) {
						break;
					}
				}
			}
		}
		if (found.size() > 1) {
			StringBuilder keys = new StringBuilder();
			for (Object o : found) {
				keys.append(keys.length() == 0 ? "" : ", ").append(((CodeObject) o).buildCfgHierarchyInfo());
			}
			throw new CodeSystemException("multiple " + typeNameForLog + " instances match the data :" + keys);
		}
		if (found.isEmpty()) {
			if (mandatory) {
				throw new CodeSystemException("NO " + typeNameForLog + " instance matches the data (candidates :" + (candidates == null ? 0 : candidates.size()) + ")");
			}
			if (l.shouldLog().debug()) {
				l.debug("NO " + typeNameForLog + " instance matches the data");
			}
			return null;
		}
		if (l.shouldLog().trace()) {
			l.trace(typeNameForLog + " instance matches :" + ((CodeObject) found.get(0)).getKey());
		}
		return (T) found.get(0);
	}
}
