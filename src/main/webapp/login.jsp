<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%
request.setCharacterEncoding("UTF-8");
String mg = "";
if (request.getMethod().equalsIgnoreCase("post")) {
	mg = Service.userVerify(request, response);
	if (mg.length() == 0) return;
}
%>
<html><head><title>登录</title></head><body>
<p><%= mg %></p>
<form method="post" action="login.jsp">
用户 <select name="id"><%= Service.getYhForLogin(request) %></select><br>
密码 <input type="password" name="password"><br>
验证码 <input type="text" name="rand" size="4"> <img src="image.jsp"><br>
<input type="submit" value="登录">
</form>
</body></html>
