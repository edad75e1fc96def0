<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,com.lf.util.*"%><%@ include file="check_login.jsp" %><%!
static String h(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); }
%><%
boolean edit = !Util.isBlankString(request.getParameter("id"));
String message = null;
try {
	if ("del".equals(request.getParameter("type"))) {
		Service.deleteCh(request);
		response.sendRedirect("ch_list.jsp");
		return;
	}
	if ("POST".equalsIgnoreCase(request.getMethod())) {
		if (edit)
			Service.updateCh(request);
		else
			Service.insertCh(request);
		response.sendRedirect("ch_list.jsp");
		return;
	}
} catch (Exception e) {
	message = e.getMessage();
}
String[] ch = edit ? Service.getChDetail(request) : new String[21];
if (!edit) java.util.Arrays.fill(ch, "");
%>
<html><head><title><%= edit ? "修改货品" : "添加货品" %></title></head><body>
<% if (message != null) { %><p><%= h(message) %></p><% } %>
<form method="post" action="ch_edit.jsp">
<input type="hidden" name="id" value="<%= h(ch[0]) %>">
名称 <input name="chmc" value="<%= h(ch[4]) %>"><br>
编码 <input name="chbm" value="<%= h(ch[3]) %>"><br>
分类 <select name="hpfl_id" onchange="this.form.hpfl.value=this.options[this.selectedIndex].getAttribute('tvalue')"><option value="" tvalue="">无</option>
<%= Service.getHpflOptionForAdd(request, ch[1]) %></select><input type="hidden" name="hpfl" value="<%= h(ch[2]) %>"><br>
单位 <input name="dw" value="<%= h(ch[5]) %>"><br>
零售价 <input name="lsj" value="<%= ch[6] %>"><br>
批发价 <input name="pfj" value="<%= ch[7] %>"><br>
进价 <input name="jhj" value="<%= ch[8] %>"><br>
<% if (edit) { %>期初库存 <input name="cskc" value="<%= ch[10] %>"><br><% } %>
当前库存 <input name="dqkc" value="<%= ch[11] %>"><br>
备注 <input name="bz" value="<%= h(ch[9]) %>"><br>
<% if (edit) { %><label><input type="checkbox" name="zt" value="0" <%= "1".equals(ch[20]) ? "" : "checked" %>>停用</label><br><% } %>
<input type="submit" value="保存">
</form>
<p><a href="ch_list.jsp">返回</a></p>
</body></html>
