// Stand-in for the tracking SDK's measurement server, which can't be had here: a small HTTP server
// on 127.0.0.1 that records the form values of each post and answers 200, or the code that a
// test's own call to answer sets.
package jp.co.evtelin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MeasurementServerStandIn
{
    private final HttpServer server;
    private final List<List<String>> posts = new CopyOnWriteArrayList<List<String>>();
    private volatile int status = 200;

    public MeasurementServerStandIn() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                List<String> values = new ArrayList<String>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&"))
                {
                    values.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
                }
                posts.add(values);
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Each post's form values, in the order received. */
    public List<List<String>> posts()
    {
        return posts;
    }

    /** For a test's own call: the status code of the answers from now on. */
    public void answer(int status)
    {
        this.status = status;
    }

    public void stop()
    {
        server.stop(0);
    }
}
