<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
String msg = "";
try {
	Service.updateE(request);
} catch (Exception e) {
	msg = e.getMessage();
}
String[] e = Service.getEStatus();
String[] names = {"状态", "号码ID", "虚拟帐号", "密码", "间隔秒", "服务器网址", "备用服务器网址", "当前端口号", "域名查询服务器网址",
		"开始日期", "结束日期", "到期提醒信息", "IP方式登录", "当前主机IP地址", "网站查看和注册的服务器地址"};
%>
<html><head><title>虚拟网址</title></head><body>
<p><%= msg %></p>
<table border="1">
<% for (int i = 0; i < e.length; i++) { %><tr><td><%= names[i] %></td><td><%= e[i] %></td></tr>
<% } %></table>
<form method="post" action="ddns.jsp">
帐号 <input name="zhanghao" value="<%= e[2] %>"><br>
密码 <input type="password" name="passwd" value="<%= e[3] %>"><br>
<select name="status"><option value="1">启用</option><option value="0">停用</option></select>
<input type="submit" value="确定">
</form>
<a href="index.jsp">返回</a>
</body></html>
