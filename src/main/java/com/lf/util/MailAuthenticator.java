/*
 * Gives JavaMail the user name and password fixed at construction, building a new
 * PasswordAuthentication each time a session asks for them.
 */
package com.lf.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MailAuthenticator extends Authenticator {
	private final String user;
	private final String password;

	public MailAuthenticator(EMailSender owner, String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
