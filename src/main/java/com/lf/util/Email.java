/*
 * Sends a mail to one address with fixed sender and SMTP settings by filling an EMailSender and
 * starting its thread, returning without waiting for delivery.
 */
package com.lf.util;

import com.lf.jxc.Api;

public class Email {
	
	public static void send(String to,String title,String content){
		try {
			  EMailSender sender = new EMailSender();
			  sender.from = "sender@mail.example";
			  sender.to = to;
			  sender.bcc = "";
			  sender.subject =title;
			  sender.messageText = content;
			  sender.host ="smtp.sina.com";
			  sender.user ="sender@mail.example";
			  sender.password="PASSWORD_PLACEHOLDER"; 
	  
			  sender.start();
	
		 } catch (Exception ex) {
			  if(Api.getDebugStatus()){
			   ex.printStackTrace();
			  }
		 }
	}

	

}
