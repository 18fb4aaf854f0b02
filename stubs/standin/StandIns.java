package standin;

import java.io.IOException;

/**
 * Starts, once per JVM, the stand-ins of the vendor's servers on loopback.
 */
public class StandIns {

	private static boolean started;

	public static synchronized void start() throws IOException {
		if (started) {
			return;
		}
		VendorServer.start();
		CallSetup.register();
		AccountEndpoints.register();
		ImServer.start();
		FacebookChat.start();
		BalanceEndpoints.register();
		TwitterServer.register();
		started = true;
	}
}
