<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,java.util.Map,org.apache.commons.fileupload.FileItem,org.apache.poi.hssf.usermodel.*"%><%@ include file="check_login.jsp" %>
<html><head><title>Excel查看</title></head><body>
<form method="post" action="excel_view.jsp" enctype="multipart/form-data">
<input type="file" name="myfile"> <input type="submit" value="查看">
</form>
<% if (request.getMethod().equalsIgnoreCase("post")) {
	Map m = ExcelService.initUpload(request);
	HSSFSheet sheet = new HSSFWorkbook(((FileItem) m.get("myfile")).getInputStream()).getSheetAt(0); %>
<table border="1">
<tr><th>行</th><th>列</th><th>类型</th><th>文本</th><th>去空格</th><th>数字</th><th>格式化</th><th>整数</th><th>小数</th><th>可读数字</th><th>用户ID</th><th>部门ID</th></tr>
<% for (int r = 0; r <= sheet.getLastRowNum(); r++) {
	if (sheet.getRow(r) == null) continue;
	for (int c = 0; c < sheet.getRow(r).getLastCellNum(); c++) {
		String text = ExcelService.getSheetValueNoSpace(sheet, r, c); %>
<tr><td><%= r %></td><td><%= c %></td><td><%= ExcelService.getSheetValueType(sheet, r, c) %></td><td><%= ExcelService.getSheetValueHaveSpace(sheet, r, c) %></td><td><%= text %></td>
<td><%= ExcelService.getCellValueForNumber(sheet, r, c, "#0.00") %></td><td><%= ExcelService.getCellValue(sheet, r, c, "#,##0.00") %></td>
<td><%= ExcelService.getSheetNumValue(sheet, r, c) %></td><td><%= ExcelService.getSheetDoubleValue(sheet, r, c) %></td><td><%= ExcelService.checkSheetDoubleValue(sheet, r, c) %></td>
<td><%= ExcelService.getYhIdByZhangHaoOrName(text) %></td><td><%= ExcelService.getBmIdByBmName(text) %></td></tr>
<%	}
} %>
</table>
<% } %>
<a href="index.jsp">返回</a>
</body></html>
