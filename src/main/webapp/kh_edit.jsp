<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
boolean change = request.getParameter("id") != null;
String[] d = change ? Service.getKhDetail(request) : new String[] {"", "", "", "", "", "", "", "", "0", "0"};
%>
<html><head><title>客户</title></head><body>
<a href="kh_list.jsp">客户</a>
<form action="kh_save.jsp" method="post">
<% if (change) { %><input type="hidden" name="id" value="<%= d[0] %>"><input type="hidden" name="dqqk_old" value="<%= d[9] %>"><% } %>
客户 <input name="khmc" value="<%= d[1] %>"><br>
联系人 <input name="lxr" value="<%= d[2] %>"><br>
电话 <input name="lxdh" value="<%= d[3] %>"><br>
邮编 <input name="yb" value="<%= d[4] %>"><br>
地址 <input name="dz" value="<%= d[5] %>"><br>
电子邮件 <input name="dzyj" value="<%= d[6] %>"><br>
备注 <input name="bz" value="<%= d[7] %>"><br>
<% if (change) { %>初始欠款 <input name="csqk" value="<%= d[8] %>"><br><% } %>
<%= change ? "当前欠款" : "期初欠款" %> <input name="dqqk" value="<%= d[9] %>"><br>
<% if (change) { %><input type="checkbox" name="zt" value="0" <%= "0".equals(d[16]) ? "checked" : "" %>>停用<br><% } %>
<input type="submit" value="保存">
</form>
<% if (change) { %><a href="kh_mxz.jsp?id=<%= d[0] %>">明细帐</a> <a href="kh_del.jsp?id=<%= d[0] %>">删除</a><% } %>
</body></html>
