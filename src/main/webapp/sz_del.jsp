<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
Service.deleteSzd(request);
response.sendRedirect("sz_list.jsp");
%>
