/*
 * Sends chaincode calls to one peer as signed proposals and returns the peer's response. Both
 * query and callFunction go through send, which builds a proposal for the configured chaincode,
 * signs its bytes with the user's key and blocks until the peer answers. query throws on any
 * status other than 200, while callFunction logs the outcome and reduces it to a boolean. The
 * configuration supplies the client, channel, user and gRPC channel, and every call shares it.
 */
package com.lanbelor.hyperledger.client;

import com.lanbelor.hyperledger.client.configuration.HLConsumerConfiguration;
import com.lanbelor.translog.log.msg.STL;

import java.util.concurrent.TimeUnit;

import org.hyperledger.fabric.protos.peer.EndorserGrpc;
import org.hyperledger.fabric.protos.peer.FabricProposal;
import org.hyperledger.fabric.protos.peer.FabricProposalResponse;
import org.hyperledger.fabric.sdk.ChaincodeID;
import org.hyperledger.fabric.sdk.TransactionProposalRequest;
import org.hyperledger.fabric.sdk.transaction.ProposalBuilder;
import org.hyperledger.fabric.sdk.transaction.TransactionContext;

/**
 * Calls the functions of the configured chaincode: each call is a proposal, built and signed with the user's key, that the
 * channel's peer answers with the chaincode's response.
 */
public class HLConsumer {

	/**
	 * Deadline of each proposal call. A peer that stays silent for 30 seconds makes the gRPC call
	 * fail, and send reports that as an HLException.
	 */
	private static final long TIMEOUT_SEC = 30;

	protected final HLConsumerConfiguration configuration;
	protected STL log;

	public HLConsumer(HLConsumerConfiguration configuration, STL log) throws HLException {
		this.configuration = configuration;
		this.log = log;
	}

	/** the chaincode's response to function(args); a status other than 200 is an error */
	protected FabricProposalResponse.Response query(String function, String[] args) throws HLException {
		FabricProposalResponse.Response response = send(function, args);
		if (response.getStatus() != 200)
			throw new HLException("Chaincode " + function + " failed: status " + response.getStatus() + " " + response.getMessage());
		return response;
	}

	/** invokes function(args); true when the peer accepted and recorded it */
	protected boolean callFunction(String function, String[] args) throws HLException {
		FabricProposalResponse.Response response = send(function, args);
		// Logs the first argument, or an empty string when args is empty, so a call without
		// arguments does not index past the array.
		log.info("Chaincode " + function + " for " + (args.length > 0 ? args[0] : "") + ": status " + response.getStatus() + " " + response.getMessage());
		// Unlike query, a status other than 200 comes back as false rather than being thrown; only
		// a failed send throws.
		return response.getStatus() == 200;
	}

	private FabricProposalResponse.Response send(String function, String[] args) throws HLException {
		try {
			TransactionProposalRequest request = configuration.hfClient().newTransactionProposalRequest();
			request.setChaincodeID(ChaincodeID.newBuilder().setName(configuration.client().cfg().chaincodeName()).build());
			request.setFcn(function);
			request.setArgs(args);
			TransactionContext context = new TransactionContext(configuration.channel(), configuration.client().user(), configuration.client().cryptoSuite());
			FabricProposal.Proposal proposal = ProposalBuilder.newBuilder().context(context).request(request).build();
			// The signature covers the serialized proposal, the same bytes set as the proposal
			// bytes, so the peer can check them against the user's certificate in the context.
			FabricProposal.SignedProposal signed = FabricProposal.SignedProposal.newBuilder().setProposalBytes(proposal.toByteString())
					.setSignature(context.signByteString(proposal.toByteArray())).build();
			log.debug("Chaincode proposal " + function + ", transaction " + context.getTxID());
			return EndorserGrpc.newBlockingStub(configuration.peer()).withDeadlineAfter(TIMEOUT_SEC, TimeUnit.SECONDS).processProposal(signed).getResponse();
		} catch (Exception e) {
			// Any failure, such as a timeout or an unreachable peer, is wrapped together with the
			// function name.
			throw new HLException("Chaincode " + function + " not called: " + e.getMessage(), e);
		}
	}
}
