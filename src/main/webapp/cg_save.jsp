<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
response.sendRedirect("cg_edit.jsp?id=" + Service.insertCgd(request));
%>
