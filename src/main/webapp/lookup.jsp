<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" import="com.lf.jxc.*,com.lf.backup.Lookup"%><%@ include file="check_login.jsp" %><%
// action: kh / gys / ch / wldw (by id), check (table, col, value); otherwise the search by dropName and keywords
String action = request.getParameter("action");
out.print("kh".equals(action) ? Service.getAjaxResultForKh(request)
		: "gys".equals(action) ? Service.getAjaxResultForGys(request)
		: "ch".equals(action) ? Service.getAjaxResultForCh(request)
		: "wldw".equals(action) ? Service.getAjaxResultForWldw(request)
		: "check".equals(action) ? Lookup.checkValueExists(request)
		: Service.getAjaxResultForInput(request));
%>
