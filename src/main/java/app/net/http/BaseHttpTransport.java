/*
 * Sends one trade request over an HttpURLConnection for each computeCode call. The ProtocolHandler
 * registered for the request's short code builds the target URL and body and later parses the
 * reply. The handler reads the URL base through getFullUrl, which buildFullUrl assembles once both
 * setBaseUrl and setPath have supplied non-empty values. Timeout, proxy and cookie are instance
 * state shared by every call; when usesCookies returns true, the cookie can be replaced from
 * response headers. Results reach the caller only through the request's TradeCallback, and the
 * returned byte is 1 when an I/O step fails and 0 otherwise.
 */
package app.net.http;

import android.text.TextUtils;

import app.ssl.SslSocketFactoryProvider;
import app.trade.TradeHandlerFactory;
import app.trade.TradeRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * 实现Http连接的最基本抽象功能
 */
public abstract class BaseHttpTransport implements HttpTransport {
    /**
     * Built once in the static block below with default key and trust managers (the null
     * arguments) and a new SecureRandom; set to null if any step throws.
     */
    private static SSLContext sslContext;

    static {
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
            sslContext = null;
        }
    }

    /**
     * The three strings start empty rather than null, so buildFullUrl's "".equals checks and the
     * Cookie header work before any setter runs.
     */
    private String baseUrl = "";
    private String path = "";
    private String cookie = "";
    /**
     * Stays null until both baseUrl and path are non-empty.
     */
    private String fullUrl;
    private String charset = "UTF-8";
    /**
     * Created on first use by getScheduler.
     */
    private ScheduledThreadPoolExecutor scheduler;
    private Proxy proxy;
    /**
     * Keyed by the short code given to computeCode; an unregistered code yields null from
     * getHandler.
     */
    private Map<Short, TradeHandlerFactory.TradeOptions> handlers = new HashMap();

    /**
     * In milliseconds and used for the connect, read and write timeouts; it is narrowed to int
     * when applied to the connection.
     */
    long timeout = 35000;

    /**
     * 连接超时时间设置
     * @param timeout   超时时间
     */
    @Override public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * 创建请求
     * @param callback  回掉函数
     * @return  请求
     */
    @Override
    public TradeRequest createRequest(TradeRequest.TradeCallback callback) {
        // The properties map is null, so the new request starts without any properties from this
        // call.
        return new DefaultBodyRequest(null, callback);
    }

    /**
     * 返回地址
     * @return
     */
    @Override
    public String getFullUrl() {
        return this.fullUrl;
    }


    /**
     * 构建交易的URL地址，由 baseUrl 和 path 拼接成 full Url，两者之后都补上 "/"
     */
    private void buildFullUrl() {
        if (!"".equals(this.baseUrl) && !"".equals(this.path)) {
            String fullUrl = this.baseUrl;
            if (!this.baseUrl.endsWith("/")) {
                fullUrl = fullUrl + "/";
            }
            fullUrl = fullUrl + this.path;
            if (!this.path.endsWith("/")) {
                fullUrl = fullUrl + "/";
            }
            this.fullUrl = fullUrl;
        }
    }

    /**
     * 设置URL
     * @param path
     */
    @Override
    public void setPath(String path) {
        // If path is set before baseUrl, fullUrl stays unchanged until setBaseUrl succeeds.
        this.path = path;
        buildFullUrl();
    }

    /**
     * 设置安全的SSL，此实现中不做任何处理
     * @param sslContext
     */
    @Override public void setSslContext(SSLContext sslContext) {
    }

    /**
     * A null argument is ignored.
     */
    @Override
    public void setBaseUrl(String baseUrl) throws MalformedURLException {
        if (baseUrl != null) {
            // The URL object is built only to validate the string: malformed input throws
            // MalformedURLException before the field changes.
            new URL(baseUrl);
            this.baseUrl = baseUrl;
            buildFullUrl();
        }
    }

    /**
     * Runs the whole exchange for one code on the calling thread. The handler sizes and fills the
     * body, the body text becomes the URL, the connection is configured and the body is written,
     * then the reply is parsed. Callbacks fire in this order: onFinished after preparation,
     * onCancelled before the response code is read, then onResult for 200, onProgress for other
     * codes, or onError for an IOException. If the request is cancelled, onStart is called in
     * place of any of those last three.
     */
    @Override
    public byte computeCode(short code, TradeRequest request) {
        TradeRequest.TradeCallback cb = request.getCallback();
        WritableByteChannel wch = null;
        int ret = 0;
        try {
            // The catch below handles only IOException, so an unregistered code or a request that
            // is not a BodyRequest propagates as an unchecked exception.
            ProtocolHandler handler = (ProtocolHandler)getHandler(code);
            BodyRequest br = (BodyRequest)request;
            // A negative estimate leaves requestBuffer null. A GET handler returns 0, so an empty
            // buffer is allocated and nothing is written.
            int requestLength = handler.estimateBodyLength(code, request);
            ByteBuffer requestBuffer = null;
            if (requestLength >= 0) {
                requestBuffer = ByteBuffer.allocate(requestLength);
            }
            // The handler puts the body bytes into requestBuffer and stores the target URL string
            // as the request body, which the next lines read back.
            handler.prepareRequest(this, code, requestBuffer, br);
            cb.onFinished(br);
            URL url = new URL(br.getBody().toString());
            // A null proxy leaves proxy selection to the platform default.
            HttpURLConnection conn = (HttpURLConnection)(this.proxy == null ? url.openConnection() : url.openConnection(this.proxy));
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection)conn;
                String host = url.getHost();
                // Each HTTPS host gets its socket factory from SslSocketFactoryProvider.
                SSLSocketFactory factory = SslSocketFactoryProvider.getInstance().getSocketFactory(host);
                httpsConnection.setSSLSocketFactory(factory);
            }
            if (usesCookies()) {
                conn.setRequestProperty("Cookie", this.cookie);
            }
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setReadTimeout((int)this.timeout);
            conn.setConnectTimeout((int)this.timeout);
            String method = handler.getMethod();
            // Only POST gets the form content type, matching the form-style query string the
            // handler writes.
            if ("POST".equals(method)) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            conn.setRequestMethod(method);
            // Writing happens only when there are bytes. flip switches the buffer from filling to
            // draining, so write consumes exactly what prepareRequest put.
            if (requestLength > 0) {
                ((Buffer)requestBuffer).flip();
                OutputStream os = conn.getOutputStream();
                WritableByteChannel writable = wch = Channels.newChannel(os);
                // 写入超时后关闭通道，中断阻塞的写操作
                Runnable cancellable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            writable.close();
                        }
                        catch (java.io.IOException ex) {}
                    }
                };
                // The close task fires after timeout ms and makes a blocked write fail with an
                // IOException, which the catch handles. cancel stops the task once all bytes are
                // written in time.
                ScheduledFuture<?> f = getScheduler().schedule(cancellable, this.timeout, TimeUnit.MILLISECONDS);
                // The loop is needed because one channel write may consume fewer bytes than
                // remain.
                while (((ByteBuffer)requestBuffer).hasRemaining()) {
                    writable.write(requestBuffer);
                }
                f.cancel(true);
            }
            if (usesCookies()) {
                // The cookie is refreshed from Set-Cookie for code 500 or when none is held yet;
                // code 512 then clears it, so the next request sends an empty Cookie header.
                if ((code == 500) || (this.cookie == null) || (this.cookie.length() == 0)) {
                    if (conn.getHeaderField("Set-Cookie") != null) {
                        this.cookie = conn.getHeaderField("Set-Cookie");
                    }
                }
                if (code == 512) {
                    this.cookie = "";
                }
            }
            // onCancelled is called with the request before the response status is known.
            cb.onCancelled(request);
            if (conn.getResponseCode() == 200) {
                InputStream response = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(response, this.charset));
                // readLine drops line terminators, so a multi-line body is joined without
                // separators; "R00|a" followed by "b" becomes "R00|ab".
                String s = reader.readLine();
                String allResponse = "";
                while (s != null) {
                    allResponse = allResponse + s;
                    s = reader.readLine();
                }
                // An empty body becomes a zero-length buffer. The text is re-encoded with the
                // platform default charset, while parseResponse decodes it as UTF-8.
                handler.parseResponse(this, code, TextUtils.isEmpty(allResponse) ?
                                                  ByteBuffer.allocate(0) :
                                                  ByteBuffer.wrap(allResponse.getBytes()), br);
                if (!request.isCancelled()) {
                    cb.onResult(br, request.getRecord());
                } else {
                    cb.onStart();
                }
            } else {
                // For any status other than 200, the first line of the error stream is read and
                // discarded, and nothing is parsed.
                InputStream response = conn.getErrorStream();
                if (response != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response));
                    reader.readLine();
                }
                if (!request.isCancelled()) {
                    cb.onProgress(br, request.getRecord());
                } else {
                    cb.onStart();
                }
            }
        }
        catch (IOException ex) {
            // The cancellation check means a write aborted by the timeout task on a cancelled
            // request reports onStart, not onError.
            if (!request.isCancelled()) {
                ret = 1;
                cb.onError(request, ex);
            } else {
                cb.onStart();
            }
        }
        finally {
            // Closing the write channel can still turn a completed exchange into a return value of
            // 1 if close throws.
            if (wch != null) {
                try {
                    wch.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    ret = 1;
                }
            }
        }
        return (byte)ret;
    }

    /**
     * 返回用于写入超时控制的调度线程池，可复写。
     * @return
     */
    public ScheduledThreadPoolExecutor getScheduler() {
        // Created on first use with 10 core threads and then reused for every write timeout.
        if (this.scheduler == null) {
            this.scheduler = ((ScheduledThreadPoolExecutor)Executors.newScheduledThreadPool(10));
        }
        return this.scheduler;
    }

    /**
     * @param code
     *            要查找的代码
     * @return 返回域对应的handler
     */
    public TradeHandlerFactory.TradeOptions getHandler(short code) {
        return (TradeHandlerFactory.TradeOptions)this.handlers.get(Short.valueOf(code));
    }

    /**
     * Subclasses return true to enable the Cookie header and Set-Cookie handling in computeCode.
     */
    public boolean usesCookies() {
        return false;
    }

    /**
     * 注册交易handler用来配置如何构造请求，解析返回的参数
     */
    public void registerHandler(short code, TradeHandlerFactory.TradeOptions handler) {
        // Registering the same code again replaces the earlier handler.
        this.handlers.put(Short.valueOf(code), handler);
    }

    /**
     * 设置请求经过的代理，默认按系统代理设置
     */
    public void setProxy(Proxy proxy) {
        // Passing null restores the default connection path.
        this.proxy = proxy;
    }

}
