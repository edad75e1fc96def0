<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
String mg = "";
if (request.getMethod().equalsIgnoreCase("post")) {
	try {
		Service.insertYh(request);
		response.sendRedirect("yh_list.jsp");
		return;
	} catch (Exception e) {
		mg = e.getMessage();
	}
}
%>
<html><head><title>新增用户</title></head><body>
<p><%= mg %></p>
<form method="post" action="yh_add.jsp">
姓名 <input type="text" name="name"><br>
职务 <input type="text" name="zw"><br>
联系电话 <input type="text" name="lxdh"><br>
备注 <input type="text" name="bz"><br>
<input type="submit" value="保存"> <a href="yh_list.jsp">返回</a>
</form>
</body></html>
