package com.calveria.bypos.net;

import static org.junit.Assert.assertNull;

import com.calveria.bypos.PosTestBase;

import org.junit.Test;

import java.net.ServerSocket;

public class HttpPostClientTest extends PosTestBase {

	/** With nothing listening the callers get null, which each of them reads as "no answer". */
	@Test
	public void refusedConnectionGivesNull() throws Exception {
		int port;
		// Port 0 gets a free port, and the socket is closed at once, so nothing listens there when
		// the request is made.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertNull(HttpPostClient.sendReqJson("http://127.0.0.1:" + port + "/selllog/batchadd.do",
				new String[]{"storeid"}, "101"));
	}
}
