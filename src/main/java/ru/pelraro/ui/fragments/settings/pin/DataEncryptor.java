/*
 * Encrypts and decrypts strings with a DES cipher, using a secret key that a SecretKeyProvider
 * supplies under a fixed alias, and turns the cipher bytes into text with ByteEncoder. keyStoreFor
 * turns a stored provider name back into a provider. encrypt may replace the provider with LEGACY,
 * and callers read the change back through getKeyStore. Cipher failures are logged and returned as
 * null.
 */
package ru.pelraro.ui.fragments.settings.pin;

import android.content.Context;
import android.text.TextUtils;

import com.google.api.client.util.Charsets;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.ByteEncoder;

@SuppressWarnings("deprecation")
@LogConfig(logLevel = Level.D, logTag = "DataEncrypt")
public class DataEncryptor {

	private static final Log log = Log.getLog(DataEncryptor.class);

	private SecretKeyProvider keyStore;
	private final String alias;
    private final Context context;
	public DataEncryptor(Context context, String alias,
                         SecretKeyProvider keyStoreStrategy) {
		this.alias = alias;
		this.keyStore = keyStoreStrategy;
        this.context = context;
	}

	/**
	 * A non-empty name is parsed with KeyStore.valueOf; null or empty gives the PIN provider.
	 */
	public static SecretKeyProvider keyStoreFor(String s) {

		if (!TextUtils.isEmpty(s)) {
			return KeyStore.valueOf(s);
		}
		return ru.pelraro.ui.fragments.settings.pin.KeyStore.PIN;
	}

	public SecretKeyProvider getKeyStore() {
		return keyStore;
	}

	public String encrypt(String rawData) {

		SecretKey key;

		// If the current provider throws one of these exceptions, it is replaced by LEGACY for
		// this call and every later one. An exception from the legacy provider propagates to the
		// caller.
		try {
			key = keyStore.getSecretKey(alias, context);
		} catch (IllegalArgumentException | IllegalStateException | NullPointerException e) {
			keyStore = KeyStore.LEGACY;
			key = keyStore.getSecretKey(alias, context);
		}

		// A missing key yields null, which callers treat as a failed encryption.
		if (key == null) {
			return null;
		}

		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The plain text is encoded as UTF-8, and the cipher output is encoded with
			// ByteEncoder so it can be stored as a string.
			byte[] encryptedData = cipher.doFinal(rawData.getBytes(Charsets.UTF_8));
			return new String(ByteEncoder.encode(encryptedData));
		} catch (NoSuchAlgorithmException e) {
			log.e("encrypt error ", e);
		} catch (NoSuchPaddingException e) {
			log.e("encrypt error ", e);
		} catch (IllegalBlockSizeException e) {
			log.e("encrypt error ", e);
		} catch (BadPaddingException e) {
			log.e("encrypt error ", e);
		} catch (InvalidKeyException e) {
			log.e("encrypt error ", e);
		}
		return null;
	}

	public String decrypt(String encryptedData) {

		// Unlike encrypt, there is no fallback here: an exception from the provider reaches the
		// caller. compareWithStoredPin in AccountManagerPinStorage catches
		// IllegalArgumentException for this case.
		SecretKey key = keyStore.getSecretKey(alias, context);
		if (key == null) {
			return null;
		}

		try {
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decryptedData = cipher.doFinal(ByteEncoder.decode(encryptedData));
			return new String(decryptedData, Charsets.UTF_8);

		} catch (IllegalBlockSizeException e) {
			log.e("decrypt error ", e);
		} catch (InvalidKeyException e) {
			log.e("decrypt error ", e);
		} catch (BadPaddingException e) {
			log.e("decrypt error ", e);
		} catch (NoSuchAlgorithmException e) {
			log.e("decrypt error ", e);
		} catch (NoSuchPaddingException e) {
			log.e("decrypt error ", e);
		} catch (IllegalArgumentException e) {
			log.e("decrypt error ", e);
		}
		return null;
	}
}
