<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,com.lf.util.*"%><%@ include file="check_login.jsp" %><%!
static String h(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); }
%><%
String[] ch = Service.getChDetailForMxz(request);
ObjPageBean pb = Service.getChMxz(request, ch[0], "20");
%>
<html><head><title>货品明细账</title></head><body>
<p><a href="ch_list.jsp">货品</a> <a href="index.jsp">首页</a></p>
<p><%= h(ch[3]) %> <%= h(ch[4]) %> (<%= h(ch[5]) %>) 当前库存 <%= ch[11] %></p>
<form method="get" action="ch_mxz.jsp">
<input type="hidden" name="id" value="<%= h(ch[0]) %>">
日期 <input name="rq1" value="<%= h(request.getParameter("rq1")) %>"> 至 <input name="rq2" value="<%= h(request.getParameter("rq2")) %>">
<label><input type="checkbox" name="allpage" value="1" <%= request.getParameter("allpage") != null ? "checked" : "" %>>全部显示</label>
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>日期</th><th>业务</th><th>单号</th><th>往来单位</th><th>入库数量</th><th>入库单价</th><th>入库金额</th><th>出库数量</th><th>出库单价</th><th>出库金额</th><th>结存数量</th><th>结存单价</th><th>结存金额</th></tr>
<% for (int i = 0; i + pb.resultCols <= pb.r.length; i += pb.resultCols) { String[] r = pb.r; %>
<tr><td><%= h(r[i + 4]) %></td><td><%= h(r[i + 3]) %></td><td><%= h(r[i + 5]) %></td><td><%= h(r[i + 8]) %></td>
<td><%= r[i + 9] %></td><td><%= r[i + 10] %></td><td><%= r[i + 11] %></td><td><%= r[i + 12] %></td><td><%= r[i + 13] %></td><td><%= r[i + 14] %></td>
<td><%= r[i + 15] %></td><td><%= r[i + 16] %></td><td><%= r[i + 17] %></td></tr>
<% } %>
<tr><td colspan="4">合计</td><td><%= pb.rSum[0] %></td><td></td><td><%= pb.rSum[1] %></td><td><%= pb.rSum[2] %></td><td></td><td><%= pb.rSum[3] %></td><td colspan="3"></td></tr>
</table>
<%= pb.getBar1(request) %>
</body></html>
