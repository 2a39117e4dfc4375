/*
 * Drives the handlers that TradeRequestTable registers for each short request code, with no
 * network involved. A request from the table's createRequest is turned into a query and encoded
 * into an edata body, and replies are fed back through parseResponse into the request's record.
 * encryptRequest and the decryption inside parseResponse round-trip, so the tests write replies as
 * plain text and let the handler encrypt them first.
 */
package app.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.trade.BaseRecord;
import app.trade.ClockData;
import app.trade.NoOpTradeCallback;
import app.trade.TradeRequest;
import app.trade.order.TradeRequestTable;

import java.nio.ByteBuffer;
import java.util.Calendar;

import org.junit.Test;

/** The trade protocol as BaseHttpTransport.computeCode drives a registered handler. */
public class TradeProtocolTest {

    private final TradeRequestTable table = new TradeRequestTable();

    /**
     * The table maps each code to its handler; the cast holds for the codes these tests use.
     */
    private BaseProtocolHandler handler(int code) {
        return (BaseProtocolHandler) table.getHandler((short) code);
    }

    /**
     * Parses a reply the way a BodyRequest from the same table would receive it, then returns
     * whatever record the handler attached to that request.
     */
    private BaseRecord parse(BaseProtocolHandler h, int code, String reply) {
        BodyRequest req = (BodyRequest) table.createRequest(new NoOpTradeCallback());
        h.parseResponse(table, (short) code, ByteBuffer.wrap(reply.getBytes()), req);
        return req.getRecord();
    }

    @Test
    public void loginBodyIsBlowfishEncryptedWithTsInTheKey() throws Exception {
        BaseProtocolHandler login = handler(525);
        TradeRequest req = table.createRequest(new NoOpTradeCallback());
        // Slots 0, 2 and 64 become AccountID, lang and ts in that order; slot 22 is not part of
        // code 525's query.
        req.setProperty(0, "USER1");
        req.setProperty(2, "EN");
        req.setProperty(22, "dropped");
        req.setProperty(64, "DEVICE1");
        String query = login.buildQueryString((short) 525, req);
        assertEquals("AccountID=USER1&lang=EN&ts=DEVICE1", query);

        String body = login.encodeBody(query);
        assertTrue(body, body.matches("edata=[0-9a-f]+&ts=DEVICE1"));
        // Takes the hex cipher text between "edata=" (6 characters) and the first '&'.
        String edata = body.substring(6, body.indexOf('&'));
        assertEquals(query, login.decryptResponse(edata));

        // a request without ts (509) uses the seed alone, so it cannot read the login body
        BaseProtocolHandler position = handler(509);
        assertTrue(position.encodeBody("x").matches("edata=[0-9a-f]+"));
        assertNotEquals(query, position.decryptResponse(edata));
    }

    @Test
    public void encryptedOrderListIsMappedIntoExecutionRecords() {
        BaseProtocolHandler h = handler(504);
        h.estimateBodyLength((short) 504, table.createRequest(new NoOpTradeCallback()));
        String reply = "R00|2|00700;B;350.2;1000.00;-;400.0;-;In Market;L;20240105123015;ORD77;TENCENT;-;-;HK"
                + "|00005;S;60.5;800;-;0;-;Waiting;E;20240105123100;ORD78;HSBC;-;-;HK";
        // Encrypts the plain reply with an empty extra key part, then strips the "edata=" prefix
        // to leave the cipher text that a reply body carries.
        String edata = h.encryptRequest(reply, "").substring("edata=".length());

        // After R00 and the count 2, each '|' field is one ';'-separated row: code, side, price,
        // quantity, a dash, a second quantity, status text, type letter, timestamp, order id,
        // name, two dashes and the market.
        ClockData rec = (ClockData) parse(h, 504, edata);
        assertFalse(rec.isDirty());
        assertEquals(2, rec.getCount());
        assertEquals("00700", rec.getStart());
        assertEquals('B', rec.getFlag());
        assertEquals("HK", rec.getSuffix());
        assertEquals(350.2f, rec.getRatio(), 0f);
        // "1000.00" and "400.0" are read as the whole numbers 1000 and 400.
        assertEquals(1000, rec.getSize());
        assertEquals(400, rec.getItemCount());
        // The status text becomes a short code: "In Market" gives Q here, and "Waiting" in the
        // second row gives WA.
        assertEquals("Q", rec.getFrom());
        assertEquals("ORD77", rec.getTo());
        assertEquals("TENCENT", rec.getEnd());
        assertEquals("L", rec.getTitle());
        assertEquals(2024, rec.getMoment().get(Calendar.YEAR));
        // setLevel(1) moves the getters to the second row, so side, status and order id now come
        // from that row.
        rec.setLevel(1);
        assertEquals('S', rec.getFlag());
        assertEquals("WA", rec.getFrom());
        assertEquals("ORD78", rec.getTo());
    }

    @Test
    public void plainErrorRepliesFallThroughDecryptionAndMarkTheRecord() {
        BaseProtocolHandler h = handler(504);
        h.estimateBodyLength((short) 504, table.createRequest(new NoOpTradeCallback()));

        // This reply is not valid cipher text, so it is read as plain. R01 marks an error whose
        // next three fields become message, text and name, and the record is flagged dirty.
        BaseRecord err = parse(h, 504, "R01|SEE520|Another user login this account!|HOST1");
        assertTrue(err.isDirty());
        assertEquals("SEE520", err.getMessage());
        assertEquals("Another user login this account!", err.getText());
        assertEquals("HOST1", err.getName());

        // R00 followed by a lone word instead of a count gives no message, keeps the word as text
        // and still flags the record dirty.
        BaseRecord none = parse(h, 504, "R00|NoRecord");
        assertTrue(none.isDirty());
        assertNull(none.getMessage());
        assertEquals("NoRecord", none.getText());

        // An unknown leading status also leaves the record dirty.
        assertTrue(parse(h, 504, "X00|1|a;b").isDirty());
    }
}
