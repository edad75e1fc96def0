<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,com.lf.util.ObjPageBean"%><%@ include file="check_login.jsp" %><%!
static String h(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); }
%><%
String mg = Service.setYhZt(request) + Service.delYh(request);
if ("pwd".equals(request.getParameter("type"))) {
	try {
		Service.reSetYhPwd(request);
		mg = "密码已重置！";
	} catch (Exception e) {
		mg = e.getMessage();
	}
}
ObjPageBean p_o = Service.getYhList(request, "20");
%>
<html><head><title>用户管理</title></head><body>
<p><%= mg %></p>
<p><a href="yh_add.jsp">新增用户</a> <a href="index.jsp">返回</a></p>
<table border="1">
<tr><th>序号</th><th>姓名</th><th>职务</th><th>联系电话</th><th>备注</th><th>启用 / 操作</th></tr>
<% for (int i = 0; i < p_o.r.length; i += p_o.resultCols) { String id = p_o.r[i + 1]; %>
<tr><td><%= p_o.r[i] %></td><td><%= h(p_o.r[i + 2]) %></td><td><%= h(p_o.r[i + 3]) %></td><td><%= h(p_o.r[i + 4]) %></td><td><%= h(p_o.r[i + 5]) %></td>
<td><form method="post" action="yh_list.jsp"><input type="hidden" name="id" value="<%= id %>"><input type="checkbox" name="ck<%= id %>" value="1"<%= p_o.r[i + 6].equals("1") ? " checked" : "" %>><button name="type" value="zt">保存</button>
<a href="yh_edit.jsp?id=<%= id %>">修改</a> <button name="type" value="pwd">重置密码</button> <button name="type" value="del">删除</button></form></td></tr>
<% } %>
</table>
<%= p_o.getBar1(request) %>
</body></html>
