<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,com.lf.util.*"%><%@ include file="check_login.jsp" %><%
ObjPageBean p = Service.getCgList1(request, "20", false);
String v;
%>
<html><head><title>进货单</title></head><body>
<a href="cg_edit.jsp">新增进货单</a> <a href="cg_items.jsp">进货明细</a>
<form action="cg_list.jsp">
关键字 <input name="keywords" value="<%= (v = request.getParameter("keywords")) == null ? "" : v %>">
日期 <input name="rq1" value="<%= (v = request.getParameter("rq1")) == null ? "" : v %>"> - <input name="rq2" value="<%= (v = request.getParameter("rq2")) == null ? "" : v %>">
<input type="checkbox" name="cgck" value="1" <%= request.getParameter("cgck") != null ? "checked" : "" %>>采购入库
<input type="checkbox" name="cgth" value="1" <%= request.getParameter("cgth") != null ? "checked" : "" %>>采购退货
<select name="ordertype"><option value="1">日期降序</option><option value="2" <%= Util.getSelected("2", request.getParameter("ordertype")) %>>日期升序</option><option value="3" <%= Util.getSelected("3", request.getParameter("ordertype")) %>>金额降序</option><option value="4" <%= Util.getSelected("4", request.getParameter("ordertype")) %>>金额升序</option></select>
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>单号</th><th>类型</th><th>日期</th><th>供应商</th><th>金额</th><th>折后金额</th><th>运费</th><th>应付合计</th><th>付款</th><th>备注</th><th>开单人</th><th></th></tr>
<% for (int i = 0; i < p.r.length; i += p.resultCols) { %>
<tr><td><a href="cg_edit.jsp?id=<%= p.r[i + 1] %>"><%= p.r[i + 3] %></a></td><td><%= p.r[i + 2].equals("1") ? "退货" : "入库" %></td><td><%= p.r[i + 8] %></td><td><%= p.r[i + 4] %></td><td><%= p.r[i + 9] %></td><td><%= p.r[i + 6] %></td><td><%= p.r[i + 12] %></td><td><%= p.r[i + 13] %></td><td><%= p.r[i + 10] %></td><td><%= p.r[i + 11] %></td><td><%= p.r[i + 7] %></td><td><a href="cg_del.jsp?id=<%= p.r[i + 1] %>">删除</a></td></tr>
<% } %>
<tr><td colspan="4">合计</td><td><%= p.rSum[1] %></td><td><%= p.rSum[0] %></td><td><%= p.rSum[3] %></td><td><%= p.rSum[4] %></td><td><%= p.rSum[2] %></td><td colspan="3"></td></tr>
</table>
<%= p.getBar1(request) %>
</body></html>
