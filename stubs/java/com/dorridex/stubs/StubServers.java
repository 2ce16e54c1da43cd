// Stand-in servers for the ones the code names (pay policy, pay recorder, resource update with
// its file downloads, and NTP), started in-process once per JVM. They speak the project's own
// ProtocolCodec format and compute their answers from the request and their small settings and
// data (stubs/resdata). The hosts file stubs/hosts points the code's host names at them.
package com.dorridex.stubs;

import com.dorridex.lib.protocol.PayChannelRequest;
import com.dorridex.lib.protocol.PayOrderRequest;
import com.dorridex.lib.protocol.PayOrderResponse;
import com.dorridex.lib.protocol.PayPolicyResponse;
import com.dorridex.lib.protocol.ProtocolCodec;
import com.dorridex.lib.protocol.ResourceFile;
import com.dorridex.lib.protocol.ResourceVersionRequest;
import com.dorridex.lib.protocol.ResourceVersionResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StubServers {

    /** The policy the pay-policy server answers: PayPolicyResponse.PAY_POLICY_NORMAL, FREE or FAIL. */
    public static volatile int payPolicy = PayPolicyResponse.PAY_POLICY_NORMAL;
    /** The pay orders the recorder received, in order. */
    public static final List<PayOrderRequest> recorded = Collections.synchronizedList(new ArrayList<PayOrderRequest>());
    /** The resource version the resource server offers, and the folder of the files it serves. */
    public static volatile int resVer = 2;
    public static volatile File resDataDir = new File("stubs/resdata");
    /** Whether file downloads honour a Range header; a server that ignores it sends the whole file. */
    public static volatile boolean rangeHonoured = true;
    /** Put before each file's local path in the answer ("../" makes paths that climb out). */
    public static volatile String localDir = "";
    /** How far the NTP server's clock is ahead of this machine's, and whether it answers at all. */
    public static volatile long ntpOffsetMillis = 60L * 60L * 1000L;
    public static volatile boolean ntpAnswering = true;

    private static final String RES_URL = "http://resource-server.example:9999/res";
    // seconds between the NTP epoch (1900) and the Unix epoch (1970)
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private static boolean started = false;

    private StubServers() {
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        // The codec's native side: the same library that HQGameLib.init loads.
        System.loadLibrary("future");

        HttpServer server9999 = HttpServer.create(new InetSocketAddress("127.0.0.1", 9999), 0);
        server9999.createContext("/HQRecorder/paypolicy", codecHandler(new Answer() {
            public Object answer(Object request) {
                return payPolicy((PayChannelRequest) request);
            }
        }));
        server9999.createContext("/HQRecorder/resupdate", codecHandler(new Answer() {
            public Object answer(Object request) throws IOException {
                return resourceVersion((ResourceVersionRequest) request);
            }
        }));
        server9999.createContext("/res/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        server9999.start();

        HttpServer server8888 = HttpServer.create(new InetSocketAddress("127.0.0.1", 8888), 0);
        server8888.createContext("/HQRecorder/payrecorder", codecHandler(new Answer() {
            public Object answer(Object request) {
                PayOrderRequest order = (PayOrderRequest) request;
                recorded.add(order);
                System.out.println("[recorder] pay order " + order.orderId + " status=" + order.status
                        + " hqPayCode=" + order.hqPayCode + " payChannelId=" + order.payChannelId
                        + " amount=" + order.amount + " extend3=" + order.extend3);
                return new PayOrderResponse();
            }
        }));
        server8888.start();

        final DatagramSocket ntpSocket = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"));
        Thread ntp = new Thread("stub-ntp") {
            @Override
            public void run() {
                serveNtp(ntpSocket);
            }
        };
        ntp.setDaemon(true);
        ntp.start();
        started = true;
    }

    interface Answer {
        Object answer(Object request) throws IOException;
    }

    /** Decodes the POSTed message with ProtocolCodec, and answers the serialized reply. */
    private static HttpHandler codecHandler(final Answer answer) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    byte[] body = exchange.getRequestBody().readAllBytes();
                    Object request = ProtocolCodec.getInstance().deserialize(body, body.length, false);
                    if (request == null) {
                        exchange.sendResponseHeaders(400, -1);
                        return;
                    }
                    byte[] reply = ProtocolCodec.getInstance().serialize(answer.answer(request), false);
                    exchange.sendResponseHeaders(200, reply.length);
                    exchange.getResponseBody().write(reply);
                } catch (Exception e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        };
    }

    static PayPolicyResponse payPolicy(PayChannelRequest request) {
        PayPolicyResponse response = new PayPolicyResponse();
        if (request.payChannelId.isEmpty()) {
            response.errorCode = 1;
            return response;
        }
        response.payChannel = request.payChannelId.get(0);
        response.policy = payPolicy;
        return response;
    }

    static ResourceVersionResponse resourceVersion(ResourceVersionRequest request) throws IOException {
        ResourceVersionResponse response = new ResourceVersionResponse();
        response.resVer = resVer;
        response.resUrl = RES_URL;
        File[] files = resDataDir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                ResourceFile rf = new ResourceFile();
                rf.serverPath = file.getName();
                rf.localPath = localDir + file.getName();
                rf.md5 = md5(Files.readAllBytes(file.toPath()));
                rf.size = file.length();
                rf.type = 0;
                response.resList.add(rf);
            }
        }
        return response;
    }

    /**
     * GET of a data file; a Range header "bytes=N-..." gets 206 and the file from N on, or 416 when
     * N is at or past the file's end (unless rangeHonoured is off: then 200 and the whole file).
     */
    private static void serveFile(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/res/".length());
            File file = new File(resDataDir, name);
            if (name.contains("/") || name.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] data = Files.readAllBytes(file.toPath());
            int from = 0;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (rangeHonoured && range != null && range.startsWith("bytes=")) {
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                if (from >= data.length) {
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
            }
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
            exchange.getResponseBody().write(data, from, data.length - from);
        } catch (IOException e) {
            // the client may read only the headers and close
        } finally {
            exchange.close();
        }
    }

    /** Answers each client packet as an NTP server does, with its clock ntpOffsetMillis ahead. */
    private static void serveNtp(DatagramSocket socket) {
        byte[] buffer = new byte[48];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if (!ntpAnswering || packet.getLength() < 48) {
                    continue;
                }
                long now = System.currentTimeMillis() + ntpOffsetMillis;
                byte[] reply = new byte[48];
                int version = (buffer[0] >> 3) & 0x7;
                reply[0] = (byte) ((version << 3) | 4); // LI 0, the client's version, mode 4 (server)
                reply[1] = 1; // stratum 1
                System.arraycopy(buffer, 40, reply, 24, 8); // originate = the request's transmit
                writeTimestamp(reply, 32, now); // receive
                writeTimestamp(reply, 40, now); // transmit
                socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000L + OFFSET_1900_TO_1970;
        long fraction = (millis % 1000L) * 0x100000000L / 1000L;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }

    static String md5(byte[] data) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
