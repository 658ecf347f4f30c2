package com.welvavex.ag.nabu.transport;

import com.b.a.q;

/**
 * Neither constructor sets body, and the two-argument form leaves entity null. For a local
 * resource (ResourceStore) url and content both hold the resource text.
 */
public class ServerResponse {
	public byte[] body = null;
	public int statusCode = 0;
	public q entity = null;
	public String url = null;
	public String content = null;

	public ServerResponse(String url, int code) {
		this.url = url;
		this.statusCode = code;
	}

	public ServerResponse(String url, int code, q entity) {
		this.url = url;
		this.statusCode = code;
		this.entity = entity;
	}
}
