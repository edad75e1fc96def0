<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="com.lf.jxc.*"%><%@ include file="check_login.jsp" %><%
String mg = Service.updateXtInfo(request);
String[] info = Service.getXtInfo();
%>
<html><head><title>公司信息</title></head><body>
<p><%= mg %></p>
<form method="post" action="xt_info.jsp">
公司名称 <input type="text" name="company" value="<%= info[1] %>"><br>
邮编 <input type="text" name="postcode" value="<%= info[2] %>"><br>
地址 <input type="text" name="address" value="<%= info[3] %>"><br>
网址 <input type="text" name="website" value="<%= info[4] %>"><br>
联系人 <input type="text" name="person" value="<%= info[5] %>"><br>
电话 <input type="text" name="telephone" value="<%= info[6] %>"><br>
手机 <input type="text" name="mobile" value="<%= info[7] %>"><br>
传真 <input type="text" name="fax" value="<%= info[8] %>"><br>
QQ <input type="text" name="qq" value="<%= info[9] %>"><br>
<input type="submit" value="保存"> <a href="index.jsp">返回</a>
</form>
</body></html>
