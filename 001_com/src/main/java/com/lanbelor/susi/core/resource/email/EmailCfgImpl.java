package com.lanbelor.susi.core.resource.email;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.email.EmailCfg;
import com.lanbelor.generalpurpose.utils.email.EmailContentConfiguration;
import com.lanbelor.generalpurpose.utils.email.EmailServerConfiguration;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.Arrays;

/**
 * Element "EmailConfiguration": the mail server ({@code host}, {@code port}, optional {@code user}, {@code password})
 * and the content ({@code fromAddress}, {@code fromName}, {@code subject}, optional {@code toAddresses} (comma list),
 * {@code contentType}, {@code templateFile}) of e-mail notifications.
 */
public class EmailCfgImpl extends SusiResourceImpl implements EmailCfg {

	private static final long serialVersionUID = 1L;

	private transient EmailServerConfiguration server;
	private transient EmailContentConfiguration content;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		server = new EmailServerConfiguration(getAttrValNotNull("host"), getAttrValInt("port", 25), getAttrVal("user"), getAttrVal("password"));
		content = new EmailContentConfiguration();
		content.setFromAddress(getAttrValNotNull("fromAddress"));
		content.setFromName(getAttrVal("fromName"));
		content.setSubject(getAttrVal("subject", ""));
		String toAddresses = getAttrVal("toAddresses", "");
		content.setToAddresses(Arrays.asList(toAddresses.isEmpty() ? new String[0] : toAddresses.split(",")));
		content.setContentType(getAttrVal("contentType"));
		content.setTemplateFile(getAttrVal("templateFile"));
	}

	@Override
	public EmailServerConfiguration getServerConfiguration() {
		return server;
	}

	@Override
	public EmailContentConfiguration getContentConfiguration() {
		return content;
	}
}
