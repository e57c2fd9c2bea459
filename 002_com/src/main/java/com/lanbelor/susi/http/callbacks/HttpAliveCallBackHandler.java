/*
 * Answers an alive check with a plain-text line, which can be followed by a JSON or XML status
 * report and the transaction log's JSON metadata. execute runs handle on a fresh single-thread
 * executor and waits for it up to a timeout. On timeout or any other failure, it cancels the task
 * and writes a failure response itself. Both threads can write to the same response, so each
 * writes only inside synchronized(trans) and only while the response is uncommitted. Each write
 * ends with a flush, which commits the response, so the other side then skips its write. Every
 * setting is looked up by getAttribute, so a request parameter can override the handler's
 * configuration.
 */
package com.lanbelor.susi.http.callbacks;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.http.SusiHttpTransactionInstance;
import com.lanbelor.translog.log.obj.STLHost;
import com.lanbelor.xml.writer.XmlDumpUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.w3c.dom.Element;

public class HttpAliveCallBackHandler extends SusiHandlerExecutionCallBack<SusiHttpTransactionInstance> {
	@Override
	public HandlerTerminationCondition execute(final SusiHttpTransactionInstance trans) throws SException {
		// A new executor is created per request and shut down in the finally block, so no thread
		// outlives the call.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		final Future<HandlerTerminationCondition> future = executor.submit(new Callable<HandlerTerminationCondition>() {
			public HandlerTerminationCondition call() throws Exception {
				return handle(trans);
			}
		});

		try {
			// With the default "10.seconds", the converted timeout is handed to future.get. A
			// timeout, an interrupt, or an exception thrown by handle all end up in the catch
			// block.
			return future.get(
					SUtil.toMillis(getAttribute(trans, "timeout", "10.seconds")),
					TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			// Cancelling with true interrupts the thread still running handle, which may still
			// reach its own finally and close the output stream.
			future.cancel(true);
			trans.stl().error(e);
			int failedHttpStatus = Integer.parseInt(getAttribute(trans, "failedHttpStatus", "500"));
			String failedMessage = getAttribute(trans, "failedMessage", null);
			boolean addStatusReport = (getAttribute(trans, "addStatusReport", "false")+"").equals("true");
			boolean addHeader = (getAttribute(trans, "addHeader", "true")+"").equals("true");
			try {
				synchronized (trans) {
					// Writes the failure only if handle has not already committed a response.
					if (!trans.data().httpRsp().isCommitted()) {
						writeFailed(trans, failedMessage, addStatusReport, failedHttpStatus, e, addHeader);
						trans.data().httpRsp().getOutputStream().flush();
					}
				}
			} catch (Throwable ee) {
				trans.stl().error(ee);
			}
		} finally {
			executor.shutdownNow();
		}
		// Returns CONTINUE whether the check passed, failed or timed out; the outcome is carried
		// only by the HTTP status and the body.
		return HandlerTerminationCondition.CONTINUE;
	}
	
	/**
	 * Runs the check and writes the full response. The output stream is always closed in the
	 * finally block, so nothing can be appended after this method ends.
	 */
	private HandlerTerminationCondition handle(SusiHttpTransactionInstance trans) {
		boolean addStatusReport = (getAttribute(trans, "addStatusReport", "false")+"").equals("true");
		boolean addHeader = (getAttribute(trans, "addHeader", "true")+"").equals("true");
		int failedHttpStatus = Integer.parseInt(getAttribute(trans, "failedHttpStatus", "500"));
		String successMessage = getAttribute(trans, "successMessage", null);
		String failedMessage = getAttribute(trans, "failedMessage", null);
		String skipCheck = getAttribute(trans, "skipCheck", "false");
		String testError = getAttribute(trans, "testError", null);
		boolean isAlive = true;
		try {
			Throwable exception = null;
			try {
				// skipCheck is compared case-insensitively here. The later suppression of the
				// status report compares it exactly with "true".
				if (skipCheck != null && skipCheck.equalsIgnoreCase("true")) {
					trans.stl().info("skip the alive check");
				}else {
					trans.stl().info("start to run alive check");
					SusiBaseServiceImpl.StatusAliveRsp rsp = trans.service().alive(trans.stl(), trans.service());
					trans.stl().info("alive check result :" + rsp);
					isAlive = rsp.equals(SusiBaseServiceImpl.StatusAliveRsp.SUCCESS); 
					trans.stl().info("alive check result is :" + isAlive);
					// A non-empty testError forces a failure after the real check, with testError
					// as the exception message, so the failure response can be tried on a healthy
					// service.
					if (testError!=null && testError.length()>0) {
						isAlive = false;
						throw new Exception(testError);
					}
				}
			}catch (Throwable t){
				// Any throwable, including an error from alive(), marks the service not alive and
				// is passed on to the status report.
				trans.stl().error(t);
				isAlive = false;
				exception = t;
			}
			try {
				synchronized (trans) {
					if (!trans.data().httpRsp().isCommitted()) {
						// A failure is written both when the check threw and when alive() returned
						// anything other than SUCCESS; in the second case the exception is null.
						if (exception != null || !isAlive) {
							writeFailed(trans, failedMessage,
									skipCheck != null && skipCheck.equals("true") ? false : addStatusReport, failedHttpStatus, exception, addHeader);
						} else {
							writeSuccess(trans, successMessage, skipCheck.equals("true") ? false : addStatusReport, addHeader);
						}
						trans.data().httpRsp().getOutputStream().flush();
					}
				}
			} catch (Throwable e) {
				trans.stl().error(e);
			}
		} finally {
			try {
				trans.stl().info("close outputStream");
				trans.data().httpRsp().getOutputStream().close();
			} catch (Throwable e) {
				trans.stl().error("error handling status report", e);
			}
		}
		return HandlerTerminationCondition.CONTINUE; 
	}
	
	/**
	 * The lookup order is the request parameter, then the handler attribute, then the default; an
	 * empty string counts as missing at each step. For example, "?timeout=2.seconds" overrides a
	 * configured "10.seconds".
	 */
	private String getAttribute(SusiHttpTransactionInstance trans, String key, String defaultV) {
		String value = trans.data().httpRq().getParameter(key);
		if (value == null || value.length() == 0) {
			value = handler().getAttrVal(key);
		}
		if (value == null || value.length() == 0) {
			value = defaultV;
		}
		return value;
	}

	/**
	 * The nosniff header stops browsers from treating the plain-text body as another content type.
	 */
	private void setPlainTextContentType(SusiHttpTransactionInstance trans) {
		trans.data().httpRsp().setContentType("text/plain");
		trans.data().httpRsp().setHeader("X-Content-Type-Options", "nosniff");
	}

	/**
	 * Leaves the status code as it is. The header line is successMessage if given, otherwise the
	 * host name and service hierarchy with " is alive ", and it is followed by a newline.
	 */
	private void writeSuccess(SusiHttpTransactionInstance trans, String successMessage, boolean addStatusReport, boolean addHeaderLine) throws Throwable {
		trans.stl().info("write success response");
		setPlainTextContentType(trans);
		if (addHeaderLine) {
			if (successMessage != null) {
				trans.data().httpRsp().getOutputStream().write(successMessage.getBytes());
			} else {
				trans.data().httpRsp().getOutputStream()
						.write((STLHost.localHostName() + "/" + trans.service().buildCfgHierarchyInfo()
								+ " is alive " + " (^_^) ").getBytes());
			}
			trans.data().httpRsp().getOutputStream().write("\n".getBytes());
		}
		addStatusReport(trans, addStatusReport, null);
	}

	/**
	 * Sets the failure status before any body bytes are written, because the status can no longer
	 * change once writing commits the response.
	 */
	private void writeFailed(SusiHttpTransactionInstance trans, String failedMessage, boolean addStatusReport, int failedHttpStatus, Throwable th, boolean addHeaderLine) throws Throwable {
		trans.stl().info("write failed response");
		trans.stl().warn("write alive failedHttpStatus :" + failedHttpStatus);
		trans.data().httpRsp().setStatus(failedHttpStatus);
		setPlainTextContentType(trans);
		if (addHeaderLine) {
			if (failedMessage != null) {
				trans.data().httpRsp().getOutputStream().write(failedMessage.getBytes());
			} else {
				trans.data().httpRsp().getOutputStream().write((STLHost.localHostName() + "/"
						+ trans.service().buildCfgHierarchyInfo() + " is NOT ok " + " (>_<) ").getBytes());
			}
			trans.data().httpRsp().getOutputStream().write("\n".getBytes());
		}
		addStatusReport(trans, addStatusReport, th);
	}

	/**
	 * Any format other than "JSON" (case-insensitive) produces the XML report. A throwable is
	 * added as "SimpleName [message]"; for example, an IllegalStateException with message "down"
	 * gives "IllegalStateException [down]". In that case status is also set to "FAILED".
	 */
	private void addStatusReport(SusiHttpTransactionInstance trans, boolean addStatusReport, Throwable th) throws Throwable {
		if (addStatusReport) {
			String errorBuffer = null;
			if (th != null) {
				errorBuffer = th.getClass().getSimpleName() + " [" + th.getMessage() + "]";
			}
			if (getAttribute(trans, "format", "JSON").equalsIgnoreCase("JSON")) {
				JSONObject json = (JSONObject) trans.service().statusReport(trans.stl(), SusiBaseServiceImpl.StatusAliveFormat.JSON);
				if (errorBuffer != null) {
					json.put("exception", errorBuffer);
					json.put("status", "FAILED");
				}
				trans.data().httpRsp().getOutputStream()
						.write(json.toString(Integer.parseInt(getAttribute(trans, "indent", "3"))).getBytes());
			} else {
				Element xml = (Element) trans.service().statusReport(trans.stl(), SusiBaseServiceImpl.StatusAliveFormat.XML);
				if (errorBuffer != null) {
					xml.setAttribute("exception", errorBuffer);
					xml.setAttribute("status", "FAILED");
				}
				trans.data().httpRsp().getOutputStream().write(XmlDumpUtil.elemToByteA(xml));
			}
		}
		// The log metadata is controlled separately from addStatusReport, so it can be added even
		// when no status report is written.
		boolean addJsonLog = (getAttribute(trans, "addJsonLog", "false")+"").equals("true");
		if (addJsonLog) {
			int jsonPartLimitTime = Integer.parseInt(getAttribute(trans, "jsonPartLimitTime", "10"));
			boolean useKeyTag = (getAttribute(trans, "jsonUseKeyTag", "false")+"").equals("true");
			boolean addExtError = (getAttribute(trans, "jsonaAddExtError", "false")+"").equals("true");
			boolean forceAddRemotePart = (getAttribute(trans, "forceAddRemotePart", "true")+"").equals("true");
			// The attribute list is split on commas and trimmed, and blank entries are dropped.
			// For example, "a, ,b" gives {a, b}. If no entry remains, null is passed on.
			String attr = getAttribute(trans, "jsonAttributes", null);
			Set<String> jsonAttributes = null;
			if (attr != null) {
				String[] arr = attr.split(",");
				for (String s : arr) {
					if (s.trim().length() != 0) {
						if (jsonAttributes == null) { jsonAttributes = new HashSet<String>(); }
						jsonAttributes.add(s.trim());
					}
				}
			}
			trans.data().httpRsp().getOutputStream().write(trans.stl().toJsonMetadata(useKeyTag, jsonAttributes,
					addExtError, jsonPartLimitTime, forceAddRemotePart)
					.toString(Integer.parseInt(getAttribute(trans, "indent", "3"))).getBytes());
		}
	}
	public String getName() {
		return "HttpStatusHandler";
	}
}
