/*
 * Forwards a queued HL7 v2 message to the host and port recorded in the ForwardDto that is cached
 * on the transaction as fwDto, building a new HL7V2Client for each call. The client's TCP endpoint
 * takes host and port from the DTO and copies the child entries and remaining attributes of every
 * TCPE child of the configured transport. The finished client is then handed to
 * V2ForwardHandler.execute.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.config.interfaces.TCPE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHL7V2Server;
import com.lanbelor.susi.core.resource.endpoint.TCPEImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.v2.client.HL7V2Client;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.melvitro.dto.forward.ForwardDto;

import java.util.HashMap;

public class V2QueueForwardProxyOrderHandler
	   		   extends V2ForwardHandler
{
	public HandlerTerminationCondition execute(V2TransactionInstance trans) 
			throws SException 
	{
		ForwardDto dto = (ForwardDto)trans.data().getCachedObject("fwDto");
		HL7V2Client tcpeTrans = new HL7V2Client();
	    TCPEImpl   tcpe      = new TCPEImpl();
		
	    try
	    {
		  	tcpe.setAttribute("key", "TCPE");
			tcpe.setAttribute("host", dto.getProp("host"));
			tcpe.setAttribute("port", dto.getProp("port"));
			
			for (CodeObject o : this.getTransport().getChilds())
			{
				if(o instanceof TCPE)
				{
					if(o.getChilds()!=null)
					{
						for (CodeObject co : o.getChilds()) 
							tcpe.addChild(co);
					}
					if(o.getAttributes() != null)
					{
					    // The copy drops key, host and port so the per-message values set above
					    // are not overwritten; with several TCPE children, the later ones win on
					    // shared attribute names.
					    HashMap<String, String> attributes = new HashMap<String, String>(o.getAttributes());
					    attributes.remove("key");
					    attributes.remove("host");
					    attributes.remove("port");
						tcpe.getAttributes().putAll(attributes);
					}
				}
			}
			tcpeTrans.addChild(tcpe);
		   
		 	// The endpoint is initialised only after it is fully configured and attached, and then
		 	// the client that owns it.
		 	tcpe.afterInitCS();
		 	tcpeTrans.afterInitCS();
		}
		catch (Exception e) 
		{
		   throw new SException(SExceptionInfoHL7V2Server.UnableToAccessConfigEntry,e.getMessage(),this.handler().buildCfgHierarchyInfo(),e);
		}
		return super.execute(trans,tcpeTrans,null);
	}
}
