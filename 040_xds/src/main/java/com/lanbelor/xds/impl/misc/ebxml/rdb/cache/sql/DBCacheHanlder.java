/*
 * Stores ebXML registry objects (extrinsic objects, registry packages, associations) as marshalled
 * bytes in three cache tables keyed by uuid, optionally Deflate-compressed, and reads them back
 * singly or in bulk. Writes go from _storeObject to _saveToStorage, which records the compression
 * mode in the cmode column. Reads use cmode to decide whether to inflate, and can rewrite a row
 * into the currently configured mode. When the byte column is empty they migrate the row from the
 * older objmess text column. Bulk reads either send one query per slice of up to 995 ids or one
 * query with OR-joined IN groups, then reapply each id's status from the caller's map.
 */
package com.lanbelor.xds.impl.misc.ebxml.rdb.cache.sql;

import com.lanbelor.xds.impl.misc.ebxml.rdb.cache.CacheHanlder;
import com.lanbelor.xds.utils.base.IdentC;
import com.lanbelor.xds.utils.config.ConfigKeys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.oasis.ebxml.registry.bindings.rim.Association;
import org.oasis.ebxml.registry.bindings.rim.ExtrinsicObject;
import org.oasis.ebxml.registry.bindings.rim.RegistryPackage;

/**
 * Connection-backed cache handler; the connection, Ident and marshalutil come from the
 * CacheHanlder base class.
 */
public class DBCacheHanlder extends CacheHanlder<Connection>
{
	/**
	 * Values stored in the cmode column: 1 means objmessb holds Deflate output, 0 means raw
	 * marshalled bytes. Any other value leaves the fetched bytes null, which sends the row to the
	 * legacy objmess fallback.
	 */
	private static int CompressionModeDeflate =1; 
	private static int CompressionModeNone =0; 

	/**
	 * Fixes the three table names; the fetch methods compare a requested table against these,
	 * ignoring case, to choose which ebXML type to cast to.
	 */
	public DBCacheHanlder(Connection conn,IdentC ident) throws Exception
	{
		super(conn,ident);  
		
		AssocTable   ="objassoc";
		ExObjTable   ="objex";
		RegPackTable ="objreg";
	}
 
	
	/**
	 * Whether newly written or rewritten rows are compressed; defaults to false when the key is
	 * not configured.
	 */
	private boolean _isCompressActive() throws Exception
	{
		return Ident.getAttrValBool(ConfigKeys.compressQueryCache,false);		
	}
	
	/**
	 * Whether a fetch may rewrite a row whose stored cmode disagrees with the current compression
	 * setting; defaults to false.
	 */
	private boolean _isChangeCompressDuringFetchActive() throws Exception
	{
		return Ident.getAttrValBool(ConfigKeys.changeCompressDuringFetch,false);		
	}
	
	
	/**
	 * Shared by all instances, so both files of one diff take consecutive numbers: the first diff
	 * writes target0.xml and source1.xml.
	 */
	private static int fcnt = 0;
	
	/**
	 * Writes the text as UTF-8 to a numbered file in the working directory; any failure is only
	 * logged, so a diff never aborts because of file output.
	 */
	private void _writeFile(String mess,boolean issource)
	{
		try{
			String txt = "target";
			if (issource)txt = "source";
			FileOutputStream fout = new FileOutputStream(txt+(fcnt++)+".xml"); 
			
			try{
				fout.write(mess.getBytes("UTF-8"));
			}finally{
				fout.close();  
			}
		}catch(Exception e) {Ident.getStl().error(e);}
	}
	
	public void diffEbxmlObject(Object sourceobj,Object targetobj) throws Exception
	{
		_diffEbxmlObject(sourceobj,targetobj);
	}
	
	public void diffAssociationObject(Association sourceAssobj,Association targetAssobj) throws Exception
	{
		_diffEbxmlObject(sourceAssobj,targetAssobj);
	}
	
	public void diffExtrinsicObject(ExtrinsicObject sourceExobj,ExtrinsicObject targetExobj) throws Exception
	{
		_diffEbxmlObject(sourceExobj,targetExobj);
	}
	
	/**
	 * Compares the two objects by their marshalled XML strings, so any textual difference counts.
	 * When either object is null it returns without comparing. On a mismatch it dumps target then
	 * source and logs the compareTo result.
	 */
	private void _diffEbxmlObject(Object sourceObj,Object targetObj) throws Exception
	{
		if (sourceObj ==null) return;
		if (targetObj ==null) return;
		String sourceExobjS = marshalutil.marshall(sourceObj);
		String targetExobjS = marshalutil.marshall(targetObj);
		int diff =0;
		if ((diff=targetExobjS.compareTo(sourceExobjS))!= 0)
		{
			_writeFile(targetExobjS,false);
			_writeFile(sourceExobjS,true);
		    Ident.getStl().debug("_diffEbxmlObject:("+diff+") source != target -> "+sourceExobjS+" ------- "+targetExobjS);
		}	 
	}	 
	
	
	public void diffRegistryPackage(RegistryPackage sourceExobj,RegistryPackage targetExobj) throws Exception
	{
		_diffEbxmlObject(sourceExobj,targetExobj);
	}	

	/**
	 * Removes the cache row for one uuid; an absent row is not treated as an error.
	 */
	@Override
	protected void _deleteFromStorage(Connection conn,String uuid,String tableName) throws Exception
	{
		if (uuid ==null ||uuid.length()== 0) throw new Exception("CacheHanlder: Key <uuid> is null or zero length !");
		if (tableName ==null ||tableName.length()== 0) throw new Exception("CacheHanlder: Key <tableName> is null or zero length !");
		String sql = new String("delete from "+tableName+" where uuid = ?");
		PreparedStatement stmt = null;
		try{
			stmt = Ident.prepareStatement(conn,sql);
			stmt.setString(1,uuid);
			Ident.getStl().debug("stmt ["+stmt.hashCode()+"] values: ["+uuid+"]");
			Ident.execute(stmt); 
		}finally{
			try{
				Ident.closeStatement(stmt);
			}catch(SQLException e){Ident.getStl().error(e);}
		}	
	}

	/**
	 * Returns cached entries for the keys of idsH, whose values are statuses. The configured split
	 * flag chooses per-slice queries or one OR-joined query.
	 */
	@Override
	protected Vector _fetchAllFromStorage(Connection conn,HashMap<String,String>idsH,String tableName,boolean masrshal) throws Exception
	{
		// Slice size that keeps each IN list below 1000 values.
		int maxRows =995; // Max Values
		boolean SPLIT_SQL = _issplitSQ_SqlByMoreThan900ValuesActive();
		if (SPLIT_SQL)
		{
			Vector<String> alreadyadded = new Vector<String>();
			HashMap<String,Object> resultM =  new HashMap<String,Object> ();
			int startRow =0;
			double startt = System.currentTimeMillis();
			// With 2000 ids this runs with startRow 0, 995 and 1990, covering keys 1-995, 996-1990
			// and 1991-2000. resultM and alreadyadded accumulate across all slices.
			for(startRow =0;startRow < idsH.size() ;startRow+=maxRows)
			{
				_fetchAllFromStorageManySQL(conn,idsH,tableName,masrshal,startRow,maxRows,resultM,alreadyadded); 
			}
			
			Ident.getStl().info("fetching data from cache in "+(System.currentTimeMillis()-startt)+" ms. .");
			Ident.getStl().debug("--CacheHanlder startRow:"+startRow+" maxRows:"+maxRows+" idsHsize:"+idsH.size()+" resultVSize:"+resultM.size());
			
			// Rebuilds the result in idsH key order; ids with no cached row are logged and left
			// out.
			Vector<Object> resultV =  new Vector<Object> (resultM.size());
			for(String id:idsH.keySet())
			{
				Object o = resultM.get(id);
				if (o ==null)
				{
					 Ident.getStl().debug(" id not found in cache ["+id+"] tableName ["+tableName+"]");
				}else{
					resultV.addElement(o);
				}
			}
			Ident.getStl().info("fetching data ["+resultV.size()+"] from cache in "+(System.currentTimeMillis()-startt)+" ms. .");
			// The map is cleared only when every id was found; otherwise it is left whole, found
			// ids included.
			if (resultV.size() >= idsH.size())
			{
				 idsH.clear();
			}
			return resultV;
		}else{
			return _fetchAllFromStorageSplitList(conn, idsH, tableName, masrshal, maxRows);
		}
	}
	
	/**
	 * Runs one query for the keys at positions startRow+1 through startRow+maxRows of idsH's key
	 * iteration and adds each hit to resultM. Both passes over idsH must see the same key order so
	 * placeholders and bound values line up.
	 */
	protected void _fetchAllFromStorageManySQL(Connection conn,HashMap<String,String>idsH,String tableName,boolean masrshal,int startRow, int maxRows,HashMap<String,Object> resultM,Vector<String> alreadyadded) throws Exception
	{
		if (idsH ==null ||idsH.size()== 0) throw new Exception("CacheHanlder: Key <idsH> is null or zero length !");
		if (tableName ==null ||tableName.length()== 0) throw new Exception("CacheHanlder: Key <tableName> is null or zero length !");

		boolean checkapp = _isCheckApprovedActive();
		
		// Mode 1, 2 or 3 selects the cast used when the status is rewritten; an unrecognised table
		// is rejected before any SQL is built.
		int mode = -1;
		if (ExObjTable.equalsIgnoreCase(tableName))
		{  
		  mode =1;
		}else if (RegPackTable.equalsIgnoreCase(tableName))
		{
	      mode = 2;
		}else if (AssocTable.equalsIgnoreCase(tableName))
		{
		  mode = 3;
		}else{ 
  		  throw new Exception("Unknown CacheTable:"+tableName);
		}
	
		
		 StringBuffer sqlSB = new StringBuffer("select uuid, cmode, objmessb from "+tableName+" where uuid IN (");
		PreparedStatement stmt = null;			

		Ident.getStl().debug("CacheHanlder startRow:"+startRow+" maxRows:"+maxRows+" idsHsize:"+idsH.size()+" resultVSize:"+resultM.size());
		Iterator<String> it = idsH.keySet().iterator(); 
		int cnt =0;
		while(it.hasNext())
		{
			String id =it.next();	 
			cnt++;
			
			// cnt counts from 1, so with startRow 995 the keys 1-995 are skipped and key 996
			// becomes the first placeholder.
			if (cnt <= startRow) continue;
			if (cnt > (maxRows+startRow)) break;
			

			sqlSB.append("?");
			// A comma follows unless this is the last key overall or the last slot of the slice.
			if (it.hasNext()&&((cnt+1) <= (maxRows+startRow))) sqlSB.append(",");	
		}
			
		sqlSB.append(" ) ");
		
		if (checkapp)
		{
		 Ident.getStl().debug("Check if its App");
		}
		 
		String sql = sqlSB.toString();
		 Ident.getStl().debug("CacheHanlder _select:"+sql);
		ResultSet rs = null;
		byte[] mess =null;
		String id =null;  
		int cmode = CompressionModeNone;
        try{
					// Binds the same slice of keys, in the same order, to parameters starting at
					// 1.
					int psql_index =1;
					stmt = Ident.prepareStatement(conn,sql);
					it = idsH.keySet().iterator(); 
					cnt =0;
					while(it.hasNext())
					{
						  String qv = it.next();
						  cnt++;
							
							if (cnt <= startRow) continue;
							if (cnt > (maxRows+startRow)) break;
							  
						    stmt.setString(psql_index,qv); 
							Ident.getStl().debug("CacheHanlder _select.setString ["+psql_index+"]"+qv); 
							psql_index++;
					}
					
			rs = Ident.executeQuery(stmt); 
		  	while(rs.next())
			{  
			
                 id = rs.getString(1);
				 cmode = rs.getInt(2);
				 mess =null;
				 // A uuid already taken from an earlier row or slice is ignored, so duplicate rows
				 // yield one entry.
				 if (alreadyadded.contains(id))continue;
				 alreadyadded.addElement(id);
				
				
				// When rewriting is enabled and the stored mode differs from the configured one,
				// the row is written back in the configured mode through the registry modify
				// connection, leaving objmess untouched.
				if (cmode ==CompressionModeDeflate)
				{ 
				 mess = _decompress(rs.getBytes(3)); 
				 if (_isChangeCompressDuringFetchActive())
				 {	
				  if (!_isCompressActive()) 
				  { 
					if (mess !=null)
					 {	
				      _updateStorageFromOldStringToByteFormat(Ident.getRegistryModifyDBConnection(),id,mess,tableName,_isCompressActive(),false);
					 }				  
				  }
				 }
				}else if (cmode == CompressionModeNone)
				{
				 mess = rs.getBytes(3); 
				 if (_isChangeCompressDuringFetchActive())
				 {	
				  if (_isCompressActive()) 
				  { 
					if (mess !=null)
					 {	
				      _updateStorageFromOldStringToByteFormat(Ident.getRegistryModifyDBConnection(),id,mess,tableName,_isCompressActive(),false);
			         }				  
				  }
				 }
				}
				
				
				// An empty or one-byte value means the bytes were never populated; the row is then
				// read from objmess and migrated, and skipped if that is empty too.
				if ((mess ==null)||(mess.length < 2))
				{
					mess=  _convertStorageFromOldStringToByteFormat(conn, id, tableName);
					if (mess ==null) continue;
				}
								
				// The status comes from the caller's map. With the check enabled, a null status or
				// one ending in "Approved" keeps the stored object as is. Otherwise the object is
				// unmarshalled, its status overwritten, and remarshalled when bytes were
				// requested.
				String status = idsH.get(id); 
				// checkIfApproved
				if (checkapp &&((status ==null)||status.endsWith("Approved"))) //checker for Approved
				{
						if (!masrshal)
						{
						  resultM.put(id, mess);
						}else{
						  Object o =  marshalutil.unmarshall(mess);
						  resultM.put(id, o);
						} 
						
				}else{   
					Object o =  marshalutil.unmarshall(mess);
					 if (mode ==1)
					 {
					 ExtrinsicObject exobj = (ExtrinsicObject)o;
					 exobj.setStatus(status);
					 }else if (mode ==2)
					 {
					 RegistryPackage exobj = (RegistryPackage)o;
					 exobj.setStatus(status);
					 }else if (mode ==3)
					 { 
					  Association exobj =(Association)o;
					  exobj.setStatus(status); 
					 }
					 
					if (!masrshal)
					{
					 mess = marshalutil.marshallToByte(o);
					 resultM.put(id, mess); 
					}else{
					 resultM.put(id, o); 
					}
				} 
		}
		}finally{
			try{
				Ident.closeStatement(stmt);
				if (rs !=null)rs.close(); 
				 
			}catch(SQLException e){Ident.getStl().error(e);}
		}
	}
	
	/**
	 * Fetches all ids in a single statement whose WHERE clause joins IN groups of up to maxRows
	 * placeholders with OR. Every id found is removed from idsH, so on return the map holds only
	 * the misses.
	 */
	protected Vector _fetchAllFromStorageSplitList(Connection conn,HashMap<String,String>idsH,String tableName,boolean masrshal,int maxRows) throws Exception
	{
		if (idsH ==null ||idsH.size()== 0) throw new Exception("CacheHanlder: Key <idsH> is null or zero length !");
		if (tableName ==null ||tableName.length()== 0) throw new Exception("CacheHanlder: Key <tableName> is null or zero length !");

		boolean checkapp = _isCheckApprovedActive();
		
		int mode = -1;
		if (ExObjTable.equalsIgnoreCase(tableName))
		{  
		  mode =1;
		}else if (RegPackTable.equalsIgnoreCase(tableName))
		{
	      mode = 2;
		}else if (AssocTable.equalsIgnoreCase(tableName))
		{
		  mode = 3;
		}else{ 
  		  throw new Exception("Unknown CacheTable:"+tableName);
		}
	
		
		 StringBuffer sqlSB = new StringBuffer("select uuid, cmode, objmessb from "+tableName+" where ");
			PreparedStatement stmt = null;			

		
		// With maxRows 995 and 2000 ids this builds two full groups of 995 and a third of 10. A
		// group that is filled exactly resets cnt to 0 and then 1, so the final check adds no
		// extra closing parenthesis.
		Iterator<String> it = idsH.keySet().iterator(); 
		int cnt =1;
		while(it.hasNext())
		{	
			  if (cnt ==1) sqlSB.append(" uuid IN ( ");
		
			  String id =it.next();	 
			
			  
			  
				sqlSB.append("?");
				if (cnt >= maxRows)
				{	
				 sqlSB.append(" ) ");
				 cnt = 0;
				 if (it.hasNext()) sqlSB.append(" or ");
				}
				if (it.hasNext() && (cnt > 0)) sqlSB.append(",");	
			cnt++;
		}
		if (cnt > 1) sqlSB.append(" ) ");
		if (checkapp)
		{
		 Ident.getStl().debug("Check if its App");
		}
		 
		String sql = sqlSB.toString();
		 Ident.getStl().debug("CacheHanlder _select:"+sql);
		Vector<Object> v = new Vector<Object>();
		ResultSet rs = null;
		byte[] mess =null;
		String id =null; 
		int cmode =CompressionModeNone;
        try{
					int psql_index =1;
					// Binds every id in key order, matching the placeholder order; the statement
					// carries all ids as parameters, for example 2000.
					stmt = Ident.prepareStatement(conn,sql);
					it = idsH.keySet().iterator(); 
					while(it.hasNext())
					{
						  String qv = it.next();
						    stmt.setString(psql_index,qv); 
							Ident.getStl().debug("CacheHanlder _select.setString ["+psql_index+"]"+qv); 
							psql_index++;
					}
					
			rs = Ident.executeQuery(stmt);
			int deprecateCNT =0;
			Vector<String> alreadyadded = new Vector<String>();
		  	while(rs.next())
			{  
			
                 id = rs.getString(1);
				 cmode = rs.getInt(2);
				 mess =null;
				 // Duplicate uuid rows are ignored after the first.
				 if (alreadyadded.contains(id))continue;
				 alreadyadded.addElement(id);
				
				
				if (cmode ==CompressionModeDeflate)
				{ 
				 // The column is read through Ident.getCacheBufferFromDB rather than getBytes; the
				 // rewrite rules match the sliced fetch.
				 mess = _decompress(Ident.getCacheBufferFromDB(rs)); 
				 if (_isChangeCompressDuringFetchActive())
				 {	
				  if (!_isCompressActive()) 
				  { 
					if (mess !=null)
					 {	
				      _updateStorageFromOldStringToByteFormat(Ident.getRegistryModifyDBConnection(),id,mess,tableName,_isCompressActive(),false);
					 }				  
				  }
				 }
				}else if (cmode == CompressionModeNone)
				{
				 mess = Ident.getCacheBufferFromDB(rs); 
				 if (_isChangeCompressDuringFetchActive())
				 {	
				  if (_isCompressActive()) 
				  { 
					if (mess !=null)
					 {	
				      _updateStorageFromOldStringToByteFormat(Ident.getRegistryModifyDBConnection(),id,mess,tableName,_isCompressActive(),false);
			         }				  
				  }
				 }
				}
				
				
				if ((mess ==null)||(mess.length < 2))
				{
					mess=  _convertStorageFromOldStringToByteFormat(conn, id, tableName);
					if (mess ==null) continue;
				}
				
				
				String status = idsH.get(id); 
				// Removing the id here is what leaves idsH holding only the ids that were not
				// found.
				idsH.remove(id);
				// checkIfApproved
				if (checkapp &&((status ==null)||status.endsWith("Approved"))) //checker for Approved
				{
						if (!masrshal)
						{
						  v.addElement(mess);
						}else{
						  Object o =  marshalutil.unmarshall(mess);
						  v.addElement(o); 
						} 
						
				}else{   
				    deprecateCNT++;
					Object o =  marshalutil.unmarshall(mess);
					 if (mode ==1)
					 {
					 ExtrinsicObject exobj = (ExtrinsicObject)o;
					 exobj.setStatus(status);
					 }else if (mode ==2)
					 {
					 RegistryPackage exobj = (RegistryPackage)o;
					 exobj.setStatus(status);
					 }else if (mode ==3)
					 { 
					  Association exobj =(Association)o;
					  exobj.setStatus(status); 
					 }
					 
					if (!masrshal)
					{
					 mess = marshalutil.marshallToByte(o);
					 v.addElement(mess); 
					}else{
					 v.addElement(o); 
					}
				} 
		}
		// Counts entries whose status was reapplied rather than taken unchanged.
		Ident.getStl().info(" # deprecate Elements:"+deprecateCNT);
		return v;
		}finally{
			try{
				Ident.closeStatement(stmt);
				if (rs !=null)rs.close(); 
				 
			}catch(SQLException e){Ident.getStl().error(e);}
		}
	}
	
	/**
	 * Returns the cached bytes for one uuid, inflated when cmode is 1, or null when no row exists
	 * or neither column holds data.
	 */
	@Override
	protected byte[] _fetchFromStorage(Connection conn,String uuid,String tableName) throws Exception
	{
		if (uuid ==null ||uuid.length()== 0) throw new Exception("CacheHanlder: Key <uuid> is null or zero length !");
		if (tableName ==null ||tableName.length()== 0) throw new Exception("CacheHanlder: Key <tableName> is null or zero length !");
		String sql = new String("select cmode, objmessb from "+tableName+" where uuid = ? ");
		Ident.getStl().debug("CacheHanlder _select:"+sql); 
			
        PreparedStatement stmt = null;
		
        ResultSet rs = null;
        byte[] mess = null;
		try{
			stmt = Ident.prepareStatement(conn,sql);
			stmt.setString(1,uuid);
			rs = Ident.executeQuery(stmt);
			if (rs.next())
			{
				int cmode = rs.getInt(1); 
				
				if (cmode ==CompressionModeDeflate)
				{ 
				 mess = _decompress(rs.getBytes(2)); 
				 if (_isChangeCompressDuringFetchActive())
				 {	
				  if (!_isCompressActive()) 
				  { 
					if (mess !=null)
					 {	
				      _updateStorageFromOldStringToByteFormat(Ident.getRegistryModifyDBConnection(),uuid,mess,tableName,_isCompressActive(),false);
					 }				  
				  }
				 }
				}else if (cmode == CompressionModeNone)
				{
				 mess = rs.getBytes(2); 
				 if (_isChangeCompressDuringFetchActive())
				 {	
				  if (_isCompressActive()) 
				  { 
					if (mess !=null)
					 {	
				      _updateStorageFromOldStringToByteFormat(Ident.getRegistryModifyDBConnection(),uuid,mess,tableName,_isCompressActive(),false);
			         }				  
				  }
				 }
				}
				
				// Falls back to migrating the row from the legacy objmess column.
				if ((mess ==null)||(mess.length < 2))
				{
					mess = _convertStorageFromOldStringToByteFormat(conn, uuid, tableName);
				}
			}
	    }finally{
			try{
				Ident.closeStatement(stmt);
				if (rs !=null)rs.close(); 
				 
			}catch(SQLException e){Ident.getStl().error(e);}
		}	
	return mess;	
	}
	
	@Override
	protected void _storeObject(Connection conn,String uuid,Object obj,String tableName) throws Exception
	{
		// New rows are compressed according to the setting read at store time.
		byte[] llistS = marshalutil.marshallToByte(obj);
		_saveToStorage(conn,uuid,llistS,tableName,_isCompressActive());
	}
	
	/**
	 * Inserts one row; its cmode records whether objmessb was compressed, so later reads can
	 * decode it whatever the setting is by then.
	 */
	private void _saveToStorage(Connection conn,String uuid,byte[] mess,String tableName,boolean compress) throws Exception
	{
		
		String sql = new String("insert into "+tableName+" (uuid, objmessb, cmode) values (?,?,?) ");
		if (uuid ==null ||uuid.length()== 0) throw new Exception("CacheHanlder: Key <uuid> is null or zero length !");
		if (mess ==null ||mess.length== 0) throw new Exception("CacheHanlder: Key <mess> is null or zero length !");
		if (tableName ==null ||tableName.length()== 0) throw new Exception("CacheHanlder: Key <tableName> is null or zero length !");
		PreparedStatement stmt = null;
		try{
			stmt = Ident.prepareStatement(conn,sql);
			stmt.setString(1,uuid);
			int cmode = CompressionModeNone;
			if (compress)
			{	
			  cmode = CompressionModeDeflate;
			  stmt.setBytes(2,_compress(mess));
			}else{
			 stmt.setBytes(2,mess);
			}
			
			stmt.setInt(3,cmode);
			Ident.execute(stmt);
			Ident.getStl().debug("stmt ["+stmt.hashCode()+"] values: ["+uuid+",*BYTES*,"+cmode+"]");
		}finally{
			try{
				Ident.closeStatement(stmt);
			}catch(SQLException e){Ident.getStl().error(e);}
		}	
	}

	/**
	 * Deflates the whole array in memory; null or empty input gives null.
	 */
	private byte[] _compress(byte[] data) throws Exception
	{
		if (data ==null) return null;
		if (data.length ==0)return null;
		double time = System.currentTimeMillis();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream gzip = new DeflaterOutputStream(out);
		gzip.write(data);
		gzip.close();
		System.out.println("time comp:" + (System.currentTimeMillis()-time));
		return out.toByteArray();
	}

	/**
	 * Inflates in 8 KB chunks until end of stream; null or empty input gives null.
	 */
	private byte[] _decompress(byte[] data) throws Exception
	{
		if (data ==null) return null;
		if (data.length ==0)return null;
		double time = System.currentTimeMillis();
		InflaterInputStream gis = new InflaterInputStream(new ByteArrayInputStream(data)); 
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] cbuf = new byte[8192];
		int len = 0;
		try{
			while((len=gis.read(cbuf)) != -1)
			{
			  bout.write(cbuf, 0, len);
			}
		}finally{
			gis.close();
		}
		
		System.out.println("time dec:" + (System.currentTimeMillis()-time));
		return bout.toByteArray();
	}

	/**
	 * Reads the legacy text for a row and encodes it as UTF-8. It writes those bytes to objmessb
	 * in the configured mode and clears objmess, so later reads find the bytes directly.
	 */
	private byte[] _convertStorageFromOldStringToByteFormat(Connection conn,String uuid,String tableName) throws Exception
	{
		Ident.getStl().info("_convertStorageFromOldStringToByteFormat:"+uuid+" t:"+tableName);
		if (uuid ==null ||uuid.length()== 0) throw new Exception("CacheHanlder: Key <uuid> is null or zero length !");
		if (tableName ==null ||tableName.length()== 0) throw new Exception("CacheHanlder: Key <tableName> is null or zero length !");
		String mess= _selectOldStringStorage(conn, uuid, tableName);
		if (mess ==null) return null;
		byte[] messb = mess.getBytes("UTF-8");
		// Returns the uncompressed bytes even when the stored copy is compressed.
		_updateStorageFromOldStringToByteFormat(Ident.getRegistryModifyDBConnection(), uuid, messb, tableName,_isCompressActive(),true);
		return messb;
	}
	
	/**
	 * Returns the objmess text of the first matching row, or null if none.
	 */
	private String _selectOldStringStorage(Connection conn,String uuid,String tableName) throws Exception
	{
		Ident.getStl().info("_selectOldStringStorage:"+uuid+" t:"+tableName);
		if (uuid ==null ||uuid.length()== 0) throw new Exception("CacheHanlder: Key <uuid> is null or zero length !");
		if (tableName ==null ||tableName.length()== 0) throw new Exception("CacheHanlder: Key <tableName> is null or zero length !");
		String sql = new String("select objmess from "+tableName+" where uuid = ?");
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String mess = null;
		try{
			stmt = Ident.prepareStatement(conn,sql);
			stmt.setString(1,uuid);
			rs = Ident.executeQuery(stmt);
			if (rs.next())
			{
				mess = rs.getString("objmess");
			}
	    }finally{
			try{
				Ident.closeStatement(stmt);
				if (rs !=null)rs.close(); 
				 
			}catch(SQLException sqle){sqle.printStackTrace();}
		}	
	return mess;	
	}
	
	/**
	 * Rewrites objmessb and cmode for one uuid. When includeObjMess is true, objmess is set to
	 * null in the same statement, which shifts uuid to parameter 4.
	 */
	private void _updateStorageFromOldStringToByteFormat(Connection conn,String uuid,byte[] mess,String tableName,boolean compress,boolean includeObjMess) throws Exception
	{
		Ident.getStl().info("_updateStorageFromOldStringToByteFormat:"+uuid+" t:"+tableName);
		String sql = new String("update "+tableName+" set objmessb = ? , cmode = ? , objmess = ? where uuid = ? ");
		if (!includeObjMess)
		sql = new String("update "+tableName+" set objmessb = ? , cmode = ?  where uuid = ? ");
		Ident.getStl().debug("CacheHanlder _updateStorageFromOldStringToByteFormat:"+sql);
		if (uuid ==null ||uuid.length()== 0) throw new Exception("CacheHanlder: Key <uuid> is null or zero length !");
		if (mess ==null ||mess.length== 0) throw new Exception("CacheHanlder: Key <mess> is null or zero length !");
		if (tableName ==null ||tableName.length()== 0) throw new Exception("CacheHanlder: Key <tableName> is null or zero length !");
		PreparedStatement stmt = null;
		try{
			stmt = Ident.prepareStatement(conn,sql);
			int cmode = CompressionModeNone;
			if (compress)
			{	
			 cmode = CompressionModeDeflate;	
			 stmt.setBytes(1,_compress(mess));
			}else{
			 stmt.setBytes(1,mess);
			}
			stmt.setInt(2,cmode);
			if (includeObjMess)
			{
			 stmt.setString(3,null);
			 stmt.setString(4,uuid); 
			}else{
			 stmt.setString(3,uuid); 
			}
			Ident.execute(stmt); 
		}finally{
			try{
				Ident.closeStatement(stmt);
			}catch(SQLException e){Ident.getStl().error(e);}
		}	
	}
}
