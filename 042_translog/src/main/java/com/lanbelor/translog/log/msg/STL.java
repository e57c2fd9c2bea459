package com.lanbelor.translog.log.msg;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.WeakHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.cfg.STLConfig;
import com.lanbelor.translog.log.cfg.STLConfigAccess;
import com.lanbelor.translog.log.obj.STLAction;
import com.lanbelor.translog.log.obj.STLActor;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLContent;
import com.lanbelor.translog.log.obj.STLDevice;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLInitHost;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.STLMainType;
import com.lanbelor.translog.log.obj.STLOrganization;
import com.lanbelor.translog.log.obj.STLRequestSize;
import com.lanbelor.translog.log.obj.STLResponseSize;
import com.lanbelor.translog.log.obj.STLShouldLog;
import com.lanbelor.translog.log.obj.STLType;
import com.lanbelor.translog.log.obj.STLUser;
import com.lanbelor.translog.log.obj.STLValue;
import com.lanbelor.translog.log.obj.TaggedValue;
import com.lanbelor.translog.soap.STLSoap;

/**
 * The transaction log: one STL per transaction collects messages of every level, contents, parts
 * and index values and is written once by commit() as readable lines through log4j 2 (logger
 * "STL"). What is below the STL's level (by default the level of that logger) is not collected.
 * Content marked as error call-back content is only written when the transaction failed (something
 * at ERROR or above was logged, except an SException whose error call-back is suppressed).
 */
public abstract class STL {

	private static final Logger LOG = LogManager.getLogger("STL");

	/** One collected line. */
	protected static class Entry {
		final long time = System.currentTimeMillis();
		final STLLevel level;
		final String part;
		final String text;
		final STLContent<?> content;
		final boolean keptBack;

		Entry(STLLevel level, String part, String text, STLContent<?> content, boolean keptBack) {
			this.level=level;
			this.part=part;
			this.text=text;
			this.content=content;
			this.keptBack=keptBack;
		}

		/** time LEVEL [part] text */
		String line() {
			String t=content != null ? "content " + content : text;
			return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(time)) + " " + level + (part == null ? "" : " [" + part + "]") + " " + t;
		}
	}

	private STLType type;
	private STLDevice device;
	private STLActor actor;
	private STLActorInstance actorInstance;
	private STLAction action;
	private final STLShouldLog shouldLog;
	private final STLValue<Long> creaDate = new STLValue<>(System.currentTimeMillis());
	private final STLValue<String> id = new STLValue<>(UUID.randomUUID().toString());
	private STLRequestSize rqSize = null;
	private STLResponseSize rspSize = null;
	private STLUser user = null;
	private STLOrganization organization = null;
	private String contextID = null;
	private String contextRefID = null;
	private final Map<String, Object> props = new LinkedHashMap<>();
	private final List<String> index = new ArrayList<>();
	private final List<STLInitHost> initHosts = new ArrayList<>();
	private final List<Entry> entries = new ArrayList<>();
	private final Deque<STLPart> parts = new ArrayDeque<>();
	private final List<STLPart> stoppedParts = new ArrayList<>();
	private boolean failed = false;
	private boolean committed = false;

	protected STL(STLType type, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action, STLShouldLog shouldLog) {
		this.type=type;
		this.device=device;
		this.actor=actor;
		this.actorInstance=actorInstance;
		this.action=action;
		this.shouldLog=shouldLog != null ? shouldLog : new STLShouldLog(loggerLevel());
		if (isWatched())
			watch(this);
	}

	// ---- watchdog for STLs never committed (STLConfig checkUncommittedSec > 0)

	private static final Map<STL, Boolean> UNCOMMITTED = Collections.synchronizedMap(new WeakHashMap<>());
	private static Timer watchdog = null;

	/** Whether the watchdog may report this STL when it is never committed. */
	protected boolean isWatched() { return true; }

	private static void watch(STL l) {
		int sec=l.cfg().checkUncommittedSec();
		if (sec <= 0)
			return;
		UNCOMMITTED.put(l, Boolean.TRUE);
		synchronized (STL.class) {
			if (watchdog == null) {
				watchdog=new Timer("STLUncommittedWatchdog", true);
				watchdog.schedule(new TimerTask() {
					@Override
					public void run() { reportUncommitted(sec * 1000L); }
				}, sec * 1000L, sec * 1000L);
			}
		}
	}

	/** Reports, once, every STL older than maxAge that is not committed (unless its property IgnoreUncommittedSTL is set). */
	static void reportUncommitted(long maxAge) {
		List<STL> old=new ArrayList<>();
		synchronized (UNCOMMITTED) {
			for (STL l : UNCOMMITTED.keySet())
				if (System.currentTimeMillis() - l.creaDate.value() > maxAge)
					old.add(l);
			UNCOMMITTED.keySet().removeAll(old);
		}
		for (STL l : old) {
			String h;
			synchronized (l) {
				if (l.committed || l.getProp("IgnoreUncommittedSTL") != null)
					continue;
				h=l.header();
			}
			LOG.warn("STL not committed after " + maxAge / 1000 + " s: " + h);
		}
	}

	/** The lowest level the log4j logger "STL" writes. */
	private static STLLevel loggerLevel() {
		for (STLLevel l : STLLevel.values())
			if (LOG.isEnabled(log4jLevel(l)))
				return l;
		return STLLevel.EMERGENCY;
	}

	private static Level log4jLevel(STLLevel l) {
		switch (l) {
			case TRACE: return Level.TRACE;
			case DEBUG: return Level.DEBUG;
			case INFO: case NOTICE: return Level.INFO;
			case WARN: return Level.WARN;
			case ERROR: return Level.ERROR;
			default: return Level.FATAL;
		}
	}

	// ---- levels

	public STLShouldLog shouldLog() { return shouldLog; }

	public boolean shouldLogDebug() { return shouldLog.debug(); }

	public boolean shouldLogTrace() { return shouldLog.trace(); }

	/** Logs a text, a Throwable, an STLContent, an array or any other object (its toString). */
	public void log(STLLevel level, Object o) {
		if (o instanceof STLContent)
			addContent(level, (STLContent<?>) o);
		else if (o instanceof Throwable)
			log(level, null, o);
		else {
			fails(level, true);
			if (shouldLog.shouldLog(level))
				add(level, o instanceof Object[] ? Arrays.deepToString((Object[]) o) : String.valueOf(o), null);
		}
	}

	/** Logs a text with a detail: a Throwable or a further text. */
	public void log(STLLevel level, String text, Object detail) {
		if (detail instanceof Throwable) {
			Throwable t=(Throwable) detail;
			fails(level, !(t instanceof SException && ((SException) t).isErrorCallBackSuppressed()));
			if (shouldLog.shouldLog(level))
				add(level, (text == null ? "" : text + " - ") + render(t), null);
		}
		else {
			fails(level, true);
			if (shouldLog.shouldLog(level))
				add(level, text + (detail == null ? "" : " - " + detail), null);
		}
	}

	/** Something at ERROR or above makes the transaction a failed one (which releases error call-back contents). */
	private void fails(STLLevel level, boolean counts) {
		if (counts && level.isAtLeast(STLLevel.ERROR))
			failed=true;
	}

	/** Error call-back content is collected whatever the level (unless the STLConfig switches that off). */
	public void addContent(STLLevel level, STLContent<?> content) {
		fails(level, !isKeptBack(content));
		if (shouldLog.shouldLog(level) || isKeptBack(content))
			add(level, null, content);
	}

	private boolean isKeptBack(STLContent<?> content) {
		return content != null && content.isErrorCallBackContent() && cfg().useErrorCallBackLogging();
	}

	/** The transaction log configuration. */
	public STLConfig cfg() { return STLConfigAccess.config(); }

	public void addException(STLLevel level, STLException e) { log(level, null, e.exception()); }

	public void trace(Object o) { log(STLLevel.TRACE, o); }
	public void trace(String text, Object detail) { log(STLLevel.TRACE, text, detail); }
	public void debug(Object o) { log(STLLevel.DEBUG, o); }
	public void info(Object o) { log(STLLevel.INFO, o); }
	public void notice(Object o) { log(STLLevel.NOTICE, o); }
	public void notice(String text, Object detail) { log(STLLevel.NOTICE, text, detail); }
	public void warn(Object o) { log(STLLevel.WARN, o); }
	public void warn(String text, Object detail) { log(STLLevel.WARN, text, detail); }
	public void error(Object o) { log(STLLevel.ERROR, o); }
	public void error(String text, Object detail) { log(STLLevel.ERROR, text, detail); }
	public void critical(Object o) { log(STLLevel.CRITICAL, o); }
	public void alert(Object o) { log(STLLevel.ALERT, o); }
	public void alert(String text, Object detail) { log(STLLevel.ALERT, text, detail); }
	public void emergency(Object o) { log(STLLevel.EMERGENCY, o); }

	/** An SException as its message with the chain of causes; other Throwables with their stack trace. */
	protected static String render(Throwable t) {
		if (t instanceof SException)
			return t.getMessage() + (t.getCause() == null ? "" : "\n  caused by: " + render(t.getCause()));
		StringWriter sw=new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString().trim();
	}

	/** Collects an entry; the content is written as its description (and size) only. */
	protected synchronized void add(STLLevel level, String text, STLContent<?> content) {
		STLPart p=parts.peek();
		entries.add(new Entry(level, p == null ? null : p.toString(), text, content, isKeptBack(content)));
	}

	/** The line an entry is written as: time LEVEL [part] text (for STLs that print at once). */
	protected String line(STLLevel level, String text, STLContent<?> content) {
		STLPart p=parts.peek();
		return new Entry(level, p == null ? null : p.toString(), text, content, false).line();
	}

	// ---- parts

	public STLPart startPart(Class<?> c, String method) { return startPart(c.getName(), method); }

	public synchronized STLPart startPart(String name, String method) {
		STLPart p=new STLPart(new STLIdent(name, method));
		if (shouldLog.trace())
			add(STLLevel.TRACE, "start " + p, null);
		parts.push(p);
		return p;
	}

	public synchronized void stopActPart() {
		if (!parts.isEmpty())
			stopPart(parts.peek());
	}

	/** Stops the part and every part started within it. */
	public synchronized void stopPart(STLPart part) {
		if (!parts.contains(part))
			return;
		STLPart p;
		do {
			p=parts.pop();
			p.stop();
			stoppedParts.add(p);
			if (shouldLog.trace())
				add(STLLevel.TRACE, "stop " + p + " after " + p.duration() + " ms", null);
		} while (p != part);
	}

	/** The running part, or when none runs a part named as {@link #getActIdent()}. */
	public synchronized STLPart getActPart() { return parts.isEmpty() ? new STLPart(getActIdent()) : parts.peek(); }

	/** The running part's class and method, or the action when no part runs. */
	public synchronized STLIdent getActIdent() {
		STLPart p=parts.peek();
		return p != null ? p.getIdent() : new STLIdent(String.valueOf(action), null);
	}

	// ---- description and index values

	/** Replaces what is given (null keeps the current value), e.g. once the service handling a request is known; the main type is not recorded. */
	public synchronized void reInit(STLMainType mainType, STLDevice device, STLActor actor, STLActorInstance actorInstance, STLAction action, STLType type) {
		this.device=device != null ? device : this.device;
		this.actor=actor != null ? actor : this.actor;
		this.actorInstance=actorInstance != null ? actorInstance : this.actorInstance;
		this.action=action != null ? action : this.action;
		this.type=type != null ? type : this.type;
	}

	/**
	 * Kept-back error call-back contents are written with the record at commit, under the
	 * description valid then; so after a reInit nothing has to be written again.
	 */
	public void relogErrorCallBackContents() {
	}

	public STLType getType() { return type; }

	public STLDevice getDevice() { return device; }

	public STLActor getActor() { return actor; }

	public STLActorInstance getActorInstance() { return actorInstance; }

	public STLAction getAction() { return action; }

	/** Creation time in ms; a daemon resets it when a run starts. */
	public STLValue<Long> getCreaDate() { return creaDate; }

	public STLValue<String> getID() { return id; }

	public void setRqSize(STLRequestSize size) { rqSize=size; }

	public void setRspSize(STLResponseSize size) { rspSize=size; }

	public STLResponseSize getRspSize() { return rspSize; }

	public void setUser(STLUser user) { this.user=user; }

	public void setOrganization(STLOrganization organization) { this.organization=organization; }

	public void setOrganization(String id, String name) { setOrganization(new STLOrganization(id, name)); }

	public synchronized void addIndexIDs(String ids) { index.add("ids=" + ids); }

	public synchronized void addIndexText(String text) { index.add("text=" + text); }

	public synchronized void addPatID(String patID) { index.add("patID=" + patID); }

	public synchronized void addValue(TaggedValue<?> value) { index.add(value.toString()); }

	public synchronized void addSubTransactionMarker(String refID) { index.add("subTransaction=" + refID); }

	/** Properties of the transaction (not written), e.g. flags between the parts of the program. */
	public synchronized void addProp(String key, Object value) { props.put(key, value); }

	public synchronized Object getProp(String key) { return props.get(key); }

	/** the property key of this log, else the value of its public no-argument method of that name (e.g. "contextID"), as text; null if neither */
	public String stringValueForKey(String key) {
		Object v = getProp(key);
		if (v == null) {
			try {
				v = getClass().getMethod(key).invoke(this);
			} catch (Exception e) {
				v = null;
			}
		}
		return v == null ? null : v.toString();
	}

	public synchronized void addInitHost(String host) { initHosts.add(new STLInitHost(host)); }

	public synchronized List<STLInitHost> getInitHosts() { return initHosts; }

	/** The context id, shared by the transactions of one request across systems; null when none. */
	public String contextID() { return contextID; }

	public void contextID(String contextID) { this.contextID=contextID; }

	public void contextRefID(String contextRefID) { this.contextRefID=contextRefID; }

	public void addRequestContent(STLContent<?> content) { addContent(STLLevel.DEBUG, content); }

	public void addResponseContent(STLContent<?> content) { addContent(STLLevel.DEBUG, content); }

	/**
	 * A new STL for work this transaction does on another thread (committed there on its own): the
	 * same service and level, action "action:detail", in this transaction's context (contextRefID =
	 * this STL's id), which records it as a sub-transaction.
	 */
	public STLSoap stlForThread(String action, String detail) {
		STLSoap l=newSTLSoap(new STLAction(action, detail));
		l.contextID(contextID != null ? contextID : id.value());
		l.contextRefID(id.value());
		addSubTransactionMarker(l.getID().value());
		return l;
	}

	/** The kind of STL stlForThread makes (an XDS STL makes an XDS one). */
	protected STLSoap newSTLSoap(STLAction action) {
		return new STLSoap(type, device, actor, actorInstance, action, shouldLog);
	}

	/**
	 * The record so far as JSON (e.g. for a status page): the description, context, sizes and
	 * props; the index values as a list, or with useKeyTag each "tag=value" under its tag; the
	 * stopped parts that took at least partLimitTime ms (communication parts always when
	 * forceAddRemotePart); with addExtError the texts logged at ERROR or above. A non-null
	 * attributes set keeps only those keys.
	 */
	public synchronized JSONObject toJsonMetadata(boolean useKeyTag, Set<String> attributes, boolean addExtError, int partLimitTime, boolean forceAddRemotePart) {
		JSONObject j=new JSONObject();
		j.put("id", id.value()).put("type", type).put("device", device).put("actor", actor).put("actorInstance", actorInstance).put("action", action)
				.put("creaDate", creaDate.value()).put("duration", System.currentTimeMillis() - creaDate.value()).put("failed", failed)
				.putOpt("contextID", contextID).putOpt("contextRefID", contextRefID).putOpt("user", user).putOpt("organization", organization)
				.putOpt("rqSize", rqSize).putOpt("rspSize", rspSize);
		for (Map.Entry<String, Object> e : props.entrySet())
			j.put(e.getKey(), String.valueOf(e.getValue()));
		for (String v : index) {
			int eq=v.indexOf('=');
			if (useKeyTag && eq > 0)
				j.put(v.substring(0, eq), v.substring(eq + 1));
			else
				j.append("index", v);
		}
		for (STLPart p : stoppedParts) {
			if (p.duration() >= partLimitTime || (forceAddRemotePart && p.isCommunicationPart()))
				j.append("parts", new JSONObject().put("part", p.toString()).put("ms", p.duration()).put("remote", p.isCommunicationPart()));
		}
		if (addExtError) {
			for (Entry e : entries) {
				if (e.level.isAtLeast(STLLevel.ERROR))
					j.append("errors", e.text != null ? e.text : String.valueOf(e.content));
			}
		}
		if (attributes != null)
			j.keySet().retainAll(attributes);
		return j;
	}

	// ---- commit

	/** Writes the record once; later calls write nothing. */
	public void commit() {
		String record;
		STLLevel max=STLLevel.INFO;
		synchronized (this) {
			if (committed)
				return;
			committed=true;
			UNCOMMITTED.remove(this);
			while (!parts.isEmpty())
				stopActPart();
			StringBuilder sb=new StringBuilder(header());
			for (Entry e : entries) {
				if (e.keptBack && !failed)
					continue;
				sb.append("\n  ").append(e.line());
				if (e.level.isAtLeast(max))
					max=e.level;
			}
			record=sb.toString();
		}
		write(max, record);
	}

	/** commit() that never throws (for finally blocks). */
	public void commitCatched() {
		try {
			commit();
		}
		catch (Throwable t) {
			System.err.println("unable to commit STL " + id + ": " + t);
		}
	}

	/** First line: time, type/device/actor/instance, action, id, duration and what identifies the transaction. */
	protected String header() {
		StringBuilder sb=new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(creaDate.value()))).append(" ").append(type).append("/").append(device).append("/")
				.append(actor).append("/").append(actorInstance).append(" ").append(action).append(" id=").append(id).append(" ")
				.append(System.currentTimeMillis() - creaDate.value()).append("ms").append(failed ? " FAILED" : "");
		if (contextID != null || contextRefID != null)
			sb.append(" context=").append(contextID).append(contextRefID == null ? "" : "/" + contextRefID);
		if (user != null)
			sb.append(" user=").append(user);
		if (organization != null)
			sb.append(" organization=").append(organization);
		if (rqSize != null || rspSize != null)
			sb.append(" size=").append(rqSize).append("/").append(rspSize);
		if (!initHosts.isEmpty())
			sb.append(" initHosts=").append(initHosts);
		if (!index.isEmpty())
			sb.append(" ").append(index);
		return sb.toString();
	}

	/** Writes a committed record; through log4j 2 at the highest level in it. */
	protected void write(STLLevel level, String record) {
		LOG.log(log4jLevel(level), record);
	}
}
