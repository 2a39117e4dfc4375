/*
 * Per-code contract that the transport drives in a fixed order. estimateBodyLength sizes the
 * request buffer, prepareRequest fills that buffer and sets the request body, and getMethod
 * configures the connection. parseResponse then turns the reply into the record that
 * createResponse creates for the code. getParamName maps request property keys to query parameter
 * names, and a handler leaves a property out of the query when it returns an empty name. In
 * BaseHttpTransport, a negative length estimate leaves the buffer null, and a zero estimate means
 * no body is written.
 */
package app.net.http;

import app.trade.BaseRecord;
import app.trade.TradeHandlerFactory;
import app.trade.TradeRequest;

import java.nio.ByteBuffer;

public abstract interface ProtocolHandler extends TradeHandlerFactory.TradeOptions {

    /**
     * 根据域为段计算请求body的长度
     * @param code
     *            要估测body长度的域
     * @param request
     *            请求体
     *
     * @return 请求body的长度，如果估测不准确，则返回-1
     */
    int estimateBodyLength(short code, TradeRequest request);

    /**
     * 准备请求body的内容
     *
     * @param transport
     *            负责传输层的对象
     *
     * @param code
     *            请求准备的代码域
     *
     * @param buffer
     *            body的内容放入的目标
     *
     * @param request
     *            请求体，使用它计算内容
     *
     * @return 大于0的值表示准备body成功，值表示准备结果时状态信息，小于0表示准备失败
     */
    byte prepareRequest(HttpTransport transport, short code, ByteBuffer buffer, BodyRequest request);

    /**
     * 解析body的内容
     *
     * @param transport
     *            负责传输层的对象
     *
     * @param code
     *            请求准备的代码域
     *
     * @param buffer
     *            body的内容
     *
     * @param request
     *            封装body解析后的内容
     *
     * @return 大于0的值表示解析成功，值的大小表示解析结果的信息，小于0表示解析失败
     */
    byte parseResponse(HttpTransport transport, short code, ByteBuffer buffer, BodyRequest request);

    /**
     * 获取域的字段名称
     *
     * @param code
     *            要查找的代码
     *
     * @param key
     *            该域关键字
     *
     * @return 返回该关键字的字段名称
     */
    String getParamName(short code, int key);

    /**
     * 按照交易响应的类型创建记录
     */
    BaseRecord createResponse(short code);

    /**
     * Returns HTTP method, for instance "POST".
     *
     * @return HTTP method.
     */
    String getMethod();
}
