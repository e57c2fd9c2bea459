package com.lanbelor.hl7.v3.handler.audit;

import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.hl7v3.audit.creator.AuditMessageCreator;
import com.lanbelor.translog.log.msg.STL;

/**
 * Sends the audit of a creator to the audit repository of the audit client configuration
 * ({@code AuditLib.init()} loads it; localhost:514 without one). A failed send is logged.
 */
public class AuditCommand
{
	private final STL stl;
	private final AuditMessageCreator creator;

	public AuditCommand(STL stl, AuditMessageCreator creator)
	{
		this.stl = stl;
		this.creator = creator;
	}

	/** sends the audit; elapsedMillis is the time the audited work took */
	public void audit(long elapsedMillis) throws CodeSystemException
	{
		AuditRepositoryClientConfiguration repository = AuditRepositoryClientConfiguration.getInstance();
		try
		{
			creator.send(repository, stl);
			stl.info(creator.getClass().getSimpleName() + " audit sent after " + elapsedMillis + "ms");
		}
		catch(Exception e)
		{
			stl.error(creator.getClass().getSimpleName() + " audit could not be sent", e);
		}
	}
}
