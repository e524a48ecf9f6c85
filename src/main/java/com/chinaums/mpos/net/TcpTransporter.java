/*
 * Sends one request frame over a new TCP connection to the configured front host and returns the
 * single length-prefixed reply. The public overloads resolve host, port and read timeout. The
 * private sendAndRecv then connects, records the local IP in SessionManager, and writes the data
 * in chunks. It reads a 4-byte length and then that many bytes, and closes everything. An optional
 * ProgressUpdateInterface receives SENDING, WAITING and RECEIVING updates as the exchange
 * proceeds.
 */
package com.chinaums.mpos.net;

import com.chinaums.mpos.R;
import com.chinaums.mpos.app.ConfigManager;
import com.chinaums.mpos.app.MyApplication;
import com.chinaums.mpos.app.NetManager;
import com.chinaums.mpos.app.SessionManager;
import com.chinaums.mpos.util.ByteUtil;
import com.chinaums.mpos.util.MyLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class TcpTransporter {
    /**
     * Connect timeout in milliseconds; the read timeout is passed separately.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;

    public static interface ProgressUpdateInterface {
        public abstract void onProgressUpdate(ProgressValue pv);
    }

    public static class ProgressValue {
        public Direction dir;
        public int progress;
    }

    public static enum Direction {
        SENDING,
        RECEIVING,
        WAITING,
    }

    public byte[] sendAndRecv(byte[] data, ProgressUpdateInterface update) throws Exception {
        return sendAndRecv(data, NetManager.TIMEOUT.NORMAL.getValue(), update);
    }

    public byte[] sendAndRecv(byte[] data, int readTimeout, ProgressUpdateInterface update) throws Exception {
        String host = ConfigManager.getProperty("front.host");
        String sport = ConfigManager.getProperty("front.port");
        int port;
        // A missing or non-numeric front.port is reported with the innerConfigError message,
        // keeping the parse failure as the cause.
        try {
            port = Integer.parseInt(sport);
        } catch (Exception ex) {
            throw new Exception(MyApplication.active_context.getResources().getString(R.string.innerConfigError), ex);
        }

        return sendAndRecv(host, port, data, CONNECT_TIMEOUT, readTimeout, update);
    }

    private byte[] sendAndRecv(String host, int port, byte[] data, int connectTimeout, int readTimeout, ProgressUpdateInterface update) throws Exception {
        Socket sock = new Socket();
        InputStream is = null;
        OutputStream os = null;
        int packetLength;
        byte[] packet;


        try {
            // Records whether connect succeeded, so a timeout is reported either as a
            // TimeoutException during the exchange or as a plain connect failure.
            boolean connected = false;
            try {
                InetSocketAddress addr = new InetSocketAddress(host, port);
                MyLog.d("Connecting to {}", addr);
                sock.connect(addr, connectTimeout);
                connected = true;
                //保存下请求的手机的ip地址
                sock.setSoTimeout(readTimeout);
                String ip = sock.getLocalAddress().toString();
                // InetAddress.toString puts a slash before the literal address when no host name
                // is known; it is stripped so only the address is stored.
                if (ip.startsWith("/"))
                    ip = ip.substring(1);
                SessionManager.setDeviceIp(ip);
                os = sock.getOutputStream();
                send(os, data, update);
                os.flush();
                if (update != null) {
                    ProgressValue pv = new ProgressValue();
                    pv.dir = Direction.WAITING;
                    pv.progress = 0;
                    update.onProgressUpdate(pv);
                }

                is = sock.getInputStream();
                // The length prefix is read without progress reports, so RECEIVING percentages
                // count only body bytes.
                packetLength = ByteUtil.bytesToInt(recv(is, 4, null));
                MyLog.d("Packet length: " + packetLength);
                packet = recv(is, packetLength, update);
                MyLog.d("Received data from " + addr);
            } catch (InterruptedIOException ex) {
                if (connected) {
                    throw new TimeoutException(MyApplication.getResString(R.string.connect_timeout), ex);
                } else {
                    throw new Exception(MyApplication.getResString(R.string.connect_timeout), ex);
                }
            } catch (IOException ex) {
                // Any other I/O failure, including EOFException from a short reply, becomes an
                // Exception with the connect_error message.
                throw new Exception(MyApplication.getResString(R.string.connect_error), ex);
            }
        } finally {
            // Close failures are only printed, so they never replace the result or an exception
            // already thrown.
            if (sock != null) {
                try {
                    sock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return packet;
    }

    /**
     * Writes in 1024-byte chunks and reports the cumulative percentage after each one; 2500 bytes
     * go out as 1024, 1024 and 452, reporting 40, 81 and 100. Empty data writes and reports
     * nothing.
     */
    private void send(OutputStream os, byte[] data, ProgressUpdateInterface update) throws IOException {
        int hasSent = 0;
        int count = 1024;
        while (hasSent < data.length) {
            if (hasSent + count > data.length)
                count = data.length - hasSent;
            os.write(data, hasSent, count);
            hasSent += count;
            if (update != null) {
                ProgressValue pv = new ProgressValue();
                pv.dir = Direction.SENDING;
                pv.progress = hasSent * 100 / data.length;
                update.onProgressUpdate(pv);
            }
        }
    }

    /**
     * Reads exactly length bytes. The buffer starts at no more than 8192 bytes and doubles, capped
     * at length, whenever it fills; for 20000 it grows 8192, 16384, 20000, so the returned array
     * is exactly length long. Zero returns an empty array, and a negative length throws
     * IOException.
     */
    private byte[] recv(InputStream is, int length, ProgressUpdateInterface update) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid packet length: " + length);
        }
        byte[] buf = new byte[Math.min(length, 8192)];
        int hasRead = 0;
        while (hasRead < length) {
            if (hasRead == buf.length) {
                buf = Arrays.copyOf(buf, (int) Math.min((long) length, (long) buf.length * 2));
            }
            int read = is.read(buf, hasRead, buf.length - hasRead);
            // 连接在数据读完之前被关闭
            if (read < 0) {
                throw new EOFException();
            }
            hasRead += read;
            if (update != null) {
                ProgressValue pv = new ProgressValue();
                pv.dir = Direction.RECEIVING;
                pv.progress = hasRead * 100 / length;
                update.onProgressUpdate(pv);
            }
        }
        return buf;
    }
}
