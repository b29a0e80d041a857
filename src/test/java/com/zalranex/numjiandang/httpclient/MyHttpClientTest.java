/*
 * Runs MyHttpClient against a local JDK HTTP server that answers /ok with 200 and a JSON body, and
 * any other path with 404 and the text missing. A LoadDatahandler wrapped in
 * MyAsyncHttpResponseHandler records each callback so their order can be checked. The url tests
 * set or clear the numjiandang.server system property to see which hosts are rewritten to that
 * server. tearDown clears the property so one test's value cannot reach the next.
 */
package com.zalranex.numjiandang.httpclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyHttpClientTest {

    private HttpServer server;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which request reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean ok = exchange.getRequestURI().getPath().equals("/ok");
                // The response length is sent in the headers, so it is taken from the UTF-8 bytes;
                // the Chinese text makes that differ from the string length.
                byte[] body = (ok ? "{\"status\":\"1\",\"info\":\"成功\"}" : "missing").getBytes("UTF-8");
                exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("numjiandang.server");
    }

    private void request(String path) throws InterruptedException {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        MyHttpClient.getInstance(RuntimeEnvironment.getApplication()).get(url,
                new MyAsyncHttpResponseHandler(new LoadDatahandler() {
                    @Override
                    public void onSuccess(String content) {
                        calls.add("success " + content);
                    }

                    @Override
                    public void onFailure(String error, String msg) {
                        calls.add("failure " + (error != null) + " " + msg);
                    }

                    @Override
                    public void onFinish() {
                        calls.add("finish");
                    }
                }));
        // The callbacks arrive through the main looper, so it is idled every 25 ms until finish is
        // recorded or 200 rounds, about 5 seconds, have passed.
        for (int i = 0; i < 200 && !calls.contains("finish"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void successBodyReachesHandler() throws InterruptedException {
        request("/ok");
        assertEquals("success {\"status\":\"1\",\"info\":\"成功\"}", calls.get(0));
        assertEquals("finish", calls.get(1));
    }

    @Test
    public void errorStatusIsFailure() throws InterruptedException {
        request("/nothing");
        // true shows that an error value was passed, and the message is the 404 body.
        assertEquals("failure true missing", calls.get(0));
        assertEquals("finish", calls.get(1));
    }

    @Test
    public void urlRewritesKnownHostsWhenServerIsSet() {
        System.setProperty("numjiandang.server", "http://127.0.0.1:18080");
        // The numeric backend host and the weather API host are both rewritten to the set server,
        // with path and query kept, while an unknown host is left as it is.
        assertEquals("http://127.0.0.1:18080/777index.php/home/index/getGroup",
                MyHttpClient.url("http://203.0.113.1/777index.php/home/index/getGroup"));
        assertEquals("http://127.0.0.1:18080/search/weather/?reqtype=text",
                MyHttpClient.url("http://api2.sinaapp.com/search/weather/?reqtype=text"));
        assertEquals("http://example.org/a", MyHttpClient.url("http://example.org/a"));
    }

    @Test
    public void urlIsUnchangedWithoutServer() {
        System.clearProperty("numjiandang.server");
        // Without the property, the URL comes back unchanged.
        assertEquals("http://203.0.113.12/Uploads/Download/a.png",
                MyHttpClient.url("http://203.0.113.12/Uploads/Download/a.png"));
    }
}
