/*
 * Holds a client's audit settings as four plain fields with getters and setters. Nothing is
 * validated or defaulted, so unset values read as null, and useV2format reads as false.
 */
package com.lanbelor.hl7v3.clients;

import com.lanbelor.audit.client.configuration.cs.AuditRepositoryClientConfiguration;

/**
 * Where and as whom a client sends its ATNA audits.
 */
public class AuditClientConfiguration
{
	private String auditSourceIdentifier;
	private String entrepriseIdentifier;
	private boolean useV2format;
	/**
	 * The repository connection is a separate configuration object stored as given. Setting it
	 * replaces the whole object.
	 */
	private AuditRepositoryClientConfiguration auditRepositoryConfiguration;

	public String getAuditSourceIdentifier()
	{
		return auditSourceIdentifier;
	}

	public void setAuditSourceIdentifier(String auditSourceIdentifier)
	{
		this.auditSourceIdentifier = auditSourceIdentifier;
	}

	public String getEntrepriseIdentifier()
	{
		return entrepriseIdentifier;
	}

	public void setEntrepriseIdentifier(String entrepriseIdentifier)
	{
		this.entrepriseIdentifier = entrepriseIdentifier;
	}

	public boolean isUseV2format()
	{
		return useV2format;
	}

	public void setUseV2format(boolean useV2format)
	{
		this.useV2format = useV2format;
	}

	public AuditRepositoryClientConfiguration getAuditRepositoryConfiguration()
	{
		return auditRepositoryConfiguration;
	}

	public void setAuditRepositoryConfiguration(AuditRepositoryClientConfiguration auditRepositoryConfiguration)
	{
		this.auditRepositoryConfiguration = auditRepositoryConfiguration;
	}
}
