package com.lanbelor.xds.impl.misc.ebxml.rdb.cache;

import com.lanbelor.xds.utils.base.IdentC;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.Marshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;

/**
 * Cache of the marshalled ebRIM objects of the registry (documents, registry packages, associations), one table each;
 * the storage is the subclass's. Objects are stored as their XML (UTF-8, with the XML declaration). A fetch answers
 * the stored object with the status the registry holds now (attribute "checkApproved", default true: an Approved
 * object is answered as stored, any other gets its status set).
 */
public abstract class CacheHanlder<T> {
	protected IdentC Ident;
	protected String AssocTable;
	protected String ExObjTable;
	protected String RegPackTable;
	protected MarshalUtil marshalutil = MarshalUtil.INSTANCE;
	private final T conn;

	public CacheHanlder(T conn, IdentC ident) throws Exception {
		this.conn = conn;
		this.Ident = ident;
	}

	protected abstract void _deleteFromStorage(T conn, String uuid, String tableName) throws Exception;

	protected abstract Vector _fetchAllFromStorage(T conn, HashMap<String, String> idsH, String tableName, boolean masrshal) throws Exception;

	protected abstract byte[] _fetchFromStorage(T conn, String uuid, String tableName) throws Exception;

	protected abstract void _storeObject(T conn, String uuid, Object obj, String tableName) throws Exception;

	protected boolean _isCheckApprovedActive() {
		return Ident.getAttrValBool("checkApproved", true);
	}

	/** several statements of at most 995 ids instead of one with IN lists ORed (attribute "splitSQLByMoreThan900Values") */
	protected boolean _issplitSQ_SqlByMoreThan900ValuesActive() {
		return Ident.getAttrValBool("splitSQLByMoreThan900Values", false);
	}

	/**
	 * @param uuidToStatus the ids to fetch with their status; the ids found are removed (the misses stay)
	 * @param marshal answer objects instead of their XML bytes
	 */
	@SuppressWarnings("unchecked")
	public Vector<Object> fetchAllExtrinsicObject(LinkedHashMap<String, String> uuidToStatus, boolean marshal) throws Exception {
		return _fetchAllFromStorage(conn, uuidToStatus, ExObjTable, marshal);
	}

	@SuppressWarnings("unchecked")
	public Vector<Object> fetchAllRegistryPackage(LinkedHashMap<String, String> uuidToStatus, boolean marshal) throws Exception {
		return _fetchAllFromStorage(conn, uuidToStatus, RegPackTable, marshal);
	}

	@SuppressWarnings("unchecked")
	public Vector<Object> fetchAllAssociationObject(LinkedHashMap<String, String> uuidToStatus, boolean marshal) throws Exception {
		return _fetchAllFromStorage(conn, uuidToStatus, AssocTable, marshal);
	}

	/** the stored object (null if none) */
	public Object fetchObject(String uuid, Class<?> type) throws Exception {
		byte[] b = _fetchFromStorage(conn, uuid, _table(type));
		return b == null ? null : marshalutil.unmarshall(b);
	}

	/** stores the object under its id, replacing one stored before */
	public void storeObject(String uuid, Object obj) throws Exception {
		String table = _table(obj.getClass());
		_deleteFromStorage(conn, uuid, table);
		_storeObject(conn, uuid, obj, table);
	}

	private String _table(Class<?> type) {
		return type == ExtrinsicObject.class ? ExObjTable : type == RegistryPackage.class ? RegPackTable : AssocTable;
	}

	/** JAXB of the ebRIM 3.0 bindings: an object is written as the element named after its class */
	public static class MarshalUtil {
		public static final MarshalUtil INSTANCE = new MarshalUtil();
		private final JAXBContext ctx;

		private MarshalUtil() {
			try {
				ctx = JAXBContext.newInstance(ExtrinsicObject.class.getPackageName());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private Object _element(Object o) {
			if (o instanceof JAXBElement)
				return o;
			return new JAXBElement(new QName("urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0", o.getClass().getSimpleName()), o.getClass(), o);
		}

		public String marshall(Object o) throws Exception {
			StringWriter w = new StringWriter();
			ctx.createMarshaller().marshal(_element(o), w);
			return w.toString();
		}

		public byte[] marshallToByte(Object o) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Marshaller m = ctx.createMarshaller();
			m.setProperty(Marshaller.JAXB_ENCODING, StandardCharsets.UTF_8.name());
			m.marshal(_element(o), out);
			return out.toByteArray();
		}

		public Object unmarshall(byte[] b) throws Exception {
			Object o = ctx.createUnmarshaller().unmarshal(new ByteArrayInputStream(b));
			return o instanceof JAXBElement ? ((JAXBElement<?>) o).getValue() : o;
		}

		public Object unmarshall(org.w3c.dom.Node n) throws Exception {
			Object o = ctx.createUnmarshaller().unmarshal(n);
			return o instanceof JAXBElement ? ((JAXBElement<?>) o).getValue() : o;
		}

		public void marshall(Object o, org.w3c.dom.Node parent) throws Exception {
			ctx.createMarshaller().marshal(_element(o), parent);
		}
	}
}
