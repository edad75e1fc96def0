/*
 * Implements user administration and login against the xt_yh table, each static method reading its
 * inputs from request parameters or the session. Every statement is built as SQL text with user
 * values passed through escapeSql and run via SqlExecutor or UpdateExecutor, whose results arrive
 * as flat string arrays indexed by column position. login stores miniUserId, userName and userZW
 * in a fresh session, and changePassword reads miniUserId back, so it needs a logged-in session.
 * toggleStatus and deleteUser return an empty message when their type parameter does not select
 * them.
 */
package com.lf.backup;

import com.lf.db.SqlExecutor;
import com.lf.db.UpdateExecutor;
import com.lf.util.MD5;
import com.lf.util.ObjPageBean;
import com.lf.util.Util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UserHandler {
	public UserHandler() {
	}

	// 查询用户
	public static ObjPageBean listUsers(HttpServletRequest request,
			String cpagesize) {
		ObjPageBean p_o = new ObjPageBean();

		p_o.rows = Util.intValue(cpagesize);
		p_o.cols = 1;

		// 取到起始页及总记录数
		p_o.start_page = request.getParameter("start_page") == null ? 1
				: new Integer(request.getParameter("start_page")).intValue();
		p_o.sum_count = request.getParameter("sum_count") == null ? -1
				: new Integer(request.getParameter("sum_count")).intValue();

		StringBuffer sql = new StringBuffer();

		// Seven columns per row: the row-number marker that queryPage prepends plus the six
		// selected here.
		p_o.resultCols = 7;

		// The TOP clause keeps the ORDER BY valid once queryPage wraps this text as a derived
		// table, and queryPage needs the id column to skip earlier pages.
		sql.append(" select top 99999999 id,name,zw,lxdh,bz,zt from xt_yh where id <>'admin' order by id desc  ");

		String[][] resultRows = null;

		resultRows = SqlExecutor.queryPage(sql.toString(), p_o.start_page,
				p_o.rows);
		// resultRows[0] holds the count query's single value and resultRows[1] the flattened page
		// rows; e.g. start_page 3 with 10 rows per page numbers the rows 21 to 30.
		p_o.sum_count = Util.intValue(resultRows[0][0]);
		p_o.r = resultRows[1];

		return p_o;
	}

	// 新增用户
	public static String addUser(HttpServletRequest request) throws Exception {
		StringBuffer sql = new StringBuffer();

		String name = request.getParameter("name");
		String zw = request.getParameter("zw");
		String lxdh = request.getParameter("lxdh");
		String bz = request.getParameter("bz");
		String mg = "";

		// Names must be unique: any existing row with the same name aborts before an id is
		// generated.
		String[] userInfo = SqlExecutor
				.query("select id,name from xt_yh where name='" + escapeSql(name) + "'");

		if (userInfo != null && userInfo.length != 0) {
			throw new Exception("姓名重复！");
		}

		String userId = Util.getSequence();

		// New users start enabled (zt 1) with the fixed password hash that resetPassword also
		// writes.
		sql.append(" insert into xt_yh(id,name,password,zw,lxdh,bz,zt) values('"
				+ userId + "','" + escapeSql(name)
				+ "','965E8E4DC14EDC7DCDF7CCA3A22D19F4','" + escapeSql(zw) + "','" + escapeSql(lxdh)
				+ "','" + escapeSql(bz) + "','1')");

		UpdateExecutor.executeUpdate(sql.toString());

		return userId;
	}

	// 重置密码
	public static String resetPassword(HttpServletRequest request)
			throws Exception {
		StringBuffer sql = new StringBuffer();

		String id = request.getParameter("id");

		String[] userInfo = SqlExecutor
				.query("select id,name from xt_yh where id='" + escapeSql(id) + "'");

		if (userInfo == null || userInfo.length == 0) {
			throw new Exception("该用户已不存在,请确认后重试！");
		} else {
			// Writes the same fixed hash that addUser gives new accounts.
			sql.append(" update xt_yh set password='965E8E4DC14EDC7DCDF7CCA3A22D19F4' where id='"
					+ escapeSql(id) + "'");

			UpdateExecutor.executeUpdate(sql.toString());
		}
		return id;
	}

	// 启用/禁用用户
	public static String toggleStatus(HttpServletRequest request) {
		StringBuffer sql = new StringBuffer();

		String type = request.getParameter("type");
		String mg = ""; // 提示信息

		// Acts only when type is zt in any case.
		if (type != null && type.equalsIgnoreCase("zt")) {
			String id = request.getParameter("id");
			// The checkbox is named ck plus the user id and an unchecked box is not submitted, so
			// null means disable (0); e.g. id 7 with ck7=1 enables user 7.
			String zt = request.getParameter("ck" + id);
			zt = zt == null ? "0" : zt;

			String[] userInfo = SqlExecutor
					.query("select id,name,zt from xt_yh where id='" + escapeSql(id) + "'");

			if (userInfo == null || userInfo.length == 0) {
				mg = "该用户已不存在,请确认后重试！";
			} else if (!zt.equalsIgnoreCase(userInfo[2])) {
				sql.append(" update xt_yh set zt='" + escapeSql(zt) + "' where id='" + escapeSql(id)
						+ "'");

				UpdateExecutor.executeUpdate(sql.toString());

				mg = "用户 ["
						+ CatalogHtml.html(userInfo[1])
						+ "] 已"
						+ (zt.equalsIgnoreCase("1") ? "启用" : "禁用")
						+ "！";
			}
		}

		return mg;
	}

	// 删除用户
	public static String deleteUser(HttpServletRequest request) {
		StringBuffer sql = new StringBuffer();

		String type = request.getParameter("type");
		String mg = ""; // 提示信息

		// Acts only when type is del in any case.
		if (type != null && type.equalsIgnoreCase("del")) {
			String id = request.getParameter("id");

			String[] userInfo = SqlExecutor
					.query("select id,name,zt from xt_yh where id='" + escapeSql(id) + "'");

			if (userInfo == null || userInfo.length == 0) {
				mg = "该用户已不存在,请确认后重试！";
			} else {
				sql.append(" delete xt_yh where id='" + escapeSql(id) + "'");

				UpdateExecutor.executeUpdate(sql.toString());

				mg = "用户 [" + CatalogHtml.html(userInfo[1]) + "] 已成功删除！";
			}
		}

		return mg;
	}

	// 查找用户
	public static String[] findUser(HttpServletRequest request) throws Exception {
		String id = request.getParameter("id");

		// The returned row is ordered id, name, lxdh, zw, bz, unlike the order updateUser writes.
		String[] userInfo = SqlExecutor
				.query("select id,name,lxdh,zw,bz from xt_yh where id='" + escapeSql(id)
						+ "'");

		if (userInfo == null || userInfo.length == 0) {
			throw new Exception("该用户已不存在,请确认后重试！");
		}

		return userInfo;
	}

	// 更新用户
	public static void updateUser(HttpServletRequest request) throws Exception {
		StringBuffer sql = new StringBuffer();

		String id = request.getParameter("id");
		String name = request.getParameter("name");
		String zw = request.getParameter("zw");
		String lxdh = request.getParameter("lxdh");
		String bz = request.getParameter("bz");

		String[] userInfo = SqlExecutor
				.query("select id,name,zt from xt_yh where id='" + escapeSql(id) + "'");

		if (userInfo == null || userInfo.length == 0) {
			throw new Exception("该用户已不存在,请确认后重试！");
		} else {
			// escapeSql returns null for a missing parameter and concatenation then writes the
			// text null, which SqlExecutor reads back as an empty string.
			sql.append(" update xt_yh set name='" + escapeSql(name) + "',zw='" + escapeSql(zw)
					+ "',lxdh='" + escapeSql(lxdh) + "',bz='" + escapeSql(bz) + "' where id='" + escapeSql(id)
					+ "'");

			UpdateExecutor.executeUpdate(sql.toString());
		}
	}

	// 修改密码
	public static String changePassword(HttpServletRequest request) {
		StringBuffer sql = new StringBuffer();

		String mg = ""; // 提示信息

		// The old password is verified by matching its MD5 hash in the same query that locates the
		// session's user.
		String user_id = request.getSession().getAttribute("miniUserId")
				.toString();
		String old_pwd = MD5.getMD5(request.getParameter("old_pwd"));
		String new_pwd = MD5.getMD5(request.getParameter("new_pwd"));

		String[] userInfo = SqlExecutor
				.query("select id,name,zt from xt_yh where id='" + escapeSql(user_id)
						+ "' and password='" + old_pwd + "'");

		if (userInfo == null || userInfo.length == 0) {
			mg = "旧密码核对失败，请核对后重试！";
		} else {
			sql.append(" update xt_yh set password='" + new_pwd
					+ "' where id='" + escapeSql(user_id) + "'");

			UpdateExecutor.executeUpdate(sql.toString());

			mg = "密码更改成功！";
		}

		return mg;
	}

	// 生成用户选项
	public static String buildUserOptions(HttpServletRequest request) {
		StringBuffer pb = new StringBuffer();

		String id = request.getParameter("id");

		String newLine = "\r\n";

		String[] resultRows = null;

		// Only enabled users are listed, sorted by name then id.
		resultRows = SqlExecutor
				.query("select id,name from xt_yh where zt='1' order by name,id");

		// Rows arrive as flattened id, name pairs, hence the step of two; a missing id parameter
		// matches nothing, so no option is selected.
		for (int index = 0; index < resultRows.length; index += 2) {
			if (resultRows[index].equalsIgnoreCase(id)) {
				pb.append("<option value=\"" + CatalogHtml.html(resultRows[index]) + "\" selected>"
						+ CatalogHtml.html(resultRows[index + 1]) + "</option>" + newLine);
			} else {
				pb.append("<option value=\"" + CatalogHtml.html(resultRows[index]) + "\">"
						+ CatalogHtml.html(resultRows[index + 1]) + "</option>" + newLine);
			}
		}

		return pb.toString();
	}

	// 登录校验
	public static String login(HttpServletRequest request,
			HttpServletResponse response) throws java.io.IOException {
		StringBuffer out = new StringBuffer();

		String id = request.getParameter("id"); // 用户名

		String password = request.getParameter("password");

		String rand = request.getParameter("rand");

		String sRand = "";
		HttpSession session = request.getSession();
		// The captcha is removed from the session before checking, so each value serves a single
		// attempt.
		if (null != session.getAttribute("rand")) {
			sRand = (String) session.getAttribute("rand");
		}
		session.removeAttribute("rand");

		// Checks run in the order user name, password, captcha, and only the first failure's
		// message is kept because each appends only to an empty buffer.
		if (id.length() == 0) {
			if (out.length() == 0) {
				out.append("请输入您的用户名!");
			}
		}

		if (password.length() == 0) {
			if (out.length() == 0) {
				out.append("请输入您的密码!");
			}
		}

		if (sRand.length() == 0 || !rand.equals(sRand)) {
			if (out.length() == 0) {
				out.append("验证码输入错误，请重新输入！");
			}
		}

		if (out.length() == 0) {
			// Only enabled accounts match, and the password is compared as its MD5 hash.
			String[] resultRows = SqlExecutor
					.query("select id,name,zw from xt_yh where zt='1' and id='"
							+ escapeSql(id) + "' and password='" + MD5.getMD5(password)
							+ "'");

			if (resultRows.length == 0) {
				out.append("用户名和密码核对失败,请重试!");
			} else {
				// The old session is discarded and a new one created before the user attributes
				// are stored.
				session.invalidate();
				session = request.getSession(true);
				session.setAttribute("miniUserId", resultRows[0]);
				session.setAttribute("userName", resultRows[1]);
				session.setAttribute("userZW", resultRows[2]);

				// After the redirect the returned string is empty, so an empty result means
				// success with the response already committed.
				response.sendRedirect("index.jsp");
			}
		}
		return out.toString();
	}

	// 转义单引号，防止拼接SQL时被注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
