/*
 * Checks how the socket clients turn gateway bytes into records and how a bid is encoded, building
 * the expected bytes with ByteBuffers in little-endian order. Parsing is called directly on
 * ActivedSocketClient and DeactivedSocketClient. Reading is tested against loopback ServerSockets
 * whose writer threads either split records across writes or stay silent; results arrive as
 * messages on a main-looper Handler and are collected in thread-safe lists. The last test wires
 * two lanes into SocketsManagement with a temporary check port, then restores the static
 * systemInfo.
 */
package miletix.realcarauction.socket.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import miletix.realcarauction.HTTPInfo.SystemInfo;
import miletix.realcarauction.RealCarAuctionApplication;
import miletix.realcarauction.activities.AppDriver;
import miletix.realcarauction.socket.SocketsManagement;
import miletix.realcarauction.socket.SocketsStatus;
import miletix.realcarauction.socket.info.AuctionInfo;
import miletix.realcarauction.socket.info.PlaceBitInfo;
import miletix.realcarauction.socket.info.SimpleAuctionInfo;

/** The gateway's records as the app reads them (little-endian, one-byte flags) and the bid it sends. */
@RunWith(RobolectricTestRunner.class)
public class GatewayRecordTest {

	/** 33 bytes: code, place, lane, item, price, 4 flags, last member, seri, next item, state, start price, in-seri. */
	private static byte[] fullRecord(int item, int price) {
		// Offsets: code 0 to 1, place 2, lane 4, item 6, price 10, flags 14 to 17, last member 18,
		// seri 22, next item 23, state 27, start price 28, in-seri 32, for 33 bytes in all; the
		// first 14 bytes are exactly the simple record.
		return ByteBuffer.allocate(33).order(ByteOrder.LITTLE_ENDIAN).put((byte) '0').put((byte) '1')
				.putShort((short) 3).putShort((short) 2).putInt(item).putInt(price)
				.put((byte) '1').put((byte) '1').put((byte) '0').put((byte) '2').putInt(100_001).put((byte) '6')
				.putInt(70_002).put((byte) '1').putInt(65_536).put((byte) '2').array();
	}

	/**
	 * Applies the byte order the app reads, since a ByteBuffer defaults to big-endian.
	 */
	private static ByteBuffer le(byte[] b) {
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Binds to a loopback port chosen by the system (port 0), so tests never clash on a fixed
	 * port.
	 */
	private static ServerSocket listen() throws Exception {
		ServerSocket s = new ServerSocket();
		s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		return s;
	}

	@Test
	public void fullAndSimpleRecordsAreReadAtTheirOffsets() {
		// Only parseReceivedMessage is used, so the client gets port 0, no addresses and nulls,
		// and no connection is made.
		AuctionInfo a = (AuctionInfo) new ActivedSocketClient(0, new String[0], null, null)
				.parseReceivedMessage(le(fullRecord(70_001, 1_234_567)));
		assertEquals("01", a.getCode());
		assertEquals(3, a.getPlaceNo());
		assertEquals(2, a.getLaneNo());
		assertEquals(70_001, a.getItemNo());
		assertEquals(1_234_567, a.getPrice());
		// The four flag bytes come back as chars and are joined here to compare them in order:
		// correction, start, sellout, lamp.
		assertEquals("1102", "" + a.getFlagCorrection() + a.getFlagStart() + a.getFlagSellout() + a.getFlagLamp());
		assertEquals(100_001, a.getLastMemberNo());
		assertEquals('6', a.getSeri());
		assertEquals(70_002, a.getNextItemNo());
		assertEquals('1', a.getState());
		// 65 536 does not fit in a short, so this checks that the start price is read as a full
		// four-byte int.
		assertEquals(65_536, a.getStartPrice());
		assertEquals('2', a.getInSeri());

		// The simple record is the first 14 bytes of the full one, ending with the price.
		byte[] simple = new byte[14];
		System.arraycopy(fullRecord(70_001, 1_234_567), 0, simple, 0, 14);
		SimpleAuctionInfo s = (SimpleAuctionInfo) new DeactivedSocketClient(0, new String[0], null, null).parseReceivedMessage(le(simple));
		assertEquals(3, s.getPlaceNo());
		assertEquals(2, s.getLaneNo());
		assertEquals(70_001, s.getItemNo());
		assertEquals(1_234_567, s.getPrice());
	}

	@Test
	public void aBidIsEighteenLittleEndianBytes() {
		PlaceBitInfo bid = new PlaceBitInfo();
		bid.setPlaceNo((short) 3);
		// 258 is 0x0102, two different bytes, so a swapped byte order in the lane short would show
		// up.
		bid.setLaneNo((short) 258);
		bid.setItemNo(70_001);
		bid.setPrice(1_234_567);
		bid.setMemberNo(100_001);
		// Two code chars, the place and lane shorts, then the item, price and member ints:
		// 2+2+2+4+4+4 = 18 bytes.
		byte[] expected = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put((byte) '1').put((byte) '1')
				.putShort((short) 3).putShort((short) 258).putInt(70_001).putInt(1_234_567).putInt(100_001).array();
		assertArrayEquals(expected, bid.getRawData());
	}

	@Test
	public void recordsSplitOverReadsArriveWhole() throws Exception {
		byte[] first = fullRecord(101, 500), second = fullRecord(102, 800);
		try (ServerSocket lane = listen()) {
			Thread writer = new Thread(() -> {
				try (Socket s = lane.accept()) {
					OutputStream out = s.getOutputStream();
					// The first record arrives as 10 bytes and then 23 after a pause, with the
					// second record right behind it, so the client has to join the pieces and
					// split the stream into two 33-byte records.
					out.write(first, 0, 10);
					out.flush();
					Thread.sleep(100);
					out.write(first, 10, 23);
					out.write(second); // the next record right behind
					out.flush();
					// Keeps the socket open so the client's reads are not ended by an early close.
					Thread.sleep(2000);
				} catch (Exception e) {
					// closed
				}
			});
			writer.setDaemon(true);
			writer.start();

			List<byte[]> received = new CopyOnWriteArrayList<>();
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message m) {
					assertEquals(SocketClient.MSG_SOCKETS_STATUS_RECEIVED, m.what);
					// Every message must carry the index passed to read, 7, which tells one lane's
					// data from another's.
					assertEquals(7, m.getData().getInt("SocketClientIndex"));
					received.add(m.getData().getByteArray("ReadData"));
				}
			};
			ActivedSocketClient client = new ActivedSocketClient(lane.getLocalPort(), new String[] {"127.0.0.1"}, null, null);
			client.connect(0, new SocketConnectionCallback() {
				// Reading begins only from the success callback, after the connection is made.
				public void onConnectSuccessfully() { client.read(handler, 7); }
				public void onConnectionFailed() { }
				public void onClosed() { }
			});
			AppDriver.waitFor(() -> received.size() >= 2, 5000);
			// waitFor's result is not asserted, so close always runs and the size check then
			// reports the real count.
			client.close(true);
			assertEquals(2, received.size());
			assertArrayEquals(first, received.get(0));
			assertArrayEquals(second, received.get(1));
		}
	}

	@Test
	public void aSilentLaneIsADropAfterTheReadingTimeout() throws Exception {
		try (ServerSocket lane = listen()) { // connects, never sends
			List<Integer> codes = new CopyOnWriteArrayList<>();
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message m) {
					codes.add(m.what);
				}
			};
			ActivedSocketClient client = new ActivedSocketClient(lane.getLocalPort(), new String[] {"127.0.0.1"}, null, null);
			// A 300 ms reading timeout turns the silent lane into a single DROPPED message well
			// within the three-second wait.
			client.setReadingTimeout(300);
			client.connect(0, new SocketConnectionCallback() {
				public void onConnectSuccessfully() { client.read(handler, 0); }
				public void onConnectionFailed() { }
				public void onClosed() { }
			});
			AppDriver.waitFor(() -> !codes.isEmpty(), 3000);
			client.close(true);
			// Exactly one status code, and no RECEIVED message, may arrive.
			assertEquals(List.of(SocketClient.MSG_SOCKETS_STATUS_DROPPED), codes);
		}
	}

	@Test
	public void aRecordReachesItsLaneAfterAnotherLaneIsRemoved() throws Exception {
		SystemInfo saved = RealCarAuctionApplication.systemInfo;
		try (ServerSocket check = listen(); ServerSocket laneA = listen(); ServerSocket laneB = listen()) {
			// The check port points at a listening socket so SocketsManagement can reach Reading,
			// and the long InspectTime stops it from dropping in the meantime.
			RealCarAuctionApplication.systemInfo = new SystemInfo("<result><Status>0</Status><CheckPortNo>" + check.getLocalPort()
					+ "</CheckPortNo><InspectTime>60000</InspectTime></result>");
			List<Object> events = new CopyOnWriteArrayList<>();
			// Status changes and lane records share one events list: statuses arrive as
			// SocketsStatus values, records as the lane name each client was given.
			SocketsManagement sockets = new SocketsManagement(events::add, new String[] {"127.0.0.1"});
			SocketClient a = new ActivedSocketClient(laneA.getLocalPort(), new String[] {"127.0.0.1"}, "A", (lane, info) -> events.add(lane));
			SocketClient b = new ActivedSocketClient(laneB.getLocalPort(), new String[] {"127.0.0.1"}, "B", (lane, info) -> events.add(lane));
			a.setEnable(true);
			b.setEnable(true);
			sockets.addSocketClient(a, false);
			sockets.addSocketClient(b, false);
			sockets.start();
			assertTrue(AppDriver.waitFor(() -> events.contains(SocketsStatus.Reading), 5000));
			// Lane B's connection is taken only after Reading; removing lane A must then leave B
			// reading, so the record written to B shows up as "B".
			try (Socket toB = laneB.accept()) {
				sockets.removeSocketClient(a);
				toB.getOutputStream().write(fullRecord(101, 500));
				assertTrue(AppDriver.waitFor(() -> events.contains("B"), 3000));
			}
			sockets.stop();
		} finally {
			// Restored in finally so that even a failed test leaves the static configuration as it
			// was.
			RealCarAuctionApplication.systemInfo = saved;
		}
	}
}
