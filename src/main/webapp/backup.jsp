<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,com.lf.util.Util"%><%@ include file="check_login.jsp" %><%
String msg;
try {
	msg = Service.saveXtBackUp(request);
} catch (Exception e) {
	msg = e.getMessage();
}
String[] b = Service.getXtBackUp(request);
%>
<html><head><title>数据备份</title></head><body>
<p><%= msg %></p>
<form method="post" action="backup.jsp">
备份路径 <input name="path" value="<%= b[1] %>"><br>
备份方式 <select name="backuptype"><option value="manu" <%= Util.getSelected("manu", b[2]) %>>手动备份（立即）</option><option value="auto" <%= Util.getSelected("auto", b[2]) %>>每天自动备份</option></select><br>
备份时间 <input name="time" value="<%= b[3] %>">点<br>
<input type="submit" value="保存">
</form>
<a href="index.jsp">返回</a>
</body></html>
