<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,com.lf.util.*"%><%@ include file="check_login.jsp" %><%
boolean change = "change".equals(request.getParameter("type"));
String[] d = change ? Service.getSzDetail(request) : null;
String ywlx = change ? d[1] : ("zc".equals(request.getParameter("ywlx")) ? "zc" : "sr");
%>
<html><head><title><%= ywlx.equals("sr") ? "收入单" : "支出单" %></title></head><body>
<form action="lookup.jsp" target="_blank">往来单位查找: <input type="hidden" name="dropName" value="wldw"><input name="keywords"> <input type="submit" value="查找"></form>
<form action="sz_save.jsp" method="post">
<% if (change) { %><input type="hidden" name="type" value="change"><input type="hidden" name="id" value="<%= d[0] %>"><% } %>
<input type="hidden" name="ywlx" value="<%= ywlx %>">
<input type="hidden" name="lrrid" value="<%= change ? d[14] : session.getAttribute("miniUserId") %>">
<input type="hidden" name="lrr" value="<%= change ? d[15] : session.getAttribute("userName") %>">
<input type="hidden" name="szxm" value="<%= change ? d[11] : "" %>">
日期 <input name="rq" value="<%= change ? d[2] : Util.getDate() %>"><br>
往来单位 <input name="wldw" value="<%= change ? d[5] : "" %>"><br>
联系人 <input name="lxr" value="<%= change ? d[6] : "" %>"><br>
电话 <input name="lxdh" value="<%= change ? d[7] : "" %>"><br>
邮编 <input name="yb" value="<%= change ? d[8] : "" %>"><br>
地址 <input name="dz" value="<%= change ? d[9] : "" %>"><br>
收支项目 <select name="szxmid" onchange="szxm.value=options[selectedIndex].text"><%= Service.getSzxmOptionForAdd(request, ywlx, change ? d[10] : "") %></select><br>
金额 <input name="je" value="<%= change ? d[12] : "" %>"><br>
备注 <input name="bz" value="<%= change ? d[13] : "" %>"><br>
<input type="submit" value="保存">
</form>
</body></html>
