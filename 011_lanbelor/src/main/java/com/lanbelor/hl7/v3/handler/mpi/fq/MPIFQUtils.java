package com.lanbelor.hl7.v3.handler.mpi.fq;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.fq.review.client.CodeHolder;
import com.lanbelor.fq.review.client.FQReviewConsumer;
import com.lanbelor.fq.review.client.ReviewHolder;
import com.lanbelor.hl7.v3.handler.mpi.FQConfiguration;
import com.lanbelor.hl7.v3.handler.mpi.MPICode;
import com.lanbelor.hl7.v3.handler.mpi.MPIIntegrationException;
import com.lanbelor.hl7.v3.handler.mpi.PIXMPIIntegrationConfiguration;
import com.lanbelor.hl7v3.messages.HL7V3Action;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01AttentionLine;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.SC;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.json.JSONException;
import com.lanbelor.json.JSONObject;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.client.Hl7IIUtil;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.soap.STLSoapMsgCreatorCallBack;
import com.lanbelor.translog.soap.SoapSerializer_12;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldtofw.shared.DtoInfoFacFW;
import com.melvitro.db.FQDBAccess;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import jakarta.xml.soap.SOAPMessage;

import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Helpers that put MPI-triggered HL7 v3 messages into the FQ as inactive entries and store review
 * records for MPI exceptions.
 */
public class MPIFQUtils {
	
	/**
	 * Adds the messages triggered by an MPI merge to the FQ as inactive entries: the XDS and KBS
	 * message (if enabled) and the ZPI delete message (if present).
	 * 
	 * @param trans                    The Transaction of the current MPI request.
	 * @param configuration            The {@link PIXMPIIntegrationConfiguration} of the handler being used.
	 * @param clearingTablePKs         The list of clearing table PKs that matches every IHE PIX call that is added.
	 * @param useCaseIds               The list of use-case Ids that are being used in the MPI workflow which triggered the exception.
	 * @param xdsKbsMessage            The KBS/XDS message which was triggered after an MPI merge.
	 * @param deleteMessage            The ZPI Delete message which was triggered after an MPI merge.
	 * @param originalCPID             The {@link II} object containing the CPID that is being retained after the Merge.
	 * @param mergeLocalPID            The {@link II} object containing the LPID that is being merged
	 * @param xdsEnabled               A boolean that enables an FQ entry to be added to the FQ, for the XDS messages. 
	 * @param kbsEnabled               A boolean that enables an FQ entry to be added to the FQ, for the KBS messages.
	 * @throws Exception               If an FQ entry cannot be created or stored.
	 */
	public static void addToFQ(SusiSoapTransactionInstance trans, PIXMPIIntegrationConfiguration configuration, List<String> clearingTablePKs, List<String> useCaseIds, PRPAIN201304UV02 xdsKbsMessage, PRPAIN201304UV02 deleteMessage, II originalCPID, II mergeLocalPID, boolean xdsEnabled, boolean kbsEnabled) throws Exception {
		trans.stl().info("MPIFQUtils.addToFQ: Adding ASYNCHRONOUS FQ entries for xdsEnabled=" + xdsEnabled + ", kbsEnabled=" + kbsEnabled + " Services");
		
		HashMap<String, String> additionalProps = new HashMap<>();
		// IDs are joined with "," in the properties but with "_" in the forward type. For example,
		// ["12","15"] becomes "12,15", and an empty list gives an empty value.
		additionalProps.put("CLEARING_TABLE_PK", clearingTablePKs.stream().collect(Collectors.joining(",")));
		additionalProps.put("USE_CASE_ID", useCaseIds.stream().collect(Collectors.joining(",")));
		additionalProps.put("ORGANIZATION", configuration.getCommunityDomain().domain());
		
		additionalProps.put("STLContextID", trans.stl().contextID());
		additionalProps.put("rqAction", trans.data().soapActionRqStr());
		
		// The XDS and KBS entries share the message and forward type and differ only in
		// destination and ClearingForwardType. For use cases ["NZ-2","NZ-3"] and a null
		// mergeLocalPID, the forward type is "HANDLER:NZ-2_NZ-3_RemoveXDSDocuments".
		if (xdsEnabled) {
			trans.stl().info("MPIFQUtils.addToFQ: Adding FQ entries with Clearing PKs, " + clearingTablePKs + ", for the use-cases, " + useCaseIds + ", to the following Endpoints:" + configuration.getXdsServiceClient().wse().URL().toExternalForm());
			
			// Adding XDS Services
			HashMap<String, String> props = new HashMap<>(additionalProps);
			// Each entry gets its own copy of the shared properties, so ClearingForwardType does
			// not leak between entries.
			props.put("ClearingForwardType", "XDS");
			
			// Add the XDS version 3 message to the FQ
			MPIFQUtils.addMsgToFQ(trans,
							configuration.getFQConfiguration(),
							configuration.getXdsServiceClient().wse().URL().toExternalForm(),
							xdsKbsMessage,
							HL7V3Action.PATIENT_MERGE.actionName,
							props,
							new Hl7IIUtil().toCX(originalCPID),
							null,
							null,
							useCaseIds.stream().collect(Collectors.joining("_")) + "_" + ((mergeLocalPID == null) ? "RemoveXDSDocuments" : "ELGA-1"));
		}
		
		if (kbsEnabled) {
			trans.stl().info("MPIFQUtils.addToFQ: Adding FQ entries with Clearing PKs, " + clearingTablePKs + ", for the use-cases, " + useCaseIds + ", to the following Endpoints:" + configuration.getKbsServiceClient().wse().URL().toExternalForm());
			
			// Adding KBS Services
			HashMap<String, String> props = new HashMap<>(additionalProps);
			props.put("ClearingForwardType", "KBS");
			
			// Add the KBS version 3 message to the FQ
			MPIFQUtils.addMsgToFQ(trans,
					configuration.getFQConfiguration(),
					configuration.getKbsServiceClient().wse().URL().toExternalForm(),
					xdsKbsMessage,
					HL7V3Action.PATIENT_MERGE.actionName,
					props,
					new Hl7IIUtil().toCX(originalCPID),
					null,
					null,
					useCaseIds.stream().collect(Collectors.joining("_")) + "_" + ((mergeLocalPID == null) ? "RemoveXDSDocuments" : "ELGA-1"));
		}
		
		// The ZPI entry is addressed to the URL of the current incoming HTTP request, not a
		// configured client.
		if (deleteMessage != null) {
			// ZPI Message addition
			HashMap<String, String> props = new HashMap<>(additionalProps);
			props.put("ClearingForwardType", "ZPI");
			
			// Add the ZPI version 3 message to the FQ
			MPIFQUtils.addMsgToFQ(trans,
					configuration.getFQConfiguration(),
					trans.data().httpRq().getRequestURL().toString(),
					deleteMessage,
					HL7V3Action.PATIENT_MERGE.actionName,
					props,
					new Hl7IIUtil().toCX(originalCPID),
					null,
					null,
					useCaseIds.stream().collect(Collectors.joining("_")) + "_" + "Delete");			
		}

	}
	
	/**
	 * Wraps msg in a SOAP 1.2 envelope and inserts it as one inactive FQ entry. patUid is always
	 * written, while studyUid and forwardGroup only overwrite when non-null.
	 */
	public static void addMsgToFQ(SusiSoapTransactionInstance trans, FQConfiguration configuration, String url, Message msg, String action, HashMap<String, String> additionalProps, String patUid, String studyUid, String forwardGroup, String fwTypeExtension) throws Exception {		  
		// "SOAP 1.2 Protocol" is the jakarta.xml.soap name for SOAP 1.2, which matches
		// SoapSerializer_12 used below.
		SoapParameter soapParams = new SoapParameter(new SoapEndpoint(url, "SOAP 1.2 Protocol"), action, null, null, null, null);
													
		SOAPMessage soap = new SoapMessageCreator(new STLSoapMsgCreatorCallBack(trans.stl(), true, null)).createSoap(soapParams, MessageMarshaller.toDocument(msg));
		
		// Set the number of retry attempts
	    ForwardDto.MAX_RETRY = 10;
	    
	    // Records whether this call opened the transaction, so a callback is registered only for a
	    // transaction opened here.
	    boolean opened = false;
		DtoConnect connect = new DtoConnect(configuration.getDataSource(), trans.stl());
		FQDBAccess db = new FQDBAccess(connect);
		
		if (configuration.isUseTransaction()) {
			opened = true;
			connect.openTransaction();
		}
		
		try {
			// The enricher sets the forward group and service config name before the value resolvers
			// run, so a resolver for the same field overwrites them. Since addToFQ passes a null
			// forwardGroup, the group set here is the one that is kept unless a resolver sets it.
			ForwardDto dto = MPIFQUtils.mapValue2Dto(db, trans, trans.actHandlerExecuted(), (x,y)
					-> 
					{
						y.setForwardGroup("Hl7V3FeedFqHandler");
						y.setServiceCfgName("FQ_DIRECT");
					}, 
					configuration.getDtoValueResolver(), 
					configuration.getDtoPropsValueResolver());
			
			// This overwrites the value from mapValue2Dto unconditionally, so it becomes null when
			// the context ID is null.
			dto.setTransactionID(trans.stl().contextID());
			
			// Copy Additional Properties
			if (additionalProps != null)
				additionalProps.forEach((x,y) -> dto.addProp(x, y));
			
			// When url is null, any destination set by a resolver is kept.
			if (url != null)
				dto.setDestination(url);
	
			// Make sure FuncQueue does not process!!!!
			dto.setRetry(ForwardDto.MAX_RETRY + 1);
			// The entry is stored inactive and with a retry count above the limit, so it is never
			// picked up on its own. MAX_RETRY is a static field, so the 10 written above applies
			// to every ForwardDto user in the JVM, and the retry stored here is 11.
			dto.setActive(0);
			dto.setPatUid(patUid);
			
			if (studyUid != null)
				dto.setStyUid(studyUid);
			
			if (forwardGroup != null)
				dto.setForwardGroup(forwardGroup);
	
			trans.stl().startPart(MPIFQUtils.class, "serializeDataFile");
			
			dto.setDataFile(new SoapSerializer_12(trans.stl()).serialize(soap, false, true));
			
			trans.stl().stopActPart();
			
			dto.setForwardType("HANDLER:" + fwTypeExtension);
			
			// Insert DTO
			db.insert(dto);
			trans.stl().info("added FQ entry for group :" + dto.getForwardGroup() + ", with PK :" + dto.getPk() + ", and forwardType :" + dto.getForwardType());
		}
		finally {
			// The commit or rollback is not done here. It is registered on trans and runs with the
			// surrounding request. Because this sits in finally, the callback is registered even
			// when the insert throws.
			if (configuration.isUseTransaction() & opened)
				new DBCommitRollbackHandler(connect).addCommitRollbackCallBack(trans);
		}
	}
	
	private static MCCIMT000100UV01AttentionLine createAttentionLine(String key, String value) {
//      <attentionLine>
//      <keyWordText code="MPI_INTEGRATION" codeSystem="1.3.6.1.4.1.21998.2.1.10.13" value="ExceptionMessageINFO"/>
//      <value value="Message"/>
//      </attentionLine>
		
		MCCIMT000100UV01AttentionLine ret = new MCCIMT000100UV01AttentionLine();
		SC sc = new SC();
		sc.setCode("MPI_INTEGRATION");
		sc.setCodeSystem("1.3.6.1.4.1.21998.2.1.10.13");
		sc.setValue(key);
		
		ret.setKeyWordText(sc);
		
		ST st = new ST();
		st.setValue(value);
		ret.setValue(st);
		
		return ret;
	}
	
	/**
	 * Sends a review record for an MPI exception to the review service and returns the PK it
	 * assigns.
	 */
	public static int storeClearingTable(SusiSoapTransactionInstance trans, URL reviewServiceEndpoint, MPIIntegrationException exception, 
										 String organization,
										 String oldPIDSegment,
										 String newPIDSegment,
										 String oldDonorPIDSegment,
										 Byte state
										 ) throws Exception {

		ReviewHolder review = new ReviewHolder();
		review.setEventDate(new Date());
		
		// The use-case ID is the exception's info code.
		review.setUseCaseID(exception.getInfo().getCode());
		
		// Falls back to the STL ID, so the context ID is filled whenever getID() is.
		review.setStlContextID(trans.stl().contextID() != null ? trans.stl().contextID() : trans.stl().getID().toString());
		review.setStlMessageID(trans.stl().getID().toString());

		review.setOrganization(organization);
		
		review.setOldDonorPIDSegment(oldDonorPIDSegment);
		review.setNewPIDSegment(newPIDSegment);
		review.setOldPIDSegment(oldPIDSegment);
		
		// A null state is stored as 0. No action is selected yet, which is marked by -1.
		review.setState(state != null ? state.byteValue() : (byte) 0);
		review.setSelectedAction((byte) -1);
		
		// Set the Codes (if present)
		review.setCodes(exception.getMpiAckCodes() != null ? exception.getMpiAckCodes().stream().map(MPICode::new).collect(Collectors.toList()) : null);

		// Insert
		return FQReviewConsumer.insertReviewForPk(reviewServiceEndpoint.toExternalForm(), review);
	}
	
		
	private static String createJsonContent(ReviewHolder review) throws JSONException {
		com.lanbelor.json.JSONObject content = new com.lanbelor.json.JSONObject();

	    putObject(content, "id", review.getId());
	    
	    // codes		
		List<Map<String,String>> codeObject = null;
		// An empty code list is written as JSON null, the same as a missing one.
		if (review.getCodes() != null && review.getCodes().size() > 0) {
			codeObject = new ArrayList<>();
			
			for (CodeHolder code : review.getCodes()) {
				Map<String,String> codeMap = new HashMap<>();
				codeMap.put("code", code.getCode());
				codeMap.put("codeSystem", code.getCodeSystem());
				codeMap.put("text", code.getText());
				codeObject.add(codeMap);
			}
			
		}	    
	    
	    // Add CodeObject
	    putObject(content, "codes", codeObject);
	    
	    // creationDate
	    putObject(content, "creationDate", review.getCreationDate());
	    
	    // eventDate
	    putObject(content, "eventDate", review.getEventDate());

	    // useCaseID
	    putObject(content, "useCaseID", review.getUseCaseID());
	    
	    // stlContextID
	    putObject(content, "stlContextID", review.getStlContextID());
	    // stlMessageID
	    putObject(content, "stlMessageID", review.getStlMessageID());
	    
	    // Organization
	    putObject(content, "organization", review.getOrganization());
	    
	    // oldPID
	    putObject(content, "oldPIDSegment", review.getOldPIDSegment());
	    
	    // newPID
	    putObject(content, "newPIDSegment", review.getNewPIDSegment());
	    
	    // OldDonorPID
	    putObject(content, "oldDonorPIDSegment", review.getOldDonorPIDSegment());
	    
	    // user
	    putObject(content, "user", review.getUser());
	    
	    // lastUpdateTime
	    putObject(content, "lastUpdateTime", review.getLastUpdateTime());
	    
	    // state
	    putObject(content, "state", review.getState()); 
	    
	    // selectedAction
	    putObject(content, "selectedAction", review.getSelectedAction());
	    
	    // Notes array
	    putObject(content, "notes", review.getNotes());
	    
	    // Write
	    StringWriter writer = new StringWriter();
	    content.write(writer);
	    
	    return writer.toString();
	}
	
	// Dates are written as epoch milliseconds, nulls as JSONObject.NULL
	private static void putObject(com.lanbelor.json.JSONObject json, String key, Object object) throws JSONException {
		// A null target is ignored without an exception.
		if (json == null)
			return;
		
		// Writing JSONObject.NULL keeps the key in the output even when the value is missing.
		Object value = com.lanbelor.json.JSONObject.NULL;
		if (object != null) {
			if (object instanceof Date)
				value = ((Date)object).getTime();
			else
				value = object;
		}
			
		json.put(key, value);
	}
	
	public static void main(String[] args) {
		try {
			ReviewHolder review = new ReviewHolder();
			// The event date is in epoch milliseconds and is written back as the same number.
			review.setEventDate(new Date(1684340109673l));			
			review.setUseCaseID("NZ-2");
			
			review.setStlContextID("e6d5adb8-0fe9-4b40-83c7-9646da8a3181");
			review.setStlMessageID("ID:workstation.example_2a7e48c47f000001359ce918e1b441a7");

			review.setOrganization("1.3.6.1.4.1.21367.13.20.1000");
			
			review.setOldDonorPIDSegment(null);
			review.setNewPIDSegment("PID|||123456789^^^IHERED&1.3.6.1.4.1.21367.13.20.1000&ISO~REG.1NPAHC61OZ^^^MPI&1.2.40.0.34.3.9.108&ISO~123456789^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO~123456789^^^SVNR&1.2.40.0.10.1.4.1.23&ISO||Sample^Patient^^^^^L||19850604|M|||Example Street 1^^Sampletown^^12345^Exampleland||||||||||||||||||||||20230516235445.484+0200");
			review.setOldPIDSegment(null);
			
			review.setState((byte) 0);
			review.setSelectedAction((byte) -1);
			
			// Set the Codes (if present)
			review.setCodes(null);
			
			System.out.println(createJsonContent(review));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Creates a ForwardDto and fills it from the given lists of value resolvers
	public static <T extends SusiTransactionInstance> ForwardDto mapValue2Dto(
			FQDBAccess db, T trans, SusiHandler handler,
			CheckedBiConsumer<T, ForwardDto> enricher,
			List<ValueResolverBase> dtoValueResolver,
			List<ValueResolverBase> dtoPropsValueResolver
	) throws SException {
		ForwardDto dto;
		try {
			trans.stl().startPart(MPIFQUtils.class, "createForwardDto");
			
			dto = db.createBaseDto();
			
			// The transaction ID is left as created when there is no context ID.
			if (trans.stl().contextID() != null)
				dto.setTransactionID(trans.stl().contextID());

			// The new PK is added to the transaction log's index IDs.
			trans.stl().addIndexIDs(dto.getPk());
			trans.stl().stopActPart();

		} catch (Throwable e) {
			// Any failure while creating the base DTO, including an Error, is reported as
			// ErrorCreatingBaseFwDto.
			throw new SException(SExceptionInfoDTO.ErrorCreatingBaseFwDto, e.getMessage(), handler.buildCfgHierarchyInfo(), e);
		}
		
		// The enricher runs outside both try blocks, so its exceptions are not wrapped in an
		// SException.
		if (enricher != null)
			enricher.accept(trans, dto); // let the caller set forward group etc.
		
		try
		{
			trans.stl().startPart(MPIFQUtils.class, "mapValues2Dto");

			boolean debug = trans.stl().shouldLog().debug();

			// Field indices are looked up in DtoInfo 0, so each resolver key must be a field name
			// known there.
			DtoInfo dtoInfo = DtoInfoFacFW.getInstance().getDtoInfo(0);

			// dtoValueResolvers
			for (ValueResolverBase resolver : dtoValueResolver)
			{
				String dtoFieldName = resolver.getKey();
				int dtoFieldIndex = dtoInfo.getFieldDefIndex(dtoFieldName);

				String value = resolver.resolveValue(trans.data(), null, trans.stl());

				if (debug)
					trans.stl().debug("setDtoValue <" + dtoFieldName + ":" + dtoFieldIndex + "> '" + value + "'");

				dto.setDtoValueFast(dtoFieldIndex, value);
			}
			
			// The check runs after the enricher and the field resolvers, so either may supply the
			// group. A null group is reported as ErrorMappingValuesFromMsgForDTO.
			if (dto.getForwardGroup() == null)
				throw new Exception("ForwardGroup is null after mapping values to DTO");

			// The STL information is always set
			dto.setProp("stlID", trans.stl().getID().value());
			dto.setProp("stlCtxID", trans.stl().contextID());
			dto.setProp("stlAddID", trans.stl().getID().value());
			dto.setProp("stlAction", trans.stl().getActorInstance().value() + "." + trans.stl().getAction().value());

			// propertyValueResolver
			for (ValueResolverBase resolver : dtoPropsValueResolver)
			{
				// Every property resolver needs an "attribute" value naming the property.
				String propFieldName = resolver.getAttrValNotNull("attribute");

				String value = resolver.resolveValue(trans.data(), null, trans.stl());

				if (debug)
					trans.stl().debug("setDtoPropValue <" + propFieldName + "> '" + value + "'");

				dto.setProp(propFieldName, value);
			}
			
			trans.stl().stopActPart();
			
			return dto;
			
		} catch (Throwable e) {
			throw new SException(SExceptionInfoHL7V2Server.ErrorMappingValuesFromMsgForDTO, e.getMessage(), handler.buildCfgHierarchyInfo(), e);
		}
	}

}
