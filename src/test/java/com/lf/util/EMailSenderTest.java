/*
 * Sends two mails through EMailSender to a GreenMail SMTP server on port 3125 that accepts the
 * sender's login, then checks what arrived. The first mail goes on the sender's own thread with a
 * bcc address, the second by a direct send call without one.
 */
package com.lf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;

public class EMailSenderTest {
	@Rule
	public final GreenMailRule smtp = new GreenMailRule(new ServerSetup(3125, "localhost", ServerSetup.PROTOCOL_SMTP));

	private EMailSender sender(String bcc, String subject) {
		EMailSender s = new EMailSender();
		s.from = "sender@mail.example";
		s.to = "buyer@mail.example";
		s.bcc = bcc;
		s.subject = subject;
		s.messageText = "Order 42 has shipped";
		s.host = "localhost";
		s.user = "sender@mail.example";
		s.password = "secret";
		return s;
	}

	@Test
	public void sendsThroughHostWithAndWithoutBcc() throws Exception {
		// The login and password GreenMail accepts are the user and password the sender is given.
		smtp.setUser("sender@mail.example", "sender@mail.example", "secret");
		// Set to the same port the GreenMail server listens on.
		System.setProperty("mail.smtp.port", "3125");
		EMailSender withBcc = sender("boss@mail.example", "Shipped");
		withBcc.start();
		// join waits for the send thread to finish before the second mail is sent.
		withBcc.join();
		// An empty bcc sends the mail to the To address only.
		sender("", "second").send();

		// the bcc copy is a second delivery of the first mail, absent from its headers
		MimeMessage[] got = smtp.getReceivedMessages();
		// Three deliveries: the first mail to To and to the bcc address, the second to To, so two
		// carry the subject Shipped.
		assertEquals(3, got.length);
		int first = 0;
		for (MimeMessage m : got) {
			assertEquals("buyer@mail.example", m.getHeader("To", null));
			assertNull(m.getHeader("Bcc"));
			assertEquals("Order 42 has shipped", m.getContent());
			if ("Shipped".equals(m.getSubject())) first++;
		}
		assertEquals(2, first);
	}
}
