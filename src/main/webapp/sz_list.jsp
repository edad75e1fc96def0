<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,com.lf.util.*"%><%@ include file="check_login.jsp" %><%
ObjPageBean p = Service.getSzList(request, "20");
String v;
%>
<html><head><title>现金日记账</title></head><body>
<form action="sz_list.jsp">
关键字 <input name="keywords" value="<%= (v = request.getParameter("keywords")) == null ? "" : v %>">
<select name="szxmid"><%= Service.getSzxmOptionForList(request, request.getParameter("szxmid")) %></select>
<select name="ywlx"><%= Service.getSzlbOptionForList(request) %></select>
日期 <input name="rq1" value="<%= (v = request.getParameter("rq1")) == null ? "" : v %>"> - <input name="rq2" value="<%= (v = request.getParameter("rq2")) == null ? "" : v %>">
<select name="order_rq"><option value="desc">日期降序</option><option value="asc" <%= Util.getSelected("asc", request.getParameter("order_rq")) %>>日期升序</option></select>
<input type="checkbox" name="allpage" value="1" <%= request.getParameter("allpage") != null ? "checked" : "" %>>全部
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>类型</th><th>日期</th><th>单号</th><th>往来单位</th><th>收支项目</th><th>收入</th><th>支出</th><th>开单人</th></tr>
<% for (int i = 0; i < p.r.length; i += p.resultCols) {
	boolean sz = p.r[i + 2].equals("sr") || p.r[i + 2].equals("zc"); %>
<tr><td><%= p.r[i + 2] %></td><td><%= p.r[i + 3] %></td><td><%= sz ? "<a href='sz_detail.jsp?id=" + p.r[i + 5] + "'>" + p.r[i + 4] + "</a>" : p.r[i + 4] %></td><td><%= p.r[i + 7] %></td><td><%= p.r[i + 9] %></td><td><%= p.r[i + 10] %></td><td><%= p.r[i + 11] %></td><td><%= p.r[i + 14] %></td></tr>
<% } %>
<tr><td colspan="5">合计</td><td><%= p.rSum[0] %></td><td><%= p.rSum[1] %></td><td></td></tr>
</table>
<%= p.getBar1(request) %>
</body></html>
