/*
 * Selects which JWT tokens of a transaction are forwarded to a WSE, driven by the WSE's token
 * delegation list. The token container is cached on the transaction data under the key
 * "JWTTokenContainer", and tokenContainer reads it and can optionally create or insist on it.
 * jwtTokens4WSE walks the delegation entries in order, enforcing each entry's mandatory,
 * validation and STS flags, then checks the collected count against the list's minimum and
 * maximum; tokens4WSE turns that result into a string array.
 */
package com.lanbelor.susi.security.transaction;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.TokenDelegation;
import com.lanbelor.config.interfaces.security.TokenDelegationList;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.http.SusiHttpTransaction;
import com.lanbelor.susi.security.jwt.JWTTokenContainer;
import com.lanbelor.susi.security.jwt.WrappedJWTToken;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public class SusiHttpSecurityTransaction extends SusiHttpTransaction
{
	private static final long serialVersionUID = 1L;

	@Override
	public SusiHttpSecurityTransactionInstance createTransactionInstance(SusiTransactionData data,
			SusiService service, SusiTransaction transaction, STL stl) throws SException
	{
		// SusiHttpSecurityTransactionInstance is abstract, so an empty anonymous subclass is
		// created here.
		return new SusiHttpSecurityTransactionInstance(data, transaction, stl, service)
		{

		};
	}

	/**
	 * Includes SoapSecurity into STL tree
	 */
	public static String[] tokens4WSE(WSE wse, SusiTransactionInstance trans) throws SException
	{
		return WrappedJWTToken.toTokenArray(jwtTokens4WSE(wse, trans));
	}

	/**
	 * Returns null when no delegation entries are configured, otherwise the selected tokens; each
	 * rule violation found is thrown as an SException.
	 */
	public static List<WrappedJWTToken> jwtTokens4WSE(WSE wse, SusiTransactionInstance trans)
			throws SException
	{
		trans.stl().startPart("SoapSecurityTransaction", "assertions4WSE");
		if (wse == null)
			throw new SException(SExceptionInfo.WSEIsNull,
					trans.actHandlerExecuted().buildCfgHierarchyInfo());
		try
		{
			// The log levels are read once so debug and trace messages are only built when those
			// levels are on.
			boolean trace = trans.stl().shouldLog().trace();
			boolean debug = trans.stl().shouldLog().debug();

			TokenDelegationList list = wse.tokensDelegationList();
			if (list == null || list.tokensToDelegate().size() == 0)
			{
				if (debug)
					trans.stl()
							.debug("Did not find any AssertionDelegation configuration - do not forward assertions to WSE :"
									+ wse.url());
				// With no entries configured a positive minimum can never be met, so it fails
				// here; for example minTokensToDelegate 1 reports "assertions.size :0".
				if (list != null && list.minTokensToDelegate() > 0)
					throw new SException(
							SExceptionInfoWSSE.MinimumNumberOfRequiredAssertionsToDelegateUndershot,
							"minAssertionsToDelegate:" + list.minTokensToDelegate()
									+ ", assertions.size :0",
							trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());
				return null;
			}

			List<WrappedJWTToken> tokens = new ArrayList<>();

			// Only tokens added by specific-type entries are named here; the wildcard branch
			// leaves it unchanged.
			String tokensType = "";

			// Neither throws nor creates, so the container may be null and is handled per entry
			// below.
			JWTTokenContainer tokenContainer = tokenContainer(false, false, trans);

			for (TokenDelegation ad : list.tokensToDelegate())
			{
				if (trace)
					trans.stl().trace("Handle AssertionDelegation '" + ad.tokenType()
							+ "' mandatory :" + ad.mandatory());
				// Without a container, a mandatory entry fails at once while an optional one is
				// skipped.
				if (tokenContainer == null)
				{
					if (ad.mandatory())
						throw new SException(
								SExceptionInfoWSSE.SAMLAssertionContainerIsNullUnableToDelegateAssertion,
								"assertionType:" + ad.tokenType(),
								trans.transaction().buildCfgHierarchyInfo());
					if (debug)
						trans.stl()
								.debug("Did find '" + ad.tokenType()
										+ "' for AssertionDelegation with mandatory FALSE - assertionContainer - ignore");
					continue;
				}
				// The wildcard replaces whatever earlier entries collected with the container's
				// full list, checks every token against this entry's validation and STS flags, and
				// the break means later entries are never processed.
				if (ad.tokenType().equals("*") || ad.tokenType().equals(".*"))
				{
					if (debug)
						trans.stl()
								.debug("Did find '*' as AssertionDelegation - add all available assertions for WSE :"
										+ wse.cfgKey());
					tokens = tokenContainer.list();

					if (ad.mandatory() && tokens.size() == 0)
					{
						throw new SException(
								SExceptionInfoWSSE.SpecificAssertionNotFoundForDelegation,
								"assertionType:" + ad.tokenType(),
								trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());
					}
					for (WrappedJWTToken wa : tokenContainer.list())
					{
						if (ad.requireValidation() && !wa.valid())
							throw new SException(
									SExceptionInfoWSSE.AssertionForDelegationIsNotValidated,
									"assertionType:" + ad.tokenType(),
									trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());
						if (ad.requireReceivedFromSTS() && !wa.receivedFromSTS())
							throw new SException(
									SExceptionInfoWSSE.AssertionForDelegationIsNotReceivedFromSTS,
									"assertionType:" + ad.tokenType(),
									trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());
					}
					break;
				}

				{
					// A specific entry looks up one token by its type; a missing token fails only
					// when the entry is mandatory.
					WrappedJWTToken wa = tokenContainer.assertion(ad.tokenType());
					if (wa == null)
					{
						if (ad.mandatory())
							throw new SException(
									SExceptionInfoWSSE.SpecificAssertionNotFoundForDelegation,
									"assertionType:" + ad.tokenType(),
									trans.transaction().buildCfgHierarchyInfo() + " - "
											+ wse.url());
						if (debug)
							trans.stl()
									.debug("Did not find specific assertion with type :"
											+ ad.tokenType()
											+ " but mandtory is FALSE - ignore");
						continue;
					}

					if (debug)
						trans.stl()
								.debug("++ ADD ++ AssertionDelegation '" + ad.tokenType()
										+ "' for WSE :" + wse.cfgKey());
					// A token already collected is not added again, and the validation and STS
					// checks run only when it is first added.
					if (!tokens.contains(wa))
					{
						if (ad.requireValidation() && !wa.valid())
							throw new SException(
									SExceptionInfoWSSE.AssertionForDelegationIsNotValidated,
									"assertionType:" + ad.tokenType(),
									trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());

						if (ad.requireReceivedFromSTS() && !wa.receivedFromSTS())
							throw new SException(
									SExceptionInfoWSSE.AssertionForDelegationIsNotReceivedFromSTS,
									"assertionType:" + ad.tokenType(),
									trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());

						tokens.add(wa);
						tokensType += wa.type() + ", ";
					}
				}
			}

			// Bounds apply to the final list: min 2 with one token found throws the undershot
			// error, and max 1 after a wildcard that yielded 3 tokens throws the exceeded error.
			if (tokens.size() < list.minTokensToDelegate())
				throw new SException(
						SExceptionInfoWSSE.MinimumNumberOfRequiredAssertionsToDelegateUndershot,
						"minAssertionsToDelegate:" + list.minTokensToDelegate()
								+ ", assertions.size :" + tokens.size(),
						trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());

			if (tokens.size() > list.maxTokensToDelegate())
				throw new SException(
						SExceptionInfoWSSE.MaximumNumberOfAllowedAssertionsToDelegateExceeded,
						"maxAssertionsToDelegate:" + list.maxTokensToDelegate()
								+ ", assertions.size :" + tokens.size(),
						trans.transaction().buildCfgHierarchyInfo() + " - " + wse.url());

			trans.stl().debug("Did find '" + tokens.size() + "' assertions with type '"
					+ tokensType + "' to delegate to WSE :" + wse.url());
			return tokens;
		}
		finally
		{
			// Closes the log part opened at the start on every path through the try, including
			// thrown exceptions.
			trans.stl().stopActPart();
		}
	}

	public static JWTTokenContainer tokenContainer(boolean throwErrorIfNull,
			boolean addContainerIfNull, SusiTransactionInstance trans) throws SException
	{
		return tokenContainer(throwErrorIfNull, addContainerIfNull, trans.data(),
				trans.transaction().buildCfgHierarchyInfo());
	}

	/**
	 * throwErrorIfNull is checked first, so with both flags true a missing container throws rather
	 * than being created; with both false the result may be null.
	 */
	public static JWTTokenContainer tokenContainer(boolean throwErrorIfNull,
			boolean addContainerIfNull, SusiTransactionData data, String transactionPath)
			throws SException
	{
		JWTTokenContainer container = (JWTTokenContainer) data
				.getCachedObject("JWTTokenContainer");

		// The missing-container error is wrapped together with WSSE_InvalidSecurity in an
		// InternalExternalException.
		if (throwErrorIfNull && container == null)
			throw new InternalExternalException(new SException(
					SExceptionInfoWSSE.JWTTokenContainerIsNull, transactionPath),
					SExceptionInfoWSSE.WSSE_InvalidSecurity);
		if (addContainerIfNull && container == null)
		{
			container = new JWTTokenContainer();
			// Storing the new container means later lookups on the same transaction data get this
			// same instance.
			data.storeCachedObject("JWTTokenContainer", container);
		}

		return container;
	}
}
