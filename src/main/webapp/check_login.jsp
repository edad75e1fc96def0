<%-- Included at the top of every page that needs a login: sends the visitor to the login page without one. --%><%
request.setCharacterEncoding("UTF-8");
if (session.getAttribute("miniUserId") == null) {
	response.sendRedirect(request.getContextPath() + "/login.jsp");
	return;
}
%>
