/*
 * Sends email and SMS notifications for an XDS transaction, but only when every configured
 * document-metadata selector accepts the transaction data. The constructor reads the selectors,
 * the email settings and the SMS gateway from a configuration resource, and it builds each sender
 * only when its configuration is present. sendNotifications then checks the selectors, tries
 * email, tries SMS, and throws the last delivery error only after both attempts.
 */
package com.lanbelor.xds.handler.notification;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.email.EmailCfg;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.email.EmailSender;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.xds.filter.XdsDocFilter;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A holder class to have all the required components, sep from the Handler
 * 
 */
public class NotificationManager
{

	/**
	 * Only children of the xdsDocumentMetadataSelectors resource that are XdsDocFilter instances
	 * are kept. Other child types are silently skipped.
	 */
	private List<XdsDocFilter> xdsDocumentMetadaSelectors = null;
	private EmailSender emailSender = null;
	private SMSSender smsSender = null;
	private EmailCfg emailConfiguration = null;
	private String baseDirectory = null;

	public NotificationManager(SusiResource resource) throws CodeSystemException
	{
		//Find All the XdsDocumentMetadataSelector which will be used to check for XDS Metadata
		xdsDocumentMetadaSelectors = resource.filter().resource("xdsDocumentMetadataSelectors").getChilds().stream()
				.filter(XdsDocFilter.class::isInstance).map(XdsDocFilter.class::cast).collect(Collectors.toList());

		//Setup Email Provider
		emailConfiguration = (EmailCfg) resource.getCI("emailConfiguration");

		// baseDirectory is required only when email is configured. Without an email config it
		// stays null and emailSender is never created.
		if (emailConfiguration != null)
		{
			this.emailSender = new EmailSender(emailConfiguration.getServerConfiguration());
			this.baseDirectory = resource.getAttrValNotNull("baseDirectory");
		}

		// The false argument lets the SMSGateway resource be absent, in which case no SMS sender
		// is built and SMS is skipped.
		WSE smsGateway = (WSE) resource.filter().resource("SMSGateway", false);

		if (smsGateway != null)
		{
			String smsTemplate = null;
			// The template file is read once at construction as UTF-8. A read failure aborts
			// construction with CodeSystemException rather than disabling SMS.
			try
			{
				//Read the SMS template content
				smsTemplate = new String(Files.readAllBytes(Paths.get(resource.getAttrValNotNull("SMSTemplateFilePath"))), StandardCharsets.UTF_8);
			}
			catch (final IOException e)
			{
				throw new CodeSystemException("Could NOT read the SMSTemplateFilePath Content", e);
			}
			// SMSURLEncoding defaults to UTF-8 and is used for URL-encoding the request
			// parameters.
			this.smsSender = new SMSSender(smsGateway, smsTemplate, resource.getAttrValNotNull("SMSOriginator"), resource.getAttrVal("SMSURLEncoding", "UTF-8"));
		}
	}

	/**
	 * A null email address or phone number skips that channel, as does a channel whose sender was
	 * not configured.
	 */
	public void sendNotifications(String emailAddress, String phoneNumber, Map<String, String> templateValues, XdsTransactionInstance trans) throws SException
	{

		//See if the notification is not filtered out
		boolean selectorFound = false;

		// With no selectors at all, selectorFound stays false and the method returns without
		// sending anything.
		if (xdsDocumentMetadaSelectors != null && xdsDocumentMetadaSelectors.size() > 0)
		{

			//We check only if there was at least one selector set
			selectorFound = true;
			trans.stl().info(CommandUtils.currentTime() + ": XDS Selector NOT Null, checking the document!");

			for (XdsDocFilter selector : xdsDocumentMetadaSelectors)
			{
				try
				{
					// Selectors are combined with AND. The first one that returns false ends the
					// loop and suppresses all notifications.
					if (!selector.filter(trans.data(), null, trans.stl()))
					{
						trans.stl().info(CommandUtils.currentTime() + ": Selector Doesn't Match: " + selector.getKey());
						selectorFound = false;

						break;
					}
				}
				catch (final CodeSystemException e)
				{
					throw new SException(SExceptionInfoXDS.FilterDataError, "Unable to filter Data", trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
				}
			}
		}

		if (!selectorFound)
		{
			trans.stl().info(CommandUtils.currentTime() + ": No Filter matches, do nothing...");

			return;
		}
		else
		{
			trans.stl().info(CommandUtils.currentTime() + ": Document matches one of the Selector, Sending Notifications");
		}

		// Holds a delivery failure instead of throwing at once, so an email failure does not stop
		// the SMS attempt.
		SException exception = null;

		//Send the Email
		if (emailAddress != null && this.emailSender != null)
		{
			try
			{
				// When both channels run, the SMS step overwrites these cached values with the
				// phone number.
				trans.data().storeCachedObject("ForwardToIp", emailAddress);
				trans.data().storeCachedObject("ForwardToHost", emailAddress);

				this.emailSender.execute(this.emailConfiguration.getContentConfiguration(), null, emailAddress, templateValues, //Email Content Configuration and the values to replace in template
						this.baseDirectory, //Path to Email templates from Configuration
						trans.stl());
			}
			catch (final Exception e)
			{
				trans.stl().error(CommandUtils.currentTime() + ": An error Happened when Sending the Email!", e);
				exception = new SException(SExceptionInfoXDSNotification.XDS_UNABLE_TO_SEND_EMAIL, "Unable to send Email", trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
			}
		}

		if (phoneNumber != null && this.smsSender != null)
		{

			try
			{
				trans.data().storeCachedObject("ForwardToIp", phoneNumber);
				trans.data().storeCachedObject("ForwardToHost", phoneNumber);

				this.smsSender.sendSms(phoneNumber, //ReceivePhone Number
						templateValues, //Substitution values
						"XDS SMS Notification", //Purpose of the sms
						trans.stl());
			}
			catch (final Exception e)
			{
				trans.stl().error(CommandUtils.currentTime() + ": An error Happened when Sending the SMS!", e);
				exception = new SException(SExceptionInfoXDSNotification.XDS_UNABLE_TO_SEND_SMS, "Unable to send SMS", trans.actHandlerExecuted().buildCfgHierarchyInfo(), e);
			}
		}

		//If there was an exception
		if (exception != null)
		{
			// If both channels fail, the SMS exception has replaced the email one, so only the SMS
			// error reaches the caller.
			throw exception;
		}
	}
}
