/*
 * Checks the HTML paging bars and the URL helper of ObjPageBean on a list of 600 rows viewed at
 * page 12. The bars report 30 pages, 20 rows a page. getBar1 builds links from the request URI and
 * query string with start_page replaced and sum_count added, while getBarForList calls
 * go_list_page in script.
 */
package com.lf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ObjPageBeanTest {
	/**
	 * 600 rows at 20 a page give 30 pages, with page 12 current.
	 */
	private static ObjPageBean page12Of30() {
		ObjPageBean pb = new ObjPageBean();
		pb.sum_count = 600;
		pb.start_page = 12;
		return pb;
	}

	private static void assertHas(String bar, String... parts) {
		for (String p : parts) assertTrue(p + " in " + bar, bar.contains(p));
	}

	@Test
	public void bar1LinksPagesAroundPage12() {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/list.jsp");
		// Each link keeps type=1, replaces start_page and adds sum_count, with & written as &amp;.
		req.setQueryString("type=1&start_page=12");
		String bar = page12Of30().getBar1(req);
		String u = "'/list.jsp?type=1&amp;start_page=";
		// Around page 12 the numbered links run from 11 to 20 with 12 in bold, and the << and >>
		// links jump to 10 and 21, just outside that block.
		assertHas(bar, "name='_page_prepage_link' value=" + u + "11&amp;sum_count=600'",
				"name='_page_nextpage_link' value=" + u + "13&amp;sum_count=600'",
				"href=" + u + "1&amp;sum_count=600' class='x_page_nav_link'>首页",
				"href=" + u + "10&amp;sum_count=600' class='x_page_nav_link'>&lt;&lt;",
				"href=" + u + "11&amp;sum_count=600' class='x_page_nav_link'>11</a>",
				"<strong>12</strong>", ">20</a>",
				"href=" + u + "21&amp;sum_count=600' class='x_page_nav_link'>&gt;&gt;",
				"href=" + u + "30&amp;sum_count=600' class='x_page_nav_link'>尾页",
				"第 12 页/共 30 页");
		// Pages 10 and 21 are reached only through the jump links, not as numbered links.
		assertTrue(!bar.contains(">10</a>") && !bar.contains(">21</a>"));
	}

	@Test
	public void barForListCallsGoListPage() {
		String bar = page12Of30().getBarForList();
		assertHas(bar, "go_list_page('600','1')\"  class='x_page_nav_link'>首页",
				"go_list_page('600','10')\" class='x_page_nav_link'>&lt;&lt;",
				"go_list_page('600','13')\"  class='x_page_nav_link'>13</a>",
				"go_list_page('600','21')\"  class='x_page_nav_link'>&gt;&gt;",
				"go_list_page('600','30')\"  class='x_page_nav_link'>尾页",
				"<option value='12' selected>第 12 页</option>",
				"<option value='30' >第 30 页</option>", "第 12 页/共 30 页");
		// 20 rows fit on one page, so no bar is produced.
		ObjPageBean onePage = new ObjPageBean();
		onePage.sum_count = 20;
		assertEquals("", onePage.getBarForList());
	}

	@Test
	public void barForListOffersNoPagePastTheLast() {
		// 1200 rows give 60 pages with the last one current; the page menu includes page 35 and
		// stops at 60.
		ObjPageBean pb = new ObjPageBean();
		pb.sum_count = 1200;
		pb.start_page = 60;
		String bar = pb.getBarForList();
		assertHas(bar, "<option value='35' >第 35 页</option>", "<option value='60' selected>第 60 页</option>");
		assertTrue(bar, !bar.contains("第 61 页"));
	}

	@Test
	public void setUrlParmReplacesAddsAndDropsUserSelectOrder() {
		// A null query string yields just the pair; an existing start_page is replaced in place;
		// userSelectOrder is dropped and start_page added at the end.
		assertEquals("start_page=2", ObjPageBean.setUrlParm(null, "start_page", "2"));
		assertEquals("a=1&start_page=3&b=2", ObjPageBean.setUrlParm("a=1&start_page=9&b=2", "start_page", "3"));
		String s = ObjPageBean.setUrlParm("a=1&userSelectOrder=x", "start_page", "4");
		assertTrue(s, s.startsWith("a=1&") && s.endsWith("start_page=4") && !s.contains("userSelectOrder"));
	}
}
