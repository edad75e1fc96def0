<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
response.sendRedirect("sz_detail.jsp?id=" + Service.insertSzd(request));
%>
