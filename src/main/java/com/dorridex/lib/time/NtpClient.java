/*
 * Queries one NTP server over UDP and, on success, leaves the estimated current time in ntpTime as
 * Unix milliseconds. requestTime builds a 48-byte client request that carries the local send time
 * and waits up to five seconds for the reply. It then combines the reply's timestamps with elapsed
 * monotonic time to correct for network delay. readTimestamp and readUnsigned32 decode the 64-bit
 * fixed-point timestamps in the reply.
 */
package com.dorridex.lib.time;

import android.os.SystemClock;

import com.dorridex.lib.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class NtpClient {
  private static final int       NTP_PORT         = 123;
  private static final int       NTP_PACKET_SIZE  = 48;
  
  private static final int       NTP_MODE_CLIENT  = 3;
  
  private static final int       NTP_VERSION      = 3;
  
  // seconds between the NTP epoch (1900) and the Unix epoch (1970)
  private static final long      OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
  
  /**
   * This is meaningful only after requestTime returned true; a failed call leaves it as it was,
   * which is 0 for a new client.
   */
  long                           ntpTime;

  public final boolean requestTime(String ntpServerName){
    DatagramSocket socket = null;
    try {
      socket = new DatagramSocket();
      socket.setSoTimeout(5000);
      
      InetAddress address = InetAddress.getByName(ntpServerName);
      
      byte[] buffer = new byte[NTP_PACKET_SIZE];
      DatagramPacket request = new DatagramPacket(buffer, buffer.length,address,NTP_PORT);
      
      // The first byte packs leap indicator 0, version 3 and client mode 3: (0<<6)|(3<<3)|3 = 27.
      buffer[0]   = (byte) ((0 << 6) | (NTP_VERSION << 3) | NTP_MODE_CLIENT);
      
      long now = System.currentTimeMillis();
      long requestTicks = SystemClock.elapsedRealtime();
      long nowSeconds = now / 1000l;
      long nowAddOffset = nowSeconds + OFFSET_1900_TO_1970;
      
      // The transmit-timestamp seconds are written big-endian into bytes 40 to 43; the server
      // echoes this field back as the originate timestamp, which is read at offset 24 below.
      buffer[40] = (byte) (nowAddOffset >> 24);
      buffer[41] = (byte) (nowAddOffset >> 16);
      buffer[42] = (byte) (nowAddOffset >> 8);
      buffer[43] = (byte) nowAddOffset;
      
      // The millisecond remainder is scaled to a 32-bit fraction: 500 ms gives (500<<32)/1000 =
      // 2^31, whose top byte 0x80 goes into byte 44.
      long fraction = (now - (nowSeconds * 1000l) << 32) / 1000l;
      buffer[44] = (byte) (fraction >> 24);
      buffer[45] = (byte) (fraction >> 16);
      buffer[46] = (byte) (fraction >> 8);
      // The lowest fraction byte is filled at random instead of from the clock; it shifts the time
      // by far less than a millisecond.
      buffer[47] = (byte) (Math.random() * 255D);
      
      socket.send(request);
      
      // The reply is read into the same buffer, overwriting the request.
      DatagramPacket response = new DatagramPacket(buffer, buffer.length);
      socket.receive(response);
      // The local receive time is the send time plus the monotonic elapsed time, so changes to the
      // wall clock while waiting do not skew it.
      long responseTicks = now + (SystemClock.elapsedRealtime() - requestTicks);
      
      int ORIGINATE_OFFSET = 24;
      int RECEIVE_OFFSET   = 32;
      int TRANSMIT_OFFSET  = 40;
      
      long originateTime = readTimestamp(buffer, ORIGINATE_OFFSET);
      long receiveTime = readTimestamp(buffer, RECEIVE_OFFSET);
      
      // clock offset ((receive - originate) + (transmit - response)) / 2 applied to the local response time
      ntpTime = ((receiveTime - originateTime) + (readTimestamp(buffer, TRANSMIT_OFFSET) - responseTicks)) / 2L + responseTicks;
    } catch (Exception e) {
      Logger.e("time", e);
      // An unresolvable host, a timeout after 5000 ms or a send error all end here with false;
      // finally closes the socket on every path.
      return false;
    } finally {
      if (socket != null) {
        socket.close();
      }
    }
    return true;
  }
  
  private static long readUnsigned32(byte[] buffer, int offset){
    int b0 = buffer[offset + 0];
    int b1 = buffer[offset + 1];
    int b2 = buffer[offset + 2];
    int b3 = buffer[offset + 3];
   
    // Java bytes are signed, so a byte with the top bit set is mapped into 128 to 255; 0xFF, read
    // as -1, becomes 127 + 128 = 255.
    b0 = ((b0 & 0x80) == 0x80) ? (b0 & 0x7F) + 128 : b0;
    b1 = ((b1 & 0x80) == 0x80) ? (b1 & 0x7F) + 128 : b1;
    b2 = ((b2 & 0x80) == 0x80) ? (b2 & 0x7F) + 128 : b2;
    b3 = ((b3 & 0x80) == 0x80) ? (b3 & 0x7F) + 128 : b3;
    
    return ((long) b0 << 24) + ((long) b1 << 16) + ((long) b2 << 8)+ b3;
  }
  
  private static long readTimestamp(byte[] buffer, int offset) {
    long seconds  = readUnsigned32(buffer, offset);
    long fraction = readUnsigned32(buffer, offset + 4);
    // Seconds are moved from the 1900 epoch to 1970 before scaling, and the fraction becomes
    // milliseconds by multiplying by 1000 and then dividing by 2^32 in two steps; 0x80000000 gives
    // 500.
    return (seconds - OFFSET_1900_TO_1970) * 1000l + (fraction * 1000L / 65536L / 65536L);
  }
}
