<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
String mg = request.getMethod().equalsIgnoreCase("post") ? Service.changePwd(request) : "";
%>
<html><head><title>修改密码</title></head><body>
<p><%= mg %></p>
<form method="post" action="xg_pwd.jsp">
旧密码 <input type="password" name="old_pwd"><br>
新密码 <input type="password" name="new_pwd"><br>
<input type="submit" value="保存"> <a href="index.jsp">返回</a>
</form>
</body></html>
