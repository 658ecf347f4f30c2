package com.welvavex.ag.nabu.transport;

/**
 * An access ticket issued by the account service at sign-in. The flags tell callers whether a
 * ticket that was just asked for can be used: a freshly issued ticket is valid, renewed,
 * refreshed and refreshable, and not expired.
 */
public class Ticket {
	public boolean valid = false;
	public boolean expired = false;
	public boolean renewed = false;
	public boolean refreshed = false;
	public boolean refreshable = false;

	private String token = null;
	private long issuedAt = 0;

	public Ticket(String token) {
		this.token = token;
		this.issuedAt = System.currentTimeMillis();
		boolean issued = token != null && token.length() > 0;
		this.valid = issued;
		this.renewed = issued;
		this.refreshed = issued;
		this.refreshable = issued;
		this.expired = !issued;
	}

	public String getToken() {
		return token;
	}

	public long getIssuedAt() {
		return issuedAt;
	}

	/**
	 * Marks the ticket as refused by the server.
	 */
	public void invalidate() {
		valid = false;
		expired = true;
		renewed = false;
		refreshed = false;
	}

	@Override
	public String toString() {
		return token;
	}
}
