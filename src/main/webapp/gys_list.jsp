<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,com.lf.util.*"%><%@ include file="check_login.jsp" %><%
ObjPageBean p = Service.getGysList(request, "20");
String v;
%>
<html><head><title>供应商</title></head><body>
<a href="gys_edit.jsp">新增供应商</a>
<form action="gys_list.jsp">
关键字 <input name="keywords" value="<%= (v = request.getParameter("keywords")) == null ? "" : v %>">
<input type="checkbox" name="yqk" value="1" <%= request.getParameter("yqk") != null ? "checked" : "" %>>有欠款
<input type="checkbox" name="wqk" value="1" <%= request.getParameter("wqk") != null ? "checked" : "" %>>无欠款
<input type="checkbox" name="ty" value="1" <%= request.getParameter("ty") != null ? "checked" : "" %>>含停用
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>供应商</th><th>联系人</th><th>电话</th><th>邮编</th><th>地址</th><th>电子邮件</th><th>备注</th><th>初始欠款</th><th>当前欠款</th><th>状态</th><th></th></tr>
<% for (int i = 0; i < p.r.length; i += p.resultCols) { %>
<tr><td><a href="gys_edit.jsp?id=<%= p.r[i + 1] %>"><%= p.r[i + 2] %></a></td><td><%= p.r[i + 3] %></td><td><%= p.r[i + 4] %></td><td><%= p.r[i + 5] %></td><td><%= p.r[i + 6] %></td><td><%= p.r[i + 7] %></td><td><%= p.r[i + 8] %></td><td><%= p.r[i + 9] %></td><td><%= p.r[i + 10] %></td><td><%= p.r[i + 17].equals("1") ? "正常" : "停用" %></td><td><a href="gys_mxz.jsp?id=<%= p.r[i + 1] %>">明细帐</a> <a href="gys_del.jsp?id=<%= p.r[i + 1] %>">删除</a></td></tr>
<% } %>
<tr><td colspan="7">合计</td><td><%= p.rSum[0] %></td><td><%= p.rSum[1] %></td><td colspan="2"></td></tr>
</table>
<%= p.getBar1(request) %>
</body></html>
