<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
String[] d = Service.getSzDetail(request);
String[] names = {"id", "类型", "日期", "单号", "往来单位id", "往来单位", "联系人", "电话", "邮编", "地址", "收支项目id", "收支项目", "金额", "备注", "录入人id", "录入人", "录入时间", "修改人id", "修改人", "修改时间"};
%>
<html><head><title><%= d[3] %></title></head><body>
<table border="1">
<% for (int i = 0; i < names.length; i++) { %><tr><td><%= names[i] %></td><td><%= d[i] %></td></tr>
<% } %></table>
<a href="sz_add.jsp?type=change&id=<%= d[0] %>">修改</a> <a href="sz_del.jsp?id=<%= d[0] %>">删除</a> <a href="sz_list.jsp">现金日记账</a>
</body></html>
