<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,com.lf.util.*"%><%@ include file="check_login.jsp" %><%!
static String h(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); }
%><%
ObjPageBean pb = Service.getChList(request, "20");
String ordertype = request.getParameter("ordertype");
%>
<html><head><title>货品</title></head><body>
<p><a href="ch_edit.jsp">添加货品</a> <a href="index.jsp">首页</a></p>
<form method="get" action="ch_list.jsp">
关键字 <input name="keywords" value="<%= h(request.getParameter("keywords")) %>">
分类 <select name="hpfl_id"><%= Service.getHpflOptionForList(request, request.getParameter("hpfl_id")) %></select>
<label><input type="checkbox" name="ykc" value="1" <%= request.getParameter("ykc") != null ? "checked" : "" %>>有库存</label>
<label><input type="checkbox" name="wkc" value="1" <%= request.getParameter("wkc") != null ? "checked" : "" %>>无库存</label>
<label><input type="checkbox" name="ty" value="1" <%= request.getParameter("ty") != null ? "checked" : "" %>>含停用</label>
排序 <select name="ordertype"><option value="1">库存从多到少</option><option value="2" <%= Util.getSelected("2", ordertype) %>>库存从少到多</option>
<option value="3" <%= Util.getSelected("3", ordertype) %>>最近录入在前</option><option value="4" <%= Util.getSelected("4", ordertype) %>>最早录入在前</option></select>
<label><input type="checkbox" name="allpage" value="1" <%= request.getParameter("allpage") != null ? "checked" : "" %>>全部显示</label>
<input type="submit" value="查询">
</form>
<table border="1">
<tr><th>编码</th><th>名称</th><th>分类</th><th>单位</th><th>零售价</th><th>批发价</th><th>进价</th><th>期初库存</th><th>当前库存</th><th>状态</th><th>备注</th><th>操作</th></tr>
<% for (int i = 0; i + pb.resultCols <= pb.r.length; i += pb.resultCols) { String[] r = pb.r; %>
<tr><td><%= h(r[i + 4]) %></td><td><%= h(r[i + 5]) %></td><td><%= h(r[i + 3]) %></td><td><%= h(r[i + 6]) %></td><td><%= r[i + 7] %></td><td><%= r[i + 8] %></td><td><%= r[i + 9] %></td>
<td><%= r[i + 11] %></td><td><%= r[i + 12] %></td><td><%= "1".equals(r[i + 21]) ? "启用" : "停用" %></td><td><%= h(r[i + 10]) %></td>
<td><a href="ch_edit.jsp?id=<%= h(r[i + 1]) %>">修改</a> <a href="ch_mxz.jsp?id=<%= h(r[i + 1]) %>">明细账</a> <a href="ch_edit.jsp?type=del&amp;id=<%= h(r[i + 1]) %>">删除</a></td></tr>
<% } %>
<tr><td colspan="7">合计 (<%= pb.sum_count %>)</td><td><%= pb.rSum[0] %></td><td><%= pb.rSum[1] %></td><td colspan="3"></td></tr>
</table>
<%= pb.getBar1(request) %>
</body></html>
