/*
 * Parses text quote records in several field layouts into one mutable, serializable holder of
 * display strings. The (data, type) constructor picks a layout from the numeric type, and for the
 * default types from the record's second token ("S", "W" or "C"). It fills fields by position,
 * then derives priceDiff, a "+" sign and, for some layouts, the price change and rate of return.
 * Later parse methods each lay another record over the same object, and record in the flags
 * hasData, hasSchedule, hasExtra, parsed and visible whether that pass succeeded. parseDetailLine
 * reads units, change, lastPrice and prevClose, and parseCbbcLine reads marketType and premium, so
 * both expect an earlier record to have set those fields; findSessionIndex reads the session times
 * that the broker parsing fills.
 */
package app.quote;

import android.text.TextUtils;

import app.common.AppUtils;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MarketQuote2 implements Serializable {

    /**
     * Shared by every instance and used only by findSessionIndex to turn the start and end strings
     * of a session into epoch milliseconds; as a static field it is not serialized with the
     * object.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String code;
    private String title;
    private String remark;
    private String category;
    private String market;
    private String category2;
    private String exchange2;
    private String market4;
    private String timeCurrency;
    private String hkTime;
    private String beijingTime;
    private String limitUpPct;
    private String limitDownPct;
    private String maturityDate2;
    private String open2;
    private String[] history;
    private String[] depth;
    private String[] levels;
    private String[] bidLevels;
    private String yield2;
    private String price2;
    private String change2;
    private String ratio;
    private long updateTime;
    private int sequence;
    private int count;

    /**
     * Flags default to "X"; the getters also turn an empty value back into "X", and the
     * eligibility checks compare flagA and flagC with "Y".
     */
    private String flagA = "X";
    private String flagB = "X";
    private String flagC = "X";
    /**
     * Compared exactly (case-sensitive) with "POS" and "CAS" by isPosEligible and isCasEligible;
     * empty by default, and reset to empty when the type 4 tail is incomplete.
     */
    private String accountType = "";
    /**
     * True when at least one of the five detail fields is non-empty; isCasEligible requires it.
     */
    private boolean hasDetail = false;

    private String detail1 = "";
    private String detail2 = "";
    private String detail3 = "";
    private String detail4 = "";
    private String detail5 = "";

    /**
     * These seven values come either from the tail of an extended S/W/C record after its broker
     * entries or from parseLegs, in the same order in both.
     */
    private String buyPrice = "";
    private String sellPrice = "";
    private String buyVolume = "";
    private String sellVolume = "";
    private String highLimit = "";
    private String lowLimit = "";
    private String tickSize = "";

    /**
     * active is set from a "Y" flag in the S/W/C layouts; each constructor sets enabled to true;
     * visible, parsed, hasExtra and hasSchedule are set only by parseDetailLine, parseCbbcLine,
     * parseDetails and parseLegs.
     */
    private boolean active = false;
    private boolean enabled = false;
    private boolean visible = false;
    private boolean parsed = false;
    private boolean hasExtra = false;
    private boolean hasSchedule = false;
    private boolean hasData = false;

    private String issuer;
    private String quantity;
    private String totalQuantity;
    private String priceChange;
    private String rateOfReturn;
    /**
     * "+" only when priceDiff is strictly positive; zero, negative and unparsable changes all give
     * "".
     */
    private String sign;
    /**
     * Either the feed's change value parsed as a float or price minus prevClose, depending on the
     * layout; 0 whenever parsing fails.
     */
    private float priceDiff;
    /**
     * Filled from data only by the type 3 layout, from warrantLeverage with its '%' removed.
     */
    private float percentValue;
    /**
     * Layout selector passed to the parsing constructor; kept so callers can tell which layout
     * filled the fields.
     */
    private int type;

    /**
     * Set to "-1" for status-only records, which lets callers tell them apart from real quotes.
     */
    private String key;
    private String marketType;
    private String timeText;
    private String strike;
    private String maturityDate;
    private String subType;
    private String premium;
    private String lastTradeTime;
    private String bidPrice;
    private String askPrice;
    private String bidSize;
    private String prevClose;
    private String price;
    private String openPrice;
    private String spread;
    private String marketValue;
    private String priceRatio;
    private String warrantLeverage;
    private String limitUp;
    private String limitDown;
    private String timestamp;
    private String change;
    private String lastPrice;
    private String units;
    private String settleDate;
    private String expiry;
    private String productType;
    private String changeRate;
    private String expiryLabel;
    private String moneyness;
    private String changePct;
    private String name;
    private String note1;
    private String note2;

    /**
     * Six parallel arrays, always created together with the same length; each index describes one
     * broker entry, and validFlags is false there when all five of its parts are empty.
     */
    private boolean[] validFlags;
    private String[] brokerCode;
    private String[] brokerName;
    private String[] brokerVolume;
    private String[] startTimes;
    private String[] endTimes;

    private String margin;
    private String warrantValue;
    private String warrantType;
    private String warrantStatus;
    private String cbbcFlag;
    private String premiumPct;
    private String impliedVol;

	/**
	 * Placeholder quote: "N/A" texts, zero quantities and no sign, while key stays null.
	 */
	public MarketQuote2() {
        issuer = "N/A";
        quantity = "0";
        totalQuantity = "0";
        priceChange = "N/A";
        rateOfReturn = "N/A";
        sign = "";
        priceDiff = 0;
        percentValue = 0;
        enabled = true;
    }

    /**
     * Type 0 matches none of the numbered branches, so these records go to the default branch and
     * are parsed by the S/W/C layout named in the second token.
     */
    public MarketQuote2(String data) {
        this(data, 0);
    }

    /**
     * data must not be null, since it is trimmed at once. Records that are only "1", "A" or "B"
     * (after trimming) get key "-1", and the placeholder defaults of the no-arg constructor are
     * not applied, so issuer, quantity and the other text fields stay null. Most branches read
     * tokens without a guard, so a record shorter than its layout throws out of the constructor.
     */
    public MarketQuote2(String data, int type) {
        enabled = true;
        this.type = type;
        // status-only records carry no quote data
        if(data.trim().equals("1") || data.trim().equals("A") || data.trim().equals("B")){
            key = "-1";
            return;
        }

        // Types 1, 2 and 11 copy every token into an array first, so fields are taken by fixed
        // index and the token count is known.
        if(type == 1 ||type == 2 || type == 11) {
            Tokenizer2 token = Tokenizers.tokenize(data, ";");
            int s = token.countTokens();
            String[] str = new String[s];
            int count = 0;
            while (token.hasMoreTokens()) {
                str[count] = token.nextToken();
                count ++;
            }

            // The first six fields are read without a guard; a record with fewer than six tokens
            // throws ArrayIndexOutOfBoundsException to the caller.
            int i = 0;
            key = str[i++];
            issuer = str[i++];


            price = str[i++];
            priceChange = str[i++];
            rateOfReturn = str[i++];
            lastTradeTime = str[i++];

            // If any of these four is missing, all four are reset to "0", including those already
            // read. With eight tokens, for example, quantity and totalQuantity are read, openPrice
            // throws, and all four end up "0".
            try {
                quantity = str[i++];
                totalQuantity = str[i++];
                openPrice = str[i++];
                spread = str[i++];
            } catch (Exception e) {
                quantity = "0";
                totalQuantity = "0";
                openPrice = "0";
                spread = "0";
            }

            try{
                // Here the feed's change value is used as the difference itself, so "0.25" gives
                // priceDiff 0.25 and sign "+", while "N/A" gives 0 and no sign.
                priceDiff = Float.parseFloat(priceChange);
            } catch (Exception e) {
                priceDiff = 0;
            }

            if(priceDiff >= 0 && priceDiff > 0) {
                sign = "+";
            }else{
                sign = "";
            }

        } else if(type == 9) {
            // Type 9 is split on '#': a section that is skipped, the key, the market type, a ';'
            // sub-record with issuer and product fields, a ';' trade sub-record, and then open and
            // spread as top-level sections. The reads must keep this order because open and spread
            // come from the outer tokenizer after the trade sub-record.
            Tokenizer2 token = Tokenizers.tokenize(data, "#");
            token.nextToken();
            key = token.nextToken();
            marketType = token.nextToken();
            Tokenizer2 token2 = Tokenizers.tokenize(token.nextToken(), ";");
            issuer = token2.nextToken();
            // "S" records carry only the time text after the issuer; "W" adds strike, maturity and
            // subType before it, and "C" also adds premium. For any other code nothing more is
            // read, and timeText stays null.
            if(!marketType.equals("S")){
                if(marketType.equals("W")){
                    strike = token2.nextToken();
                    maturityDate = token2.nextToken();
                    subType = token2.nextToken();
                    timeText = token2.nextToken();
                }else if(marketType.equals("C")) {
                    strike = token2.nextToken();
                    maturityDate = token2.nextToken();
                    subType = token2.nextToken();
                    premium = token2.nextToken();
                    timeText = token2.nextToken();
                }
            }else{
                timeText = token2.nextToken();
            }

            Tokenizer2 token3 = Tokenizers.tokenize(token.nextToken(), ";");
            lastTradeTime = token3.nextToken();
            try{
                // Drops the last ":"-separated part, so "09:30:15" becomes "09:30"; a value with
                // no colon makes substring throw, and the raw value is kept.
                lastTradeTime = lastTradeTime.substring(0, lastTradeTime.lastIndexOf(":"));
            }catch (Exception e){
                // NOTE: do nothing.
            }

            bidPrice = token3.nextToken();
            askPrice = token3.nextToken();
            bidSize = token3.nextToken();
            prevClose = token3.nextToken();
            price = AppUtils.formatString(token3.nextToken(), "0.000");
            openPrice = AppUtils.formatString(token.nextToken(), "0.000");
            spread = AppUtils.formatString(token.nextToken(), "0.000");

            try{
                // The difference is computed from price and prevClose. For example, price "10.500"
                // and prevClose "10.000" give 0.5, sign "+", and a rate of 0.5 / 10 * 100 = 5.
                priceDiff= Float.parseFloat(price) - Float.parseFloat(prevClose);
            } catch (Exception e) {
                priceDiff = 0;
            }

            if(priceDiff >= 0 && priceDiff > 0) {
                sign = "+";
            }else{
                sign = "";
            }

            priceChange = AppUtils.formatDouble(priceDiff, "0.000");
            // This parse is not guarded, so a non-numeric prevClose throws NumberFormatException
            // out of the constructor; a zero prevClose shows "--" for change and rate instead of
            // dividing by zero.
            if(Float.parseFloat(prevClose) == 0){
                priceChange = "--";
                priceDiff = 0;
                sign = "";
                rateOfReturn = "--";
            }else {
                rateOfReturn = AppUtils.formatDouble((priceDiff / Float.parseFloat(prevClose) * 100), "0.000");
            }
        } else if(type == 6) {
            // Type 6 order: key, issuer, prevClose, price, quantity, totalQuantity, open, spread.
            // A zero prevClose is replaced by "N/A", and a non-numeric one is kept as sent.
            Tokenizer2 token = Tokenizers.tokenize(data, ";");

            key = token.nextToken();
            issuer = token.nextToken();
            prevClose = token.nextToken();
            try{
                if(Float.parseFloat(prevClose) == 0){
                    prevClose = "N/A";
                }
            } catch (Exception e) {
                // NOTE: do nothing.
            }
            price = AppUtils.formatString(token.nextToken(), "0.000");
            quantity = token.nextToken();
            totalQuantity = token.nextToken();
            openPrice = AppUtils.formatString(token.nextToken(), "0.000");
            spread = AppUtils.formatString(token.nextToken(), "0.000");

            // With prevClose "N/A" the parse fails, so priceDiff is 0 and the change and rate
            // below are left empty.
            try{
                priceDiff= Float.parseFloat(price) - Float.parseFloat(prevClose);
            } catch (Exception e) {
                priceDiff = 0;
            }
            if(priceDiff >= 0 && priceDiff > 0) {
                sign = "+";
            }else{
                sign = "";
            }

            if(prevClose.equals("N/A")){
                priceChange = "";
                rateOfReturn = "";
            }else{
                // A prevClose that is neither numeric nor "N/A" passes the check above and then
                // fails this parse, throwing out of the constructor.
                priceChange = AppUtils.formatDouble(priceDiff, "0.000");
                rateOfReturn = AppUtils.formatDouble((priceDiff / Float.parseFloat(prevClose) * 100), "0.000");
            }
        } else if(type == 7) {
            // Type 7 is the type 6 layout without the issuer field, with the same "N/A" handling
            // of a zero prevClose.
            Tokenizer2 token = Tokenizers.tokenize(data, ";");

            key = token.nextToken();
            prevClose = token.nextToken();
            try{
                if(Float.parseFloat(prevClose) == 0){
                    prevClose = "N/A";
                }
            } catch (Exception e) {
                // NOTE: do nothing.
            }

            price = AppUtils.formatString(token.nextToken(), "0.000");
            quantity = token.nextToken();
            totalQuantity = token.nextToken();
            openPrice = AppUtils.formatString(token.nextToken(), "0.000");
            spread = AppUtils.formatString(token.nextToken(), "0.000");

            try{
                priceDiff= Float.parseFloat(price) - Float.parseFloat(prevClose);
            } catch (Exception e) {
                priceDiff = 0;
            }
            if(priceDiff >= 0 && priceDiff > 0) {
                sign = "+";
            }else{
                sign = "";
            }

            if(prevClose.equals("N/A")){
                priceChange = "";
                rateOfReturn = "";
            }else{
                priceChange = AppUtils.formatDouble(priceDiff, "0.000");
                rateOfReturn = AppUtils.formatDouble((priceDiff / Float.parseFloat(prevClose) * 100), "0.000");
            }
        } else if(type == 8) {
            // Type 8 takes change and rate as sent. In the guarded tail, fields read before a
            // missing token keep their values and the rest stay null; for example, a record that
            // ends after openPrice leaves bidPrice and askPrice null.
            Tokenizer2 token = Tokenizers.tokenize(data, ";");

            key = token.nextToken();
            issuer = token.nextToken();

            price = token.nextToken();
            priceChange = token.nextToken();
            rateOfReturn = token.nextToken();

            quantity = token.nextToken();
            totalQuantity = token.nextToken();

            try{
                spread = token.nextToken();
                openPrice = token.nextToken();
                bidPrice = token.nextToken();
                askPrice = token.nextToken();
            } catch (Exception e) {
                // NOTE: do nothing.
            }

            try{
                priceDiff= Float.parseFloat(priceChange);
            } catch (Exception e) {
                priceDiff = 0;
            }
            if(priceDiff >= 0 && priceDiff > 0) {
                sign = "+";
            }else{
                sign = "";
            }
        }else if(type == 5) {
            // Type 5 needs at least eight tokens, because lastTradeTime at index 7 is read without
            // a guard.
            Tokenizer2 token = Tokenizers.tokenize(data, ";");
            String vst[] = new String[token.countTokens()];
            int s = 0;
            while (token.hasMoreTokens()) {
                vst[s] = token.nextToken();
                s ++;
            }

            key = vst[0];
            issuer = vst[1];
            price = vst[2];
            priceChange = vst[3];
            rateOfReturn = vst[4];
            lastTradeTime = vst[7];
            try {
                quantity = vst[5];
                totalQuantity = vst[6];
            } catch (Exception e) {
                quantity = "0";
                totalQuantity = "0";
            }
            try {
                priceDiff= Float.parseFloat(priceChange);
            } catch (Exception e) {
                priceDiff = 0;
            }
            if(priceDiff >= 0 && priceDiff > 0) {
                sign = "+";
            }else{
                sign = "";
            }
        }else if(type == 3) {
            // Type 3 order: key, issuer, marketValue, price, priceRatio, rateOfReturn,
            // warrantLeverage, priceChange; all eight are read without a guard.
            Tokenizer2 token = Tokenizers.tokenize(data, ";");

            key = token.nextToken();
            issuer = token.nextToken();
            marketValue = token.nextToken();
            price = token.nextToken();
            priceRatio = token.nextToken();
            rateOfReturn = token.nextToken();

            warrantLeverage = token.nextToken();
            priceChange = token.nextToken();
            try{
                priceDiff= Float.parseFloat(priceChange);
            } catch (Exception e) {
                priceDiff = 0;
            }
            if(priceDiff >= 0 && priceDiff > 0) {
                sign = "+";
            }else{
                sign = "";
            }

            try{
                // A leverage of "12.5%" becomes 12.5; a non-numeric value gives 0.
                percentValue = Float.parseFloat(warrantLeverage.replaceAll("%", ""));
            }catch (Exception e){
                percentValue = 0;
            }
        }else if(type == 4) {
            // Type 4 sets no key. It reads issuer, prevClose, one skipped token, limitUp,
            // limitDown, timeText, timestamp, change, lastPrice, units, strike and settleDate,
            // then another skipped token, before an optional tail.
            Tokenizer2 token = Tokenizers.tokenize(data, ";");

            issuer = token.nextToken();

            prevClose = token.nextToken();
            try{
                if(Float.parseFloat(prevClose) == 0){
                    prevClose = "N/A";
                }
            } catch (Exception e) {
                // NOTE: do nothing.
            }
            token.nextToken();
            limitUp = AppUtils.formatString(token.nextToken(), "0.00");
            limitDown = AppUtils.formatString(token.nextToken(), "0.00");
            timeText = token.nextToken();
            timestamp = token.nextToken();
            change = AppUtils.formatString(token.nextToken(), "0.000");
            lastPrice = token.nextToken();
            units = token.nextToken();
            strike = AppUtils.formatString(token.nextToken(), "0.000");
            settleDate = token.nextToken();
            token.nextToken();
            try{
                expiry = token.nextToken();

                productType = token.nextToken();
                // Product types "21", "22" and "23" map to market type "W", "24" maps to "C", and
                // any other code maps to "S".
                if(productType.equals("21") || productType.equals("22") || productType.equals("23")){
                    marketType = "W";
                }else if(productType.equals("24")){
                    marketType = "C";
                }else{
                    marketType = "S";
                }

                premium = AppUtils.formatString(token.nextToken(), "0.000");
                subType = token.nextToken();
                maturityDate = token.nextToken().trim();
            } catch (Exception e) {
                expiry = "";
                productType = "0";
                marketType = "S";
                premium = "0";
                subType = "";
                maturityDate = "";
            }



            // lastPrice and change are parsed without a guard, so non-numeric values throw. With
            // change 0.5 and lastPrice 10 the rate is 0.5 / 10 * 100 = 5, shown as "5.00%"; a zero
            // lastPrice gives "N/A".
            float lp = Float.parseFloat(lastPrice);
            float chg = Float.parseFloat(change);
            if(lp == 0){
                changeRate = "N/A";
            }else{
                changeRate = AppUtils.formatDouble(chg / lp * 100, "0.00") + "%";
            }

            // For "W" and "C" products the expiry label is a day count between the maturity date
            // and the current time in the fixed UTC+8 zone ("Etc/GMT-8" uses the inverted POSIX
            // sign). A blank maturity shows "N/A", and a date that parseCalendar cannot read
            // leaves expiryLabel null.
            if(marketType=="W" || marketType=="C"){
                if(maturityDate.equals("")){
                    maturityDate = "N/A";
                    expiryLabel = "N/A";
                }else{
                    Calendar date = AppUtils.parseCalendar(maturityDate);
                    if(date != null){
                        Calendar now_utc_8 = Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT-8"));
                        expiryLabel = "" + AppUtils.daysBetween(date, now_utc_8);
                    }
                }
            }

            moneyness = "";

            // Fourteen tokens are skipped before the flags. hasData is set before accountType is
            // read, so a record that ends just before accountType keeps hasData true even though
            // the catch resets the flags to "X".
            try {
                token.nextToken();
                token.nextToken();
                token.nextToken();
                token.nextToken();
                token.nextToken();
                token.nextToken();
                token.nextToken();
                token.nextToken();
                token.nextToken();
                token.nextToken();
                token.nextToken();
                token.nextToken();
                token.nextToken();
                token.nextToken();

                flagA = token.nextToken();
                flagB = token.nextToken();
                flagC = token.nextToken();
                hasData = true;
                accountType = token.nextToken();

            } catch (Exception e) {
			    flagA = "X";
			    flagB = "X";
			    flagC = "X";
                accountType = "";
            }
        } else {
            // Type 10 and all unnumbered types, type 0 included, are split on ';' here.
            Tokenizer2 token = Tokenizers.tokenize(data, ";");

            // Type 10 returns early, so priceDiff keeps its default of 0 and sign stays null.
            if(type == 10){
                issuer = token.nextToken();
                key = token.nextToken();
                price = AppUtils.formatString(token.nextToken(), "0.000");
                bidPrice = AppUtils.formatString(token.nextToken(), "0.000");
                askPrice = AppUtils.formatString(token.nextToken(), "0.000");
                token.nextToken();
                lastTradeTime = token.nextToken();
                return;
            }

            // The layout is chosen by the second token, so at least two tokens are needed. A code
            // other than "S", "W" or "C" sets no fields, and the closing priceDiff step then falls
            // back to 0 because priceChange is null.
            int tokenCount = token.countTokens();
            String vst[] = new String[tokenCount];
            int s = 0;
            while (token.hasMoreTokens()) {
                vst[s] = token.nextToken();
                s ++;
            }

            int i = 0;

            // The S layout reads 24 fields by position, indices 0 to 23, without a guard; the last
            // one sets active only when it is "Y" after trimming.
            if ("S".equals(vst[1])) {

                key = vst[i++];
                marketType = vst[i++];
                issuer = vst[i++];
                price = vst[i++];
                spread = vst[i++];
                openPrice = vst[i++];
                bidSize = vst[i++];
                prevClose = vst[i++];
                priceChange = vst[i++];
                rateOfReturn = vst[i++];
                bidPrice = vst[i++];
                askPrice = vst[i++];
                quantity = vst[i++];
                totalQuantity = vst[i++];
                lastPrice = vst[i++];
                changePct = vst[i++];
                priceRatio = vst[i++];
                timeText = vst[i++];
                marketValue = vst[i++];
                limitUp = vst[i++];
                limitDown = vst[i++];
                lastTradeTime = vst[i++];
                change = vst[i++].trim();
                active = vst[i++].trim().equals("Y") ? true : false;

                // Records longer than 24 tokens continue with name, note1, note2 and flagA at 24
                // to 27, details at 28 to 32 and flagB at 33; broker entries start at 34.
                if(tokenCount > 24){
                    name = vst[i++];
                    note1 = vst[i++];
                    note2 = vst[i++];
                    flagA = vst[i++];

                    detail1 = vst[i++].trim();
                    detail2 = vst[i++].trim();
                    detail3 = vst[i++].trim();
                    detail4 = vst[i++].trim();
                    detail5 = vst[i++].trim();
                    if("".equals(detail1) && "".equals(detail2) && "".equals(detail3) && "".equals(detail4) && "".equals(detail5)){
                        hasDetail = false;
                    }else{
                        hasDetail = true;
                    }

                    flagB = vst[i++];

                    // broker entries contain '^' and follow the flagB field
                    int brokerCount = 0;
                    int base;
                    int flagIndex;
                    // Scans from index 34 until the first token without '^'; that token becomes
                    // flagC, and the seven tail values and accountType follow it. With two broker
                    // entries at 34 and 35, the scan stops with base 35, so flagC is vst[36],
                    // buyPrice is vst[37] and accountType is vst[44]. Running past the last token
                    // throws out of the constructor.
                    while(true){
                        base = 33 + brokerCount;
                        flagIndex = base + 1;
                        if(!vst[flagIndex].contains("^")){
                            break;
                        }
                        brokerCount++;
                    }

                    List<String> brokerList = new ArrayList<String>();
                    for(int k = 0; k < brokerCount; k++){
                        // Entries that are exactly "^^^^" are dropped before the arrays are sized,
                        // so the arrays can be shorter than brokerCount.
                        if(!vst[k+33+1].equals("^^^^")){
                            brokerList.add(vst[k+33+1]);
                        }
                    }

                    this.validFlags = new boolean[brokerList.size()];
                    this.brokerCode = new String[brokerList.size()];
                    this.brokerName = new String[brokerList.size()];
                    this.brokerVolume = new String[brokerList.size()];
                    this.startTimes = new String[brokerList.size()];
                    this.endTimes = new String[brokerList.size()];
                    for(int j = 0; j < brokerList.size(); j++){
                        // Each part defaults to "" and is filled only while tokens remain, so a
                        // short entry such as "A1^Name" leaves volume and times empty.
                        Tokenizer2 st = Tokenizers.tokenize(brokerList.get(j), "^");
                        brokerCode[j] = "";
                        brokerName[j] = "";
                        brokerVolume[j] = "";
                        startTimes[j] = "";
                        endTimes[j] = "";

                        if(st.hasMoreTokens()) {
                            brokerCode[j] = st.nextToken().trim();
                        }
                        if(st.hasMoreTokens()) {
                            brokerName[j] = st.nextToken().trim();
                        }
                        if(st.hasMoreTokens()) {
                            brokerVolume[j] = st.nextToken().trim();
                        }
                        if(st.hasMoreTokens()) {
                            startTimes[j] = st.nextToken().trim();
                        }
                        if(st.hasMoreTokens()) {
                            endTimes[j] = st.nextToken().trim();
                        }
                        if("".equals(brokerCode[j]) && "".equals(brokerName[j]) && "".equals(brokerVolume[j]) && "".equals(startTimes[j]) && "".equals(endTimes[j])){
                            validFlags[j] = false;
                        }else{
                            validFlags[j] = true;
                        }
                    }
                    hasData = true;

                    flagC = vst[flagIndex];
                    buyPrice = vst[base + 2];
                    sellPrice = vst[base + 3];
                    buyVolume = vst[base + 4];
                    sellVolume = vst[base + 5];
                    highLimit = vst[base + 6];
                    lowLimit = vst[base + 7];
                    tickSize = vst[base + 8];

                    accountType = vst[base + 9];
                }
            } else if ("W".equals(vst[1])){

                // W order: key, marketType, issuer, price, prevClose, change, rate, spread, open,
                // bidSize, bid, ask, quantity, totalQuantity, moneyness, strike, lastTradeTime,
                // margin, warrantValue, warrantType, warrantStatus, subType, one skipped token,
                // expiryLabel.
                key = vst[i++];
                marketType = vst[i++];
                issuer = vst[i++];
                price = vst[i++];
                prevClose = vst[i++];
                priceChange = vst[i++];
                rateOfReturn = vst[i++];
                spread = vst[i++];
                openPrice = vst[i++];
                bidSize = vst[i++];
                bidPrice = vst[i++];
                askPrice = vst[i++];
                quantity = vst[i++];
                totalQuantity = vst[i++];
                moneyness = vst[i++];
                strike = vst[i++];
                lastTradeTime = vst[i++];
                margin = vst[i++];
                warrantValue = vst[i++];
                warrantType = vst[i++];
                warrantStatus = vst[i++];
                subType = vst[i++];
                i++;
                expiryLabel = vst[i++];
                // If fewer than 26 tokens are present, both timeText and cbbcFlag become "" (even
                // if timeText was read) and active stays false.
                try{
                    timeText = vst[i++];
                    cbbcFlag = vst[i++].trim();
                    active = cbbcFlag.equals("Y") ? true : false;
                }catch (Exception e){
                    timeText = "";
                    cbbcFlag = "";
                }

                // The extended part uses absolute indices 26 to 35; unlike the S layout the
                // details are not trimmed, so a detail made of spaces counts as present.
                if(tokenCount > 26){
                    name = vst[26];
                    note1 = vst[27];
                    note2 = vst[28];
                    flagA = vst[29];

                    detail1 = vst[30];
                    detail2 = vst[31];
                    detail3 = vst[32];
                    detail4 = vst[33];
                    detail5 = vst[34];
                    if("".equals(detail1) && "".equals(detail2) && "".equals(detail3) && "".equals(detail4) && "".equals(detail5)){
                        hasDetail = false;
                    }else{
                        hasDetail = true;
                    }

                    flagB = vst[35];

                    // broker entries contain '^' and follow the flagB field
                    int brokerCount = 0;
                    int base;
                    int flagIndex;
                    // Broker entries start at 36 here. With one entry, base is 36, so flagC is
                    // vst[37], buyPrice is vst[38] and accountType is vst[45].
                    while(true){
                        base = 35 + brokerCount;
                        flagIndex = base + 1;
                        if(!vst[flagIndex].contains("^")){
                            break;
                        }
                        brokerCount++;
                    }

                    List<String> brokerList = new ArrayList<String>();
                    for(int k = 0; k < brokerCount; k++){
                        if(!vst[k+35+1].equals("^^^^")){
                            brokerList.add(vst[k+35+1]);
                        }
                    }

                    this.validFlags = new boolean[brokerList.size()];
                    this.brokerCode = new String[brokerList.size()];
                    this.brokerName = new String[brokerList.size()];
                    this.brokerVolume = new String[brokerList.size()];
                    this.startTimes = new String[brokerList.size()];
                    this.endTimes = new String[brokerList.size()];
                    for(int j = 0; j < brokerList.size(); j++){
                        Tokenizer2 st = Tokenizers.tokenize(brokerList.get(j), "^");
                        brokerCode[j] = "";
                        brokerName[j] = "";
                        brokerVolume[j] = "";
                        startTimes[j] = "";
                        endTimes[j] = "";

                        if(st.hasMoreTokens()) {
                            brokerCode[j] = st.nextToken().trim();
                        }
                        if(st.hasMoreTokens()) {
                            brokerName[j] = st.nextToken().trim();
                        }
                        if(st.hasMoreTokens()) {
                            brokerVolume[j] = st.nextToken().trim();
                        }
                        if(st.hasMoreTokens()) {
                            startTimes[j] = st.nextToken().trim();
                        }
                        if(st.hasMoreTokens()) {
                            endTimes[j] = st.nextToken().trim();
                        }
                        if("".equals(brokerCode[j]) && "".equals(brokerName[j]) && "".equals(brokerVolume[j]) && "".equals(startTimes[j]) && "".equals(endTimes[j])){
                            validFlags[j] = false;
                        }else{
                            validFlags[j] = true;
                        }
                    }
                    hasData = true;

                    flagC = vst[flagIndex];
                    buyPrice = vst[base + 2];
                    sellPrice = vst[base + 3];
                    buyVolume = vst[base + 4];
                    sellVolume = vst[base + 5];
                    highLimit = vst[base + 6];
                    lowLimit = vst[base + 7];
                    tickSize = vst[base + 8];

                    accountType = vst[base + 9];
                }
            } else if ("C".equals(vst[1])){
                // The C layout matches W except at indices 17 to 20, which hold premium,
                // premiumPct, margin and impliedVol instead of margin, warrantValue, warrantType
                // and warrantStatus.
                key = vst[i++];
                marketType = vst[i++];
                issuer = vst[i++];
                price = vst[i++];
                prevClose = vst[i++];
                priceChange = vst[i++];
                rateOfReturn = vst[i++];
                spread = vst[i++];
                openPrice = vst[i++];
                bidSize = vst[i++];
                bidPrice = vst[i++];
                askPrice = vst[i++];
                quantity = vst[i++];
                totalQuantity = vst[i++];
                moneyness = vst[i++];
                strike = vst[i++];
                lastTradeTime = vst[i++];
                premium = vst[i++];
                premiumPct = vst[i++];
                margin = vst[i++];
                impliedVol = vst[i++];
                subType = vst[i++];
                i++;
                expiryLabel = vst[i++];
                try{
                    timeText = vst[i++];
                    cbbcFlag = vst[i++].trim();
                    active = cbbcFlag.equals("Y") ? true : false;
                }catch (Exception e){
                    timeText = "";
                    cbbcFlag = "";
                }

                // The extended part and broker scan use the same positions as the W layout, with
                // entries from index 36 and untrimmed details.
                if(tokenCount > 26){
                    name = vst[26];
                    note1 = vst[27];
                    note2 = vst[28];
                    flagA = vst[29];

                    detail1 = vst[30];
                    detail2 = vst[31];
                    detail3 = vst[32];
                    detail4 = vst[33];
                    detail5 = vst[34];
                    if("".equals(detail1) && "".equals(detail2) && "".equals(detail3) && "".equals(detail4) && "".equals(detail5)){
                        hasDetail = false;
                    }else{
                        hasDetail = true;
                    }

                    flagB = vst[35];

                    // broker entries contain '^' and follow the flagB field
                    int brokerCount = 0;
                    int base;
                    int flagIndex;
                    while(true){
                        base = 35 + brokerCount;
                        flagIndex = base + 1;
                        if(!vst[flagIndex].contains("^")){
                            break;
                        }
                        brokerCount++;
                    }

                    List<String> brokerList = new ArrayList<String>();
                    for(int k = 0; k < brokerCount; k++){
                        if(!vst[k+35+1].equals("^^^^")){
                            brokerList.add(vst[k+35+1]);
                        }
                    }

                    this.validFlags = new boolean[brokerList.size()];
                    this.brokerCode = new String[brokerList.size()];
                    this.brokerName = new String[brokerList.size()];
                    this.brokerVolume = new String[brokerList.size()];
                    this.startTimes = new String[brokerList.size()];
                    this.endTimes = new String[brokerList.size()];
                    for(int j = 0; j < brokerList.size(); j++){
                        Tokenizer2 st = Tokenizers.tokenize(brokerList.get(j), "^");
                        brokerCode[j] = "";
                        brokerName[j] = "";
                        brokerVolume[j] = "";
                        startTimes[j] = "";
                        endTimes[j] = "";

                        if(st.hasMoreTokens()) {
                            brokerCode[j] = st.nextToken().trim();
                        }
                        if(st.hasMoreTokens()) {
                            brokerName[j] = st.nextToken().trim();
                        }
                        if(st.hasMoreTokens()) {
                            brokerVolume[j] = st.nextToken().trim();
                        }
                        if(st.hasMoreTokens()) {
                            startTimes[j] = st.nextToken().trim();
                        }
                        if(st.hasMoreTokens()) {
                            endTimes[j] = st.nextToken().trim();
                        }
                        if("".equals(brokerCode[j]) && "".equals(brokerName[j]) && "".equals(brokerVolume[j]) && "".equals(startTimes[j]) && "".equals(endTimes[j])){
                            validFlags[j] = false;
                        }else{
                            validFlags[j] = true;
                        }
                    }
                    hasData = true;

                    flagC = vst[flagIndex];
                    buyPrice = vst[base + 2];
                    sellPrice = vst[base + 3];
                    buyVolume = vst[base + 4];
                    sellVolume = vst[base + 5];
                    highLimit = vst[base + 6];
                    lowLimit = vst[base + 7];
                    tickSize = vst[base + 8];

                    accountType = vst[base + 9];
                }
            }
            // Every path through this default branch except type 10 takes priceDiff from the
            // change as sent rather than computing it from prices.
            try{
                priceDiff= Float.parseFloat(priceChange);
            } catch (Exception e) {
                priceDiff = 0;
            }
            if(priceDiff >= 0 && priceDiff > 0) {
                sign = "+";
            }else{
                sign = "";
            }
        }
    }

    /**
     * Lightweight entry with only key and issuer; unlike the no-arg constructor it leaves
     * priceChange, rateOfReturn and sign null.
     */
    public MarketQuote2(String key, String issuer) {
        this.key = key;
        this.issuer = issuer;
        quantity = "0";
        totalQuantity = "0";
        priceDiff = 0;
        percentValue = 0;
        enabled = true;
    }

    /**
     * Reads seven ';' fields into the tail values. Null or blank input clears them and still
     * counts as success. A missing token clears both flags, but the values read before it keep
     * their new contents.
     */
    public void parseLegs(String data) {
        try{
            hasSchedule = true;
            hasData = true;
            if(data == null || data.trim().equals("")){
                buyPrice = "";
                sellPrice = "";
                buyVolume = "";
                sellVolume = "";
                highLimit = "";
                lowLimit = "";
                tickSize = "";
            }else{
                Tokenizer2 token = Tokenizers.tokenize(data, ";");
                buyPrice = token.nextToken();
                sellPrice = token.nextToken();
                buyVolume = token.nextToken();
                sellVolume = token.nextToken();
                highLimit = token.nextToken();
                lowLimit = token.nextToken();
                tickSize = token.nextToken();
            }
        } catch (Exception e) {
            hasSchedule = false;
            hasData = false;
        }
    }

    /**
     * Returns the last index whose start and end times contain the timestamp (both ends
     * inclusive), or -1 if none does. The strings are parsed in the device's default time zone. If
     * startTimes is null, or an entry fails to parse, the exception ends the scan. Example:
     * sessions 09:30 to 12:00 and 13:00 to 16:00 on the same date, with a timestamp at 14:00, give
     * 1.
     */
    public int findSessionIndex(long timestamp){
        int ret = -1;
        try{
            int i = 0;
            while(i < startTimes.length){
                long startReferenceTime = dateFormat.parse(startTimes[i]).getTime();
                long endReferenceTime = dateFormat.parse(endTimes[i]).getTime();
                if(startReferenceTime - 0 <= timestamp && timestamp <= endReferenceTime + 0){
                    ret = i;
                }
                i++;
            }
        } catch (Exception e) {
            // keep the last match found before the failure
        }
        return ret;
    }

    /**
     * Overlays a detail record (name, bid, ask, bidSize, price, quantity, totalQuantity, note1,
     * note2) and marks the quote visible. If any of the eight fields after name is missing, all
     * eight become "0". The ratios are then derived from these fields together with units, change,
     * lastPrice and prevClose set by an earlier record.
     */
    public void parseDetailLine(String data) {
        visible = true;

        Tokenizer2 st = Tokenizers.tokenize(data, ";");
        name = st.nextToken();

        try{
            bidPrice = st.nextToken();
            askPrice = st.nextToken();
            bidSize = st.nextToken();
            price = st.nextToken();
            quantity = st.nextToken();
            totalQuantity = st.nextToken();
            note1 = st.nextToken();
            note2 = st.nextToken();
        } catch (Exception e) {
            bidPrice = "0";
            askPrice = "0";
            bidSize = "0";
            price = "0";
            quantity = "0";
            totalQuantity = "0";
            note1 = "0";
            note2 = "0";
        }

        float temp = 0;

        try{
            temp = Float.parseFloat(price);
        } catch (Exception e) {}

        // String form of the number parsed from units multiplied by the price; an unparsable price
        // counts as 0.
        marketValue = "" + AppUtils.parseAbbreviatedNumber(units) * temp;

        float v2 = 0;
        try{
            v2 = Float.parseFloat(change);
        } catch(Exception e) {}

        // With change 0.2 and price 4 the result is 0.2 / 4 * 100 = 5, shown as "5.00%"; a zero
        // price gives "N/A".
        if(temp == 0){
            changePct = "N/A";
        }else{
            changePct = AppUtils.formatDouble(v2/temp * 100, "0.00") + "%";
        }

        float q = 0, tq = 0;
        try{
            q = Float.parseFloat(quantity);
        } catch (Exception e) {}
        try{
            tq = Float.parseFloat(totalQuantity);
        } catch (Exception e) {}
        // A zero quantity is treated as 1 so there is no division by zero; totalQuantity 300 over
        // quantity 150 gives "2.000", and quantity 0 with total 50 gives "50.000".
        ratio = AppUtils.formatDouble(tq / (q == 0 ? 1 : q), "0.000");

        float tv = 0;
        try{
            tv = Float.parseFloat(this.lastPrice);
        } catch (Exception e) {}

        // Price divided by lastPrice; a zero or unparsable lastPrice gives "N/A".
        if(tv == 0){
            priceRatio = "N/A";
        }else{
            priceRatio = AppUtils.formatDouble(temp/tv, "0.00");
        }

        try{
            priceDiff = Float.parseFloat(price) - Float.parseFloat(prevClose);
        } catch (Exception e) {
            priceDiff = 0;
        }

        if(priceDiff >= 0 && priceDiff > 0) {
            sign = "+";
        }else{
            sign = "";
        }

        // No difference shows an empty change rather than "0.000"; a prevClose of "N/A" or null
        // also ends up here because the parse above falls back to 0.
        if (priceDiff == 0) {
            priceChange = "";
        } else {
            priceChange = AppUtils.formatDouble(priceDiff, "0.000");
        }
        // If prevClose cannot be parsed the rate is left empty.
        try {
            rateOfReturn = AppUtils.formatDouble((priceDiff / Float.parseFloat(prevClose) * 100), "0.000");
        } catch (Exception ignored) {
            rateOfReturn = "";
        }

    }

    /**
     * Replaces all broker arrays from a '|'-separated list in which each non-blank entry holds
     * five ';' parts (unlike the '^' parts of the embedded format). Empty input yields zero-length
     * arrays and hasData true. A missing part throws after the arrays are replaced, leaving later
     * entries null and hasData false.
     */
    public void parseBrokerList(String data) {
        try{
            hasData = true;
            List<String> brokerList = new ArrayList<String>();
            Tokenizer2 token = Tokenizers.tokenize(data, "|");
            while (token.hasMoreTokens()) {
                String entry = token.nextToken();
                if(!TextUtils.isEmpty(entry.trim())){
                    brokerList.add(entry);
                }
            }

            int size = brokerList.size();
            this.brokerCode = new String[size];
            this.brokerName = new String[size];
            this.brokerVolume = new String[size];
            this.startTimes = new String[size];
            this.endTimes = new String[size];
            this.validFlags = new boolean[size];
            for(int i = 0; i < size; i++){
                Tokenizer2 exToken = Tokenizers.tokenize(brokerList.get(i), ";");
                brokerCode[i] = exToken.nextToken();
                brokerName[i] = exToken.nextToken();
                brokerVolume[i] = exToken.nextToken();
                startTimes[i] = exToken.nextToken();
                endTimes[i] = exToken.nextToken();
                if(brokerCode[i].equals("") && brokerName[i].equals("") && brokerVolume[i].equals("") && startTimes[i].equals("") && endTimes[i].equals("")){
                    validFlags[i] = false;
                }else{
                    validFlags[i] = true;
                }
            }
        } catch (Exception e) {
            hasData = false;
        }
    }

    /**
     * Reads five ';' detail fields; blank or null input clears them and hasDetail. A missing token
     * clears hasExtra and hasData but leaves hasDetail true and the fields read so far in place.
     */
    public void parseDetails(String data) {
        try{
            hasExtra = true;
            hasData = true;
            if(data != null && !data.trim().equals("")){
                hasDetail = true;
                Tokenizer2 token = Tokenizers.tokenize(data, ";");
                detail1 = token.nextToken();
                detail2 = token.nextToken();
                detail3 = token.nextToken();
                detail4 = token.nextToken();
                detail5 = token.nextToken();
            }else{
                hasDetail = false;
                detail1 = "";
                detail2 = "";
                detail3 = "";
                detail4 = "";
                detail5 = "";
            }
        } catch (Exception e) {
            hasExtra = false;
            hasData = false;
        }
    }

    /**
     * Reads status (with '%' added), type and value, skips four tokens, then reads moneyness. If
     * any of these is missing, parsed is false and nothing else runs. The following tokens depend
     * on marketType, so this must run after a record has set it.
     */
    public void parseCbbcLine(String data) {
        Tokenizer2 token;
        try{
            parsed = true;
            token = Tokenizers.tokenize(data, ";");

            warrantStatus = AppUtils.formatString(token.nextToken(), "0.000") + "%";
            warrantType = token.nextToken();
            warrantValue = AppUtils.formatString(token.nextToken(), "0.000");
            token.nextToken();
            token.nextToken();
            token.nextToken();
            token.nextToken();
            moneyness = token.nextToken();
        }catch(Exception e){
            parsed = false;
            return;
        }

        // A positive value "1.5" becomes "1.5% ITM", a negative "-2.3" becomes "2.3% OTM", and
        // zero becomes "0.000% ATM"; non-numeric text is left as sent.
        try{
            float temp = Float.parseFloat(moneyness);
            if(temp > 0){
                moneyness = moneyness + "% " + "ITM";
            }else if(temp < 0){
                moneyness = moneyness.replace("-", "") + "% " + "OTM";
            }else{
                moneyness = "0.000% ATM";
            }
        }catch(Exception e){
            // keep the unformatted value
        }

        try{
            // For "C" products premiumPct is the absolute gap between this value and premium, as a
            // percentage of the value: value 2.0 and premium 1.5 give (2.0 - 1.5) / 2.0 * 100 =
            // 25, shown as "25.000%". A zero value gives "N/A", and a parse failure leaves
            // premiumPct unchanged. Other market types skip this token.
            if("C".equals(marketType)){
                String value = token.nextToken();
                try{
                    float temp1 = Float.parseFloat(value);
                    float temp2 = Float.parseFloat(premium);
                    if(temp1 == 0){
                        premiumPct = "N/A";
                    }else{
                        premiumPct = AppUtils.formatDouble((temp1 - temp2) / temp1 * 100, "0.000").replace("-", "") + "%";
                    }
                }catch(Exception e){
                    // NOTE: do nothing.
                }
            }else{
                token.nextToken();
            }

            // If margin or impliedVol is missing, parsed becomes false, but the fields set above
            // keep their new values.
            margin = AppUtils.formatString(token.nextToken(), "0.000") + "%";
            impliedVol = AppUtils.formatString(token.nextToken(), "0.000");
        }catch(Exception e){
            parsed = false;
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(String lastPrice) {
        this.lastPrice = lastPrice;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getChangeRate() {
        return changeRate;
    }

    public void setChangeRate(String changeRate) {
        this.changeRate = changeRate;
    }

    public String getChangePct() {
        return changePct;
    }

    public void setChangePct(String changePct) {
        this.changePct = changePct;
    }

    public String getPriceChange() {
        return priceChange;
    }

    public void setPriceChange(String priceChange) {
        this.priceChange = priceChange;
    }

    public String getRateOfReturn() {
        return rateOfReturn;
    }

    public void setRateOfReturn(String rateOfReturn) {
        this.rateOfReturn = rateOfReturn;
    }

    public String getPrevClose() {
        return prevClose;
    }

    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
    }

    public String getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(String openPrice) {
        this.openPrice = openPrice;
    }

    public String getSpread() {
        return spread;
    }

    public void setSpread(String spread) {
        this.spread = spread;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public String getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(String bidPrice) {
        this.bidPrice = bidPrice;
    }

    public String getAskPrice() {
        return askPrice;
    }

    public void setAskPrice(String askPrice) {
        this.askPrice = askPrice;
    }

    public String getBidSize() {
        return bidSize;
    }

    public void setBidSize(String bidSize) {
        this.bidSize = bidSize;
    }

    public String getLastTradeTime() {
        return lastTradeTime;
    }

    public void setLastTradeTime(String lastTradeTime) {
        this.lastTradeTime = lastTradeTime;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Set by the type 3 and S layouts and recomputed by parseDetailLine.
     */
    public String getMarketValue() {
        return marketValue;
    }

    public String getPriceRatio() {
        return priceRatio;
    }

    public void setPriceRatio(String priceRatio) {
        this.priceRatio = priceRatio;
    }

    /**
     * Set only by parseDetailLine, so it is null until that runs.
     */
    public String getRatio() {
        return ratio;
    }

    /**
     * Filled only by the type 3 layout.
     */
    public String getWarrantLeverage() {
        return warrantLeverage;
    }

    public String getLimitUp() {
        return limitUp;
    }

    public void setLimitUp(String limitUp) {
        this.limitUp = limitUp;
    }

    public String getLimitDown() {
        return limitDown;
    }

    public void setLimitDown(String limitDown) {
        this.limitDown = limitDown;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * Filled only by the type 4 layout.
     */
    public String getSettleDate() {
        return settleDate;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    /**
     * Set by the type 4 day-count logic or taken from W and C records; may be null when a maturity
     * date could not be parsed.
     */
    public String getExpiryLabel() {
        return expiryLabel;
    }

    public String getMoneyness() {
        return moneyness;
    }

    public String getPremium() {
        return premium;
    }

    public String getPremiumPct() {
        return premiumPct;
    }

    // value is ignored
    public void setPremiumDetail(String premiumDetail) {}

    /**
     * These three setters write fields that are declared further down with the other status
     * fields.
     */
    public void setFairValue(String fairValue) { this.fairValue = fairValue; }

    public void setNotes(String notes) { this.notes = notes; }

    public void setMessage(String message) { this.message = message; }

    public String getMargin() {
        return margin;
    }

    public String getImpliedVol() {
        return impliedVol;
    }

    public String getWarrantValue() {
        return warrantValue;
    }

    public String getWarrantType() {
        return warrantType;
    }

    public String getWarrantStatus() {
        return warrantStatus;
    }

    public String getCbbcFlag() {
        return cbbcFlag;
    }

    public void setCbbcFlag(String cbbcFlag) {
        this.cbbcFlag = cbbcFlag;
    }

    public String getStrike() {
        return strike;
    }

    public String getMaturityDate() {
        return maturityDate;
    }

    public String getName() {
        return name;
    }

    public String getNote1() {
        return note1;
    }

    public String getNote2() {
        return note2;
    }

    public String getDetail1() {
        return detail1;
    }

    public String getDetail2() {
        return detail2;
    }

    public String getDetail3() {
        return detail3;
    }

    public String getDetail4() {
        return detail4;
    }

    public String getDetail5() {
        return detail5;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public String getBuyVolume() {
        return buyVolume;
    }

    public String getSellVolume() {
        return sellVolume;
    }

    public String getHighLimit() {
        return highLimit;
    }

    public String getLowLimit() {
        return lowLimit;
    }

    public String getTickSize() {
        return tickSize;
    }

    public String[] getHistory() {
        return history;
    }

    public void setHistory(String[] history) {
        this.history = history;
    }

    public String[] getDepth() {
        return depth;
    }

    public void setDepth(String[] depth) {
        this.depth = depth;
    }

    public String[] getLevels() { return levels; }

    public void setLevels(String[] levels) { this.levels = levels; }

    public String[] getBidLevels() { return bidLevels; }

    public void setBidLevels(String[] bidLevels) { this.bidLevels = bidLevels; }

    public boolean getHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public boolean getHasExtra() {
        return hasExtra;
    }

    public void setHasExtra(boolean hasExtra) {
        this.hasExtra = hasExtra;
    }

    public boolean getHasSchedule() {
        return hasSchedule;
    }

    public void setHasSchedule(boolean hasSchedule) {
        this.hasSchedule = hasSchedule;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isParsed() {
        return parsed;
    }

    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /**
     * Returns the float boxed as a Float, so callers comparing with == get object identity rather
     * than a numeric comparison.
     */
    public Float getPriceDiff() {
        return priceDiff;
    }

    /**
     * True only when flagC is "Y" in any letter case and accountType is exactly "POS".
     */
    public boolean isPosEligible() { return "Y".equalsIgnoreCase(flagC) && "POS".equals(accountType); }

    /**
     * Needs flagA "Y" in any letter case, accountType exactly "CAS" and at least one non-empty
     * detail field.
     */
    public boolean isCasEligible() { return "Y".equalsIgnoreCase(flagA) && "CAS".equals(accountType) && hasDetail; }

    /**
     * Null until an extended S/W/C record or parseBrokerList has run.
     */
    public String[] getBrokerCode(){ return brokerCode; }

    public String[] getBrokerName(){ return brokerName; }

    public String[] getBrokerVolume(){ return brokerVolume; }

    public String[] getStartTimes(){ return startTimes; }

    public String[] getEndTimes(){ return endTimes; }

    public boolean[] getValidFlags(){ return validFlags; }

    public String getSign() { return sign; }

    public void setPriceDiff(float priceDiff) { this.priceDiff = priceDiff; }

    public void setSign(String sign) { this.sign = sign; }

    /**
     * Nonzero only after a type 3 record with a numeric leverage.
     */
    public float getPercentValue() {
        return percentValue;
    }

    public String getSubType() {
        return subType;
    }

    public String getMarketType() {
        return marketType;
    }

    public void setMarketType(String marketType) {
        this.marketType = marketType;
    }

    public String getAccountType() { return accountType; }

    public void setAccountType(String accountType) { this.accountType = accountType; }

    public String getCategory2() {
        return category2;
    }

    public void setCategory2(String category2) {
        this.category2 = category2;
    }

    public String getExchange2() {
        return exchange2;
    }

    public void setExchange2(String exchange2) {
        this.exchange2 = exchange2;
    }

    public String getMarket4() {
        return market4;
    }

    public void setMarket4(String market4) {
        this.market4 = market4;
    }

    public String getTimeCurrency() {
        return timeCurrency;
    }

    public void setTimeCurrency(String timeCurrency) {
        this.timeCurrency = timeCurrency;
    }

    public String getHkTime() {
        return hkTime;
    }

    public void setHkTime(String hkTime) {
        this.hkTime = hkTime;
    }

    public String getBeijingTime() {
        return beijingTime;
    }

    public void setBeijingTime(String beijingTime) {
        this.beijingTime = beijingTime;
    }

    public String getLimitUpPct() {
        return limitUpPct;
    }

    public void setLimitUpPct(String limitUpPct) {
        this.limitUpPct = limitUpPct;
    }

    public String getLimitDownPct() {
        return limitDownPct;
    }

    public void setLimitDownPct(String limitDownPct) {
        this.limitDownPct = limitDownPct;
    }

    public String getMaturityDate2() {
        return maturityDate2;
    }

    public void setMaturityDate2(String maturityDate2) {
        this.maturityDate2 = maturityDate2;
    }

    public String getOpen2() {
        return open2;
    }

    public void setOpen2(String open2) {
        this.open2 = open2;
    }

    public String getYield2() {
        return yield2;
    }

    public void setYield2(String yield2) {
        this.yield2 = yield2;
    }

    public String getPrice2() {
        return price2;
    }

    public void setPrice2(String price2) {
        this.price2 = price2;
    }

    public String getChange2() {
        return change2;
    }

    public void setChange2(String change2) {
        this.change2 = change2;
    }

    /**
     * This getter writes back: an empty flagA is stored as "X" before it is returned, so a later
     * read of the field sees "X" too. The same holds for flagB and flagC.
     */
    public String getFlagA() {
        if("".equals(flagA)){
            flagA = "X";
        }
        return flagA;
    }

    public String getFlagB() {
        if("".equals(flagB)){
            flagB = "X";
        }
        return flagB;
    }

    public String getFlagC() {
        if("".equals(flagC)){
            flagC = "X";
        }
        return flagC;
    }

    // Fields of the A-share snapshot (AQuoteActivity), the US quote (USQuote2Activity) and the
    // status text that the quote requests carry beside the record.
    private String message;
    private String notes;
    private String fairValue;
    private String recordId;
    private String high;
    private String exchange;
    private String low;
    private String open;
    private String volume;
    private String turnover;
    private String askVolume;
    private String bid;
    private String ask;
    private String currency;
    private String statusCode;
    // No feed fills these three; they read null.
    private String totalAsk;
    private String posSellLimitHigh;
    private String posImbalanceSide;

    public String getMessage() { return message; }

    public String getNotes() { return notes; }

    public String getFairValue() { return fairValue; }

    public void setRecordId(String recordId) { this.recordId = recordId; }

    public void setSubType(String subType) { this.subType = subType; }

    public String getHigh() { return high; }

    public void setHigh(String high) { this.high = high; }

    public String getExchange() { return exchange; }

    public void setExchange(String exchange) { this.exchange = exchange; }

    public String getLow() { return low; }

    public void setLow(String low) { this.low = low; }

    public String getOpen() { return open; }

    public void setOpen(String open) { this.open = open; }

    public String getVolume() { return volume; }

    public void setVolume(String volume) { this.volume = volume; }

    public String getTurnover() { return turnover; }

    public void setTurnover(String turnover) { this.turnover = turnover; }

    public String getAskVolume() { return askVolume; }

    public void setAskVolume(String askVolume) { this.askVolume = askVolume; }

    public String getBid() { return bid; }

    public void setBid(String bid) { this.bid = bid; }

    public String getAsk() { return ask; }

    public void setAsk(String ask) { this.ask = ask; }

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) { this.currency = currency; }

    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }

    public String getTotalAsk() { return totalAsk; }

    public String getPosSellLimitHigh() { return posSellLimitHigh; }

    public String getPosImbalanceSide() { return posImbalanceSide; }

    // Fields of the trading screen's US and A-share snapshots that no screen reads: each value is ignored.
    public void setShortName(String shortName) {}
    public void setIssuedShares(String issuedShares) {}
    public void setBidVolume(String bidVolume) {}
    public void setBidOrders(String bidOrders) {}
    public void setAskOrders(String askOrders) {}
    public void setYearHigh(String yearHigh) {}
    public void setYearLow(String yearLow) {}
    public void setMarketCap(String marketCap) {}
    public void setPeRatio(String peRatio) {}
    public void setYield(String yield) {}
    public void setAveragePrice(String averagePrice) {}
    public void setIndustry(String industry) {}
    public void setBoard(String board) {}
    public void setTradingStatus(String tradingStatus) {}
    public void setListingDate(String listingDate) {}
    public void setSector(String sector) {}
    public void setFaceValue(String faceValue) {}
    public void setUpperLimit(String upperLimit) {}
    public void setLowerLimit(String lowerLimit) {}
    public void setEarnings(String earnings) {}
    public void setTradingPhase(String tradingPhase) {}
    public void setClosePrice(String closePrice) {}
    public void setBuyVolume(String buyVolume) {}
    public void setSellVolume(String sellVolume) {}
    public void setBuyTurnover(String buyTurnover) {}
    public void setSellTurnover(String sellTurnover) {}
    public void setDepthTime(String depthTime) {}
    public void setBidPrices(String[] bidPrices) {}
    public void setBidVolumes(String[] bidVolumes) {}
    public void setAskPrices(String[] askPrices) {}
    public void setAskVolumes(String[] askVolumes) {}
}
