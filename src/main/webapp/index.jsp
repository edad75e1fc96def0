<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %>
<html><head><title>进销存</title>
<script>function checkForUpdate() { location.href = "upgrade.jsp"; }</script></head><body>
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
<li><a href="xs_list.jsp">销售单</a></li>
<li><a href="xs_items.jsp">销售明细</a></li>
<li><a href="xs_edit.jsp">新增销售单</a></li>
<li><a href="kh_list.jsp">客户</a></li>
<li><a href="cg_list.jsp">进货单</a></li>
<li><a href="cg_items.jsp">进货明细</a></li>
<li><a href="cg_edit.jsp">新增进货单</a></li>
<li><a href="gys_list.jsp">供应商</a></li>
<!-- /sales and purchases -->
<!-- vouchers -->
<li><a href="sz_add.jsp?ywlx=sr">收入单</a></li>
<li><a href="sz_add.jsp?ywlx=zc">支出单</a></li>
<li><a href="sz_list.jsp">现金日记账</a></li>
<!-- /vouchers -->
<!-- backup, dynamic DNS, upgrade, Excel -->
<li><a href="backup.jsp">数据备份</a></li>
<li><a href="ddns.jsp">虚拟网址</a></li>
<li><a href="upgrade.jsp">在线升级</a></li>
<li><a href="excel_import.jsp">Excel导入</a></li>
<li><a href="excel_view.jsp">Excel查看</a></li>
<!-- /backup, dynamic DNS, upgrade, Excel -->
</ul>
<%= Service.getVersion() %>
</body></html>
