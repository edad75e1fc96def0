/*
 * Reads and updates the single company-profile row of xt_info whose id is '001'. loadCompanyInfo
 * returns that row as a string array. saveCompanyInfo checks that the row exists, rewrites its
 * nine contact columns from request parameters and returns a status message. Both pass every
 * failure to sneakyThrow, so checked exceptions leave as unchecked throws.
 */
package com.lf.backup;

import javax.servlet.http.HttpServletRequest;

import com.lf.db.SqlExecutor;
import com.lf.db.UpdateExecutor;

public class CompanyInfo {
    public CompanyInfo() {
    }

    /**
     * A null or empty query result turns into an exception with code 10021, so callers get either
     * the row or a throw, never an empty array.
     */
    public static String[] loadCompanyInfo() {
        try {
            Object conn = null;
            String statement = "select id,company,postcode,address,website,person,telephone,mobile,fax,qq From xt_info where id=\'001\'";
            String[] tmp = SqlExecutor.query(statement);
            if (tmp != null && tmp.length != 0) {
                return tmp;
            } else {
                throw new Exception("系统出现异常情况,代码:10021！");
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public static String saveCompanyInfo(HttpServletRequest request) {
        try {
            Object conn = null;
            String message = "";
            String company = "";
            // Requests that are not POST skip all database work and get the empty message back.
            if (request.getMethod().equalsIgnoreCase("post")) {
                String statement1 = "select id,company,postcode,address,website,person,telephone,mobile,fax,qq From xt_info where id=\'001\'";
                String[] tmp1 = SqlExecutor.query(statement1);
                if (tmp1 != null && tmp1.length != 0) {
                    // Each parameter goes through escapeSql before it is spliced into the UPDATE.
                    // A missing parameter yields null, which string concatenation writes as the
                    // text null inside the quotes.
                    company = escapeSql(request.getParameter("company"));
                    String postcode = escapeSql(request.getParameter("postcode"));
                    String address = escapeSql(request.getParameter("address"));
                    String website = escapeSql(request.getParameter("website"));
                    String person = escapeSql(request.getParameter("person"));
                    String telephone = escapeSql(request.getParameter("telephone"));
                    String mobile = escapeSql(request.getParameter("mobile"));
                    String fax = escapeSql(request.getParameter("fax"));
                    String qq = escapeSql(request.getParameter("qq"));

                    statement1 = "update xt_info set company=\'" + company + "\'," + "postcode=\'" + postcode + "\'," + "address=\'" + address + "\'," + "website=\'" + website + "\'," + "person=\'" + person + "\'," + "telephone=\'" + telephone + "\'," + "mobile=\'" + mobile + "\'," + "fax=\'" + fax + "\'," + "qq=\'" + qq + "\'" + " where id=\'001\'";
                    int tmp2 = UpdateExecutor.executeUpdate(statement1);
                    // The affected-row count picks the message: one or more rows means success,
                    // and zero gives the failure text with code 10222.
                    if (tmp2 > 0) {
                        message = "公司信息更新成功！";
                    } else {
                        message = "公司信息更新失败,错误代码:10222！";
                    }
                } else {
                    throw new Exception("系统出现异常情况,代码:10021！");
                }
            }
            return message;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // doubles single quotes so a value cannot end the SQL string literal
    private static String escapeSql(String value) {
        // For example O'Brien becomes O''Brien, which SQL reads back as one quote. Null passes
        // through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
