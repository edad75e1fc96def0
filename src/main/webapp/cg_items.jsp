<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,com.lf.util.*"%><%@ include file="check_login.jsp" %><%
ObjPageBean p = Service.getCgList2(request, "20", false);
String v;
%>
<html><head><title>进货明细</title></head><body>
<a href="cg_list.jsp">进货单</a>
<form action="cg_items.jsp">
关键字 <input name="keywords" value="<%= (v = request.getParameter("keywords")) == null ? "" : v %>">
日期 <input name="rq1" value="<%= (v = request.getParameter("rq1")) == null ? "" : v %>"> - <input name="rq2" value="<%= (v = request.getParameter("rq2")) == null ? "" : v %>">
<input type="checkbox" name="cgck" value="1" <%= request.getParameter("cgck") != null ? "checked" : "" %>>采购入库
<input type="checkbox" name="cgth" value="1" <%= request.getParameter("cgth") != null ? "checked" : "" %>>采购退货
<select name="ordertype"><option value="1">日期降序</option><option value="2" <%= Util.getSelected("2", request.getParameter("ordertype")) %>>日期升序</option><option value="3" <%= Util.getSelected("3", request.getParameter("ordertype")) %>>金额降序</option><option value="4" <%= Util.getSelected("4", request.getParameter("ordertype")) %>>金额升序</option><option value="5" <%= Util.getSelected("5", request.getParameter("ordertype")) %>>数量降序</option><option value="6" <%= Util.getSelected("6", request.getParameter("ordertype")) %>>数量升序</option></select>
<input type="checkbox" name="allpage" value="1" <%= request.getParameter("allpage") != null ? "checked" : "" %>>全部
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>单号</th><th>类型</th><th>日期</th><th>供应商</th><th>商品</th><th>单位</th><th>数量</th><th>单价</th><th>金额</th><th>备注</th><th>开单人</th></tr>
<% for (int i = 0; i < p.r.length; i += p.resultCols) { %>
<tr><td><%= p.r[i + 3] %></td><td><%= p.r[i + 2].equals("1") ? "退货" : "入库" %></td><td><%= p.r[i + 8] %></td><td><%= p.r[i + 4] %></td><td><%= p.r[i + 12] %></td><td><%= p.r[i + 13] %></td><td><%= p.r[i + 14] %></td><td><%= p.r[i + 15] %></td><td><%= p.r[i + 16] %></td><td><%= p.r[i + 17] %></td><td><%= p.r[i + 7] %></td></tr>
<% } %>
<tr><td colspan="6">合计</td><td><%= p.rSum[0] %></td><td></td><td><%= p.rSum[1] %></td><td colspan="2"></td></tr>
</table>
<%= p.getBar1(request) %>
</body></html>
