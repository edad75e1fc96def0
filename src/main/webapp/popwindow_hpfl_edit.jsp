<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%!
static String h(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); }
%><%
boolean edit = "edit".equals(request.getParameter("type"));
%>
<html><head><title><%= edit ? "修改货品分类" : "添加货品分类" %></title></head><body>
<% if ("POST".equalsIgnoreCase(request.getMethod())) { %>
<p><%= edit ? Service.updateHpfl(request) : Service.addHpfl(request) %></p>
<% } else {
	String[] fl = edit ? Service.getHpflForUpdate(request) : new String[] { "", "", "" };
%>
<form method="post" action="popwindow_hpfl_edit.jsp">
<% if (edit) { %><input type="hidden" name="type" value="edit"><input type="hidden" name="id" value="<%= h(fl[0]) %>"><% } %>
分类名称 <input name="mc" value="<%= h(fl[1]) %>">
上级分类 <select name="fid"><option value="xxx">顶级分类</option>
<%= Service.getHpflOptionForAdd(request, fl[2]) %></select>
<input type="submit" value="保存">
</form>
<% } %>
<p><a href="popwindow_hpfl.jsp">返回</a></p>
</body></html>
