/*
 * Flattens the ids of every dataSource parameter of a PIX query into one list, empty when there is
 * no queryByParameter.
 */
package com.lanbelor.hl7v3.extractor;

import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02DataSource;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a get identifiers (PIX) query PRPA_IN201309UV02.
 */
public class GetIdentifiersQueryExtractor
{
	/** the domains asked for (dataSource values) */
	public static List<II> extractDataSource(PRPAIN201309UV02 rq)
	{
		List<II> ret = new ArrayList<>();
		// Only the queryByParameter wrapper is null-checked; a null request or control act process
		// throws here.
		if(rq.getControlActProcess().getQueryByParameter() != null)
			for(PRPAMT201307UV02DataSource ds : rq.getControlActProcess().getQueryByParameter().getValue().getParameterList().getDataSource())
				ret.addAll(ds.getValue());
		return ret;
	}
}
