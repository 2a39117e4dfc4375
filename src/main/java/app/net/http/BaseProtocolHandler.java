/*
 * Implements the request-building and response-parsing half of ProtocolHandler for a text
 * protocol. prepareRequest appends the handler path to the transport's full URL, then either adds
 * the query string to the URL for GET or writes the encoded query into the buffer for POST.
 * estimateBodyLength repeats the same encoding so the transport can size that buffer first.
 * parseResponse decodes and optionally decrypts the reply and checks its "R" header and two status
 * characters. It then splits the body according to format and passes table results through column
 * mapping, status mapping, date conversion and decimal truncation. Subclasses supply encodeBody,
 * formatValue, getParamName and createResponse.
 */
package app.net.http;

import app.trade.BaseRecord;
import app.trade.TradeRequest;

import app.util.Crypto;
import app.util.StringUtils;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class BaseProtocolHandler implements ProtocolHandler {
    /**
     * Chooses the parser in parseResponse: 0 parseRow, 1 parseTable, 2 parseMixedRow, 3
     * parseCustom; any other value leaves the record's table unset.
     */
    private final int format;
    private final String path;
    private final String httpMethod;
    /**
     * Output column c takes source column columnIndexes[c], and -1 yields an empty string.
     */
    private int[] columnIndexes = null;
    /**
     * Element 0 is the date column index as a decimal string; element 1 is the SimpleDateFormat
     * pattern of the incoming value.
     */
    private String[] dateFormats = null;
    /**
     * Indexes of columns whose values are cut at the first '.'.
     */
    private int[] decimalColumns = null;
    /**
     * When true, normalizeStatuses rewrites column 7 for codes 504 and 505.
     */
    private boolean mapStatuses = false;
    /**
     * Only the value "BlowFishECB" turns on encryption and decryption.
     */
    private String cipherMode = null;
    /**
     * Free-form settings; "encryptionKey" is read by the cipher methods.
     */
    private Map<String, Object> params = new HashMap();

    //0 单行结构 1  多行结构 2 混合结构 3 自定义
    protected BaseProtocolHandler(String path, String httpMethod, int format, int[] indexes,
                                  String[] dateFormats, int[] decimalColumns, boolean mapStatuses) {
        this.path = path;
        this.httpMethod = httpMethod;
        this.format = format;
        this.columnIndexes = indexes;
        this.dateFormats = dateFormats;
        this.decimalColumns = decimalColumns;
        this.mapStatuses = mapStatuses;
    }

    /**
     * 对选择列中的数据进行重新排序，设置新的行数据内容
     * @param data
     * @return
     */
    private Object[][] mapColumns(Object[][] data) {
        if (this.columnIndexes == null) { // 数据没有做任何处理直接返回
            return data;
        }
        // Every row is rebuilt to exactly colCount columns. With indexes {2,-1,0}, row
        // {"a","b","c"} becomes {"c","","a"}, and an index past a short row's end gives "".
        int colCount = this.columnIndexes.length;
        Object[][] converted = new Object[data.length][];
        for (int i = 0; i < data.length; i++) {
            converted[i] = new Object[colCount];
            for (int c = 0; c < colCount;c++) {
                // 初始化 数据内容为空
                if (this.columnIndexes[c] == -1) { // 数据内容为空
                    converted[i][c] = "";
                } else if (data[i].length > this.columnIndexes[c]) {
                    converted[i][c] = data[i][this.columnIndexes[c]];
                } else {
                    converted[i][c] = "";
                }
            }
        }
        return converted;
    }

    /**
     * status的内容进行一个改变
     * @param data
     * @param code
     * @return
     */
    private Object[][] normalizeStatuses(Object[][] data, short code) {
        if (!this.mapStatuses) { // 没有状态设置，不进行相关操作
            return data;
        }
        if ((code == 504) || (code == 505)) { // 存在标志 mapStatuses 变化
            for (int i = 0; i < data.length; i++) {
                // Column 7 holds the status text; rows with 7 or fewer columns are left alone. Any
                // unrecognised text, including an already mapped code, becomes "UNK".
                if (data[i].length > 7) {
                    if ("In Market".equals(data[i][7])) {
                        data[i][7] = "Q";
                    } else if ("Waiting".equals(data[i][7])) {
                        data[i][7] = "WA";
                    } else if ("Approving".equals(data[i][7])) {
                        data[i][7] = "IAT";
                    } else if ("Approval Rejected".equals(data[i][7])) {
                        data[i][7] = "REJ";
                    } else if ("Filled".equals(data[i][7])) {
                        data[i][7] = "FEX";
                    } else if ("Partially Filled".equals(data[i][7])) {
                        data[i][7] = "PEX";
                    } else {
                        data[i][7] = "UNK";
                    }
                }
            }
        }
        return data;
    }

    /**
     * 方式是否是GET
     * @return
     */
    private final boolean isGet() {
        return "GET".equals(getMethod());
    }

    /**
     * 方式是否是POST
     * @return
     */
    private final boolean isPost() {
        return "POST".equals(getMethod());
    }

    /**
     * 最基础的类型解析类 Mixed
     * @param row 包含响应数据的字符串
     * @return 返回解析好的数据
     */
    private Object[][] parseMixedRow(String row) {
        // Produces one row. A field becomes a nested table via parseTable when it has at least 2
        // characters and its first '!' lies within the first 10 characters; for example
        // "2!x;y!z;w" nests as {{"x","y"},{"z","w"}}, while "abc" stays a string.
        Tokenizer2 st = Tokenizers.tokenize(row, "|");
        Object[][] res = new Object[1][0];
        res[0] = new Object[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            String field = st.nextToken();
            if (("".equals(field)) || (field.length() < 2) || (field.indexOf('!') == -1) || (field.indexOf('!') >= 10)) {
                res[0][i] = field;
            } else {
                Object[][] subRow = parseTable(field, "!");
                res[0][i] = subRow;
            }
            i++;
        }
        return res;
    }

    /**
     * 表结构的查询，包含有行数和列数
     * @param data
     * @return
     */
    private Object[][] parseTable(String data, String rowDelims) {
        // The first token is the row count that sizes the array; each later token is a row split
        // on ';' into columns. A token without ';' is skipped in favour of the next one. For
        // example, "2|a;b|c;d" gives {{"a","b"},{"c","d"}}. A non-numeric count or more rows than
        // counted throws, which parseResponse catches.
        Tokenizer2 st = Tokenizers.tokenize(data, rowDelims);

        int rowCount = 0;
        if (st.hasMoreTokens()) {
            rowCount = Integer.parseInt(st.nextToken());
        }
        Object[][] ret = new Object[rowCount][];
        int i = 0;
        while (st.hasMoreTokens()) {
            String row = st.nextToken();
            if (row.indexOf(";") == -1) {
                row = st.nextToken();
            }
            Tokenizer2 cols = Tokenizers.tokenize(row, ";");
            ret[i] = new Object[cols.countTokens()]; // 每一行的列数
            int j = 0;
            while (cols.hasMoreTokens()) { // 按照列进行分割
                ret[i][j] = cols.nextToken();
                j++;
            }
            i++;
        }
        return ret;
    }

    private Object[][] parseRow(String data, String delims) {
        // Always splits on "|" into a single row, so "a|b|c" gives {{"a","b","c"}}.
        Tokenizer2 st = Tokenizers.tokenize(data, "|");
        Object[][] ret = new Object[1][0];
        ret[0] = new Object[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            ret[0][i] = st.nextToken();
            i++;
        }
        return ret;
    }

    /**
     * 判断数据的长度
     * @param code
     *            要估测body长度的域
     * @param request
     *            请求体
     *
     * @return 返回数据的长度
     */
    @Override
    public int estimateBodyLength(short code, TradeRequest request) {
        // The transport allocates a buffer of exactly this size. GET and other methods need none,
        // while POST needs the length of the encoded query string.
        if (isGet()) {
            return 0;
        }
        if (isPost()) {
            String query = null;
            try {
                // An encoding failure is printed and treated as an empty body (0).
                query = buildQueryString(code, request);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (query == null) {
                return 0;
            }
            query = encodeBody(query);
            return query.length();
        }
        return 0;
    }

    @Override
    public byte prepareRequest(HttpTransport transport, short code, ByteBuffer buffer,
                               BodyRequest request) {
        String url = transport.getFullUrl() + getPath();
        request.setBody(url);
        try {
            String query = buildQueryString(code, request);
            // GET always appends "?" and the query, even when the query is empty, giving
            // ".../login?".
            if ("GET".equals(getMethod())) {
                request.setBody(url + "?" + query);
            } else if ("POST".equals(getMethod())) {
                if (query != null) {
                    // The POST body goes through the same encodeBody call that estimateBodyLength
                    // measured, so it fits the allocated buffer.
                    buffer.put(encodeBody(query).getBytes());
                }
            }
            // Returns 1 on success and -1 when UTF-8 encoding fails.
            return 1;
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * 解析从HTTP服务器返回的响应体 编码和格式检查 检查是否存在错误
     * 解析各个字段的内容
     *
     * @param transport 连接
     * @param code 代码
     * @param buffer  响应体内容
     * @param request 返回的数据
     * @return
     */
    @Override
    public byte parseResponse(HttpTransport transport, short code, ByteBuffer buffer, BodyRequest request) {
        // computeCode always passes heap buffers, so the whole backing array is decoded.
        byte[] array = buffer.array();
        if (array == null) {
            array = new byte[buffer.remaining()];
            buffer.get(array);
        }
        // The record is attached before any check, so every failure logged on it reaches the
        // callback through request.getRecord().
        BaseRecord record = createResponse(code);
        request.setRecord(record);
        String data = null;
        try {
            data = new String(array, "UTF-8");
            // Decryption happens before the header check, so an encrypted reply must decrypt to
            // text starting with 'R'.
            data = decryptResponse(data);
        } catch (UnsupportedEncodingException ex) {
            record.logFailure("Err.EncodingError", ex.getMessage(), ex);

        }
        if (data.length() == 0) { // 数据信息出现错误
            record.logFailure("Err.EmptyResponse", "Empty Response", null);
            return -1;
        }
        if (data.charAt(0) != 'R') {
            record.logFailure("Err.InvalidHeader", "Response Header invalid", null);
            return -1;
        }
        // Layout: 'R', two status digits, one separator character, then the content from index 4.
        // For example, "R01|E123|Bad login|user" logs exceptionId "E123" with message "Bad login"
        // and sets the name to "user".
        if ((data.charAt(1) == '0') && (data.charAt(2) == '1')) {
            Tokenizer2 st2 = Tokenizers.tokenize(data.substring(4), "|");
            String exceptionId = null;
            String message = null;
            if (st2.hasMoreTokens()) {
                exceptionId = st2.nextToken();
            }
            if (st2.hasMoreTokens()) {
                message = st2.nextToken();
            }
            if (st2.hasMoreTokens()) {
                record.setName(st2.nextToken());
            }
            record.setPayload(data);
            record.logFailure(exceptionId, message, null);
            return -1;
        }
        // Status digits other than "00" and "01" return 0 without setting a table.
        if ((data.charAt(1) == '0') && (data.charAt(2) == '0')) { // 开始解析响应内容
            String body = data.substring(4);
            record.setPayload(data);
            try {
                switch (this.format) { //0 单行结构 1  多行结构 2 混合结构 3 自定义
                    case 0:
                        // Single-row format skips normalizeStatuses, and format 2 below gets no
                        // post-processing at all.
                        Object[][] row = parseRow(body, "|");
                        row = mapColumns(row);
                        row = formatDates(row);
                        row = stripDecimals(row);
                        record.setTable(row);
                        break;
                    case 1:
                        Object[][] table = parseTable(body, "|");
                        table = mapColumns(table);
                        table = normalizeStatuses(table, code);
                        table = formatDates(table);
                        table = stripDecimals(table);
                        record.setTable(table);
                        break;
                    case 2:
                        record.setTable(parseMixedRow(body));
                        break;
                }
                if (this.format == 3) {
                    // parseCustom returns null unless a subclass overrides it.
                    Object[][] result = parseCustom(body);
                    record.setTable(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (data.contains("NoRecord")) {
                    record.logFailure(null, "NoRecord", e);
                } else {
                    record.logFailure(null, "Unknown Error", e);
                }
            }
        }
        // Returns 0 for both parsed replies and unrecognised status digits; only an empty reply, a
        // bad header or an "01" error reply give -1.
        return 0;
    }

    @Override
    public String getMethod() {
        return this.httpMethod;
    }

    public Object getParam(String key) {
        return this.params.get(key);
    }

    public void setParam(String key, Object param) {
        this.params.put(key, param);
    }
    /**
     *
     * @param data 移除整数的小数位部分的数字
     * @return
     */
    protected Object[][] stripDecimals(Object[][] data) {
        if (this.decimalColumns == null) {
            return data;
        }
        // Truncates, not rounds: "12.50" becomes "12" and "-0.5" becomes "-0". Every listed column
        // must exist in every row.
        for (int d = 0; d < this.decimalColumns.length; d++) {
            int col = this.decimalColumns[d];
            for (int row = 0; row < data.length; row++) { // 每一行进行一次变化
                String value = data[row][col].toString();
                if (value.indexOf(".") != -1) {
                    value = value.substring(0, value.indexOf("."));
                    data[row][col] = value;
                }
            }
        }
        return data;
    }

    /**
     * 将日期中的数据进行一次格式变化
     * @param data
     * @return
     */
    protected Object[][] formatDates(Object[][] data) {
        if (this.dateFormats == null) {
            return data;
        }
        // Example: {"3","yyyyMMdd"} parses column 3 with that pattern and rewrites it as
        // yyyy-MM-dd HH:mm:ss with a midnight time; values that fail to parse are left unchanged.
        int dateCol = Integer.parseInt(this.dateFormats[0]);
        SimpleDateFormat toSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat fromSdf = new SimpleDateFormat(this.dateFormats[1]);
        for (int i = 0; i < data.length; i++) {
            try {
                Date date = fromSdf.parse(data[i][dateCol].toString());
                data[i][dateCol] = toSdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 构建查询的 queryString ，将字段和 value 组成一段queryString
     */
    protected String buildQueryString(short code, TradeRequest request) throws UnsupportedEncodingException {
        // A null request or a null key iterator gives an empty query.
        if (request == null) {
            return "";
        }
        Iterator<Integer> iterator = request.getPropertyKeys();
        if (iterator == null) { // 信息为空不构建相关的内容
            return "";
        }
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            int propertyId = ((Integer)iterator.next()).intValue();
            // Properties that have no parameter name for this code are left out of the query.
            String paramName = getParamName(code, propertyId);
            if (StringUtils.isEmpty(paramName)) {
                continue;
            }
            String converted = formatValue(code, propertyId, request.getProperty(propertyId));
            builder.append(paramName);
            builder.append('=');
            // Only the value is URL-encoded, as UTF-8; for example, name "qty" with value "1 0"
            // gives "qty=1+0". formatValue must not return null here.
            builder.append(URLEncoder.encode(converted, "UTF-8"));
            if (iterator.hasNext()) {
                builder.append('&');
            }
        }
        return builder.toString();
    }

    /**
     * The default returns null, so format 3 sets a null table unless a subclass overrides this
     * method.
     */
    protected Object[][] parseCustom(String data) {
        return (Object[][])null;
    }

    public abstract String encodeBody(String paramString);

    /**
     * Only in "BlowFishECB" mode is the text passed through Crypto.decode and then Crypto.decrypt
     * with the UTF-8 bytes of "encryptionKey", and the result is trimmed. Any exception is printed
     * and the input is returned unchanged.
     */
    public String decryptResponse(String data) {
        String mode = getCipherMode();
        String encryptionKey = (String)getParam("encryptionKey");
        byte[] bytes = null;
        try {
            if ("BlowFishECB".equals(mode)) {
                bytes = Crypto.decode(data);
                bytes = Crypto.decrypt(encryptionKey.getBytes("UTF-8"), bytes);
                data = new String(bytes, "UTF-8").trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * In "BlowFishECB" mode the result is "edata=" plus the encoded ciphertext, followed by "&ts="
     * and timeStamp when timeStamp is non-empty; in any other mode, or on an exception, the input
     * comes back unchanged.
     */
    public String encryptRequest(String data, String timeStamp) {
        String mode = getCipherMode();
        String encryptionKey = (String)getParam("encryptionKey");
        try {
            if ("BlowFishECB".equals(mode)) {
                byte[] encrypted = Crypto.encrypt(encryptionKey.getBytes("UTF-8"), data.getBytes("UTF-8"));
                if (!timeStamp.equals("")) {
                    data = "edata=" + Crypto.encode(encrypted) + "&ts=" + timeStamp;
                } else {
                    data = "edata=" + Crypto.encode(encrypted);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getCipherMode() {
        return this.cipherMode;
    }

    public void setCipherMode(String cipherMode) {
        this.cipherMode = cipherMode;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Called by buildQueryString with the code, the property id and the raw property value; the
     * returned text is URL-encoded there.
     */
    public abstract String formatValue(int paramInt1, int paramInt2, Object paramObject);

    /**
     * Maps null to an empty string so formatted values are never null.
     */
    public String toText(Object obj) {
        if (obj == null) {
            return "";
        }
        return obj.toString();
    }
}
