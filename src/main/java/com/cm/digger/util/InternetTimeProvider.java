package com.cm.digger.util;

import java.net.InetAddress;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class InternetTimeProvider {

	/**
	 * Returns the server's NTP transmit time in epoch milliseconds, or 0 when lookup or the
	 * request fails or no answer comes within 5 seconds.
	 */
	public static long getCurrentInternetTime(String timeServer) {
		long time = 0;
		try {
			NTPUDPClient timeClient = new NTPUDPClient();
			timeClient.setDefaultTimeout(5000);
			InetAddress inetAddress;
			inetAddress = InetAddress.getByName(timeServer);
			TimeInfo timeInfo = timeClient.getTime(inetAddress);
			time = timeInfo.getMessage().getTransmitTimeStamp().getTime();
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
		
		return time;
	}
}
