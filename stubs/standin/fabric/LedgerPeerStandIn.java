/*
 * Answers Fabric's Endorser.ProcessProposal on a local gRPC server. The proposal's signature is
 * checked against the creator's certificate. Then "set" writes a PROV-XML record into in-memory
 * maps at once, and "get" reads it back as the reply's payload.
 */
package standin.fabric;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hyperledger.fabric.protos.common.Common;
import org.hyperledger.fabric.protos.msp.Identities;
import org.hyperledger.fabric.protos.peer.Chaincode;
import org.hyperledger.fabric.protos.peer.EndorserGrpc;
import org.hyperledger.fabric.protos.peer.FabricProposal;
import org.hyperledger.fabric.protos.peer.FabricProposalResponse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;

import io.grpc.Server;
import io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

/**
 * Stand-in for a Hyperledger Fabric peer with the provenance chaincode (a Fabric network cannot run here). It answers the one
 * Fabric call the project's HLConsumer makes, Endorser.ProcessProposal over gRPC: it checks the proposal's signature against
 * the creator's certificate and runs the chaincode function at once (no ordering, no blocks), keeping the records in memory.
 * "set" [hash, key, value, ...] records a W3C PROV-XML document for the hash (entity with the hash, the activity, the agent,
 * the other pairs as entities; derived from the last record of the same locationInfo.docid under another hash); "get" [hash]
 * answers {"Provenance": Base64 of {"Original": Base64 of the PROV-XML, "History": [...]}}.
 *
 * mvn -q exec:java -Dexec.mainClass=standin.fabric.LedgerPeerStandIn -Dexec.args=9127
 */
public class LedgerPeerStandIn extends EndorserGrpc.EndorserImplBase {

	private final Map<String, JsonObject> records = new ConcurrentHashMap<>();
	private final Map<String, String> lastHashOfDoc = new ConcurrentHashMap<>();

	public static Server start(int port) throws Exception {
		return NettyServerBuilder.forAddress(new InetSocketAddress("localhost", port)).addService(new LedgerPeerStandIn()).build().start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9127;
		Server server = start(port);
		System.out.println("Ledger peer stand-in on grpc://localhost:" + port);
		server.awaitTermination();
	}

	@Override
	public void processProposal(FabricProposal.SignedProposal request, StreamObserver<FabricProposalResponse.ProposalResponse> answer) {
		int status = 200;
		String message = "OK";
		String payload = "";
		try {
			FabricProposal.Proposal proposal = FabricProposal.Proposal.parseFrom(request.getProposalBytes());
			Common.Header header = Common.Header.parseFrom(proposal.getHeader());
			Common.ChannelHeader channel = Common.ChannelHeader.parseFrom(header.getChannelHeader());
			Identities.SerializedIdentity creator = Identities.SerializedIdentity.parseFrom(Common.SignatureHeader.parseFrom(header.getSignatureHeader()).getCreator());
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(creator.getIdBytes().toByteArray()));
			// Only the signature against the creator's own certificate is checked; a Fabric peer
			// also validates the creator against the channel's MSP and policies, which this stub
			// skips.
			Signature sig = Signature.getInstance("EC".equals(cert.getPublicKey().getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA");
			sig.initVerify(cert.getPublicKey());
			sig.update(request.getProposalBytes().toByteArray());
			if (!sig.verify(request.getSignature().toByteArray()))
				throw new SecurityException("the proposal's signature does not verify with the creator's certificate");
			List<ByteString> input = Chaincode.ChaincodeInvocationSpec.parseFrom(FabricProposal.ChaincodeProposalPayload.parseFrom(proposal.getPayload()).getInput())
					.getChaincodeSpec().getInput().getArgsList();
			String function = input.get(0).toStringUtf8();
			String[] args = input.stream().skip(1).map(ByteString::toStringUtf8).toArray(String[]::new);
			System.out.println("ledger peer stand-in: " + creator.getMspid() + " " + function + " " + (args.length > 0 ? args[0] : "") + " (tx " + channel.getTxId() + ")");
			// The records change during endorsement, unlike Fabric, where a proposal only
			// simulates the chaincode and its writes take effect only after ordering and commit.
			if ("set".equals(function)) {
				set(args, channel.getTxId());
				message = "recorded";
			} else if ("get".equals(function) && records.containsKey(args[0])) {
				payload = "{\"Provenance\":\"" + b64(records.get(args[0]).toString()) + "\"}";
			} else {
				status = 404;
				message = "get".equals(function) ? "no record for " + args[0] : "unknown function " + function;
			}
		} catch (Exception e) {
			status = 500;
			message = e.toString();
		}
		// The response carries no endorsement and no proposal response payload, unlike a Fabric
		// peer, which signs and returns them.
		answer.onNext(FabricProposalResponse.ProposalResponse.newBuilder().setVersion(1).setResponse(FabricProposalResponse.Response.newBuilder()
				.setStatus(status).setMessage(message).setPayload(ByteString.copyFromUtf8(payload))).build());
		answer.onCompleted();
	}

	private synchronized void set(String[] args, String txId) {
		String hash = args[0];
		Map<String, String> values = new java.util.LinkedHashMap<>();
		for (int i = 1; i + 1 < args.length; i += 2)
			values.put(args[i], args[i + 1]);
		String docId = values.remove("locationInfo.docid");
		String date = values.remove("date");
		StringBuilder x = new StringBuilder("<prov:document xmlns:prov=\"http://www.w3.org/ns/prov#\" xmlns:ex=\"urn:susi:provenance\" xmlns:hpd=\"IHEHPD\">");
		x.append("<prov:entity prov:id=\"ex:document\"><prov:label>").append(esc(docId)).append("</prov:label><prov:location>")
				.append(esc(values.remove("locationInfo.name") + ", " + values.remove("locationInfo.locality") + " (" + values.remove("locationInfo.id") + ")"))
				.append("</prov:location><prov:type>document</prov:type><prov:value>").append(esc(hash)).append("</prov:value></prov:entity>");
		x.append("<prov:activity prov:id=\"ex:activity\"><prov:startTime>").append(esc(date)).append("</prov:startTime><prov:type>")
				.append(esc(values.remove("action"))).append("</prov:type></prov:activity>");
		x.append("<prov:agent prov:id=\"ex:agent\"><prov:type>").append(esc(values.remove("agentInfo.atype"))).append("</prov:type><hpd:doctorid>")
				.append(esc(values.remove("agentInfo.id"))).append("</hpd:doctorid><hpd:doctorname>").append(esc(values.remove("agentinfo.name")))
				.append("</hpd:doctorname><hpd:idp>").append(esc(values.remove("agentinfo.idp"))).append("</hpd:idp></prov:agent>");
		x.append("<prov:wasGeneratedBy><prov:entity prov:ref=\"ex:document\"/><prov:activity prov:ref=\"ex:activity\"/><prov:time>").append(esc(date))
				.append("</prov:time></prov:wasGeneratedBy><prov:wasAssociatedWith><prov:activity prov:ref=\"ex:activity\"/><prov:agent prov:ref=\"ex:agent\"/>")
				.append("</prov:wasAssociatedWith><prov:wasAttributedTo><prov:entity prov:ref=\"ex:document\"/><prov:agent prov:ref=\"ex:agent\"/></prov:wasAttributedTo>");
		// the remaining pairs (the section digests) are entities that are members of the document
		for (Map.Entry<String, String> e : values.entrySet()) {
			String id = "ex:" + e.getKey().replaceAll("[^A-Za-z0-9_.-]", "_");
			x.append("<prov:entity prov:id=\"").append(id).append("\"><prov:label>").append(esc(e.getKey())).append("</prov:label><prov:value>").append(esc(e.getValue()))
					.append("</prov:value></prov:entity><prov:hadMember><prov:collection prov:ref=\"ex:document\"/><prov:entity prov:ref=\"").append(id)
					.append("\"/></prov:hadMember>");
		}
		String previous = docId == null ? null : lastHashOfDoc.get(docId);
		if (previous != null && !previous.equals(hash))
			x.append("<prov:entity prov:id=\"ex:previous\"><prov:label>").append(esc(docId)).append("</prov:label><prov:value>").append(esc(previous))
					.append("</prov:value></prov:entity><prov:wasDerivedFrom><prov:generatedEntity prov:ref=\"ex:document\"/><prov:usedEntity prov:ref=\"ex:previous\"/></prov:wasDerivedFrom>");
		x.append("</prov:document>");
		if (docId != null)
			lastHashOfDoc.put(docId, hash);

		String value = b64("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + x);
		JsonObject record = records.computeIfAbsent(hash, h -> new JsonObject());
		record.addProperty("Original", value);
		if (!record.has("History"))
			record.add("History", new JsonArray());
		JsonObject entry = new JsonObject();
		entry.addProperty("TxId", txId);
		entry.addProperty("Value", value);
		entry.addProperty("Timestamp", Instant.now().toString());
		entry.addProperty("IsDelete", "false");
		record.getAsJsonArray("History").add(entry);
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
