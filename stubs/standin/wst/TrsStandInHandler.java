// Stand-in for the TRS (a remote ELGA style treatment relationship service); not product code, see README "Stand-ins".
package standin.wst;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.WSTBaseExecutionHandler;
import com.lanbelor.susi.security.wst.WSTBaseRSTReader;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.WSTrustContext;
import com.lanbelor.wstrust.claims.TRContainer;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the TRS, the last handler of a transaction of a WSTService (claims in its wsTrustDialect): keeps the
 * treatment relationships (contacts) in memory and answers with the RSTRC that WSTrustRSTRC_ResponseBuilder writes.
 * <ul>
 * <li>Issue (contact type, identification method, organisation ID, patient ID, contact date claims): a new contact with
 * a new TRID.</li>
 * <li>Cancel (TRID target): the contact ends.</li>
 * <li>Status: the contacts of the patient of the validate target (token type Contact_List), of the patient at the
 * organisation of the claims (Contact_List_GDA, which also requires the KB status flag claim), or the latest of these
 * (Contact).</li>
 * </ul>
 */
public class TrsStandInHandler extends WSTBaseExecutionHandler<SusiSoapTransactionInstance> {

	private record Contact(String patient, String organization, TRContainer tr) {
	}

	private static final List<Contact> CONTACTS = new CopyOnWriteArrayList<>();

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		WSTBaseRSTReader rst = new WSTBaseRSTReader(trans.data(), trans.stl(), trans.location());
		String dialect = trans.transaction().getAttrVal("wsTrustDialect");
		URI tokenType = rst.getTokenType();
		WSTrustContext ctx = new WSTrustContext();
		ctx.setTokenType(tokenType);
		ctx.setRequestType(rst.getRequestType());
		ctx.setDialect(dialect);
		List<TRContainer> answer = new ArrayList<>();
		if (WSTClaimTSConstants.URI_RequestTypeCancel.equals(rst.getRequestType())) {
			Object trid = StsStandInHandler.target(rst.getRst());
			CONTACTS.removeIf(c -> c.tr().getTRTrid().equals(trid));
		} else if (WSTClaimTSConstants.URI_TokenType_Contact_List.equals(tokenType)) {
			Object patient = StsStandInHandler.target(rst.getRst());
			CONTACTS.stream().filter(c -> c.patient().equals(patient)).forEach(c -> answer.add(c.tr()));
		} else {
			String patient = rst.getWSTClaimType(WSTClaimTSConstants.URI_XSPA_RESOURCE_ID, dialect, true, SExceptionInfoTRS.PatientIdentifierIsNull);
			String organization = rst.getWSTClaimType(WSTClaimTSConstants.URI_XSPA_ORG_ID, dialect, true, SExceptionInfoTRS.OrganizationIDIsNull);
			if (WSTClaimTSConstants.URI_RequestTypeIssue.equals(rst.getRequestType())) {
				String type = rst.getWSTClaimType(WSTClaimTSConstants.URI_ContactType, dialect, true, SExceptionInfoTRS.ContactTypeIsNull);
				rst.getWSTClaimType(WSTClaimTSConstants.URI_IdentMethod, dialect, true, SExceptionInfoTRS.IdentificationMethodIsNull);
				Contact contact = new Contact(patient, organization, new TRContainer(UUID.randomUUID().toString(), type,
						rst.getWSTClaimTypeAsDateTime(WSTClaimTSConstants.URI_ContactDate, dialect, SExceptionInfoTRS.ContactDateIDIsNull)));
				CONTACTS.add(contact);
				answer.add(contact.tr());
			} else {
				if (WSTClaimTSConstants.URI_TokenType_Contact_List_GDA.equals(tokenType))
					rst.getWSTClaimType(WSTClaimTSConstants.URI_KBStatusFlag, dialect, true, SExceptionInfoTRS.UnableToGetKBStatusFlagFromRST);
				List<TRContainer> found = CONTACTS.stream().filter(c -> c.patient().equals(patient) && c.organization().equals(organization))
						.map(Contact::tr).sorted(Comparator.comparing(TRContainer::getTRTrdate).reversed()).toList();
				found.stream().limit(WSTClaimTSConstants.URI_TokenType_Contact.equals(tokenType) ? 1 : found.size()).forEach(answer::add);
			}
		}
		answer.forEach(ctx::addTR);
		trans.stl().info("TRS " + rst.getRequestType() + " " + tokenType + " answers " + answer);
		setRSTRCSoapResponse(ctx, trans);
		return HandlerTerminationCondition.CONTINUE;
	}
}
