package app.dynamite;

import ads.CipherProvider;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Thread-local holder: kind 0 yields a zero counter, any other kind an AES/CTR cipher.
 */
public final class CipherThreadLocal extends ThreadLocal {
	public final int kind;

	public CipherThreadLocal(int i) {
		this.kind = i;
	}

	@Override
	public final Object initialValue() {
		// Each thread gets its own value, since a Cipher instance keeps state between calls and is
		// not thread-safe.
		switch (this.kind) {
			case 0:
				return Long.valueOf(0L);
			default:
				try {
					return (Cipher) CipherProvider.instance.get("AES/CTR/NOPADDING");
				} catch (GeneralSecurityException e) {
					// initialValue cannot throw checked exceptions, so lookup failures are
					// rethrown unchecked.
					throw new IllegalStateException(e);
				}
		}
	}
}
