package com.lanbelor.susi.security.wst;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.security.saml.OpenSAMLBootstrap;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.wstrust.GeneralWSTrustException;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.WSTrustUtilities;
import com.lanbelor.wstrust.claims.ClaimType;
import com.lanbelor.wstrust.claims.ClaimValue;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.soap.wstrust.Claims;
import org.opensaml.soap.wstrust.RequestSecurityToken;
import org.w3c.dom.Element;

/**
 * baseclass for WST
 * 
 */
public class WSTBaseRSTReader {
	
	/* ******************************************************************* * 
	 * (1) members
	 * ******************************************************************* */
	
	/**
	 * the data
	 */
	private final SusiSoapTransactionData data;
	
	/**
	 * the element of RequestSecurityToken
	 */
	private Element rstRqElem = null;
	
	/**
	 * the RequestSecurityToken
	 */
	private RequestSecurityToken rst = null;
	
	/**
	 * the RequestType of the RST
	 */
	private URI requestType = null;
	
	/**
	 * the TokenType of the RST
	 */
	private URI tokenType = null;
	
	/**
	 * the STL to use
	 */
	private STL stl;
	
	/**
	 * the location to use
	 */
	private String location;
	
	/**
	 * the created from lifetime-element of RST
	 */
	private DateTime created = null;
	
	/**
	 * the expires from lifetime-element of RST
	 */
	private DateTime expires = null;
	
	
	/* ******************************************************************* * 
	 * (2) construction
	 * ******************************************************************* */
	
	/**
	 * create instance
	 * 
	 * @param		objRqElem						the related ws-trust-request	
	 * @param		stlInCaller					the calling STL
	 * @param		strInLocation				the location
	 * 
	 * @throws 	SException 
	 */
	public WSTBaseRSTReader(SusiSoapTransactionData objRqElem,STL stlInCaller,String  strInLocation) throws SException {
		
		// OpenSAML registration has to come before the unmarshalling further down, which turns the
		// request element into an OpenSAML RequestSecurityToken.
		stlInCaller.trace("create WSTBaseRSTReader - OpenSAMLBootstrap.registerObenSamlFix ");
		
		//** register the open saml-lib **//
		OpenSAMLBootstrap.registerObenSamlFix();
		
		// The fields are assigned before the first step that can throw, because the error handlers
		// below read location() to build their messages.
		data=objRqElem;
		stl=stlInCaller;
		location=strInLocation;
		
		//** get the wst request **//
		try{
			// Every failure while reading the request is reported externally as
			// WST_InvalidRequest, so the caller sees one error code whichever step fails.
			rstRqElem = objRqElem.soapRqBodyRootElem();
		}
		catch(SException exc){
			throw new InternalExternalException(exc, SExceptionInfoWST.WST_InvalidRequest);
		}

		//** element-request to object-request,  WSTrustUtilities.fromElement() do the unmarshalling **//
		try{
			// Only GeneralWSTrustException is translated here. A body root of another type fails
			// the cast with a ClassCastException, and that is passed up unchanged.
			this.rst = (RequestSecurityToken)WSTrustUtilities.fromElement(this.rstRqElem);
		}
		catch (GeneralWSTrustException exc) {
			throw new InternalExternalException(new SException(SExceptionInfoWST.UnableToUnmarshalTheRST,location(),exc),SExceptionInfoWST.WST_InvalidRequest);
		}

		//** get the requestType **//
		try {
			this.requestType = WSTrustUtilities.getWSTRequestType(this.rst);
			stlInCaller.trace("WSTBaseRSTReader - requestType is '"+this.requestType+"'");
		} 
		catch (GeneralWSTrustException exc) {
			throw new InternalExternalException(new SException(SExceptionInfoWST.UnableToGetRquestTypeFromRST,location(),exc),SExceptionInfoWST.WST_InvalidRequest); 
		}
		catch (URISyntaxException exc) {
			// Both requestType and tokenType report a URI syntax failure with the same
			// WrongUriSyntaxFromRST info.
			throw new InternalExternalException(new SException(SExceptionInfoWST.WrongUriSyntaxFromRST,location(),exc),SExceptionInfoWST.WST_InvalidRequest); 
		} 	
		
		//** get the tokenType **//
		try {
			tokenType = WSTrustUtilities.getWSTTokenType(this.rst);
			stlInCaller.trace("WSTBaseRSTReader - tokenType is '"+this.tokenType+"'");
		} 
		catch (GeneralWSTrustException exc) {
			throw new InternalExternalException(new SException(SExceptionInfoWST.UnableToGetTokenTypeFromRST,location(),exc),SExceptionInfoWST.WST_InvalidRequest); 
		}
		catch (java.net.URISyntaxException exc) {
			throw new InternalExternalException(new SException(SExceptionInfoWST.WrongUriSyntaxFromRST,location(),exc),SExceptionInfoWST.WST_InvalidRequest); 
		}
		
		//** get lifetime**//
		try{
			// The lifetime is read only after rst has been set, because getRst() returns that
			// field.
			this.created = WSTrustUtilities.getWSTCreated(this.getRst(), false);
		}
		catch (GeneralWSTrustException exc) {
			throw new InternalExternalException(new SException(SExceptionInfoWST.UnableToReadLifeTimeCreatedFromTheRST,location,exc),SExceptionInfoWST.WST_InvalidRequest); 
		}
		
		try{
			this.expires = WSTrustUtilities.getWSTExpires(this.getRst(), false);
		}
		catch (GeneralWSTrustException exc) {
			throw new InternalExternalException(new SException(SExceptionInfoWST.UnableToReadLifeTimeExpiresFromTheRST,location,exc),SExceptionInfoWST.WST_InvalidRequest); 
		}
	}
	
	
	/* ******************************************************************* * 
	 * (3) getters
	 * ******************************************************************* */
	
	/**
	 * @return the element of RequestSecurityToken
	 */
	public Element getRstRqElem(){
		return this.rstRqElem;
	}
	
	
	/**
	 * @return the RequestSecurityToken
	 */
	public RequestSecurityToken getRst(){
		return this.rst;
	}
	
	/**
	 * @return the RequestType of the RST
	 */
	public URI getRequestType(){
		return this.requestType;
	}
	
	
	/**
	 * @return the TokenType of the RST
	 */
	public URI getTokenType(){
		return this.tokenType;
	}
		
	/**
	 * @return the shared STL to use
	 */
	public STL stl(){
		return this.stl;
	}
	
	/**
	 * @return the location to use
	 */
	public String location(){
		return this.location;
	}
	

	
	/* ******************************************************************* * 
	 * (4) helper-methods
	 * ******************************************************************* */
	
	
	/**
	 * get not required WST-Claim,  @see {@link #getWSTClaimType(URI, String, boolean, SExceptionInfo)}
	 * 
	 */
	public String getWSTClaimType(URI uriInClaimType, String strInDialect, SExceptionInfo objInExceptionInfo)throws SException{
		return getWSTClaimType(uriInClaimType, strInDialect, false, objInExceptionInfo);
	}
	
	
	/**
	 * get WST-Claim Type -value or null if not available with throws stl-handled, external-Exception 
	 * 
	 * @param			uriInClaimType			URI-name of claim type to use  	
	 * @param			strInDialect				dialect of claim 
	 * @param			bolIsRequired				claim is required
	 * @param			objInExceptionInfo  the exception-info (message is set by this method)
	 * 
	 * @return 		the found value or null
	 * @throws		GeneralWSTrustException,  SExceptionInfoWST.WST_InvalidRequest
	 */
	public String getWSTClaimType(URI uriInClaimType, String strInDialect, boolean bolIsRequired, SExceptionInfo objInExceptionInfo)throws SException{
		
		try{
			
			
			// The guard skips building the message string when trace logging is off.
			if(stl().shouldLog().trace()){
				stl().trace( "Try to read WSTClaim :"+uriInClaimType+", with dialect :"+strInDialect  );
			}
		
			// When the claim is required, this lookup already throws for a missing claim. The null
			// branch below therefore returns null only for optional claims.
			ClaimType objClaimType = getWSTClaimType(uriInClaimType, strInDialect, bolIsRequired);
			
			String strClaimValue = null;
			
			// For an optional claim, a missing ClaimType or ClaimValue gives null. A blank string
			// is returned unchanged.
			if(objClaimType!=null){ 
			
				//** get ClaimValue **//
				ClaimValue objClaimValue = objClaimType.getValue();
				
				if(objClaimValue==null){
					if(bolIsRequired){
						throw new GeneralWSTrustException("ClaimValue for '"+uriInClaimType+"' is null");
					}
				}
				else{
					strClaimValue = objClaimValue.getValue();
				}
				
				//** check required **//
				if(bolIsRequired){
					
					if(strClaimValue==null){
						throw new GeneralWSTrustException("value for '"+uriInClaimType+"' is null");
					}
					
					// A required value made only of whitespace fails, e.g. "  ". A value that
					// passes is returned untrimmed.
					if(strClaimValue.trim().length()==0){
						throw new GeneralWSTrustException("value for '"+uriInClaimType+"' is emtpy");
					}
				}
			}
			else{
				if(bolIsRequired){
					throw new GeneralWSTrustException("ClaimType for '"+uriInClaimType+"' is null");
				}
			}
				
			return strClaimValue; 
		}
		catch(GeneralWSTrustException exc){
			// The lookup's message becomes the text of the SException built from
			// objInExceptionInfo, and the whole is wrapped as WST_InvalidRequest.
			throw new InternalExternalException(new SException(objInExceptionInfo,exc.getMessage(),location(),exc),SExceptionInfoWST.WST_InvalidRequest);	
		}
	}
	
	
	
	/**
	 * get WST-Claim in boolean-Format 
	 * 
	 * @param			uriInClaimType			URI-name of claim type to use  	
	 * @param			strInDialect				dialect of claim 
	 * @param			bolIsRequired				claim is required
	 * @param			bolInDefaultValue		value to return, if no value is set (only for not required available)
	 * @param			objInExceptionInfo  the exception-info (message is set by this method)
	 * 
	 * @return 		the found value or the default value
	 * @throws		GeneralWSTrustException,  SExceptionInfoWST.WST_InvalidRequest
	 */
	public boolean getWSTClaimTypeAsBoolean(URI uriInClaimType, String strInDialect, boolean bolIsRequired, boolean bolInDefaultValue, SExceptionInfo objInExceptionInfo)throws SException{
		
		try{
			
			if(stl().shouldLog().trace()){
				stl().trace( "getWSTClaimTypeAsBoolean: Read ClaimType='"+uriInClaimType.toASCIIString()+"' with Dialect='"+strInDialect+"' (required='"+bolIsRequired+"', default value='"+bolInDefaultValue+"')" );
			}
		
			//** read claim **//
			ClaimType objClaimType = getWSTClaimType(uriInClaimType, strInDialect, bolIsRequired);
			
			// The default is used only when the claim is absent and not required. A claim that is
			// present but has the wrong dataType or a blank value throws, even when it is
			// optional.
			if(objClaimType==null){
				return bolInDefaultValue;
			}			
		
			//** get datatype **//
			if(objClaimType.getDataType()==null || objClaimType.getDataType().equals(WSTClaimTSConstants.URI_DT_Boolean)==false ){
				String strType = null;
				if(objClaimType.getDataType()!=null){
					strType = objClaimType.getDataType().toASCIIString();
				}
				else{
					strType = "{null}";
				}
				throw new GeneralWSTrustException("Wrong dataType '"+strType+"' of ClaimType '"+uriInClaimType.toASCIIString()+"'.");
			}

			
			//** get claim value **//
			ClaimValue objClaimValue = objClaimType.getValue();
			if(objClaimValue==null || objClaimValue.getValue()==null || objClaimValue.getValue().trim().length()==0){
				throw new GeneralWSTrustException("No value set for ClaimType '"+objClaimType.getName().toASCIIString()+"'.");
			}
				
			// The result is true only for "true" in any letter case. Other non-blank values such
			// as "yes" or "1" give false without an error, and so does " true", because the value
			// is not trimmed.
			return Boolean.parseBoolean(objClaimValue.getValue()); 
		}
		catch(GeneralWSTrustException exc){
			// Unlike the String variant, the lookup message is kept only in the cause, not passed
			// as message text.
			throw new InternalExternalException(new SException(objInExceptionInfo, location(), exc),SExceptionInfoWST.WST_InvalidRequest);	
		}
	}
	
	/**
	 * @see {@link #getWSTClaimTypeAsDateTime(URI, String, boolean, SExceptionInfo)}
	 */
	public DateTime getWSTClaimTypeAsDateTime(URI uriInClaimType, String strInDialect, SExceptionInfo objInExceptionInfo)throws SException{
		// This short form treats the claim as required, whereas the short String form treats it as
		// optional.
		return getWSTClaimTypeAsDateTime(uriInClaimType, strInDialect, true, objInExceptionInfo);
	}
	
	/**
	 * get WST-Claim in DateTime-Format 
	 * 
	 * @param			uriInClaimType			URI-name of claim type to use  	
	 * @param			strInDialect				dialect of claim 
	 * @param			bolIsRequired				claim is required
	 * @param			objInExceptionInfo  the exception-info (message is set by this method)
	 * 
	 * @return 		the found value or null or a DateTime
	 * @throws		GeneralWSTrustException,  SExceptionInfoWST.WST_InvalidRequest
	 */
	public DateTime getWSTClaimTypeAsDateTime(URI uriInClaimType, String strInDialect, boolean bolIsRequired,SExceptionInfo objInExceptionInfo)throws SException{
		
		try{
			
			if(stl().shouldLog().trace()){
				stl().trace( "getWSTClaimTypeAsDateTime: Read ClaimType='"+uriInClaimType.toASCIIString()+"' with Dialect='"+strInDialect+"' (required='"+bolIsRequired+"')" );
			}
		
			//** read claim **//
			ClaimType objClaimType = getWSTClaimType(uriInClaimType, strInDialect, bolIsRequired);
			
			if(objClaimType==null){
				return null;
			}			
		
			//** get datatype **//
			if(objClaimType.getDataType()==null || objClaimType.getDataType().equals(WSTClaimTSConstants.URI_DT_DateTime)==false ){
				String strType = null;
				if(objClaimType.getDataType()!=null){
					strType = objClaimType.getDataType().toASCIIString();
				}
				else{
					strType = "{null}";
				}
				throw new GeneralWSTrustException("Wrong dataType '"+strType+"' of ClaimType '"+uriInClaimType.toASCIIString()+"'.");
			}

			
			//** get claim value **//
			ClaimValue objClaimValue = objClaimType.getValue();
			if(objClaimValue==null || objClaimValue.getValue()==null || objClaimValue.getValue().trim().length()==0){
				throw new GeneralWSTrustException("No value set for ClaimType '"+objClaimType.getName().toASCIIString()+"'.");
			}
				
			// The value is handed to the Joda DateTime constructor untrimmed. A value it cannot
			// parse raises IllegalArgumentException, which is reported as WST_InvalidRequest.
			try{
				return new DateTime(objClaimValue.getValue()); 
			}
			catch(IllegalArgumentException exc){
				throw new InternalExternalException(new SException(objInExceptionInfo, location(), exc),SExceptionInfoWST.WST_InvalidRequest);
			}
		}
		catch(GeneralWSTrustException exc){
			throw new InternalExternalException(new SException(objInExceptionInfo, location(), exc),SExceptionInfoWST.WST_InvalidRequest);	
		}
	}
			
			
		
	/**
	 * @return  the created from lifetime-element of RST
	 */
	public DateTime created(){
		return this.created;
	}
	
	
	/**
	 * @return expires- or null
	 */
	public DateTime expires(){
		return this.expires;
	}
	

	
	
	/* ******************************************************************* * 
	 * (7) get children & properties
	 * ******************************************************************* */
	
	
	/**
	 * @return to one exist or null
	 * @throws GeneralWSTrustException 
	 */
	protected ClaimType getWSTClaimType(URI objInName, String strInDialect, boolean bolIsRequired)throws GeneralWSTrustException{
		
		// The lookup throws when the RST has no extension children at all, even for an optional
		// claim.
		List<XMLObject> objXMLOjectList = this.getRst().getUnknownXMLObjects();
		if(objXMLOjectList==null || objXMLOjectList.isEmpty()){
			throw new GeneralWSTrustException("No child elements of "+RequestSecurityToken.ELEMENT_LOCAL_NAME+" available.");
		}
		
		//** cycle **//
		ClaimType objReturnClaimType = null;
		int intSize = objXMLOjectList.size();
		for(int i=0;i<intSize;i++){
			
			//** cycle children **//
			XMLObject objXMLObject = objXMLOjectList.get(i);
			if(objXMLObject instanceof Claims){
				
				Claims objClaims = (Claims)objXMLObject;
				
				
				//** cycle claimType **//
				if(objClaims.getDialect()!=null && objClaims.getDialect().equals(strInDialect)){
					
					//** get claims **//
					List<XMLObject> objClaimTypeList =  objClaims.getUnknownXMLObjects();
					int intClaimTypeSize = objClaimTypeList.size();
					for(int j=0;j<intClaimTypeSize;j++){
						
						XMLObject objPotentialClaimType =  objClaimTypeList.get(j);
						
						if(objPotentialClaimType instanceof ClaimType){
							ClaimType objClaimType = (ClaimType)objPotentialClaimType;
							
							//** claimType found **//
							if(objClaimType.getName().equals(objInName)){
								
								//** check alread found **//
								if(objReturnClaimType!=null){
									throw new GeneralWSTrustException("Claim type with specific name '"+objInName.toASCIIString()+"' is more than once available.");
								}
								
								//** is ClaimType **//
								objReturnClaimType = objClaimType;
							}
						}
						else{
							// XSAny children throw IllegalStateException, which the callers'
							// GeneralWSTrustException handlers do not catch. Children of any other
							// non-ClaimType type are skipped silently.
							if(objPotentialClaimType instanceof XSAny){
								//** can't handle this **//
								throw new IllegalStateException("Wrong type 'XSAny' of child element from element 'Claims'.");
							}
						}
					}
				}
			}
		}
			
		// Absence is an error only for required claims. Otherwise null is returned and the caller
		// decides.
		if(objReturnClaimType==null && bolIsRequired){
			throw new GeneralWSTrustException("No claim type with specific name '"+objInName.toASCIIString()+"' available.");
		}

		return objReturnClaimType;
	}

	/**
	 * getter - the data
	 */
	public SusiSoapTransactionData data() {
		return data;
	}

}
