/*
 * Checks a submitted document's patient phone number against the telephone numbers stored for the
 * matching user in a directory. classLoaded parses the document selector and reads the two error
 * flags once, so it must run before executeSubmitRq. executeSubmitRq filters the submission's
 * documents through the selector and passes the first selected document to validatePhone.
 * validatePhone reads the source patient info through extractKeyValuePairs and looks the user up
 * by identifier and birth time. It fails when a required value is missing or the phone number is
 * not listed for the user.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.ldap.user.keycloak.KeycloakManager;
import com.lanbelor.ldap.user.keycloak.KeycloakUser;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.xds.handler.selector.XdsDocumentMetadaSelector;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsDocs;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class XDSLdapUserCheckerHandler extends XdsSubmitRqHandler
{
	private XdsDocumentMetadaSelector xdsSelector=null;
	private boolean errorIfMoreThanOneDocumentFound=false;
	private boolean errorIfNoDocumentFound=false; 
				
	@Override
	public void classLoaded() throws CodeSystemException
	{	super.classLoaded();
		xdsSelector=new XdsDocumentMetadaSelector();
		// The selector is read from the filter resource named xdsSelector; both flags default to
		// false when their attributes are absent.
		xdsSelector.parseSelector(this.handler().filter().resource("xdsSelector"));
		errorIfMoreThanOneDocumentFound=handler().getAttrValBool("errorIfMoreThanOneDocumentFound",false);
		errorIfNoDocumentFound=handler().getAttrValBool("errorIfNoDocumentFound",false);
	}
	
	@Override
	protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException 
	{
		try
		{
			trans.stl().info("Parsing the Submission document");
			XdsDocs documents=trans.submitRequestParser().getDocs();
			List<XdsDoc> selectedDocuments=new ArrayList<>();
			
			// A null document collection is handled like an empty one and leads to the no-document
			// case below.
			if (documents != null)
			{
				for (XdsDoc doc : documents)
				{
					// check if the document matches the configured selectors
					if (xdsSelector.match(doc, trans.stl()))
					{
						trans.stl().info("Document selected, added to the list!");
						selectedDocuments.add(doc);
					}
				}
			}
			// if no document found, return error if configured, default to false
			if (selectedDocuments.size()==0)
			{
				if (errorIfNoDocumentFound)
					throw new Exception("No Document found in the Submission");
				trans.stl().info("No Document found in the Submission, do nothing");
				return HandlerTerminationCondition.CONTINUE;
			}
			// Check if more than one document and throw error if configured 
			if (selectedDocuments.size()>1&&errorIfMoreThanOneDocumentFound)
				throw new Exception("More than one document fit the Document selector!");
			
			validatePhone(selectedDocuments.get(0),trans.stl());
			
		} catch (Exception ex)
		{
			// An SException passes through unchanged, so its error info is kept. Any other
			// failure, including each validation message thrown below, becomes an
			// IHE_XDSRegistryMetadataError that carries its message.
			if (ex instanceof SException)
			{
				throw (SException) ex;
			}
			throw new SException(SExceptionInfoXDS.IHE_XDSRegistryMetadataError, ex.getMessage(), handler().buildCfgHierarchyInfo(),ex);
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	
	private static void validatePhone(XdsDoc doc, STL stl) throws Exception
	{
		stl.info(CommandUtils.currentTime()+": Extracting Patient Info/Ids from the XDS Metadata");
		// The values come from the document's source patient info and are mapped by PID field
		// number.
		List<String> patientInfo = XdsDoc.T_SourcePatientInfo.getXValue(doc).value();
		Hashtable<Integer,String> patientAttributes=extractKeyValuePairs(patientInfo);
		String phoneNumber = patientAttributes.get(13);// PID-13 holds the phone number
		// A missing or blank phone number fails before any lookup. The value itself is not
		// trimmed, so surrounding spaces take part in the comparison below.
		if (phoneNumber==null || phoneNumber.trim().length()==0)
			throw new Exception("No Phone number provided!");
		stl.info(CommandUtils.currentTime()+": Extracted mobile:"+phoneNumber);
		String kvnr = patientAttributes.get(3);// PID-3 holds the patient identifier (KVNR)
		String birthtime = patientAttributes.get(7);// PID-7 holds the birth time
		stl.info(CommandUtils.currentTime()+": Extracted kvnr:"+kvnr);
		stl.info(CommandUtils.currentTime()+": Extracted birthtime:"+birthtime);
		if (kvnr==null||birthtime==null)
			throw new Exception("kvnr and birthTime should be both non-null");
		// Only the part before the first "^^^" is used as the identifier; for example, "abc^^^xyz"
		// becomes "abc".
		if (kvnr.contains("^^^"))
			kvnr = kvnr.substring(0, kvnr.indexOf("^^^"));
		stl.info(CommandUtils.currentTime()+": Querying the ldap");
		KeycloakUser user = null;
		try 
		{
			// A lookup failure is logged at INFO level and rethrown, which ends the submission
			// with a metadata error.
			user = new KeycloakManager().getUserForKvnrBirthdate(kvnr, birthtime);
		}
		catch (Exception e) 
		{
			stl.info(CommandUtils.currentTime()+": No User cound be fetched from the LDAP");
			stl.addException(STLLevel.INFO, new STLException(e));
			throw e;
		}
		// A null user is only logged, and the check passes. A returned user must have telephone
		// numbers, and one of them must equal the submitted number exactly.
		if (user!=null)
		{
			stl.info(CommandUtils.currentTime()+": An LDAP user is returned, checking the mobile number");
			String []numbers=user.getTelephoneNumber();// telephone numbers stored for the user
			if (numbers==null || numbers.length==0)
				throw new Exception("No Mobile found in the LDAP User");
			
			if (!(Arrays.asList(numbers)).contains(phoneNumber))
				throw new Exception("Submission Mobile number could not be found in the LDAP user attributes!");	
			stl.info(CommandUtils.currentTime()+": The submission mobile number was found among the LDAP user attributes.");
		}
		else 
			stl.info(CommandUtils.currentTime()+": No User cound be fetched from the LDAP");
	}
	
	/**
	 * Each entry has the form "PID-n|value". The first four characters are dropped, the key is
	 * parsed from the text before the first '|', and the rest is the value; for example,
	 * "PID-3|abc^^^xyz" maps 3 to "abc^^^xyz". Null entries are skipped, and a later entry with
	 * the same number replaces an earlier one. An entry without '|' or with a non-numeric key
	 * throws, and executeSubmitRq reports that as a metadata error.
	 */
	private static Hashtable<Integer,String> extractKeyValuePairs(List<String> patientInfo)
	{
		Hashtable<Integer,String> ret=new Hashtable<>();
		// parse the "PID-n|value" entries into field number -> value
		if (patientInfo != null)
		{
			for (String string : patientInfo)
			{
				if (string != null)
				{
					String keyValue = string.substring(4);
					String key = keyValue.substring(0,keyValue.indexOf("|"));
					String value = keyValue.substring(keyValue.indexOf("|")+1,keyValue.length());
					ret.put(Integer.parseInt(key), value);
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Runs one user lookup with fixed arguments and prints the returned user, or prints the stack
	 * trace on failure.
	 */
	public static void main(String[] args)
	{
		try
		{
			KeycloakUser user = new KeycloakManager().getUserForKvnrBirthdate("A000000000", "01.01.2000");
			System.out.println(user);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
}
