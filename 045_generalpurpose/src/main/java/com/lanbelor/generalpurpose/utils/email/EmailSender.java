package com.lanbelor.generalpurpose.utils.email;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import com.lanbelor.translog.log.msg.STL;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.text.StringSubstitutor;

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
		send(cfg, content, cfg.toAddresses);
	}

	/**
	 * Sends a mail to one address: content, else the template file of cfg in baseDirectory, with its ${name}
	 * placeholders replaced by values (when given).
	 */
	public void execute(EmailContentConfiguration cfg, String content, String toAddress, Map<String, String> values,
			String baseDirectory, STL stl) throws Exception {
		if (content == null)
			content = new String(Files.readAllBytes(Paths.get(baseDirectory, cfg.templateFile)), StandardCharsets.UTF_8);
		if (values != null)
			content = new StringSubstitutor(values).replace(content);
		stl.info("sending mail \"" + cfg.subject + "\" to " + toAddress);
		send(cfg, content, List.of(toAddress));
	}

	private void send(EmailContentConfiguration cfg, String content, List<String> toAddresses) throws Exception {
		MimeMessage m = new MimeMessage(session);
		m.setFrom(new InternetAddress(cfg.fromAddress, cfg.fromName, "UTF-8"));
		for (String to : toAddresses)
			m.addRecipient(Message.RecipientType.TO, new InternetAddress(to.trim()));
		m.setSubject(cfg.subject, "UTF-8");
		m.setContent(content, cfg.contentType != null ? cfg.contentType : "text/plain; charset=UTF-8");
		Transport.send(m);
	}
}
