<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
String ywlx = "zc".equals(request.getParameter("ywlx")) ? "zc" : "sr";
String type = request.getParameter("type");
String message = "del".equals(type) ? Service.deleteXM(request) : "zt".equals(type) ? Service.updateXM(request) : "";
%>
<html><head><title><%= ywlx.equals("sr") ? "收入项目" : "支出项目" %></title></head><body>
<p><%= message %></p>
<p><a href="popwindow_xm_edit.jsp?ywlx=<%= ywlx %>">添加项目</a> <a href="popwindow_xm.jsp?ywlx=sr">收入项目</a> <a href="popwindow_xm.jsp?ywlx=zc">支出项目</a> <a href="index.jsp">首页</a></p>
<%= Service.getSzxmOptionForManagement(request, ywlx) %>
</body></html>
