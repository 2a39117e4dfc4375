/*
 * turns a numeric record code into a new, empty record object of the matching class, through a
 * single lazily created instance. TradeRequestTable's handlers pass their response code to
 * createRecord, and every code registered there has a case here. Several codes share a class:
 * LoginResponse serves 500, 524, 525, 526 and 604, ErrorResponse serves 516 and 523, and
 * StatusResponse serves twelve codes such as 502, 503 and 512.
 */
package app.order.feed;

import app.trade.BaseRecord;
import app.trade.RecordFactory;

public class ResponseFactory implements RecordFactory {
    private static RecordFactory instance;

    /**
     * the first call creates the instance and later calls return the same one; the factory has no
     * fields, so sharing it carries no state between records
     */
    public static RecordFactory getInstance() {
        if (instance == null) {
            instance = new ResponseFactory();
        }
        return instance;
    }

    @Override
    public BaseRecord createRecord(short recordCode) {
        if (recordCode == 500) {
            return new LoginResponse();
        }
        if (recordCode == 525) {
            return new LoginResponse();
        }
        if (recordCode == 515) {
            return new SessionResponse();
        }
        if (recordCode == 516) {
            return new ErrorResponse();
        }
        if (recordCode == 523) {
            return new ErrorResponse();
        }
        if (recordCode == 524) {
            return new LoginResponse();
        }
        if (recordCode == 526) {
            return new LoginResponse();
        }
        if (recordCode == 605) {
            return new StatusResponse();
        }
        if (recordCode == 527) {
            return new StatusResponse();
        }
        if (recordCode == 528) {
            return new StatusResponse();
        }
        if (recordCode == 512) {
            return new StatusResponse();
        }
        if (recordCode == 513) {
            return new StatusResponse();
        }
        if (recordCode == 506) {
            return new SpreadTable();
        }
        if (recordCode == 501) {
            return new OrderIdRecord();
        }
        if (recordCode == 502) {
            return new StatusResponse();
        }
        if (recordCode == 503) {
            return new StatusResponse();
        }
        if (recordCode == 504) {
            return new ExecutionRecord();
        }
        if (recordCode == 507) {
            return new CashBalance();
        }
        if (recordCode == 508) {
            return new CashByCurrency();
        }
        if (recordCode == 509) {
            return new SettlementRecord();
        }
        if (recordCode == 511) {
            return new CurrencyRate();
        }
        if (recordCode == 510) {
            return new ExchangeInfo();
        }
        if (recordCode == 505) {
            return new OrderRecord();
        }
        if (recordCode == 514) {
            return new ErrorRecord();
        }
        if (recordCode == 1000) {
            return new StatusResponse();
        }
        if (recordCode == 517) {
            return new TradeRecord();
        }
        if (recordCode == 518) {
            return new CreditLimit();
        }
        if (recordCode == 519) {
            return new PositionRecord();
        }
        if (recordCode == 600) {
            return new StatusResponse();
        }
        if (recordCode == 601) {
            return new StatusResponse();
        }
        if (recordCode == 602) {
            return new MarketInfo();
        }
        if (recordCode == 603) {
            return new UserResponse();
        }
        if (recordCode == 606) {
            return new OrderDetail();
        }
        if (recordCode == 607) {
            return new StatusResponse();
        }
        if (recordCode == 608) {
            return new AccountDetail();
        }
        if (recordCode == 609) {
            return new StatusResponse();
        }
        if (recordCode == 604) {
            return new LoginResponse();
        }
        // a code without a case, such as 520 or 999, gives null, so callers must handle a null
        // record
        return null;
    }
}
