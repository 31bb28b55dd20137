/*
 * Checks that FTPUploadUtil.ftpUpload does not return "1" when an FTP server accepts the login but
 * refuses the transfer. A fake server thread answers each command by its first word while the test
 * thread runs the upload against it.
 */
package com.calveria.bypos.util;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class FTPUploadUtilTest {

	/** A server that logs in but refuses the transfer is not reported as a finished upload ("1"). */
	@Test
	public void refusedTransferIsNotReportedAsDone() throws Exception {
		File file = File.createTempFile("pos", ".db");
		file.deleteOnExit();
		// Port 0 lets the system pick a free port, read back with getLocalPort.
		try (ServerSocket server = new ServerSocket(0)) {
			Thread ftp = new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					out.print("220 ready\r\n");
					out.flush();
					for (String line; (line = in.readLine()) != null; ) {
						String cmd = line.split(" ")[0].toUpperCase();
						// USER and PASS get 331 and 230 so login succeeds; PASV, EPSV and STOR get
						// 550; anything else gets 200.
						out.print(cmd.equals("USER") ? "331 password\r\n" : cmd.equals("PASS") ? "230 logged in\r\n"
								: cmd.equals("PASV") || cmd.equals("EPSV") || cmd.equals("STOR") ? "550 refused\r\n" : "200 ok\r\n");
						out.flush();
					}
				} catch (Exception e) {
					// the client has gone
				}
			});
			ftp.start();
			String result = FTPUploadUtil.ftpUpload("127.0.0.1", "" + server.getLocalPort(), "pos", "pos",
					file.getParent() + File.separator, file.getName());
			assertNotEquals("1", result);
			// Waits at most ten seconds for the server thread, whose loop ends when the client
			// closes the connection.
			ftp.join(10000);
		}
	}
}
