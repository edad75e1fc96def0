<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
String msg = "";
boolean running = UpdateService.getUpdateState();
if (request.getMethod().equalsIgnoreCase("post")) {
	if (running) {
		msg = UpdateService.getUpdateError();
	} else {
		new Thread(() -> {
			try {
				UpdateService.doUpdate();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}).start();
		running = true;
	}
}
String[] p = UpdateService.getProcessMessage().split("\\|", 2);
%>
<html><head><title>在线升级</title><% if (running) { %><meta http-equiv="refresh" content="2;url=upgrade.jsp"><% } %></head><body>
<p><%= msg %></p>
<% if (running) { %>
<p>正在升级：<%= p[0] %>% <%= p[1] %></p>
<% } else {
	if (UpdateService.getProcess() > 0) { %>
<p><%= p[0] %>% <%= p[1] %></p>
<p><%= UpdateService.getUpdateResult() ? "升级成功" : "升级失败" %></p>
<%	}
	String[] v = UpdateService.checkNewVersion();
	if (v == null) { %>
<p>无法连接到升级服务器，请稍后再试！</p>
<%	} else if (v.length == 0) { %>
<p>当前已是最新版本。</p>
<%	} else { %>
<p>当前版本 <%= v[4] %>（<%= v[5] %>），安装目录 <%= v[6] %></p>
<p>新版本 <%= v[0] %>（<%= v[1] %>），<%= v[3] %>KB，<%= v[2] %></p>
<form method="post" action="upgrade.jsp"><input type="submit" value="开始升级"></form>
<%	}
} %>
<a href="index.jsp">返回</a>
</body></html>
