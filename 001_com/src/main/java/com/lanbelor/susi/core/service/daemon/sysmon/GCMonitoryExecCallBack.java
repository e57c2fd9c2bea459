/*
 * For every garbage collector, logs the collection time and count since the previous call next to
 * the JVM totals. The same line is buffered, dated, as content committed through the base class.
 * Previous totals live in lastUsed, keyed by collector name plus "lastTime" or "lastCnt".
 */
package com.lanbelor.susi.core.service.daemon.sysmon;

import com.lanbelor.exception.SException;
import com.lanbelor.sfsbuffer.SBaseUtil;
import com.lanbelor.susi.core.service.daemon.DaemonTransactionInstance;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GCMonitoryExecCallBack extends SusiMonitorExecCallBackBase {

	private List<GarbageCollectorMXBean> gcmbeans = ManagementFactory.getGarbageCollectorMXBeans();
	private HashMap<String,Long>lastUsed=new HashMap<String,Long>();

	@Override
	public HandlerTerminationCondition execute(final DaemonTransactionInstance trans) throws SException {
		String s="GCTimes - ";
		for(GarbageCollectorMXBean gc:gcmbeans){

			long allTime=gc.getCollectionTime();
			long allCnt=gc.getCollectionCount();

			long lastTime=getLast(gc.getName()+"lastTime");
			long lastCnt=getLast(gc.getName()+"lastCnt");

			// Example: a total of 1200 ms after 1000 ms at the last call gives 200 ms; on the
			// first call the stored values are 0, so the delta equals the total.
			long tUsed=allTime-lastTime;
			long cnt=allCnt-lastCnt;


			try{

				s+="["+gc.getName()+", "+SBaseUtil.toTimeUnitString(tUsed)+"/"+SBaseUtil.toTimeUnitString(allTime)+", "+cnt+"/"+allCnt+"]; ";
			} catch (Exception e) {
				trans.stl().error(e);
			}
			// Totals are stored even when formatting failed, so the next delta starts from this
			// call.
			lastUsed.put(gc.getName()+"lastTime", allTime);
			lastUsed.put(gc.getName()+"lastCnt", allCnt);

		}
		trans.stl().info(s);
		contentBuffer.append(new Date()+","+s+"\n");
		commitStlContent(trans);
		return HandlerTerminationCondition.CONTINUE;
	}

	private long getLast(String s){
		Long l=lastUsed.get(s);
		if(l==null)return 0;
		return l;
	}

	@Override
	public String getName() {
		return "GCMonitor";
	}

}
