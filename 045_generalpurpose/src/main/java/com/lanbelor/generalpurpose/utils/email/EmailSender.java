package com.lanbelor.generalpurpose.utils.email;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Properties;

/**
 * Sends mails over SMTP. With a user name the server is logged in to; STARTTLS is used when the
 * server offers it.
 */
public class EmailSender {

	private final Session session;

	public EmailSender(String host, int port, String user, String password) {
		Properties p = new Properties();
		p.put("mail.smtp.host", host);
		p.put("mail.smtp.port", String.valueOf(port));
		p.put("mail.smtp.starttls.enable", "true");
		boolean auth = user != null && !user.isEmpty();
		p.put("mail.smtp.auth", String.valueOf(auth));
		session = Session.getInstance(p, !auth ? null : new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
	}

	public EmailSender(EmailServerConfiguration cfg) {
		this(cfg.host, cfg.port, cfg.user, cfg.password);
	}

	/** Sends content to every address of cfg. */
	public void execute(EmailContentConfiguration cfg, String content) throws Exception {
		MimeMessage m = new MimeMessage(session);
		m.setFrom(new InternetAddress(cfg.fromAddress, cfg.fromName, "UTF-8"));
		for (String to : cfg.toAddresses)
			m.addRecipient(Message.RecipientType.TO, new InternetAddress(to.trim()));
		m.setSubject(cfg.subject, "UTF-8");
		m.setContent(content, cfg.contentType != null ? cfg.contentType : "text/plain; charset=UTF-8");
		Transport.send(m);
	}
}
