/*
 * Maps an exception thrown by a request to an int result code: convertExceptionCode tests the
 * exception's type in a fixed order and returns the code of the first match. The constants 10 to
 * 22 are the codes it can return.
 */
package com.netease.ntunisdk.evonet;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLException;

/**
 * Result codes of a request. 0 is success; the network failures 11, 12, 15, 17, 20, 21 and 22
 * start the domain failover, 23 ends it after too many attempts.
 */
public class Code {
    public static final int UNKNOWN = 10;
    public static final int UNKNOWN_HOST = 11;
    public static final int CONNECT_FAILED = 12;
    public static final int MALFORMED_URL = 13;
    public static final int PROTOCOL_ERROR = 14;
    public static final int SOCKET_TIMEOUT = 15;
    public static final int IO_ERROR = 16;
    public static final int NO_ROUTE = 17;
    public static final int INTERRUPTED = 18;
    public static final int PORT_UNREACHABLE = 19;
    public static final int SSL_HANDSHAKE = 20;
    public static final int SSL_PEER_UNVERIFIED = 21;
    public static final int SOCKET_ERROR = 22;

    /**
     * The order matters because several of these types extend others: SocketTimeoutException
     * extends InterruptedIOException, the connect, no-route and port-unreachable exceptions extend
     * SocketException, and both SSL checks extend SSLException. The specific checks therefore come
     * first. Example: a SocketTimeoutException yields SOCKET_TIMEOUT 15, not INTERRUPTED 18.
     */
    public static int convertExceptionCode(Throwable t) {
        if (t instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        } else if (t instanceof ConnectException) {
            return CONNECT_FAILED;
        } else if (t instanceof MalformedURLException) {
            return MALFORMED_URL;
        } else if (t instanceof ProtocolException) {
            return PROTOCOL_ERROR;
        } else if (t instanceof SocketTimeoutException) {
            return SOCKET_TIMEOUT;
        } else if (t instanceof NoRouteToHostException) {
            return NO_ROUTE;
        } else if (t instanceof PortUnreachableException) {
            return PORT_UNREACHABLE;
        } else if (t instanceof InterruptedIOException) {
            return INTERRUPTED;
        } else if (t instanceof SSLHandshakeException) {
            return SSL_HANDSHAKE;
        } else if (t instanceof SSLPeerUnverifiedException) {
            return SSL_PEER_UNVERIFIED;
        } else if (t instanceof SSLException || t instanceof SocketException) {
            return SOCKET_ERROR;
        } else if (t instanceof java.io.IOException) {
            return IO_ERROR;
        }
        return UNKNOWN;
    }
}
