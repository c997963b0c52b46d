/*
 * Runs CheckingSocket against a loopback ServerSocket that accepts and keeps every connection but
 * never writes, so the app sees a check port that is reachable yet silent. Callbacks append
 * strings to events, and next pumps the main looper while polling because callbacks may be posted
 * there; events are consumed in order. setUp swaps the static systemInfo for one with a short
 * InspectTime. tearDown stops checking, closes every socket and restores the saved value, so other
 * tests keep the configuration they expect.
 */
package miletix.realcarauction.socket.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miletix.realcarauction.HTTPInfo.SystemInfo;
import miletix.realcarauction.RealCarAuctionApplication;

/** The gateway search rules: round robin over the addresses, two errors retire a gateway, a silent check port is a drop. */
@RunWith(RobolectricTestRunner.class)
public class CheckingSocketTest {
	/**
	 * Thread-safe lists, because the accept thread adds sockets and callback threads add events
	 * while the test thread reads and removes them.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private final List<Socket> accepted = new CopyOnWriteArrayList<>();
	private SystemInfo savedInfo;
	private ServerSocket checkPort;
	private CheckingSocket checking;

	@Before
	public void setUp() throws Exception {
		savedInfo = RealCarAuctionApplication.systemInfo;
		// With InspectTime 300, a silent port turns into a drop well inside next's three-second
		// wait, whereas the 60000 used later keeps the connection up.
		RealCarAuctionApplication.systemInfo = new SystemInfo("<result><Status>0</Status><InspectTime>300</InspectTime></result>");
		checkPort = new ServerSocket();
		checkPort.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)); // 127.0.0.1 only
		// The accept loop runs until close makes accept throw; the thread is a daemon so it never
		// keeps the JVM alive.
		Thread t = new Thread(() -> {
			try {
				while (true)
					accepted.add(checkPort.accept());
			} catch (Exception e) {
				// closed
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@After
	public void tearDown() throws Exception {
		if (checking != null)
			checking.stopChecking(true);
		checkPort.close();
		for (Socket s : accepted)
			s.close();
		RealCarAuctionApplication.systemInfo = savedInfo;
	}

	private CheckingSocket checking(String... addresses) {
		checking = new CheckingSocket(addresses, checkPort.getLocalPort());
		checking.setCheckingSocketCallback(new CheckingSocketCallback() {
			// found reports the gateway index that answered, so a test can tell which address was
			// chosen.
			public void onFound() { events.add("found " + checking.getConnectingGatewayIndex()); }
			public void onNotFound() { events.add("not found"); }
			public void onDrop() { events.add("drop"); }
		});
		return checking;
	}

	/**
	 * Returns the oldest event, or null if none arrives within millis; idling the main looper on
	 * each round lets posted callbacks run.
	 */
	private String next(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (events.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		return events.isEmpty() ? null : events.remove(0);
	}

	@Test
	public void theSearchPassesADeadGatewayAndASilentCheckPortIsADrop() {
		checking("127.0.0.2", "127.0.0.1").searchActivedGateway(true); // nothing listens on 127.0.0.2
		assertEquals("found 1", next(5000));
		assertEquals(CheckingSocketStatus.Active, checking.getStatus());
		assertEquals("drop", next(3000)); // nothing arrives within InspectTime
		assertEquals(CheckingSocketStatus.Inactive, checking.getStatus());
	}

	@Test
	public void aGatewayWithTwoErrorsIsSkippedUntilANewSearch() {
		checking("127.0.0.1").searchActivedGateway(true);
		assertEquals("found 0", next(5000));
		checking.stopChecking(true);
		// stopChecking followed by connectionDroped records one error against gateway 0, and
		// searchActivedGateway(false) continues with that count kept.
		checking.connectionDroped();
		checking.searchActivedGateway(false);
		assertEquals("found 0", next(5000)); // one error: still tried
		checking.stopChecking(true);
		checking.connectionDroped();
		checking.searchActivedGateway(false);
		assertEquals("not found", next(5000)); // two errors: retired though it answers
		// A search with true starts over, so the retired gateway is tried again and found, and no
		// extra event is left behind.
		checking.searchActivedGateway(true);
		assertEquals("found 0", next(5000));
		assertTrue(events.isEmpty());
	}

	@Test
	public void aCheckPortClosedOrResetByTheGatewayIsADrop() throws Exception {
		// A long InspectTime rules out the silence timeout, so any drop in this test comes from
		// the server side closing the connection.
		RealCarAuctionApplication.systemInfo = new SystemInfo("<result><Status>0</Status><InspectTime>60000</InspectTime></result>");
		checking("127.0.0.1").searchActivedGateway(true);
		assertEquals("found 0", next(5000));
		// Waits until the accept thread holds the connection before closing it from the server
		// side.
		while (accepted.size() < 1)
			Thread.sleep(10);
		accepted.get(0).close(); // closed normally: the app reads the end of the stream
		assertEquals("drop", next(3000));

		checking.searchActivedGateway(false);
		assertEquals("found 0", next(5000));
		while (accepted.size() < 2)
			Thread.sleep(10);
		// Linger on with a zero timeout makes close send a TCP reset instead of a normal close,
		// which is the second way the check port can fail.
		accepted.get(1).setSoLinger(true, 0);
		accepted.get(1).close(); // reset
		assertEquals("drop", next(3000));
	}
}
