<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
try {
	String id = request.getParameter("id");
	if (id == null) id = Service.insertGys(request); else Service.updateGys(request);
	response.sendRedirect("gys_edit.jsp?id=" + id);
} catch (Exception e) {
	out.print(e.getMessage());
}
%>
