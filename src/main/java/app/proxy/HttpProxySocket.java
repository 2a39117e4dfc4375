/*
 * Opens a socket to an HTTP proxy and turns it into a tunnel to a target host by sending a CONNECT
 * request. connect first makes the TCP connection to the proxy address. sendConnect then writes
 * the request through writeConnectRequest and reads the reply through readResponse, which checks
 * the status line with checkResponseStatus. Problems found along the way are gathered in the
 * shared errors string by addError; if any are present after the reply, the socket is closed and
 * an IOException carries them. Optional StreamListener filters wrap the socket streams for
 * tracking.
 */
package app.proxy;

import app.stream.Base64Codec;
import app.stream.StreamListener;
import app.stream.TrackingInputStream;
import app.stream.TrackingOutputStream;
import app.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * Connects to HTTP-proxy, sends a valid CONNECT-request without DNS-resolving
 * FIXME This Class MUST be changed such that Proxy related
 * exceptions should be thrown from here.
 */
public class HttpProxySocket extends Socket {

	private static final byte[] CONNECT_PREFIX = "CONNECT ".getBytes();
	private static final byte[] HOST_PREFIX = "HOST: ".getBytes();
	private static final byte[] CRLF = "\r\n".getBytes();
	private static final byte[] HTTP10 = "HTTP/1.0".getBytes();
	private static final byte[] HTTP11 = "HTTP/1.1".getBytes();
	private static final byte[] PROXY_AUTH_HEADER = "Proxy-Authorization: ".getBytes();
	private static final byte[] AUTH_HEADER = "Authorization: ".getBytes();
	private static final byte[] BASIC_PREFIX = "basic ".getBytes();
	/**
	 * Fixed bytes of a request without credentials: 8 for the CONNECT prefix, 6 for the Host
	 * prefix, 8 for the version and three CRLFs, 28 in all; used to size both the output buffer
	 * and the request array.
	 */
	private static final int REQUEST_OVERHEAD = CONNECT_PREFIX.length + HOST_PREFIX.length + HTTP10.length
			+ CRLF.length * 3;
	private String username;
	private String password;
	/**
	 * Comma-separated problems seen during the handshake; null means none, and sendConnect throws
	 * if it is non-null after the reply is read.
	 */
	private String errors;
	private final SocketAddress proxyAddress;
	/**
	 * When true the whole request is built in one array and sent with a single write and flush;
	 * when false each line is written and flushed as soon as it is complete.
	 */
	private final boolean immediateFlush;
	/**
	 * Selects HTTP/1.0 instead of HTTP/1.1 on the request line.
	 */
	private final boolean http10;
	/**
	 * When set, the matching socket stream is wrapped in a tracking stream that reports to this
	 * listener.
	 */
	private StreamListener inputFilter;
	private StreamListener outputFilter;

	public HttpProxySocket(Proxy proxy, String host, int port) throws IOException {
		// Connects at once with a read timeout of 0, which Socket treats as no timeout, and with
		// no listeners.
		this(proxy, host, port, 0, null, null);
	}

	/**
	 * Constructor with all parameters
	 */
	@Deprecated
	public HttpProxySocket(Proxy proxy, String host, int port, int water, StreamListener listener,
			StreamListener capture) throws IOException {
		this(proxy, false, false, water, listener, capture);
		// The target is left unresolved so its name goes to the proxy instead of being looked up
		// locally.
		connect(InetSocketAddress.createUnresolved(host, port));
	}

	public HttpProxySocket(Proxy proxy, boolean immediate, boolean disableHttp11, int timeout, StreamListener before,
			StreamListener after) throws SocketException {
		super();
		// Only an HTTP proxy is accepted: another type gives IllegalArgumentException and null
		// gives NullPointerException.
		if (proxy != null) {
			if (proxy.type() != java.net.Proxy.Type.HTTP) {
				throw new IllegalArgumentException("Invalid proxy: MUST be a HTTP proxy.");
			}
		} else
			throw new NullPointerException("Missing proxy: You may use default socket instead of this");
		this.proxyAddress = proxy.address();
		this.immediateFlush = immediate;
		this.http10 = disableHttp11;
		this.inputFilter = before;
		this.outputFilter = after;
		// This read timeout also bounds each single-byte read while waiting for the proxy reply.
		setSoTimeout(timeout);
	}

	/**
	 * Wraps current socket input stream in a filter stream
	 */
	private InputStream wrapInput(InputStream in) {
		if (this.inputFilter != null)
			return new TrackingInputStream(in, false, this.inputFilter);
		return in;
	}

	/**
	 * Wraps current socket output stream with a buffered stream which adds tracking
	 * capability
	 */
	private OutputStream wrapOutput(OutputStream out, boolean buffered, int calculatedSize) {
		// Sized to hold the request without an intermediate flush: the fixed overhead plus the
		// host, colon and port length from the caller.
		FilterOutputStream bufferedOut = new BufferedOutputStream(out, REQUEST_OVERHEAD + calculatedSize);
		if (this.outputFilter != null)
			return new TrackingOutputStream(bufferedOut, false, this.outputFilter);
		else
			return bufferedOut;
	}

	/**
	 * Append current errors with new error
	 */
	private void addError(String errorCode) {
		// Example: after adding "A" then "B", errors is "A,B".
		this.errors = (this.errors != null) ? this.errors + "," + errorCode : errorCode;
	}

	/**
	 * Returns the base64 encoding of <b>credential</b>, or an empty array
	 * when it is null
	 */
	static byte[] encodeCredentials(String credential) {
		byte[] encoded;
		// A null credential yields an empty array, so callers can still copy its length.
		if (credential == null)
			encoded = new byte[] {};
		else
			encoded = Base64Codec.encode(credential.getBytes());

		return encoded;
	}

	/**
	 * Inspects HTTP Status code. It adds error codes if any discrepancy found in
	 * status line and also enforces 200 as success code. Any other code would be
	 * considered failure
	 */
	protected void checkResponseStatus(byte buffer[]) {
		// The buffer holds the status line followed by zeros, so a line shorter than 13 bytes
		// fails the space check at index 8 or 12.
		int len = buffer.length;
		int code = 0;
		// checking protocol version
		if (buffer[0] != 'H' || buffer[1] != 'T' || buffer[2] != 'T' || buffer[3] != 'P' || buffer[4] != '/'
				|| buffer[5] != '1' || buffer[6] != '.' || (buffer[7] != '0' && buffer[7] != '1'))
			addError("Invalid HTTP Protocol encoutered: " + new String(buffer, 0, 8));

		// now space at index 8- 12
		if (buffer[8] != ' ')
			addError("Invalid HTTP Format:(Missing spaces):IDX8");

		if (!(Character.isDigit(buffer[9]) && Character.isDigit(buffer[10]) && Character.isDigit(buffer[11])))
			addError("Non-numeric HTTP response code:" + new String(buffer, 9, 3));

		// Character.digit gives -1 for a non-digit, so a bad code never sums to 200. Example:
		// "HTTP/1.1 200 OK" gives 0 + 10*0 + 100*2 = 200 and adds no error.
		int digit1 = Character.digit(buffer[11], 10);
		int digit10 = Character.digit(buffer[10], 10);
		int digit100 = Character.digit(buffer[9], 10);

		code = digit1 + 10 * digit10 + 100 * digit100;
		if (code != 200) {
			addError("Invalid HTTP response code:" + new String(buffer, 9, 3));
		}

		if (buffer[12] != ' ') {
			addError("Invalid HTTP Format:(Missing spaces):IDX12");
		}

		try {
			new String(buffer, 13, len - 13, "ASCII");
		} catch (UnsupportedEncodingException e) {

		}

	}

	/**
	 * Reads response from proxy until the end of the response headers
	 */
	protected void readResponse() throws IOException {
		InputStream in = wrapInput(super.getInputStream());
		// Read characters one at a time so that no tunnelled data is consumed.
		byte[] buffer = new byte[1024];
		// A line ends only on CR followed by LF; statusDone marks that the first line has been
		// checked, and lineLen counts the current line so an empty line can be spotted.
		boolean gotCR = false;
		boolean statusDone = false;
		int lineLen = 0;
		while (true) {
			int b = in.read();
			// End of stream before the blank line records an error and stops reading.
			if (b == -1) {
				addError("Incomplete HTTP response");
				return;
			}

			if (b == '\r') {
				// found CR, checking for LF
				gotCR = true;
			} else if (b == '\n') {
				// A bare LF records an error and stops; the error then makes sendConnect close the
				// socket.
				if (!gotCR) {
					addError("Invalid HTTP Format:");
					return;
				}
				if (!statusDone) {
					checkResponseStatus(buffer);
					statusDone = true;
				} else if (lineLen == 0) {
					// empty line ends the headers
					return;
				}
				gotCR = false;
				lineLen = 0;
			} else {
				// Only the first line is stored, and only its first 1024 bytes; header lines are
				// counted but discarded.
				if (!statusDone && lineLen < buffer.length)
					buffer[lineLen] = (byte) b;
				lineLen++;
				gotCR = false;
			}
		}

	}

	/**
	 * Utility method for writing connect request
	 */
	protected void writeConnectRequest(byte[] hostname, byte[] port) throws IOException {
		OutputStream out = wrapOutput(super.getOutputStream(), immediateFlush, hostname.length + port.length + 1);
		boolean localFlush = this.immediateFlush;
		byte[] tmp;
		byte[] buffer;
		// Example for host "example.org" and port "22": 28 + (11 + 2 + 1) * 2 + 5 = 61 bytes,
		// enough for the 33-byte CONNECT line, the 22-byte Host line and the final 2-byte CRLF.
		int len = REQUEST_OVERHEAD + (hostname.length + port.length + 1) * 2 + 5;
		int i = 0;
		// Credentials are sent only when both username and password are non-empty.
		boolean useAuth = !StringUtils.isEmpty(username) && !StringUtils.isEmpty(password);
		if (useAuth) {
			// Adds (21 + 6 + 64) * 2 + 5 = 187 bytes: two header names, two "basic " prefixes and
			// 64 bytes for each encoded credential.
			len = len + (PROXY_AUTH_HEADER.length + BASIC_PREFIX.length + 64) * 2 + 5;
		}

		// the request is built in this buffer; unless localFlush is set, every
		// line is written and flushed as soon as it is complete
		buffer = new byte[len];

		// writing main connect route request CONNECT my-server:22
		tmp = CONNECT_PREFIX;
		System.arraycopy(tmp, 0, buffer, i, tmp.length);
		i += tmp.length;

		System.arraycopy(hostname, 0, buffer, i, hostname.length);
		i += hostname.length;

		buffer[i] = ((byte) ':');
		i += 1;

		System.arraycopy(port, 0, buffer, i, port.length);
		i += port.length;

		buffer[i] = ((byte) ' ');
		i += 1;

		tmp = HTTP10;
		// Both version strings are 8 bytes, so the HTTP10 length is right for whichever is copied.
		System.arraycopy(http10 ? HTTP10 : HTTP11, 0, buffer, i, tmp.length);
		i += tmp.length;

		tmp = CRLF;
		System.arraycopy(tmp, 0, buffer, i, tmp.length);
		i += tmp.length;

		// NOW HOST request
		if (!localFlush) {
			out.write(buffer, 0, i);
			out.flush();
			// Resetting i reuses the array from its start for the next line.
			i = 0;
		}

		tmp = HOST_PREFIX;
		System.arraycopy(tmp, 0, buffer, i, tmp.length);
		i += tmp.length;

		System.arraycopy(hostname, 0, buffer, i, hostname.length);
		i += hostname.length;

		buffer[i] = ((byte) ':');
		i += 1;

		System.arraycopy(port, 0, buffer, i, port.length);
		i += port.length;

		System.arraycopy(CRLF, 0, buffer, i, CRLF.length);
		i += CRLF.length;


		if (!localFlush) {
			out.write(buffer, 0, i);
			out.flush();
			i = 0;
		}
		// write authentication info if any
		if (useAuth) {
			// username:password is Base64-encoded once and the same value goes into both the
			// Authorization and the Proxy-Authorization header.
			byte[] auth = encodeCredentials(username + ":" + password);

			// Auth required or proxy authorization
			System.arraycopy(AUTH_HEADER, 0, buffer, i, AUTH_HEADER.length);
			i += AUTH_HEADER.length;

			System.arraycopy(BASIC_PREFIX, 0, buffer, i, BASIC_PREFIX.length);
			i += BASIC_PREFIX.length;

			System.arraycopy(auth, 0, buffer, i, auth.length);
			i += auth.length;

			System.arraycopy(CRLF, 0, buffer, i, CRLF.length);
			i += CRLF.length;

			if (!localFlush) {
				out.write(buffer, 0, i);
				out.flush();
				i = 0;
			}

			System.arraycopy(PROXY_AUTH_HEADER, 0, buffer, i, PROXY_AUTH_HEADER.length);
			i += PROXY_AUTH_HEADER.length;

			System.arraycopy(BASIC_PREFIX, 0, buffer, i, BASIC_PREFIX.length);
			i += BASIC_PREFIX.length;

			System.arraycopy(auth, 0, buffer, i, auth.length);
			i += auth.length;

			System.arraycopy(CRLF, 0, buffer, i, CRLF.length);
			i += CRLF.length;

			if (!localFlush) {
				out.write(buffer, 0, i);
				out.flush();
				i = 0;
			}

		}
		// write the final CRLF
		System.arraycopy(CRLF, 0, buffer, i, CRLF.length);
		i += CRLF.length;
		if (!localFlush) {
			out.write(buffer, 0, i);
			out.flush();
			i = 0;
		}

		// With immediateFlush set, i now spans the whole request, which goes out in one write.
		if (localFlush) {
			out.write(buffer, 0, i);
			out.flush();
		}

	}

	protected void sendConnect(SocketAddress remoteSA, int tmout) throws IOException {
		// Any SocketAddress other than InetSocketAddress fails here with ClassCastException.
		InetSocketAddress socketAddr = (InetSocketAddress) remoteSA;
		String hostname;
		// An unresolved address sends its host name so the proxy does the DNS lookup; a resolved
		// one sends its IP address text.
		if (socketAddr.isUnresolved()) {
			hostname = socketAddr.getHostName();
		} else {
			hostname = socketAddr.getAddress().getHostAddress();
		}

		writeConnectRequest(hostname.getBytes(), String.valueOf(socketAddr.getPort()).getBytes());
		// readResponse stops right after the blank line, so bytes that follow belong to the
		// tunnel.
		readResponse();
		if (this.errors != null) {
			// The socket is closed first, then every collected error becomes one IOException
			// message.
			close();
			throw new IOException(this.errors);
		}
	}

	@Override
	public void connect(SocketAddress endpoint, int timeout) throws IOException {
		// The timeout applies only to the TCP connect to the proxy; the endpoint is reached
		// through the CONNECT request.
		super.connect(this.proxyAddress, timeout);
		sendConnect(endpoint, timeout);
	}

}
