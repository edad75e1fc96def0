<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %>
<html><head><title>进销存</title></head><body>
<p><%= session.getAttribute("userName") %></p>
<ul>
<!-- system -->
<li><a href="yh_list.jsp">用户管理</a></li>
<li><a href="xg_pwd.jsp">修改密码</a></li>
<li><a href="xt_info.jsp">公司信息</a></li>
<!-- /system -->
<!-- catalogue -->
<li><a href="popwindow_xm.jsp?ywlx=sr">收入项目</a></li>
<li><a href="popwindow_xm.jsp?ywlx=zc">支出项目</a></li>
<li><a href="popwindow_hpfl.jsp">货品分类</a></li>
<li><a href="ch_list.jsp">货品</a></li>
<!-- /catalogue -->
<!-- sales and purchases -->
<!-- /sales and purchases -->
<!-- vouchers -->
<!-- /vouchers -->
<!-- backup, dynamic DNS, upgrade, Excel -->
<!-- /backup, dynamic DNS, upgrade, Excel -->
</ul>
<%= Service.getVersion() %>
</body></html>
