package com.lanbelor.susi.core.service.dump;

import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;

import java.util.Properties;
import java.util.TreeSet;

/**
 * Element DumpSysProps: on start writes the system properties, sorted by name, to the STL.
 */
public class DumpSysProps extends SusiServiceImpl {
	private static final long serialVersionUID = 1L;

	@Override
	protected void serviceStart(STL l) throws Throwable {
		Properties p = System.getProperties();
		StringBuilder sb = new StringBuilder();
		for (String name : new TreeSet<String>(p.stringPropertyNames())) {
			sb.append(name).append('=').append(p.getProperty(name)).append('\n');
		}
		l.info(new STLContentString(sb.toString(), "SystemProperties"));
	}
}
