/*
 * Prepares announcement requests for a SOAP service and sends them through a generated port,
 * feeding audit records along the way. A caller usually unmarshals a Request from XML and hands it
 * to prepareRequest, which copies chosen fields into an audit parameter kept on the instance and
 * swaps the medical section for encrypted bytes. The caller then calls sendRequest. When no
 * security header is passed, sendRequest builds one from a facility mapping keyed by the client's
 * BehoerdenNr, calls the port and reports success or fault to the audit sender. prepareUpdate
 * turns an already encoded request into an amendment using the entity id returned by an earlier
 * response.
 */
package com.dalvelia.announcement.sender;

import com.lanbelor.a2r2.common.ehr.A2R2AuditParameter;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLContentByteArray;
import com.lanbelor.translog.log.obj.STLContentDescriptions;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.valueset.model.access.SchemeSetAccess;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.ws.soap.JAXWSClient;
import com.lanbelor.ws.soap.SOAPSTLLoggingHandler;
import com.dalvelia.announcement.encryption.MedicalDataEncryption;
import com.dalvelia.announcement.ws.AnzeigeTod;
import com.dalvelia.announcement.ws.AnzeigeTodMed;
import com.dalvelia.announcement.ws.AnzeigeTodRequest;
import com.dalvelia.announcement.ws.AnzeigeTodResponse;
import com.dalvelia.announcement.ws.Art;
import com.dalvelia.announcement.ws.EntityInfo;
import com.dalvelia.announcement.ws.EntityStatus;
import com.dalvelia.announcement.ws.Fault;
import com.dalvelia.announcement.ws.PvpPrincipalType;
import com.dalvelia.announcement.ws.PvpToken;
import com.dalvelia.announcement.ws.PvpTokenType;
import com.dalvelia.announcement.ws.Request;
import com.dalvelia.announcement.ws.Response;
import com.dalvelia.announcement.ws.Security;
import com.dalvelia.announcement.ws.ServiceFault;
import com.dalvelia.announcement.ws.ZpsPort;
import com.dalvelia.announcement.ws.ZpsService;
import com.dalvelia.announcement.ws.wsdl.WSDLurl;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.soap.AddressingFeature;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;

import org.glassfish.jaxb.runtime.marshaller.NamespacePrefixMapper;
import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;

/**
 * Relies on the JAXWSClient superclass for the SOAP handler, the connection properties applied to
 * each port and the endpoint reported in audit records.
 */
public class DeathAnnouncementSender extends JAXWSClient {
	/**
	 * Created once when the class loads and shared by every instance; each port is taken from it.
	 */
	private static ZpsService ZPS_SERVICE = new ZpsService(new WSDLurl().getZpsWSDL());
	/**
	 * When true, the port is requested with WS-Addressing both enabled and required.
	 */
	private boolean useAddressing = false;
	/**
	 * Audit parameter from the last prepareRequest, holding the extracted request fields;
	 * sendRequest reads it to report the outcome.
	 */
	private A2R2AuditParameter a2r2Audit=null;
	/**
	 * Registers a SOAPSTLLoggingHandler built around the given STL through the superclass's
	 * setSoapHandler.
	 */
	public DeathAnnouncementSender(STL stl) {
		// this is the C'tor (Konstruktor) 
		SOAPSTLLoggingHandler stlLoggingHandler = new SOAPSTLLoggingHandler(stl, true); 
		setSoapHandler(stlLoggingHandler);
	}

	/**
	 * Synchronized, so concurrent callers do not obtain ports at the same time. Because port
	 * starts as a local null, every call asks the shared service for a new port, and the
	 * superclass connection properties are applied before it is returned.
	 */
	private final synchronized ZpsPort getPort() throws Exception {
		/*
		 * port is a local variable with a type of ZpsPort
		 * port is still not initiated / is NULL
		 */
		ZpsPort port = null;
		
		if (port == null) {
			if (useAddressing) {
				/*
				 * ...getJBoss returns a class instance, which implements the interface ZpsPort
				 * so port can hold this class instance
				 */
				port = ZPS_SERVICE.getJBoss(new AddressingFeature(true, true));
			} else {
				port = ZPS_SERVICE.getJBoss();
			}
		}

		// apply the connection properties of the super class to the port
		setConnectionProperties((BindingProvider) port);

		return port;
	}
	
	

	/**
	 * Passing null security makes the other overload build the header with createPVP from the
	 * request's client organisation.
	 */
	public Response sendRequest(Request request, STL log) throws Exception {
		return sendRequest(request, null, log);
	}

	/**
	 * Only ServiceFault is caught: it is audited, logged as XML at ERROR level and rethrown
	 * unchanged. Any other exception, including a failure in createPVP, leaves without an audit
	 * record.
	 */
	public Response sendRequest(Request request, Security security,STL log) throws Exception {
		// the port will be created and returned
		ZpsPort port = getPort();

		try {
			if (security == null)
				 security = createPVP(request, log);
			// The request is sent as it stands, so prepareRequest must already have replaced the
			// medical section if encryption is wanted.
			Response zpiResponse = port.service(request, security);
			
			// a2r2Audit is set by prepareRequest, null when it got no audit. It stays on
			// this instance and is used by every send up to the next prepareRequest.
			if (a2r2Audit!=null)
				new DeathAnnouncementAuditSender().setAuditResponseSuccessData(a2r2Audit,zpiResponse,this.getEndpoint().toString(), log);
			return zpiResponse;
		} catch (ServiceFault e) {
			e.printStackTrace();
			// The failure record uses the fault's error message and the same endpoint string as
			// the success path.
			if (a2r2Audit!=null)
				new DeathAnnouncementAuditSender().setAuditResponseFailedData(a2r2Audit,e.getFaultInfo().getErrorMessage(),this.getEndpoint().toString(), log);
			// A fresh JAXB context for Fault turns the fault detail into a JDOM document, which
			// XMLOutputter writes to bytes for the log.
			Marshaller faultMarshaller = JAXBContext.newInstance(Fault.class).createMarshaller();
			JDOMResult dr = new JDOMResult();
			faultMarshaller.marshal(e.getFaultInfo(), dr);
			Document xmlRequest = dr.getDocument();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new XMLOutputter().output(xmlRequest,baos);
			log.addContent(STLLevel.ERROR,new STLContentByteArray(baos.toByteArray(),STLContentDescriptions.XmlAsByte));
			// Rethrowing keeps the fault visible to the caller after logging, so callers still
			// need their own handling.
			throw e;
		}
	}

	/**
	 * Builds a new JAXBContext on each call; the cast throws ClassCastException when the XML root
	 * does not map to Request.
	 */
	public Request unmarshallRequest(String xmlRequest) throws JAXBException {
		Unmarshaller requestUnmashaller = JAXBContext.newInstance(Request.class).createUnmarshaller();
		Request announcementRequest = (Request) requestUnmashaller.unmarshal(new StringReader(xmlRequest));
		
		return announcementRequest;
	}
	
	/**
	 * Works like the String overload but reads from the stream, which is left open for the caller
	 * to close.
	 */
	public Request unmarshallRequest(InputStream xmlRequest) throws JAXBException {
		Unmarshaller requestUnmashaller = JAXBContext.newInstance(Request.class).createUnmarshaller();
		Request announcementRequest = (Request) requestUnmashaller.unmarshal(xmlRequest);
		
		return announcementRequest;
	}

	/**
	 * Call this once per request before sendRequest. The audit argument replaces the stored one,
	 * and the returned object is the same Request, now with its medical section encrypted using
	 * the key file.
	 */
	public Request prepareRequest(A2R2AuditParameter a2r2audit, Request announcementPlainRequest,String zpiPublicKeyFile,STL log) throws Exception {
		// extract the relevant information and store it in the a2r2audit object
		log.debug("DeathAnnouncementSender prepareRequest");
		
		// A null audit clears any value stored by an earlier call.
		if (a2r2audit!=null)
			a2r2Audit=setAuditRequestData(a2r2audit,announcementPlainRequest,log);
		else
			a2r2Audit=null;
		
		// encodeMedicalData changes announcementPlainRequest in place, so the caller's plain
		// object no longer holds the medical section afterwards.
		return encodeMedicalData(announcementPlainRequest, zpiPublicKeyFile,log);
	}
	/**
	 * Turns an encoded request into a change of an existing entry. The entity id comes from the
	 * entity created in the earlier response XML, the status is set to G, the kind is set to A and
	 * the reason is stored. The request is changed in place and returned. A response whose detail
	 * is not an AnzeigeTodResponse fails with ClassCastException, and one that lacks the created
	 * entity info fails with NullPointerException.
	 */
	public Request prepareUpdate(Request announcementMedicalEncodedRequest, String xmlResponse, String updateReason) throws Exception {
		
		Unmarshaller responseUnmashaller = JAXBContext.newInstance(Response.class).createUnmarshaller();
		Response announcementResponse = (Response) responseUnmashaller.unmarshal(new StringReader(xmlResponse));

		AnzeigeTodResponse responseDetail = (AnzeigeTodResponse) announcementResponse.getResponseDetail();
		EntityInfo entityInfoResponse = responseDetail.getEntityInfoCreated();

		AnzeigeTodRequest requestDetail = (AnzeigeTodRequest) announcementMedicalEncodedRequest.getRequestDetail();
		AnzeigeTod anzeigeTod = requestDetail.getAnzeigeTod();
		EntityInfo entityInfoRequest = anzeigeTod.getEntityInfo();

		entityInfoRequest.setEntityId(entityInfoResponse.getEntityId());
		entityInfoRequest.setEntityStatus(EntityStatus.G);
		anzeigeTod.setBegruendungAenderung(updateReason);
		anzeigeTod.setArt(Art.A);
		
		return announcementMedicalEncodedRequest;

	}
	
	/**
	 * Copies selected request fields into the audit map under ADM_ keys; each group has its own
	 * null checks, so an absent part leaves its keys out. Dates arrive as yyyy-MM-dd and are
	 * stored as dd.MM.yyyy, so 1950-03-07 becomes 07.03.1950. A date that does not parse throws
	 * ParseException, which leaves prepareRequest before any encryption.
	 */
	private A2R2AuditParameter setAuditRequestData(A2R2AuditParameter a2r2audit,Request announcementRequest, STL log) throws Exception {
		log.debug("DeathAnnouncementSended setAuditRequestData");
		
		if (a2r2audit==null)
			return a2r2audit;
		
		
		// The cast assumes an AnzeigeTodRequest detail; any other detail type throws
		// ClassCastException here.
		AnzeigeTodRequest anzeigeTodRequest = (AnzeigeTodRequest) announcementRequest.getRequestDetail();
		AnzeigeTod anzeigeTod = anzeigeTodRequest.getAnzeigeTod();
		// Only OrgBezeichnung is checked for null, so the other two organisation values are put
		// even when they are null.
		if (anzeigeTod!=null && anzeigeTod.getEntityInfo()!=null && 
				anzeigeTod.getEntityInfo().getDurchgefuehrtVon()!=null &&
				anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation()!=null &&
				anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation().getOrgBezeichnung()!=null) {
			a2r2audit.put("ADM_DurchgefuehrtVon_BehoerdenNr",anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation().getBehoerdenNr());
			a2r2audit.put("ADM_DurchgefuehrtVon_Behoerdenschluessel",anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation().getBehoerdenschluessel());
			a2r2audit.put("ADM_DurchgefuehrtVon_OrgBezeichnung",anzeigeTod.getEntityInfo().getDurchgefuehrtVon().getOrganisation().getOrgBezeichnung());
		}
		if (anzeigeTod !=null && anzeigeTod.getAnzeigender()!=null && anzeigeTod.getAnzeigender().getAnzeiger()!=null) {
			a2r2audit.put("ADM_Anzeiger_VollerName",anzeigeTod.getAnzeigender().getAnzeiger().getVollerName());
		}
		if (anzeigeTod !=null && anzeigeTod.getVerstorbener()!=null && anzeigeTod.getVerstorbener().getPerson()!=null && 
				anzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson()!=null &&
				anzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson().getPersonenName()!=null) {
			a2r2audit.put("ADM_Verstorbener_Vorname",anzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson().getPersonenName().getVorname());
			// Inside this block the first name is always put, while family name, sex and birth
			// date are each added only when present.
			if (anzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson().getPersonenName().getFamilienname()!=null)
				a2r2audit.put("ADM_Verstorbener_Familienname",anzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson().getPersonenName().getFamilienname().getValue());
			if (anzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson().getGeschlecht()!=null)
				a2r2audit.put("ADM_Verstorbener_Geschlecht",anzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson().getGeschlecht().value());
			
			if (anzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson().getGeburtsdatum()!=null) 
				a2r2audit.put("ADM_Verstorbener_Geburtsdatum",(new SimpleDateFormat("dd.MM.yyyy")).format((new SimpleDateFormat("yyyy-MM-dd")).parse(anzeigeTod.getVerstorbener().getPerson().getNatuerlichePerson().getGeburtsdatum())));			
		}
		// The time is copied as delivered; only the date is reformatted.
		if (anzeigeTod!=null && anzeigeTod.getSterbeZeit()!=null) {
			a2r2audit.put("ADM_SterbeZeit_Datum",(new SimpleDateFormat("dd.MM.yyyy")).format((new SimpleDateFormat("yyyy-MM-dd")).parse(anzeigeTod.getSterbeZeit().getDatum())));			
			a2r2audit.put("ADM_SterbeZeit_Zeit",anzeigeTod.getSterbeZeit().getZeit());
		}
		// Bundesland is optional, but Gemeinde and Postleitzahl are put whenever the address
		// exists.
		if (anzeigeTod!=null && anzeigeTod.getSterbeOrt()!=null && anzeigeTod.getSterbeOrt().getPostAdresse()!=null) {
			
			if (anzeigeTod.getSterbeOrt().getPostAdresse().getBundesland()!=null)
				a2r2audit.put("ADM_SterbeOrt_Bundesland",anzeigeTod.getSterbeOrt().getPostAdresse().getBundesland().value());
			a2r2audit.put("ADM_SterbeOrt_Gemeinde",anzeigeTod.getSterbeOrt().getPostAdresse().getGemeinde());
			a2r2audit.put("ADM_SterbeOrt_Postleitzahl",anzeigeTod.getSterbeOrt().getPostAdresse().getPostleitzahl());
		}
		if (anzeigeTod!=null && anzeigeTod.getAnzeigeTodMed()!=null && anzeigeTod.getAnzeigeTodMed().getDurchfuehrenderTotenbeschau()!=null) {
			if (anzeigeTod.getAnzeigeTodMed().getDurchfuehrenderTotenbeschau().getAbteilung()!=null)
				a2r2audit.put("ADM_DurchfuehrenderTotenbeschau_Abteilung",anzeigeTod.getAnzeigeTodMed().getDurchfuehrenderTotenbeschau().getAbteilung());
			a2r2audit.put("ADM_DurchfuehrenderTotenbeschau_Vorname",anzeigeTod.getAnzeigeTodMed().getDurchfuehrenderTotenbeschau().getVorname());
			a2r2audit.put("ADM_DurchfuehrenderTotenbeschau_Familienname",anzeigeTod.getAnzeigeTodMed().getDurchfuehrenderTotenbeschau().getFamilienname());
		}
		
		return a2r2audit;
	}

	
	/**
	 * Logs the full request and marshals only the AnzeigeTodMed part. It encrypts that XML with
	 * the key file, stores the bytes as AnzeigeTodMedEncoded, clears the plain part and logs the
	 * request again, so the second log entry shows only the encoded form. The same Request object
	 * is changed and returned.
	 */
	private Request encodeMedicalData(Request request, String zpiPublicKeyFile,STL log) throws Exception {
		log.debug("DeathAnnouncementSender encodeMedicalData certificate "+zpiPublicKeyFile);
		
		Marshaller requestBeforeEncodeMashaller = JAXBContext.newInstance(Request.class).createMarshaller();
		JDOMResult dr = new JDOMResult();
		requestBeforeEncodeMashaller.marshal(request, dr);
		Document xmlRequest = dr.getDocument();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XMLOutputter().output(xmlRequest,baos);
		log.addContent(STLLevel.INFO,new STLContentByteArray(baos.toByteArray(),STLContentDescriptions.XmlAsByte));

		
		AnzeigeTodRequest anzeigeTodRequest = (AnzeigeTodRequest) request.getRequestDetail();
		AnzeigeTod anzeigeTod = anzeigeTodRequest.getAnzeigeTod();
		// There is no null check, so a request without AnzeigeTod or without a medical section
		// fails in the steps below.
		AnzeigeTodMed anzeigeTodMed = anzeigeTod.getAnzeigeTodMed();

		Marshaller anzeigeTodMedMarshaller = JAXBContext.newInstance(AnzeigeTodMed.class).createMarshaller();
		// Sets the GlassFish JAXB runtime property that applies getNamespaceMapper, so the
		// encrypted XML carries fixed prefixes instead of generated ones.
		anzeigeTodMedMarshaller.setProperty("org.glassfish.jaxb.namespacePrefixMapper", (Object) (getNamespaceMapper()));

		dr = new JDOMResult();
		anzeigeTodMedMarshaller.marshal(anzeigeTodMed, dr);
		xmlRequest = dr.getDocument();
		baos = new ByteArrayOutputStream();
		new XMLOutputter().output(xmlRequest,baos);
		
		
		// XMLOutputter writes UTF-8 by default, so decoding with UTF-8 gives back the same text
		// that is then encrypted.
		byte[] enrcypedAnzeigeTod = new MedicalDataEncryption().encrypt(new String(baos.toByteArray(), StandardCharsets.UTF_8), zpiPublicKeyFile);

		anzeigeTod.setAnzeigeTodMedEncoded(enrcypedAnzeigeTod);
		
		// Clearing the plain section keeps it out of the XML sent to the service; only the
		// encrypted bytes remain.
		anzeigeTod.setAnzeigeTodMed(null);
		
		Marshaller requestAfterEncodeMashaller = JAXBContext.newInstance(Request.class).createMarshaller();
		dr = new JDOMResult();
		requestAfterEncodeMashaller.marshal(request, dr);
		xmlRequest = dr.getDocument();
		baos = new ByteArrayOutputStream();
		new XMLOutputter().output(xmlRequest,baos);
		log.addContent(STLLevel.INFO,new STLContentByteArray(baos.toByteArray(),STLContentDescriptions.XmlAsByte));

		return request;
	}

	/**
	 * Returns a fresh mapper on each call. Five known namespace URIs get fixed prefixes, the first
	 * one becomes the default namespace with an empty prefix, and any other URI keeps the prefix
	 * JAXB suggests.
	 */
	private NamespacePrefixMapper getNamespaceMapper() {
		NamespacePrefixMapper mapper = new NamespacePrefixMapper() {
			@Override
			public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {
				// no prefix for the zps elements
				if (namespaceUri.equals("http://bmi.gv.at/namespace/zps/20120930"))
					return "";
				if (namespaceUri.equals("http://reference.e-government.gv.at/namespace/persondata/de/20040201#"))
					return "egov";
				if (namespaceUri.equals("http://reference.e-government.gv.at/namespace/persondata/de/20040201/zps#"))
					return "egov-zps";
				if (namespaceUri.equals("http://egov.gv.at/pvp1.xsd"))
					return "pvp";
				if (namespaceUri.equals("http://schemas.xmlsoap.org/ws/2002/04/secext"))
					return "secext";

				return suggestion;
			}
		};
		return mapper;
	}

	 
	
	/**
	 * Builds the PVP security header. It looks up the facility mapping and finds the entry whose
	 * pvpIdentification has a Behoerden-Nr equal to the request's client BehoerdenNr. That entry's
	 * gvOUID, Kunden-Nr and display name fill the token, and the header XML is logged at INFO
	 * before it is returned.
	 */
	private Security createPVP(Request request,STL log) throws Exception {
		SchemeSetAccess schemeSetAccess = new SchemeSetAccess(CodeSystemDef.general, "en");
		
		//get the scheme set
		//this is instance from interface SchemeSet
		SchemeSet facilityMapping = schemeSetAccess.cs().schemeSetNN(SchemeSetDefinition.FacilityGDAIMapping);
		
		// A missing client info or organisation throws NullPointerException here, before the
		// mapping is searched.
		String behoerdenNr = request.getClientInfo().getOrganisation().getBehoerdenNr();

		List<CodeObject> codeObjectList = facilityMapping.getChilds(); 
		
		// A null child list throws at once; an empty list skips the loop and fails on the check
		// after it.
		if(codeObjectList == null) {
			throw new Exception("Facility mapping is empty!");
		}

		CodeItem pvpIdentification = null;
		String organisationNameLong = null;
		
		// Entries without pvpIdentification are skipped, and a non-matching one is reset to null,
		// so after the loop pvpIdentification is set only for the first match.
		// organisationNameLong is overwritten by every examined entry, but the break leaves it
		// holding the matching entry's display value.
		for(CodeObject codeObject:codeObjectList) {
			pvpIdentification = codeObject.getCI("pvpIdentification");
			if(pvpIdentification == null) {
				continue;
			}
			organisationNameLong = codeObject.getAttrVal("display");
			String bnr = pvpIdentification.getAttrValNotNull("Behoerden-Nr");
			// A null behoerdenNr throws NullPointerException here; the comparison is exact and
			// case-sensitive.
			if(behoerdenNr.equals(bnr)) {
				break;
			}
			pvpIdentification = null;
		}
		
		// Fires when no entry in the mapping carries a pvpIdentification for this BehoerdenNr.
		if(pvpIdentification == null) {
			throw new Exception("No pvpIdentification found in facility mapping for BehoerdenNr: " + behoerdenNr);
		}
		
		String gvOUID =  pvpIdentification.getAttrValNotNull("gvOUID");
		pvpIdentification.getAttrValNotNull("KA-Nr");
		String kundenNR = pvpIdentification.getAttrValNotNull("Kunden-Nr");
		pvpIdentification.getAttrValNotNull("Behoerden-Nr");
		pvpIdentification.getAttrValNotNull("Behoerdenschluessel");
		
		//gvSecClass: system security class = 2; user security class = 1

		// 1. Pvp-Token für Systemauthentifizierung
		
		// Authenticate für System
		PvpPrincipalType pvpPrincipalSystem = new PvpPrincipalType();
		// The system principal uses security class 2 and carries the organisation name as ou.
		pvpPrincipalSystem.setGvOuId(gvOUID);
		pvpPrincipalSystem.setOu(organisationNameLong);
		pvpPrincipalSystem.setGvSecClass(BigInteger.valueOf(2));
		pvpPrincipalSystem.setUserId("announcement@sender.example");

		PvpTokenType.Authenticate authenticateSystem = new PvpTokenType.Authenticate();
		authenticateSystem.setGvOuDomain(gvOUID);
		// For the system identity both domain and participant are the gvOUID; the user identity
		// below uses the Kunden-Nr as participant instead.
		authenticateSystem.setParticipantId(gvOUID);
		
		authenticateSystem.setSystemPrincipal(pvpPrincipalSystem);

		//Authorize fuer System
		
		PvpTokenType.Authorize.Role roleSystem = new PvpTokenType.Authorize.Role();
		// Both identities use the same role value.
		roleSystem.setValue("ZPS_PST_ANZEIGER");

		PvpTokenType.Authorize authorizeSytem = new PvpTokenType.Authorize();
		authorizeSytem.getRole().add(roleSystem);

		
		// 2. Pvp-Token für User (Organisation)
		// Authenticate für User
		PvpPrincipalType pvpPrincipalUser = new PvpPrincipalType();
		// The user principal carries the organisation name as cn and an empty ou, with security
		// class 1.
		pvpPrincipalUser.setGvOuId(gvOUID);
		pvpPrincipalUser.setCn(organisationNameLong);
		pvpPrincipalUser.setOu("");
		pvpPrincipalUser.setGvSecClass(BigInteger.ONE);
		pvpPrincipalUser.setUserId("announcement@sender.example");  //PST UserID fuer User

		PvpTokenType.Authenticate authenticateUser = new PvpTokenType.Authenticate();
		authenticateUser.setGvOuDomain(gvOUID);
		authenticateUser.setParticipantId(kundenNR);
		authenticateUser.setSystemPrincipal(pvpPrincipalUser);

		// Authorize fuer User
		PvpTokenType.Authorize.Role roleUser= new PvpTokenType.Authorize.Role();
		roleUser.setValue("ZPS_PST_ANZEIGER");

		PvpTokenType.Authorize authorizeUser = new PvpTokenType.Authorize();
		authorizeUser.setGvOuId(gvOUID);
		authorizeUser.setOu(organisationNameLong);
		authorizeUser.getRole().add(roleUser);

		//PVP Chained Token
		//-----------------
		PvpTokenType chainedTokenUser = new PvpTokenType();
		chainedTokenUser.setAuthenticate(authenticateUser);
		chainedTokenUser.setAuthorize(authorizeUser);
		
		// The outer token is the one attached to the header; it carries the system authenticate
		// and authorize parts, with version 1.9.
		PvpToken token = new PvpToken();
		token.setVersion("1.9");
		token.setAuthenticate(authenticateSystem);
		token.setAuthorize(authorizeSytem);
		com.dalvelia.announcement.ws.Security security = new Security();
		security.setPvpToken(token);


		
		// The built header is logged as XML before use, so each sent request leaves its token in
		// the log.
		Marshaller securityMashaller = JAXBContext.newInstance(Security.class).createMarshaller();
		JDOMResult dr = new JDOMResult();
		securityMashaller.marshal(security, dr);
		Document xmlRequest = dr.getDocument();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XMLOutputter().output(xmlRequest,baos);
		log.addContent(STLLevel.INFO,new STLContentByteArray(baos.toByteArray(),STLContentDescriptions.XmlAsByte));

		
		
		return security;
		
	}
	
	

}
