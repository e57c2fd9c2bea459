/*
 * Builds the Fabric client objects for one user and channel, plus the gRPC channel to the peer,
 * and HLConsumer uses them for every proposal. Any failure during setup becomes a single
 * HLException, and the summary is logged only once all of them exist.
 */
package com.lanbelor.hyperledger.client.configuration;

import com.lanbelor.hyperledger.client.HLException;
import com.lanbelor.translog.log.msg.STL;

import java.net.URI;

import org.hyperledger.fabric.sdk.Channel;
import org.hyperledger.fabric.sdk.HFClient;

import io.grpc.ManagedChannel;
import io.grpc.netty.NettyChannelBuilder;

/**
 * A Fabric client of one user on one channel, and the gRPC connection to the channel's peer (opened at the first call).
 */
public class HLConsumerConfiguration {

	private final HLClientConfiguration client;
	private final HFClient hfClient;
	private final Channel channel;
	private final ManagedChannel peer;

	public HLConsumerConfiguration(HLClientConfiguration client, STL log) throws HLException {
		this.client = client;
		try {
			this.hfClient = HFClient.createNewInstance();
			// The crypto suite is set before the user context, because HFClient refuses a user
			// context while no suite is set.
			hfClient.setCryptoSuite(client.cryptoSuite());
			hfClient.setUserContext(client.user());
			this.channel = hfClient.newChannel(client.cfg().channelName());
			URI url = URI.create(client.cfg().peerUrl());
			NettyChannelBuilder builder = NettyChannelBuilder.forAddress(url.getHost(), url.getPort());
			this.peer = ("grpcs".equals(url.getScheme()) ? builder.useTransportSecurity() : builder.usePlaintext()).build();
		} catch (Exception e) {
			throw new HLException("Unable to set up the Hyperledger client: " + e.getMessage(), e);
		}
		log.info("Hyperledger client: user " + client.user().getName() + " (" + client.user().getMspId() + "), channel " + channel.getName()
				+ ", chaincode " + client.cfg().chaincodeName() + ", peer " + client.cfg().peerUrl());
	}

	public HLClientConfiguration client() {
		return client;
	}

	public HFClient hfClient() {
		return hfClient;
	}

	public Channel channel() {
		return channel;
	}

	public ManagedChannel peer() {
		return peer;
	}
}
