/*
 * Mutable holder of host and port with chained setters; build returns the same instance.
 * toSocketAddress logs both values and creates an InetSocketAddress, which tries to resolve the
 * host name.
 */
package com.raldefen.onlinefinance.im.net;

import com.belvoria.util.log.Logs;

import java.net.InetSocketAddress;

/**
 * 地址构造类
 */
public final class SocketAddressBuilder {
	private String host;
	private int port;

	public SocketAddressBuilder setHost(String host) {
		this.host = host;
		return this;
	}

	public SocketAddressBuilder setPort(int port) {
		this.port = port;
		return this;
	}

	public SocketAddressBuilder build() {
		return this;
	}


	public InetSocketAddress toSocketAddress() {
		Logs.logPrint("--IM--",String.valueOf(getClass()) + "  getSocketAddress()"+"   ip:"+host+"   port:"+port);
		return new InetSocketAddress(host, port);
	}


}
