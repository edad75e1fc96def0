<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
if (request.getMethod().equalsIgnoreCase("post")) {
	Service.updateYh(request);
	response.sendRedirect("yh_list.jsp");
	return;
}
String[] yh = Service.getYhById(request);
%>
<html><head><title>修改用户</title></head><body>
<form method="post" action="yh_edit.jsp">
<input type="hidden" name="id" value="<%= yh[0] %>">
姓名 <input type="text" name="name" value="<%= yh[1] %>"><br>
职务 <input type="text" name="zw" value="<%= yh[3] %>"><br>
联系电话 <input type="text" name="lxdh" value="<%= yh[2] %>"><br>
备注 <input type="text" name="bz" value="<%= yh[4] %>"><br>
<input type="submit" value="保存"> <a href="yh_list.jsp">返回</a>
</form>
</body></html>
