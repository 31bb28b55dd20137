/*
 * Checks that QueryCloundGoodsTask treats a reply that cannot be parsed as JSON as a lookup that
 * found nothing. A local HTTP server answers every path with an HTML page and status 200. The
 * task's url is pointed at that server, and the main looper is drained so the callback runs. The
 * callback must then report that it finished and pass a null name.
 */
package com.calveria.bypos.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calveria.bypos.PosTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class QueryCloundGoodsTaskTest extends PosTestBase {

	/** A reply that is not JSON (an error page) ends the look-up without a name, as a failed one does. */
	@Test
	public void replyThatIsNotJsonGivesNoName() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the url.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", ex -> {
			byte[] b = "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		page.start();
		try {
			final boolean[] over = new boolean[1];
			// The name starts as "?" so that a null afterwards proves the callback set it.
			final String[] name = {"?"};
			QueryCloundGoodsTask task = new QueryCloundGoodsTask("6901234567999", n -> {
				over[0] = true;
				name[0] = n;
			});
			task.url = "http://127.0.0.1:" + page.getAddress().getPort() + "/GetGoodsinfo?sdogid=";
			task.execute();
			// Running the queued main-looper work lets the task deliver its result to the callback
			// before the asserts.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(true, over[0]);
			assertNull(name[0]);
		} finally {
			page.stop(0);
		}
	}
}
