<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
try {
	Service.deleteGys(request);
	response.sendRedirect("gys_list.jsp");
} catch (Exception e) {
	out.print(e.getMessage());
}
%>
