/*
 * Runs a local HTTP server that gives web pages the font files cached by FontDownloadManager. One
 * eager singleton holds the server. startServer binds the default port, or a system-chosen one if
 * that fails, registers the root, index and font handlers, and then stores the bound port in the
 * static port field from a background thread. The font handler maps the last segment of the
 * request path to a file in the cache folder and refuses any path that resolves outside it.
 */
package com.quadavio.webviewcore.webviewapp;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.locale.FontDownloadManager;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.ThrowableExt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Scanner;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地http服务器，向web端提供缓存的字体文件
 */
public class WebviewHttpServer {
    private static WebviewHttpServer s_instance = new WebviewHttpServer();
    /**
     * Remains 0 until the background thread in startServer reads the bound port, so a read
     * straight after startServer may still see 0.
     */
    public static int port = 0;
    /**
     * Set only after a successful start, which makes later startServer calls do nothing;
     * stopServer leaves it set.
     */
    private static boolean isStarted = false;
    private HttpServer mHttpServer = null;
    /**
     * Answers GET with a fixed text; other methods get no response from this handler.
     */
    private HttpHandler rootHandler = new HttpHandler() {
        @Override
        public void handle(HttpExchange httpExchange) {
            // Handle http request
            // 根据不同的requestMethod，执行一些相应操作
            if (httpExchange.getRequestMethod().equals("GET")){
                sendResponse(httpExchange, "Welcome to local server");
            }
        }
    };
    /**
     * Answers GET with fixed text; for POST it parses the body as JSON and sends it back
     * re-serialized, and invalid JSON only prints a stack trace without replying.
     */
    private HttpHandler messageHandler = new HttpHandler() {
        @Override
        public void handle(HttpExchange httpExchange) {
            // Handle http request
            // 根据不同的requestMethod，执行一些相应操作
            if (httpExchange.getRequestMethod().equals("GET")){
                sendResponse(httpExchange, "Would be all messages(stringified json)");
            } else if (httpExchange.getRequestMethod().equals("POST")){
                // 将post过来的json，从服务器直接返回给web
                InputStream requestBody = httpExchange.getRequestBody();
                String str = streamToString(requestBody);
                try {
                    JSONObject data = new JSONObject(str);
                    sendResponse(httpExchange, data.toString());
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private HttpHandler fontHandler = new HttpHandler() {
        @Override
        public void handle(HttpExchange httpExchange) {

            // Added before any response headers are sent, so pages from any origin can read the
            // font response.
            httpExchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
            if (httpExchange.getRequestMethod().equals("GET")){
                String fontCachePath = FontDownloadManager.INSTANCE.getFontCachePath();

                try {
                    URI u = httpExchange.getRequestURI();
                    ULog.d("get request uri as:" + u);
                    // Only the last path segment names the file: "/font/a/b.ttf" splits to ["",
                    // "font", "a", "b.ttf"] and looks up b.ttf. The URI string includes any query,
                    // so "x.ttf?v=1" becomes part of the name.
                    String[] args = u.toString().split("/");
                    if (args.length > 1) {
                        String fontFilePath = fontCachePath + "/" + args[args.length - 1];
                        File file = new File(fontFilePath);
                        // The canonical path must stay under the cache folder and the file must
                        // exist; otherwise the reply is 404 with length -1, which means no body.
                        if (isInsideFolder(new File(fontCachePath + "/"), file) && file.exists()) {
                            ULog.d("font file found: " + fontFilePath);
                            FileInputStream downloadFile = new FileInputStream(file);
                            try {
                                sendResponse(httpExchange, downloadFile);
                            } finally {
                                downloadFile.close();
                            }
                        } else {
                            ULog.e("font not found: " + fontFilePath);
                            httpExchange.sendResponseHeaders(404, -1);
                            httpExchange.getRequestBody().close();
                        }
                    }
                }catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (httpExchange.getRequestMethod().equals("POST")){
               // Do nothing
            }
        }
    };

    public static synchronized WebviewHttpServer getInstance() {
        return s_instance;
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The trailing separator
     * stops "/c/fonts2/x" from matching the base "/c/fonts".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private String streamToString(InputStream is) {
        // The \A delimiter matches only the start of input, so the whole stream is read as one
        // token; an empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private void sendResponse(HttpExchange httpExchange, String responseText) {
        try {
            byte[] responseBytes = responseText.getBytes(Charset.forName("UTF-8"));
            // The length counts encoded bytes, not characters; "é" is one character but two bytes.
            httpExchange.sendResponseHeaders(200, responseBytes.length);
            OutputStream os = httpExchange.getResponseBody();
            os.write(responseBytes);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendResponse(HttpExchange httpExchange, InputStream inputStream) {
        try {
            // A length of 0 selects chunked transfer, because the size is not set before the file
            // is read; the whole file is buffered in memory and then written.
            httpExchange.sendResponseHeaders(200, 0);

            ByteArrayOutputStream output  = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer, 0, buffer.length)) != -1){
                output.write(buffer, 0, length);
            }
            output.flush();
            byte[] bytes = output.toByteArray();

            OutputStream os = httpExchange.getResponseBody();
            os.write(bytes);
            os.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startServer() {
        if (isStarted)
            return;
        try {
            // If the default port cannot be bound, port 0 below lets the system pick a free one.
            mHttpServer = HttpServer.create(new InetSocketAddress(Constants.HG_DEFAULT_LOCAL_SERVER_PORT), 0); // default port: 51596
        } catch(IOException e) {
            e.printStackTrace();
            ULog.d("create http server with default port failed");
            try {
                mHttpServer = HttpServer.create(new InetSocketAddress(0), 0); // try find a port calculate by system
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }

        try{
            // A cached thread pool runs exchanges on reused threads and creates new ones as
            // needed.
            mHttpServer.setExecutor(Executors.newCachedThreadPool());
            mHttpServer.createContext("/", rootHandler);
            mHttpServer.createContext("/index", rootHandler);
            mHttpServer.createContext("/font", fontHandler);
            mHttpServer.start();

            // Reads the port actually bound, which differs from the default after a fallback, and
            // publishes it through the static field.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InetSocketAddress addressInformation = mHttpServer.getAddress();
                        int portActual = addressInformation.getPort();
                        ULog.d("get hostname as:" + addressInformation.getHostName() + ", and port as:" + portActual);
                        port = portActual;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }}).start();
            isStarted = true;
        } catch (Exception e) {
            ULog.e("local http server start exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public void stopServer() {
        if(mHttpServer != null) {
            // A delay of 0 stops the server without waiting for open exchanges to finish.
            mHttpServer.stop(0);
        }
    }
}
