/*
 * Runs a background thread that keeps one line-based text connection to a quote push server,
 * either directly or through an HTTP proxy, and keeps per-stock quote, bid/ask section, trade
 * history and broker queue maps current from the lines it reads. Callers set a listener, then call
 * connect to choose the exchange letter and start the thread. The subscribe and unsubscribe
 * methods record codes in the maps and write short '#'-separated commands over the shared channel.
 * run reads one line at a time, parses Q, A and S messages under the shared lock, and hands the
 * live maps to the PushListener. disconnect unsubscribes everything, stops the loop and closes the
 * socket.
 */
package app.common;

import android.os.StrictMode;
import android.text.TextUtils;

import com.valletro.dzh.MWinner;

import app.quote.ChartSettings;
import app.quote.DetailSection;
import app.quote.MarketQuote2;
import app.quote.Position;
import app.quote.QuoteHistory;
import app.quote.TokenList;
import app.proxy.HttpProxySocket;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class PushClient extends Thread 
{
    /**
     * Host and port of the HTTP proxy. run() uses a proxy only when host is non-empty; otherwise
     * it connects directly and port is not used.
     */
    private String host;
    private int port;
    /**
     * Loop flag for run(). disconnect() clears it, but the loop only sees the change after its
     * current readLine returns or fails.
     */
    private boolean running;
    /**
     * Created in run(). disconnect() closes it from the caller's thread, which makes a pending
     * read in run() fail and ends the loop.
     */
    private Socket socket;
    /**
     * Write side of the socket, set in run() once the streams are open. send() does nothing with a
     * command while this is still null.
     */
    private WritableByteChannel channel;
    
    /**
     * Set by connect(). It goes into every subscribe command and chooses how snapshot issuer text
     * is decoded.
     */
    private String type; // E, G, C
    /**
     * Chooses which of the two push hosts run() connects to. It comes from
     * ChartSettings.isInteractive() in the constructor.
     */
    private boolean useBackup=false;
    
    /**
     * Subscription map keyed by stock code. A key with a null value means the code is subscribed
     * but has no data yet. The parse loop fills or updates the value, and the subscribe methods
     * check for the key so a command is not sent twice.
     */
    private HashMap<String, MarketQuote2> stocks; 
    /**
     * Bid and ask sections per code. They are added and removed together with stocks and rebuilt
     * whenever a snapshot arrives.
     */
    private HashMap<String, DetailSection> bids, asks;
    private HashMap<String, QuoteHistory> trades;
    /**
     * Broker queues per code. subscribeBroker and unsubscribeBroker keep the keys of both maps in
     * step.
     */
    private HashMap<String, TokenList> bidQueues, askQueues;
    private PushListener listener;    
    /**
     * Guards all the maps between caller threads and the reader thread. Every listener call that
     * passes these maps is made while holding it.
     */
    private final Object lock = new Object();

    // Temporary
    private HashMap<String, String> codes, names, bidLadders, askLadders, statuses, remarks, categories, tradeLines, buyBrokers, sellBrokers, volumes, turnovers, lotSizes;
    
    /**
     * Index positions keyed by position code. A messages fill it, and nothing ever clears it.
     */
    private HashMap<String, Position> indexInfos;
    
    /**
     * Timestamp text shared across messages. It is reset to empty at the start of each Q message
     * and set by S records and by a trailing snapshot field. It reaches the stocks through
     * setAccountType.
     */
    private String timestamp;
    
    
    /**
     * connect() maps index 0, 1 and 2 to these letters.
     */
    private static final String[] TYPE_CODES = {"E", "G", "C"};
    
    /**
     * Reads the connection settings from winner and creates every map empty. Nothing connects
     * until connect() starts the thread, and these map objects are reused for the client's whole
     * life.
     */
    public PushClient(MWinner winner)
    {
        host = winner.getUserName();
        port = winner.getSourceType();
        running = true;
        
        ChartSettings userInfo = winner.getUserInfo();

        // Without user info, useBackup keeps its false default.
        if (userInfo != null)
            useBackup = userInfo.isInteractive();
        
        indexInfos = new HashMap<String, Position>();
        stocks = new HashMap<String, MarketQuote2>();
        bids = new HashMap<String, DetailSection>();
        asks = new HashMap<String, DetailSection>();
        trades = new HashMap<String, QuoteHistory>();
        bidQueues = new HashMap<String, TokenList>();
        askQueues = new HashMap<String, TokenList>();        
         
        codes = new HashMap<String, String>();
        names = new HashMap<String, String>();
        bidLadders = new HashMap<String, String>();
        askLadders = new HashMap<String, String>();
        statuses = new HashMap<String, String>();
        remarks = new HashMap<String, String>();
        categories = new HashMap<String, String>();
        tradeLines = new HashMap<String, String>();
        buyBrokers = new HashMap<String, String>();
        sellBrokers = new HashMap<String, String>();
        volumes = new HashMap<String, String>();
        turnovers = new HashMap<String, String>();
        lotSizes = new HashMap<String, String>();

        timestamp = "";
    }
    
    /**
     * Calls Thread.start(), so it can be used once per instance; a second call throws
     * IllegalThreadStateException. An index outside 0..2 throws ArrayIndexOutOfBoundsException
     * before the thread starts.
     */
    public void connect(int exchangeIndex)
    {
        type = TYPE_CODES[exchangeIndex];
        start();
    }
    
    /**
     * Sends the D#B# removal only for a code that subscribeBroker recorded. If broker records for
     * the code still arrive while it is in stocks, the parse loop adds queue entries back.
     */
    public void unsubscribeBroker(String stockCode)
    {
        synchronized (lock) {
            if (bidQueues.containsKey(stockCode))
            {
                bidQueues.remove(stockCode);
                askQueues.remove(stockCode);
                send("D#B#" + stockCode + "\r\n");
            }
        }
    }
    
    /**
     * Removes the quote and both sections but leaves the trade and broker entries. The parse loop
     * walks only the keys of stocks, so trade and broker data for this code stop being applied.
     */
    public void unsubscribeStock(String stockCode)
    {
        synchronized (lock) {
            if (stocks.containsKey(stockCode))
            {
                stocks.remove(stockCode);
                bids.remove(stockCode);
                asks.remove(stockCode);
                send("D#L#" + stockCode + "\r\n");
            }
        }
    }
    
    /**
     * Only the trade entry is removed. The stock and broker subscriptions for the code stay in
     * place.
     */
    public void unsubscribeTrade(String stockCode)
    {
        synchronized (lock) {
            if (trades.containsKey(stockCode))
            {
                trades.remove(stockCode);
                send("D#T#" + stockCode + "\r\n");
            }
        }
    }
    
    /**
     * Sends an unsubscribe command for each current subscription, in the order brokers, trades,
     * stocks, then stops the loop and closes the socket. Each key set is copied first because the
     * unsubscribe methods remove from the map being walked. Taking the lock again inside them
     * works because Java monitors are reentrant.
     */
    public void disconnect()
    {                
        synchronized (lock) {
            for (String stockCode : new HashSet<String>(bidQueues.keySet()))
                unsubscribeBroker(stockCode);
        
            for (String stockCode : new HashSet<String>(trades.keySet()))
                unsubscribeTrade(stockCode);
        
            for (String stockCode : new HashSet<String>(stocks.keySet()))
                unsubscribeStock(stockCode);
        }
        
        running = false;
        
        // Closing the socket makes a readLine blocked in run() throw, so run reports
        // onDisconnected and leaves its loop.
        try 
        {
            if (socket!=null&&!socket.isClosed())
                socket.close();
        } 
        catch (IOException ex) 
        {
        }
    }
    
    /**
     * The first call stores null placeholders in both queue maps and sends B#<type>#<code>. A
     * repeat call marks both lists loaded and notifies the listener, but only once both hold data.
     * A repeat call while either is still null does nothing and sends nothing.
     */
    public void subscribeBroker(String stockCode)
    {
        synchronized (lock) {
            if (!bidQueues.containsKey(stockCode))
            {
                bidQueues.put(stockCode, null);
                askQueues.put(stockCode, null);
                send("B#" + type + "#" + stockCode + "\r\n");
            }
            else if (bidQueues.get(stockCode)!=null&&askQueues.get(stockCode)!=null)
            {
                bidQueues.get(stockCode).setLoaded(true);
                askQueues.get(stockCode).setLoaded(true);
                if (listener!=null) listener.onStocksUpdated(stocks, bids, asks, trades, bidQueues, askQueues);
            }
        }                
    }
    
    /**
     * Level 0 sends A#I#2, and every other value sends A#I#1.
     */
    public void setInfoLevel(int infoLevel)
    {
        String flag = "";
        
        switch(infoLevel)
        {
            case 0: flag = "A#I#2\r\n"; break;
            default: flag = "A#I#1\r\n"; break;
        }
        
        send(flag);        
    }
    
    /**
     * The first call stores null placeholders for the quote and both sections and sends
     * L#<type>#<code>. A repeat call only marks the cached quote visible and notifies the
     * listener, and only if data has arrived.
     */
    public void subscribeStock(String stockCode)
    {
        synchronized (lock) {
            if (!stocks.containsKey(stockCode))
            {
                stocks.put(stockCode, null);
                bids.put(stockCode, null);
                asks.put(stockCode, null);
                send("L#" + type + "#" + stockCode + "\r\n");
            }
            else if (stocks.get(stockCode)!=null)
            {
                stocks.get(stockCode).setVisible(true);
                if (listener!=null) listener.onStocksUpdated(stocks, bids, asks, trades, bidQueues, askQueues);
            }
        }       
    }
    
    /**
     * Sends nothing to the server. It marks a cached quote visible and enabled and passes the
     * current maps to the listener again. Codes that have no data yet are ignored.
     */
    public void requestStockRefresh(String stockCode)
    {
        synchronized (lock) {
            if (stocks.get(stockCode)!=null)
            {
                stocks.get(stockCode).setVisible(true);
                stocks.get(stockCode).setEnabled(true);

                if (listener!=null) listener.onStocksUpdated(stocks, bids, asks, trades, bidQueues, askQueues);
            }
        }
    }
    
    /**
     * The first call stores a null placeholder and sends T#<type>#<code>. A repeat call marks the
     * history loaded and notifies the listener, but only once it exists.
     */
    public void subscribeTrade(String stockCode)
    {
        synchronized (lock) {
            if (!trades.containsKey(stockCode))
            {
                trades.put(stockCode, null);
                send("T#" + type + "#" + stockCode + "\r\n");
            }
            else if (trades.get(stockCode)!=null)
            {
                trades.get(stockCode).setLoaded(true);
                if (listener!=null) listener.onStocksUpdated(stocks, bids, asks, trades, bidQueues, askQueues);
            }
        }   
    }
    
    /**
     * Writes the command as ISO-8859-1 bytes, one byte per char, on the caller's thread. The
     * StrictMode policy is set to permit everything so the network write is not blocked on the
     * main thread. Write failures are printed and not passed on, and before run() opens the
     * channel the command is not written.
     */
    public void send(String command)
    {        
        try 
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            
            if (channel!=null)
            {            
                ByteBuffer buffer = ByteBuffer.allocate(5120); 
                ByteBuffer buf = ByteBuffer.wrap(command.getBytes("ISO-8859-1"));

                // A channel from Channels.newChannel over an OutputStream writes all remaining
                // bytes of the buffer in one call.
                channel.write(buf);
                ((Buffer) buf).flip();   
            }
        } 
        catch (IOException ex) 
        {
            ex.printStackTrace();
        }                 
    }
    
    /**
     * run() reads this on the reader thread, so a listener set after connect() may miss
     * onConnected.
     */
    public void setListener(PushListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Body of the reader thread. It opens the socket, calls onConnected, then reads lines until
     * the flag clears, a read fails or the server closes. Each line is parsed under lock.
     */
    @Override
    public void run()
    {        
        // Connect through the HTTP proxy when one is configured
        if (host!=null&&host.length()>0)
        {          
            // The proxy address comes from host and port. The HttpProxySocket is given the push
            // server on port 443 to reach through that proxy.
            InetSocketAddress proxyAddr = new InetSocketAddress(host, port);
            Proxy proxy = new Proxy(Proxy.Type.HTTP,proxyAddr);

            try {
                
                socket = useBackup ? new HttpProxySocket(proxy,"mpush3.quotes.example",443) : new HttpProxySocket(proxy,"mpush2.quotes.example",443);

                try 
                {
                    // Same 10000 ms read timeout as the direct branch. A failure to set it is
                    // ignored.
                    socket.setSoTimeout(10000);
                } 
                catch (SocketException ex) 
                {
                }

            } catch (IOException ex) {
                // Any failure while creating the proxied socket calls onDisconnected and ends the
                // thread without onConnected.
                if (listener!=null) listener.onDisconnected();
                return;
            }            
        }
        else
        {            
            socket = new Socket();

            try 
            {
                // With SO_TIMEOUT at 10000 ms, 10 seconds without a complete line makes readLine
                // throw a SocketTimeoutException, which the loop treats as a disconnect.
                socket.setSoTimeout(10000);
            } 
            catch (SocketException ex) 
            {
            }

            InetSocketAddress socketAddr = useBackup ? new InetSocketAddress("mpush3.quotes.example", 443) : new InetSocketAddress("mpush2.quotes.example", 443);

            try 
            {
                // connect without a timeout argument waits as long as the OS allows, because
                // SO_TIMEOUT applies only to reads.
                socket.connect(socketAddr);
            } 
            catch (IOException ex) {
                if (listener!=null) listener.onDisconnected();
                return;
            }
        }
        
        try 
        {
            // Reader and channel share the socket. ISO-8859-1 maps each byte to one char, the same
            // encoding send() uses.
            BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream(),"ISO-8859-1"));            
            channel = Channels.newChannel(socket.getOutputStream());     
            
            // Fires only after both streams exist, so commands sent from onConnected are written.
            if (listener!=null) listener.onConnected();
            
            while(running)
            {                               
                String message = null;
                
                try
                {                 
                    // readLine strips the line terminator, so each message is one line of text.
                    message = input.readLine();
                }
                catch(Exception ex)
                {
                    if (listener!=null) listener.onDisconnected();
                    break;
                }

                // The server closed the connection
                if (message==null)
                {
                    if (listener!=null) listener.onDisconnected();
                    break;
                }
                
                // Everything from here to the end of the iteration runs under lock. Subscribe
                // calls from other threads wait until a whole message has been applied.
                synchronized (lock) {

                    if (message.length()>0&&message.startsWith("Q"))
                    {
                        // Each line is split on '#': the first token is skipped, the second is the
                        // record code and the third the stock key. Lines with fewer than three
                        // tokens are skipped.
                        Tokenizer2 tokens = Tokenizers.tokenize(message, "\r\n");
                        
                        String key = null, code;

                        // The per-field maps hold only the current message's values. Clearing them
                        // keeps one message's fields from being applied again with the next
                        // message.
                        codes.clear();
                        names.clear();
                        bidLadders.clear();
                        askLadders.clear();
                        statuses.clear();
                        remarks.clear();
                        categories.clear();                
                        tradeLines.clear();
                        buyBrokers.clear();
                        sellBrokers.clear();
                        volumes.clear();
                        turnovers.clear();
                        lotSizes.clear();
                        
                        // These flags record which optional fields this message carried, so the
                        // apply loop parses only those.
                        HashMap<String, Boolean> spltFlags = new HashMap<String, Boolean>();
                        HashMap<String, Boolean> tovtFlags = new HashMap<String, Boolean>();
                        HashMap<String, Boolean> legFlags = new HashMap<String, Boolean>();

                        timestamp = "";

                        while(tokens.hasMoreTokens())
                        {
                            String line = tokens.nextToken();
                            Tokenizer2 details = Tokenizers.tokenize(line, "#");
                                                        
                            details.nextToken();
                            code = null;
                            
                            try
                            {
                                code = details.nextToken();
                                key = details.nextToken();
                            }
                            catch(Exception ex)
                            {
                                continue;
                            }
                                
                            // Snapshot
                            if (code.equals("X"))
                            {
                                // Snapshot fields come in a fixed order. bidLadders and askLadders
                                // later build the bid and ask sections, not a close or open price.
                                codes.put(key, details.nextToken());
                                // Example: Q#X#700#a#b#c#d#e gives code X and key 700, then codes
                                // a, names b, bidLadders c, askLadders d and statuses e. With no
                                // tokens left, no optional field or flag is set.
                                names.put(key, details.nextToken());
                                bidLadders.put(key, details.nextToken());
                                askLadders.put(key, details.nextToken());
                                statuses.put(key, details.nextToken());

                                // The optional tail after the five fixed fields is remarks, then
                                // volumes and turnovers as a pair, then lotSizes, then a
                                // timestamp. Each one is read only if the one before it was
                                // present.
                                if (details.hasMoreTokens())
                                {
                                    remarks.put(key, details.nextToken());

                                    if (details.hasMoreTokens()) 
                                    {
                                        volumes.put(key, details.nextToken());
                                        turnovers.put(key, details.nextToken());
                                        
                                        // The pair sets both flags, so both parts are parsed in
                                        // the apply loop.
                                        spltFlags.put(key, true);
                                        tovtFlags.put(key, true);
                                        
                                        if (details.hasMoreTokens())
                                        {
                                            lotSizes.put(key, details.nextToken());
                                            legFlags.put(key, true);
                                        }
                                        
                                        // A trailing timestamp replaces the empty reset, and any
                                        // failure reading it is ignored.
                                        if (details.hasMoreTokens())
                                        {
                                            try 
                                            {
                                                timestamp = details.nextToken();
                                            }
                                            catch(Exception ex)
                                            {
                                            }
                                        }

                                    }
                                }
                            }                                
                            else if (code.equals("L"))
                            {
                                // Single-field records replace one map value for the key, so if a
                                // code repeats within a message the last value wins. L supplies
                                // the detail line, stored in names.
                                if (details.hasMoreTokens()) names.put(key, details.nextToken());
                            }
                            else if (code.equals("P"))
                            {
                                // P updates the ask ladder and Q the bid ladder; both are applied
                                // to existing sections in the delta branch.
                                if (details.hasMoreTokens()) askLadders.put(key, details.nextToken());
                            }
                            else if (code.equals("Q"))
                            {
                                if (details.hasMoreTokens()) bidLadders.put(key, details.nextToken());
                            }
                            else if (code.equals("F"))
                            {
                                // Status text is trimmed here but not in the snapshot branch.
                                if (details.hasMoreTokens()) statuses.put(key, details.nextToken().trim());
                            }
                            else if (code.equals("M"))
                            {
                                if (details.hasMoreTokens()) remarks.put(key, details.nextToken());
                            }
                            else if (code.equals("C"))
                            {
                                if (details.hasMoreTokens()) categories.put(key, details.nextToken());
                            }
                            else if (code.equals("R"))
                            {
                                if (details.hasMoreTokens()) 
                                {
                                    // R and U set their flags even for empty text. The apply loop
                                    // skips blank turnovers but passes volumes on as they are.
                                    volumes.put(key, details.nextToken());
                                    spltFlags.put(key, true);                                        
                                }
                            }
                            else if (code.equals("U"))
                            {
                                if (details.hasMoreTokens()) 
                                {
                                    turnovers.put(key, details.nextToken());
                                    tovtFlags.put(key, true);                                
                                }
                            }   
                            else if (code.equals("E"))
                            {
                                if (details.hasMoreTokens()) 
                                {
                                    // E sets the lot-size value and the flag that makes the apply
                                    // loop call parseLegs.
                                    lotSizes.put(key, details.nextToken());
                                    legFlags.put(key, true);
                                }
                            }                                
                            else if (code.equals("Z"))
                            {
                                // Z replaces the trade text for the key, while T appends to it
                                // with '|'. Z a then T b gives a|b, and T x then T y with no Z
                                // gives x|y.
                                if (details.hasMoreTokens()) tradeLines.put(key, details.nextToken());
                            }
                            else if (code.equals("T"))
                            {
                                if (details.hasMoreTokens()) 
                                {
                                    String content = tradeLines.get(key);

                                    if (content==null)
                                        content = details.nextToken();
                                    else
                                        content = content + "|" + details.nextToken();

                                    tradeLines.put(key, content);
                                }
                            }
                            else if (code.equals("Y"))
                            {
                                // Y carries both sides, buyer first. A and B each replace one side
                                // only.
                                if (details.hasMoreTokens()) buyBrokers.put(key, details.nextToken());
                                if (details.hasMoreTokens()) sellBrokers.put(key, details.nextToken());
                            }
                            else if (code.equals("A"))
                            {
                                if (details.hasMoreTokens()) sellBrokers.put(key, details.nextToken());
                            }
                            else if (code.equals("B"))
                            {
                                if (details.hasMoreTokens()) buyBrokers.put(key, details.nextToken());
                            }
                            else if (code.equals("S"))
                            {
                                // An S record inside a Q message sets the timestamp used by the
                                // delta branch below.
                                if (details.hasMoreTokens()) timestamp = details.nextToken();
                            }
                        }

                        // Only codes present in stocks are applied. Trade and broker data for a
                        // code with no stock subscription are ignored.
                        for (String stockCode : stocks.keySet())
                        {
                            // Snapshot or delta
                            if (codes.get(stockCode)!=null)
                            {
                                MarketQuote2 stock = stocks.get(stockCode);
                                // A snapshot builds a new quote from the code line, and below it
                                // also builds new bid and ask sections. The earlier objects for
                                // the code are replaced, not updated.
                                stock = new MarketQuote2(codes.get(stockCode),4);

                                // Issuer text is decoded by exchange letter: G with GB2312, C with
                                // Big5, and E is left as received.
                                if (type.equals("G"))
                                {
                                    String issuer = AppUtils.decodeGb2312(stock.getIssuer());
                                    stock.setIssuer(issuer);
                                }
                                else if (type.equals("C"))
                                {
                                    String issuer = AppUtils.decodeBig5(stock.getIssuer());
                                    stock.setIssuer(issuer);
                                }

                                // Only the quote's own key is formatted. The map key stays the raw
                                // stockCode.
                                stock.setKey(AppUtils.formatString(stockCode, "00000"));                    
                                stock.parseDetailLine(names.get(stockCode));

                                if (remarks.get(stockCode)!=null&&!remarks.get(stockCode).trim().equals(""))
                                {
                                    stock.parseCbbcLine(remarks.get(stockCode));
                                }

                                // setActive(true) is called only when the upper-cased status
                                // contains one of the two phrases; otherwise it is not called.
                                if (statuses.get(stockCode)!=null&&(statuses.get(stockCode).toUpperCase().contains("TRADING SUSPENDED")||statuses.get(stockCode).toUpperCase().contains("TRADING CEASED")))
                                {
                                    stock.setActive(true);
                                }

                                // Optional parts are parsed only when this message carried them,
                                // according to the flags.
                                if (spltFlags.get(stockCode)!=null&&spltFlags.get(stockCode))
                                {
                                    stock.parseDetails(volumes.get(stockCode));
                                }

                                if (tovtFlags.get(stockCode)!=null&&tovtFlags.get(stockCode)&&turnovers.get(stockCode)!=null&&!turnovers.get(stockCode).trim().equals(""))
                                {                                                                                    
                                    stock.parseBrokerList(turnovers.get(stockCode));                                    
                                }

                                if (legFlags.get(stockCode)!=null&&legFlags.get(stockCode))
                                {
                                    stock.parseLegs(lotSizes.get(stockCode));
                                }

                                DetailSection bid = new DetailSection(bidLadders.get(stockCode));
                                DetailSection ask = new DetailSection(askLadders.get(stockCode));

                                // The new objects replace the null placeholders or older objects
                                // in the subscription maps.
                                stocks.put(stockCode, stock);
                                bids.put(stockCode, bid);
                                asks.put(stockCode, ask);
                            }
                            // Delta
                            else
                            {
                                // BID
                                if (bids.get(stockCode)!=null&&bidLadders.get(stockCode)!=null)
                                {
                                    // A delta that comes before the snapshot, while these entries
                                    // are still empty, is skipped.
                                    bids.get(stockCode).parse(bidLadders.get(stockCode));
                                }

                                // ASK
                                if (asks.get(stockCode)!=null&&askLadders.get(stockCode)!=null)
                                {
                                    // Delta updates change only objects a snapshot already built,
                                    // and each part is applied only when this message carried it.
                                    asks.get(stockCode).parse(askLadders.get(stockCode));
                                }                            

                                // Names, remarks and the flagged parts update the existing quote
                                // in place.
                                if (stocks.get(stockCode)!=null&&names.get(stockCode)!=null)
                                {
                                    stocks.get(stockCode).parseDetailLine(names.get(stockCode));
                                }

                                if (stocks.get(stockCode)!=null&&remarks.get(stockCode)!=null&&!remarks.get(stockCode).trim().equals(""))
                                {
                                    stocks.get(stockCode).parseCbbcLine(remarks.get(stockCode));
                                }

                                if (stocks.get(stockCode)!=null&&spltFlags.get(stockCode)!=null&&spltFlags.get(stockCode))
                                {
                                    stocks.get(stockCode).parseDetails(volumes.get(stockCode));
                                }

                                if (stocks.get(stockCode)!=null&&tovtFlags.get(stockCode)!=null&&tovtFlags.get(stockCode)&&turnovers.get(stockCode)!=null&&!turnovers.get(stockCode).trim().equals(""))
                                {                                    
                                    stocks.get(stockCode).parseBrokerList(turnovers.get(stockCode));                                         
                                }      
                                
                                if (stocks.get(stockCode)!=null&&legFlags.get(stockCode)!=null&&legFlags.get(stockCode))
                                {
                                    stocks.get(stockCode).parseLegs(lotSizes.get(stockCode));
                                }                                
                                
                                // The delta branch applies a non-empty timestamp to the quote. The
                                // snapshot branch does not.
                                if (!TextUtils.isEmpty(timestamp)&&stocks.get(stockCode)!=null)
                                    stocks.get(stockCode).setAccountType(timestamp);
                            }

                            // Non-blank trade text creates the history the first time, replacing a
                            // null placeholder or adding a new entry. After that it is pushed onto
                            // the existing history.
                            if (tradeLines.get(stockCode)!=null&&!tradeLines.get(stockCode).trim().equals(""))
                            {
                                if (trades.get(stockCode)==null)
                                {
                                    QuoteHistory history = new QuoteHistory(tradeLines.get(stockCode));
                                    trades.put(stockCode, history);
                                }
                                else
                                {
                                    trades.get(stockCode).pushEntry(tradeLines.get(stockCode));
                                }
                            }

                            // Broker text creates the queue the first time and is parsed into it
                            // after that. An entry is created even if subscribeBroker was never
                            // called for the code.
                            if (buyBrokers.get(stockCode)!=null)
                            {
                                if (bidQueues.get(stockCode)==null)
                                {
                                    TokenList list = new TokenList(buyBrokers.get(stockCode));
                                    bidQueues.put(stockCode, list);
                                }
                                else
                                {
                                    bidQueues.get(stockCode).parse(buyBrokers.get(stockCode));
                                }
                            }

                            if (sellBrokers.get(stockCode)!=null)
                            {
                                if (askQueues.get(stockCode)==null)
                                {
                                    TokenList list = new TokenList(sellBrokers.get(stockCode));
                                    askQueues.put(stockCode, list);
                                }
                                else
                                {
                                    askQueues.get(stockCode).parse(sellBrokers.get(stockCode));
                                }
                            }
                        }

                        // One notification per Q message, after every subscribed code has been
                        // applied. The maps passed are the live ones, so the listener reads them
                        // while this thread holds the lock.
                        if (listener!=null)
                            listener.onStocksUpdated(stocks, bids, asks, trades, bidQueues, askQueues);
                    }
                    else if (message.length()>0&&message.startsWith("A"))
                    {
                        // A messages update index positions. A malformed line is caught per line,
                        // so the other lines of the message still apply.
                        Tokenizer2 tokens = Tokenizers.tokenize(message, "\r\n");
                        String code;

                        while(tokens.hasMoreTokens())
                        {
                            String line = tokens.nextToken();
                            Tokenizer2 entries = Tokenizers.tokenize(line, "#");          
                            entries.nextToken();

                            try
                            {
                                code = entries.nextToken();

                                if (code.equals("I"))
                                {
                                    String contentType = entries.nextToken();

                                    // A content type other than F carries one position built with
                                    // that type. F carries a list of positions, each built with a
                                    // null type and checked by its own code.
                                    if (!contentType.equals("F"))
                                    {
                                        Position position = new Position(entries.nextToken(), true, contentType);

                                        // Position 221000 runs computeDiff against the stored
                                        // 110000 entry when one exists, and is stored only if its
                                        // unit is 1. Every other code is stored, replacing any
                                        // earlier entry with that code.
                                        if (contentType.equals("221000")) 
                                        {
                                            Position hsiPosition = indexInfos.get("110000");

                                            if (hsiPosition!=null)
                                                position.computeDiff(hsiPosition);

                                            if (position.getUnit().equals("1"))
                                                indexInfos.put(position.getCode(), position);
                                        }
                                        else
                                            indexInfos.put(position.getCode(), position);
                                    }
                                    else
                                    {
                                        // Each remaining token is one position, handled by the
                                        // same rule as the single form.
                                        while(entries.hasMoreTokens())
                                        {
                                            Position position = new Position(entries.nextToken(), true, null);

                                            if (position.getCode().equals("221000"))
                                            {
                                                Position hsiPosition = indexInfos.get("110000");

                                                if (hsiPosition!=null)
                                                    position.computeDiff(hsiPosition);

                                                if (position.getUnit().equals("1"))
                                                    indexInfos.put(position.getCode(), position);
                                            }
                                            else
                                                indexInfos.put(position.getCode(), position);
                                        }
                                    }
                                }
                                else if (code.equals("K"))
                                {                                
                                    
                                }
                            }
                            catch(Exception ex)
                            {
                            }
                        }

                        // The listener gets the whole index map once per A message, even if some
                        // lines failed.
                        if (listener!=null)
                            listener.onInfosUpdated(indexInfos);
                    }   
                    else if (message.length()>0&&message.startsWith("S"))
                    {
                        // The second '#'-token becomes the shared timestamp. On a malformed line
                        // the timestamp keeps its previous value.
                        Tokenizer2 tokens = Tokenizers.tokenize(message, "\r\n");

                        try
                        {                            
                            Tokenizer2 subTokens = Tokenizers.tokenize(tokens.nextToken(), "#");
                            subTokens.nextToken();
                            timestamp = subTokens.nextToken();
                        }
                        catch(Exception ex)
                        {
                        }
                        
                        // A non-empty timestamp is applied to every stock that has data, and then
                        // the listener is updated.
                        for (String stockCode : stocks.keySet())
                        {                            
                            if (!TextUtils.isEmpty(timestamp)&&stocks.get(stockCode)!=null)
                                stocks.get(stockCode).setAccountType(timestamp);
                        }
                        
                        if (listener!=null) 
                            listener.onStocksUpdated(stocks, bids, asks, trades, bidQueues, askQueues);                        
                    }                                                            
                }                                                                   
            }
            
            // Reached after the loop ends. It closes the socket unless disconnect() already did.
            if (socket!=null&&!socket.isClosed())
                socket.close();            
        } 
        catch (IOException ex) {
            // Failures opening the streams or closing the socket are printed only.
            ex.printStackTrace();
        }    
    }    
    
    /**
     * Callbacks from PushClient. onStocksUpdated and onInfosUpdated run on the reader thread or a
     * subscriber's thread while the client's lock is held, and they receive the client's own maps,
     * not copies.
     */
    public static interface PushListener extends EventListener
    {
        /**
         * Called on the reader thread once both streams are open, before the first line is read.
         */
        public void onConnected();
        
        public void onInfosUpdated(HashMap<String, Position> indexInfos);
        
        public void onStocksUpdated(HashMap<String, MarketQuote2> stocks, HashMap<String, DetailSection> bids, 
            HashMap<String, DetailSection> asks, HashMap<String, QuoteHistory> trades, HashMap<String, TokenList> bidQueues, 
            HashMap<String, TokenList> askQueues);
        
        /**
         * Called on a connect failure, a read failure or the end of the stream; run() stops after
         * it.
         */
        public void onDisconnected();
    }
}
