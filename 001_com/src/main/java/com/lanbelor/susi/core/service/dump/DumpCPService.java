package com.lanbelor.susi.core.service.dump;

import com.lanbelor.susi.core.service.SusiServiceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentString;

import java.io.File;

/**
 * Element DumpClasspath: on start writes the class path of the JVM, one entry a line, to the STL.
 */
public class DumpCPService extends SusiServiceImpl {
	private static final long serialVersionUID = 1L;

	@Override
	protected void serviceStart(STL l) throws Throwable {
		String cp = System.getProperty("java.class.path", "");
		l.info(new STLContentString(cp.replace(File.pathSeparator, "\n"), "ClassPath"));
	}
}
