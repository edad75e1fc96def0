<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
try {
	String id = request.getParameter("id");
	if (id == null) id = Service.insertKh(request); else Service.updateKh(request);
	response.sendRedirect("kh_edit.jsp?id=" + id);
} catch (Exception e) {
	out.print(e.getMessage());
}
%>
