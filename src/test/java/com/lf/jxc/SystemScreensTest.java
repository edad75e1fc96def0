/*
 * Requests are built by post as plain POSTs from name/value pairs, and results are read back
 * through Service and raw SQL via Api.sb and Api.ub. Login puts 1234 in the session as the
 * expected code and reports success as the redirect URL plus the session user. The user test
 * follows one sequence-named user through add, list, edit, disable, password reset and delete.
 */
package com.lf.jxc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lf.util.MD5;
import com.lf.util.ObjPageBean;
import com.lf.util.Util;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** The login, user, password and company screens' calls of Service, on the SQL Server stand-in. */
public class SystemScreensTest {
	@BeforeClass
	public static void pack() {
		Api.isPack = true;
	}

	/**
	 * Expects an even number of arguments, read as name then value.
	 */
	private static MockHttpServletRequest post(String... params) {
		MockHttpServletRequest r = new MockHttpServletRequest("POST", "/");
		for (int i = 0; i < params.length; i += 2) {
			r.addParameter(params[i], params[i + 1]);
		}
		return r;
	}

	/**
	 * Because the session code is 1234, rand alone decides the code check; an empty reply means
	 * success, and redirect URL and miniUserId are joined into one string to compare.
	 */
	private static String login(String password, String rand) {
		MockHttpServletRequest r = post("id", "admin", "password", password, "rand", rand);
		r.getSession().setAttribute("rand", "1234");
		MockHttpServletResponse res = new MockHttpServletResponse();
		String mg = Service.userVerify(r, res);
		return mg.isEmpty() ? res.getRedirectedUrl() + " " + r.getSession().getAttribute("miniUserId") : mg;
	}

	/**
	 * Reads the stored password for a user id, with the id placed into the SQL text.
	 */
	private static String password(String id) {
		return Api.sb("select password from xt_yh where id='" + id + "'")[0];
	}

	@Test
	public void login() {
		// The right password and code redirect to index.jsp with admin in the session; a wrong
		// password and a wrong code each give their own message.
		assertEquals("index.jsp admin", login("admin", "1234"));
		assertEquals("用户名和密码核对失败,请重试!", login("wrong", "1234"));
		assertEquals("验证码输入错误，请重新输入！", login("admin", "4321"));
	}

	@Test
	public void addListEditDisableResetDeleteUser() {
		String name = "u" + Util.getSequence();
		String id = Service.insertYh(post("name", name, "zw", "z", "lxdh", "1", "bz", "b"));
		// A page size of 99999 keeps the new user on the one page; its row is found by locating
		// its id in the flat result and reading six cells from there.
		ObjPageBean list = Service.getYhList(post(), "99999");
		int at = Arrays.asList(list.r).indexOf(id);
		assertArrayEquals(new String[] { id, name, "z", "1", "b", "1" }, Arrays.copyOfRange(list.r, at, at + 6));

		Service.updateYh(post("id", id, "name", name + "x", "zw", "z2", "lxdh", "2", "bz", "b2"));
		assertArrayEquals(new String[] { id, name + "x", "2", "z2", "b2" }, Service.getYhById(post("id", id)));

		assertEquals("用户 [" + name + "x] 已禁用！", Service.setYhZt(post("type", "zt", "id", id)));
		// After disabling, the user no longer appears among those offered at login.
		assertFalse(Service.getYhForLogin(post()).contains(id));

		// Blanking the password first shows that reSetYhPwd writes the fixed expected value.
		Api.ub("update xt_yh set password='' where id='" + id + "'");
		Service.reSetYhPwd(post("id", id));
		assertEquals("965E8E4DC14EDC7DCDF7CCA3A22D19F4", password(id));

		// Deletion reports the changed name and leaves no row.
		assertEquals("用户 [" + name + "x] 已成功删除！", Service.delYh(post("type", "del", "id", id)));
		assertEquals(0, Api.sb("select id from xt_yh where id='" + id + "'").length);
	}

	@Test
	public void changePassword() {
		String id = Service.insertYh(post("name", "p" + Util.getSequence()));
		// Stores MD5 of old, the form in which changePwd checks old_pwd, as the success below
		// shows.
		Api.ub("update xt_yh set password='" + MD5.getMD5("old") + "' where id='" + id + "'");
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("miniUserId", id);
		// The session names the user whose password is changed.
		MockHttpServletRequest r = post("old_pwd", "bad", "new_pwd", "new");
		r.setSession(session);
		assertEquals("旧密码核对失败，请核对后重试！", Service.changePwd(r));
		r.setParameter("old_pwd", "old");
		// The same request with old_pwd corrected succeeds and stores MD5 of new.
		assertEquals("密码更改成功！", Service.changePwd(r));
		assertEquals(MD5.getMD5("new"), password(id));
	}

	@Test
	public void companyInformation() {
		String company = "c" + Util.getSequence();
		// A GET with no fields returns an empty string instead of the success message.
		assertEquals("", Service.updateXtInfo(new MockHttpServletRequest("GET", "/")));
		assertEquals("公司信息更新成功！", Service.updateXtInfo(post("company", company, "postcode", "1", "address", "a",
				"website", "w", "person", "p", "telephone", "t", "mobile", "m", "fax", "f", "qq", "q")));
		// getXtInfo returns the row id 001 followed by the saved fields in form order.
		assertArrayEquals(new String[] { "001", company, "1", "a", "w", "p", "t", "m", "f", "q" }, Service.getXtInfo());
	}
}
