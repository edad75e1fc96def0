<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,com.lf.util.*"%><%@ include file="check_login.jsp" %><%
String[] k = Service.getKhDetailForMxz(request);
ObjPageBean p = Service.getKhMxz(request, k[0], "20");
String v;
%>
<html><head><title>客户明细帐</title></head><body>
<a href="kh_list.jsp">客户</a> <%= k[1] %> 当前欠款 <%= k[9] %>
<form action="kh_mxz.jsp"><input type="hidden" name="id" value="<%= k[0] %>">
日期 <input name="rq1" value="<%= (v = request.getParameter("rq1")) == null ? "" : v %>"> - <input name="rq2" value="<%= (v = request.getParameter("rq2")) == null ? "" : v %>">
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>业务</th><th>日期</th><th>单号</th><th>开单人</th><th>应收</th><th>收款</th><th>余额</th></tr>
<% for (int i = 0; i < p.r.length; i += p.resultCols) { %>
<tr><td><%= p.r[i + 3] %></td><td><%= p.r[i + 4] %></td><td><%= p.r[i + 3].equals("xs") ? "<a href='xs_edit.jsp?id=" + p.r[i + 6] + "'>" + p.r[i + 5] + "</a>" : p.r[i + 5] %></td><td><%= p.r[i + 7] %></td><td><%= p.r[i + 8] %></td><td><%= p.r[i + 9] %></td><td><%= p.r[i + 10] %></td></tr>
<% } %>
<tr><td colspan="4">合计</td><td><%= p.rSum[0] %></td><td><%= p.rSum[1] %></td><td></td></tr>
</table>
<%= p.getBar1(request) %>
</body></html>
