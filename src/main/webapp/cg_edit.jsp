<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*,com.lf.util.*"%><%@ include file="check_login.jsp" %><%
boolean change = request.getParameter("id") != null;
String[][] d = change ? Service.getCgDetail(request) : new String[][] { new String[24], new String[0] };
String[] h = d[0];
int n = d[1].length / 9 + 3;
%>
<html><head><title>进货单</title></head><body>
<a href="cg_list.jsp">进货单</a>
<form action="lookup.jsp" target="_blank">查找: <select name="dropName"><option value="gys">供应商</option><option value="cgch">商品</option></select> <input name="keywords"> <input type="submit" value="查找"></form>
<form action="cg_save.jsp" method="post">
<% if (change) { %><input type="hidden" name="type" value="change"><input type="hidden" name="id" value="<%= h[0] %>">
<input type="hidden" name="xgrid" value="<%= session.getAttribute("miniUserId") %>"><input type="hidden" name="xgr" value="<%= session.getAttribute("userName") %>"><input type="hidden" name="xgsj" value="<%= Util.getDateTime() %>">单号 <%= h[2] %><br><% } %>
<input type="hidden" name="lrrid" value="<%= change ? h[16] : session.getAttribute("miniUserId") %>"><input type="hidden" name="lrr" value="<%= change ? h[17] : session.getAttribute("userName") %>">
类型 <select name="cglx"><option value="0">采购入库</option><option value="1" <%= Util.getSelected("1", h[1]) %>>采购退货</option></select><br>
日期 <input name="cgrq" value="<%= change ? h[3] : Util.getDate() %>"><br>
供应商 <input name="gys" value="<%= change ? h[5] : "" %>"><br>
联系人 <input name="lxr" value="<%= change ? h[6] : "" %>"> 电话 <input name="lxdh" value="<%= change ? h[7] : "" %>"> 邮编 <input name="yb" value="<%= change ? h[8] : "" %>"> 地址 <input name="dz" value="<%= change ? h[9] : "" %>"><br>
<table border="1"><tr><th>编码</th><th>商品</th><th>单位</th><th>数量</th><th>单价</th><th>金额</th><th>备注</th></tr>
<% for (int i = 0; i < n; i++) { String[] l = d[1]; int k = i * 9; boolean has = k < l.length; %>
<tr><td><input name="_cg_add_sub_chbm_<%= i %>" value="<%= has ? l[k + 2] : "" %>"></td><td><input name="_cg_add_sub_chmc_<%= i %>" value="<%= has ? l[k + 3] : "" %>"></td><td><input name="_cg_add_sub_dw_<%= i %>" value="<%= has ? l[k + 4] : "" %>"></td><td><input name="_cg_add_sub_sl_<%= i %>" value="<%= has ? l[k + 5] : "" %>"></td><td><input name="_cg_add_sub_dj_<%= i %>" value="<%= has ? l[k + 6] : "" %>"></td><td><input name="_cg_add_sub_je_<%= i %>" value="<%= has ? l[k + 7] : "" %>"></td><td><input name="_cg_add_sub_bz_<%= i %>" value="<%= has ? l[k + 8] : "" %>"></td></tr>
<% } %>
</table><input type="hidden" name="_cg_add_sub_maxcount" value="<%= n %>">
合计金额 <input name="zje" value="<%= change ? h[11] : "" %>"> 折扣(%) <input name="zk" value="<%= change ? h[12] : "100" %>"> 折后金额 <input name="zhje" value="<%= change ? h[13] : "" %>"><br>
其他费用 <input name="yunfei" value="<%= change ? h[22] : "0" %>"> 应付合计 <input name="yfhj" value="<%= change ? h[23] : "0" %>"> 本次付款 <input name="bcfk" value="<%= change ? h[14] : "0" %>"><br>
备注 <input name="bz" value="<%= change ? h[10] : "" %>"><br>
<input type="submit" value="保存">
</form>
<% if (change) { %><a href="cg_del.jsp?id=<%= h[0] %>">删除</a><% } %>
</body></html>
