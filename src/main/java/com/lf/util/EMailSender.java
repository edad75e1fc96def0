/*
 * Sends one plain-text SMTP message on its own thread: callers set the public fields and call
 * start(), run() calls send(), and send() builds an authenticated JavaMail session from host, user
 * and password and delivers to one recipient plus an optional blind copy.
 */
package com.lf.util;

import com.lf.jxc.Api;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EMailSender extends Thread {

	 public String from = "";

	 public String to = "";

	 public String bcc = "";

	 public String subject = "";

	 public String messageText = "";

	 public String host ="";

	 public String user ="";

	 public String password ="";


	 
	 public EMailSender() {
		super();
	}



	@Override
	public void run(){
	  
	  if(Api.getDebugStatus()){
	   System.out.println("begin to send email.");   
	  }
	  try{
	  send();
	  }catch(Exception e){
	   if(Api.getDebugStatus()){
	    e.printStackTrace();
	    System.out.println("Email send exception: " + to + "" + e.getMessage());
	   }
	  }
	  
	  if(Api.getDebugStatus()){
	   System.out.println("finished to send email.");
	  }
	 }
	  
	 public void send() throws MessagingException {

	  // This is the JVM-wide system properties object, so the auth and host entries stay set for
	  // every later mail session in the process.
	  Properties props = System.getProperties();
	  props.put("mail.smtp.auth", "true");
	  props.put("mail.smtp.host", host);
	  
	  Authenticator authenticator = new MailAuthenticator(this, user,password);
	  Session session = Session.getInstance(props,authenticator);

  	  MimeMessage msg = new MimeMessage(session);
	  
	  msg.setFrom(new InternetAddress(from));
	  msg.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
	  // A null or empty bcc adds no blind-copy recipient.
	  if(bcc!=null && !bcc.equalsIgnoreCase("") ){
	   msg.addRecipient(Message.RecipientType.BCC, new InternetAddress(bcc));
	  }
	  
	  msg.setSubject(subject);
	  msg.setText(messageText);
	  Transport.send(msg);
	
	 }

}
