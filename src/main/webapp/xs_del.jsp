<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
Service.deleteXsd(request);
response.sendRedirect("xs_list.jsp");
%>
