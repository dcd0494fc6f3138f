// Stand-in for the internet time server the daily bonus asks (RootInfo modelSettings.timeServer, NTP on UDP port 123):
// an NTP server on this machine's loopback address that answers each request with this machine's clock.
package ntp;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;

public class LocalTimeServer {
	private static DatagramSocket socket;

	/** Starts answering on the loopback address, port 123 (needs root), on a daemon thread. The port is shared
	 * (SO_REUSEPORT): each process, or class loader, that starts this server answers beside the others. A port held
	 * without sharing belongs to an NTP server of this machine, which answers instead. */
	public static synchronized void start() {
		if (socket != null)
			return;
		try {
			DatagramSocket s = new DatagramSocket(null);
			s.setOption(StandardSocketOptions.SO_REUSEPORT, true);
			s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), NtpV3Packet.NTP_PORT));
			socket = s;
		} catch (BindException e) {
			return;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Thread thread = new Thread(LocalTimeServer::serve, "NTP stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	private static void serve() {
		NtpV3Impl request = new NtpV3Impl();
		while (true) {
			try {
				DatagramPacket in = request.getDatagramPacket();
				in.setLength(in.getData().length);
				socket.receive(in);
				TimeStamp now = TimeStamp.getCurrentTime();
				NtpV3Impl reply = new NtpV3Impl();
				reply.setMode(NtpV3Packet.MODE_SERVER);
				reply.setVersion(request.getVersion());
				reply.setStratum(1);
				reply.setReferenceTime(now);
				reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
				reply.setReceiveTimeStamp(now);
				reply.setTransmitTime(now);
				DatagramPacket out = reply.getDatagramPacket();
				out.setSocketAddress(in.getSocketAddress());
				socket.send(out);
			} catch (IOException e) {
				return;
			}
		}
	}
}
