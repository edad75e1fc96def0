<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%!
static String h(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); }
%><%
String ywlx = "zc".equals(request.getParameter("ywlx")) ? "zc" : "sr";
boolean edit = "edit".equals(request.getParameter("type"));
%>
<html><head><title><%= edit ? "修改项目" : "添加项目" %></title></head><body>
<% if ("POST".equalsIgnoreCase(request.getMethod())) { %>
<p><%= edit ? Service.updateXM(request) : Service.addXM(request) %></p>
<% } else {
	String[] xm = edit ? Service.getSzxmForUpdate(request) : new String[] { "", "", Service.getSzxmForSX(request)[0] };
%>
<form method="post" action="popwindow_xm_edit.jsp">
<input type="hidden" name="ywlx" value="<%= ywlx %>">
<% if (edit) { %><input type="hidden" name="type" value="edit"><input type="hidden" name="id" value="<%= h(xm[0]) %>"><% } %>
项目名称 <input name="mc" value="<%= h(xm[1]) %>">
顺序号 <input name="sx" value="<%= h(xm[2]) %>">
<input type="submit" value="保存">
</form>
<% } %>
<p><a href="popwindow_xm.jsp?ywlx=<%= ywlx %>">返回</a></p>
</body></html>
