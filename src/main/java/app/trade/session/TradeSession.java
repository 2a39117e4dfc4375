/*
 * Runs trade requests on one background thread that start creates and stop discards. send stamps
 * each request with its type and queues a task that hands it to the transport. start, stop, send
 * and isRunning share the worker field under the object's lock, so a send that races a stop either
 * queues before the shutdown or finds no worker.
 */
package app.trade.session;

import app.net.http.BaseHttpTransport;
import app.trade.TradeRequest;
import app.trade.order.TradeRequestTable;

import java.net.Proxy;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The broker session of TradingService: between start and stop its requests go out one at a
 * time, off the caller's thread, through the trade transport and the connection's proxy.
 */
public class TradeSession {

    /** Listener of the session; the service registers one that takes no events. */
    public interface EventListener {
    }

    private final BaseHttpTransport transport = new TradeRequestTable();
    private ExecutorService worker;
    private EventListener eventListener;

    /** The session talks to the broker's trading web server, as the screens' table does (BaseActivity.getWebServer). */
    public TradeSession() {
        try {
            // setBaseUrl declares MalformedURLException. It is rethrown unchecked, so construction
            // fails instead of leaving a transport with no base URL.
            transport.setBaseUrl("https://apps.trading.example:8443");
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        transport.setPath("iAsiaWebServer");
    }

    public TradeRequest createRequest(TradeRequest.TradeCallback callback) {
        return transport.createRequest(callback);
    }

    /**
     * Queues the request of the given type. A session that is not running cancels it instead, and
     * its callback gets onStart as for any cancelled request.
     */
    public synchronized void send(final short type, final TradeRequest request) {
        // The type is recorded even when the request is then cancelled.
        request.setType(type);
        if (worker == null) {
            request.setCancelled(true);
            // On this path onStart runs on the calling thread while the session lock is held.
            request.getCallback().onStart();
            return;
        }
        // A single-thread executor runs tasks in the order they were submitted, so requests reach
        // the transport one after another in send order.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                transport.computeCode(type, request);
            }
        });
    }

    public synchronized void start() {
        if (worker == null) {
            // A second start while running keeps the existing thread.
            worker = Executors.newSingleThreadExecutor();
        }
    }

    /** Stops the session; requests still queued are dropped. */
    public synchronized void stop() {
        if (worker != null) {
            // shutdownNow interrupts the task that is running and returns the queued ones, which
            // are dropped here without their callbacks being called.
            worker.shutdownNow();
            // Clearing the field lets a later start create a new executor, since an executor that
            // has been shut down accepts no tasks.
            worker = null;
        }
    }

    public synchronized boolean isRunning() {
        return worker != null;
    }

    public void setTimeout(long timeout) {
        // Goes straight to the transport, so it applies whether or not the session is running.
        transport.setTimeout(timeout);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** The proxy that the session's requests go through (null: the platform's default proxy). */
    public void setConnection(Proxy connection) {
        transport.setProxy(connection);
    }
}
