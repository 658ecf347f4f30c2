// Stand-in for the obfuscated request exception com.b.a.a.a.l of a third-party HTTP library that
// is not served. The app only names its class.
package com.b.a.a.a;

import java.io.IOException;

public class l extends IOException {
	private static final long serialVersionUID = 1L;

	public l() {
	}

	public l(String message) {
		super(message);
	}
}
