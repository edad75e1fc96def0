package com.lf.jxc;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** A request as the pages send it: the given name/value parameters, in the session of a logged-in user. */
final class Requests {
	static MockHttpServletRequest req(String... kv) {
		MockHttpServletRequest r = new MockHttpServletRequest();
		MockHttpSession s = new MockHttpSession();
		s.setAttribute("miniUserId", "admin");
		s.setAttribute("userName", "admin");
		s.setAttribute("userZW", "1");
		r.setSession(s);
		for (int i = 0; i < kv.length; i += 2) r.setParameter(kv[i], kv[i + 1]);
		return r;
	}
}
