package com.lanbelor.susi.security.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.security.wst.WSTBaseRSTReader;
import com.lanbelor.wstrust.WSTrustContext;

/**
 * The answer of an STS (WSTService) to a WS-Trust RST: puts the assertion of the configured type that an
 * IssueAssertionHandler issued before into the WSTrustContext, with the token and request type of the RST, and
 * answers the RSTRC.
 */
public class TokenResponseHandler extends WSTBaseExecutionHandler<SusiSoapSecurityTransactionInstance> {

	private String assertionType = null;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		assertionType = handler().getAttrValNotNull("assertionType");
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans) throws SException {
		WSTBaseRSTReader rst = new WSTBaseRSTReader(trans.data(), trans.stl(), trans.location());
		WSTrustContext ctx = new WSTrustContext();
		ctx.setTokenType(rst.getTokenType());
		ctx.setRequestType(rst.getRequestType());
		ctx.setDialect(trans.transaction().getAttrVal("wsTrustDialect"));

		WrappedSAMLAssertion issued = SAMLAssertionContainer.assertionForType(trans.data(), assertionType);
		trans.stl().info("answer RSTRC with the issued assertion '" + issued.assertionID() + "' of type :" + assertionType);
		ctx.addIssuedToken(issued.assertion(), null);

		setRSTRCSoapResponse(ctx, trans);
		return HandlerTerminationCondition.CONTINUE;
	}
}
