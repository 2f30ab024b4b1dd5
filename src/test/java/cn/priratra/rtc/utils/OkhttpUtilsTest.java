/*
 * Checks OkhttpUtils' synchronous and asynchronous GET and POST against a local echo server,
 * UploadLogHttpUtils.postFile's tagging, and OkhttpRetryInterceptor. getSyn returns an HttpResp:
 * errorCode 0 with the body on success, or an empty response with Constant.CONNECT_TIMEOUT for a
 * refused connection and Constant.RECEIVE_TIMEOUT for a read timeout. Asynchronous callbacks are
 * reflective proxies that push either the data or "fail " plus the exception message into a queue,
 * which the test polls with a 10-second limit.
 */
package cn.priratra.rtc.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.FormBody;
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
        HttpServer server = echoServer(new LinkedBlockingQueue<>());
        try {
            // The echo server answers with the method, a space and the empty body.
            HttpResp ok = OkhttpUtils.getInstance().getSyn("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            assertEquals(0, ok.errorCode);
            assertEquals("GET ", ok.response);
        } finally {
            server.stop(0);
        }

        int closedPort;
        // The port is bound and released at once, so nothing listens there and the connection is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        HttpResp refused = OkhttpUtils.getInstance().getSyn("http://127.0.0.1:" + closedPort + "/");
        assertEquals(Constant.CONNECT_TIMEOUT, refused.errorCode);
        assertEquals("", refused.response);

        // A server that accepts and never answers: each execution times out, and the client's retry
        // interceptor makes three.
        List<Socket> accepted = new CopyOnWriteArrayList<>();
        try (ServerSocket silent = new ServerSocket(0)) {
            // Keeps every accepted socket open so the client gets no answer rather than a closed
            // connection; the loop ends when closing silent makes accept throw.
            new Thread(() -> {
                try {
                    while (true) {
                        accepted.add(silent.accept());
                    }
                } catch (IOException closed) {
                }
            }).start();
            HttpResp timedOut = OkhttpUtils.getInstance().getSyn("http://127.0.0.1:" + silent.getLocalPort() + "/");
            assertEquals(Constant.RECEIVE_TIMEOUT, timedOut.errorCode);
            assertEquals(3, accepted.size());
        }
    }

    /** A server on 127.0.0.1 that answers "/" with the method and body, and anything else with 404. */
    private static HttpServer echoServer(BlockingQueue<Object> tags) throws IOException {
        // A backlog of 0 lets the system choose its default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Records the tags of calls running on UploadLogHttpUtils' client at the moment a
            // request arrives, before answering, so the upload test can read postFile's tag.
            for (Call call : UploadLogHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
                tags.add(call.request().tag());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read gives -1 at end of stream, which stops the loop; a zero-length read would stop
            // it too.
            for (int read; (read = exchange.getRequestBody().read(buffer)) > 0; ) {
                body.write(buffer, 0, read);
            }
            byte[] answer = (exchange.getRequestMethod() + " " + body).getBytes();
            boolean found = exchange.getRequestURI().getPath().equals("/");
            // A length of -1 sends the 404 with no body at all.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? answer.length : -1);
            if (found) {
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** A callback that puts the data, or the failure's message, in the queue. */
    private static <T> T callback(Class<T> type, BlockingQueue<Object> results) {
        // Every method called on the proxy, whatever its name, records its first argument. An
        // Exception becomes "fail " plus its message, so a 404 answer shows up as "fail 404".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            results.add(args[0] instanceof Exception ? "fail " + ((Exception) args[0]).getMessage() : args[0]);
            return null;
        }));
    }

    @Test
    public void asyncCallsReachTheServerAndNon2xxAnswersFail() throws Exception {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        HttpServer server = echoServer(new LinkedBlockingQueue<>());
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        OkhttpUtils.ResultCallback answer = callback(OkhttpUtils.ResultCallback.class, results);
        try {
            OkhttpUtils.getInstance().get(url + "/", answer);
            assertEquals("GET ", results.poll(10, TimeUnit.SECONDS));
            OkhttpUtils.getInstance().post(url + "/", new FormBody.Builder().add("a", "1").build(), answer);
            assertEquals("POST a=1", results.poll(10, TimeUnit.SECONDS));
            OkhttpUtils.getInstance().get(url + "/missing", answer);
            assertEquals("fail 404", results.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void uploadPostsTheFileTaggedWithItsName() throws Exception {
        File file = File.createTempFile("upload", ".copy");
        file.deleteOnExit();
        Files.write(file.toPath(), "line\n".getBytes());
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        BlockingQueue<Object> tags = new LinkedBlockingQueue<>();
        HttpServer server = echoServer(tags);
        try {
            UploadLogHttpUtils.getInstance().postFile("http://127.0.0.1:" + server.getAddress().getPort() + "/", file,
                    file.getName(), callback(UploadLogHttpUtils.ResultCallback.class, results));
            assertEquals("POST line\n", results.poll(10, TimeUnit.SECONDS));
            // No wait is needed, because the handler stored the tag before answering, and the
            // callback result was already taken.
            assertEquals(file.getName(), tags.poll());
        } finally {
            server.stop(0);
        }
    }

    /** A chain whose first failures executions throw an IOException. */
    private static Interceptor.Chain chain(AtomicInteger executions, int failures) {
        // request() returns a fixed request; any other method counts as one execution. The first
        // failures executions throw IOException "failure n", and later ones return a 200 response.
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
    public void retryInterceptorAnswersOnceAFailedCallSucceeds() throws Exception {
        // With two failures and an executionCount of 3, the third execution succeeds, so the
        // interceptor returns 200 after exactly three tries; a retryInterval of 1 keeps the waits
        // short.
        OkhttpRetryInterceptor interceptor = new OkhttpRetryInterceptor.Builder().executionCount(3).retryInterval(1).build();
        AtomicInteger executions = new AtomicInteger();
        assertEquals(200, interceptor.intercept(chain(executions, 2)).code());
        assertEquals(3, executions.get());
    }
}
