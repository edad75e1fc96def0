<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
String type = request.getParameter("type");
String message = "del".equals(type) ? Service.deleteHpfl(request) : "zt".equals(type) ? Service.updateHpfl(request) : "";
%>
<html><head><title>货品分类</title></head><body>
<p><%= message %></p>
<p><a href="popwindow_hpfl_edit.jsp">添加分类</a> <a href="index.jsp">首页</a></p>
<%= Service.getHpflOptionForManage(request) %>
</body></html>
