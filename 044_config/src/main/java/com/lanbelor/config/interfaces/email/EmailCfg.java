package com.lanbelor.config.interfaces.email;

import com.lanbelor.generalpurpose.utils.email.EmailContentConfiguration;
import com.lanbelor.generalpurpose.utils.email.EmailServerConfiguration;

/**
 * Configuration of e-mail notifications: the mail server to send through and the content
 * (sender, recipients, subject) of the mails.
 */
public interface EmailCfg {

	EmailServerConfiguration getServerConfiguration();

	EmailContentConfiguration getContentConfiguration();
}
