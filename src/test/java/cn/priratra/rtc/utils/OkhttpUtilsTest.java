package cn.priratra.rtc.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkhttpUtilsTest {

    @Test
    public void getSynReturnsTheBodyOrTheErrorCode() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write("pong".getBytes());
            }
        });
        server.start();
        try {
            HttpResp ok = OkhttpUtils.getInstance().getSyn("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            assertEquals(0, ok.errorCode);
            assertEquals("pong", ok.response);
        } finally {
            server.stop(0);
        }

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpResp refused = OkhttpUtils.getInstance().getSyn("http://127.0.0.1:" + closedPort + "/");
        assertEquals(Constant.CONNECT_TIMEOUT, refused.errorCode);
        assertEquals("", refused.response);
    }

    /** A chain whose first failures executions throw an IOException. */
    private static Interceptor.Chain chain(AtomicInteger executions, int failures) {
        Request request = new Request.Builder().url("http://127.0.0.1/").build();
        return (Interceptor.Chain) Proxy.newProxyInstance(Interceptor.Chain.class.getClassLoader(),
                new Class<?>[]{Interceptor.Chain.class}, (proxy, method, args) -> {
                    if (method.getName().equals("request")) {
                        return request;
                    }
                    if (executions.incrementAndGet() <= failures) {
                        throw new IOException("failure " + executions.get());
                    }
                    return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").build();
                });
    }

    @Test
    public void retryInterceptorExecutesAtMostExecutionCountTimes() throws Exception {
        OkhttpRetryInterceptor interceptor = new OkhttpRetryInterceptor.Builder().executionCount(3).retryInterval(1).build();
        AtomicInteger executions = new AtomicInteger();
        assertEquals(200, interceptor.intercept(chain(executions, 2)).code());
        assertEquals(3, executions.get());

        AtomicInteger failing = new AtomicInteger();
        try {
            interceptor.intercept(chain(failing, 5));
            throw new AssertionError("no failure");
        } catch (IOException last) {
            assertEquals("failure 3", last.getMessage());
        }
        assertEquals(3, failing.get());
    }
}
