package com.lf.backup;

import com.lf.db.SqlExecutor;
import com.lf.util.Util;

public class VersionFooter {
    public static String buildVersionFooter() {
        String footer = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
        String select = "select current_version,version_date from xt_info where id=\'001\'";
        String updatDate = "未知";
        String version = "未知";
        String[] res = SqlExecutor.query(select);
        // res[0] is current_version and res[1] version_date, following the select's column order.
        // Each keeps its placeholder when the row is absent or the column is blank.
        if (res.length > 0) {
            if (!Util.isBlankString(res[1])) {
                updatDate = res[1];
            }
            if (!Util.isBlankString(res[0])) {
                version = res[0];
            }
        }
        footer = footer + "主程序版本：" + version;
        footer = footer + "&nbsp;&nbsp;&nbsp;&nbsp;";
        footer = footer + "发布日期：" + updatDate;
        footer = footer + "&nbsp;&nbsp;&nbsp;&nbsp;";
        // The link's onclick calls checkForUpdate(), a script function the page must define.
        footer = footer + "<a href=\"#\" onclick=\"checkForUpdate();\" style='color:yellow;'>检查更新</a>";
        footer = footer + "<span style=\"width:260px;\">&nbsp;</span>";
        footer = footer + "官方网址：<a href=\"http://www.vendor.example\" target=\"_blank\" style=\"color:yellow;\">http://www.vendor.example</a>";
        footer = footer + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
        footer = footer + "版权所有：示例软件公司";
        return footer;
    }
}
