<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
String msg = "";
if (request.getMethod().equalsIgnoreCase("post")) {
	try {
		ExcelService.doImport(request);
		msg = "导入完成";
	} catch (Exception e) {
		msg = "导入失败：" + e;
	}
}
%>
<html><head><title>Excel导入</title></head><body>
<p><%= msg %></p>
<form method="post" action="excel_import.jsp" enctype="multipart/form-data">
<input type="file" name="myfile"> <input type="submit" value="导入">
</form>
<a href="index.jsp">返回</a>
</body></html>
