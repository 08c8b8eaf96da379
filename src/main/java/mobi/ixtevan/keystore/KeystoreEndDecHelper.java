/*
 * Encrypts strings with a key held in the Android keystore and keeps the Base64 result in the
 * preferences returned by SessionManager for this class, keyed by the key alias. A process-wide
 * instance is set by initialize and fetched by getInstance, which throws until initialize has run.
 * On API 23 and above an AES/CBC/PKCS7 key is used and its IV is stored next to the ciphertext. On
 * API 18 to 22 an RSA key pair with a self-signed certificate is used and no IV is stored.
 * Exceptions during encryption, decryption or key retrieval are reported through the caller's
 * FailureCallback rather than thrown.
 */
package mobi.ixtevan.keystore;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import mobi.ixtevan.session.SessionManager;

public class KeystoreEndDecHelper {

	private static final String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";

	@SuppressWarnings("serial")
	static class NotInitializedException extends RuntimeException {
		public NotInitializedException() {}

		public NotInitializedException(String message) {
			super(message);
			this.message = message;
		}

		String message;
	};

	private static KeystoreEndDecHelper instance = null;

	private String commonName;
	private String organization;
	private String country;

	/**
	 * Read only by the AES key spec; the RSA branch ignores it.
	 */
	private boolean userAuthRequired = false;

	private KeystoreEndDecHelper(String commonName, String organization,
			String country, boolean userAuthRequired) {

		this.commonName = commonName;
		this.organization = organization;
		this.country = country;
		this.userAuthRequired = userAuthRequired;
	}

	/**
	 * Each call replaces the existing instance. Keys already generated under an alias keep the
	 * settings they were created with, since a key is generated only when its alias is absent.
	 */
	public static void initialize(final String commonName, final String organization, final String country, final boolean userAuthRequired) {
		instance = new KeystoreEndDecHelper(commonName, organization, country, userAuthRequired);
	}

	public static KeystoreEndDecHelper getInstance() {
		if (instance == null) {
			throw new NotInitializedException("KeystoreEndDecHelper not initialized.");
		}
		return instance;
	}

	/**
	 * With a null context, alias or callback nothing is stored and the callback is not called, so
	 * the caller gets no signal.
	 */
	public void saveEncrypted(Context context, String keyAlias, String valueToEncrypt, FailureCallback failureCallback) {

		if (context != null && keyAlias != null && failureCallback != null)
			encryptAndStore(context, keyAlias, valueToEncrypt, failureCallback);
	}

	/**
	 * Null arguments return null without calling the callback, so a null result does not by itself
	 * mean the callback ran.
	 */
	public String loadDecrypted(Context context, String keyAlias, FailureCallback failureCallback) {

		if (context != null && keyAlias != null && failureCallback != null)
			return decryptValue(context, keyAlias, failureCallback);
		else
			return null;
	}

	private void encryptAndStore(Context context, String keyAlias, String valueToEncrypt, FailureCallback failureCallback) {

		SecretKey secretKey = null;
		byte[] initialVector = null;
		byte[] encrypted = null;
		byte[] encryptBytes = null;

		Cipher cipher = null;

		PublicKey publicKey = null;

		String encodedInitialVector = null;
		String encodedEncrypted = null;

		try {

			// The branch decides the stored format: AES writes an IV and ciphertext, while RSA
			// writes ciphertext and a null IV.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				secretKey = getOrCreateAesKey(keyAlias, failureCallback);
				if (secretKey != null) {
					cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
							KeyProperties.BLOCK_MODE_CBC + "/" +
							KeyProperties.ENCRYPTION_PADDING_PKCS7);

					// No IV is passed: the key requires randomized encryption, so the cipher
					// creates a fresh IV, which getIV then reads back.
					cipher.init(Cipher.ENCRYPT_MODE, secretKey);

					initialVector = cipher.getIV();

					// getBytes uses the platform default charset, matching the new String used
					// when decrypting; a null value throws here and ends in the catch.
					encrypted = cipher.doFinal(valueToEncrypt.getBytes());

					encodedInitialVector = Base64.encodeToString(initialVector, Base64.DEFAULT);
					encodedEncrypted = Base64.encodeToString(encrypted, Base64.DEFAULT);

					// These preference names must match those read in decryptValue; an alias of
					// "x" gives "initial_valuex" and "encrypted_stringx".
					SessionManager.getPreferences(KeystoreEndDecHelper.class).edit().putString("initial_value" + keyAlias, encodedInitialVector).apply();
					SessionManager.getPreferences(KeystoreEndDecHelper.class).edit().putString("encrypted_string" + keyAlias, encodedEncrypted).apply();
				} else
					failureCallback.onFailure();

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
				Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				publicKey = (PublicKey)getRsaKey(context, keyAlias, "public", failureCallback);

				if (publicKey != null) {
					// RSA with PKCS#1 padding from the AndroidOpenSSL provider; this mode has no
					// IV.
					cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
					cipher.init(Cipher.ENCRYPT_MODE, publicKey);

					encryptBytes = cipher.doFinal(valueToEncrypt.getBytes());

					encodedEncrypted = Base64.encodeToString(encryptBytes, Base64.DEFAULT);

					// The IV entry is set to null because the RSA mode has no IV.
					SessionManager.getPreferences(KeystoreEndDecHelper.class).edit().putString("initial_value" + keyAlias, null).apply();
					SessionManager.getPreferences(KeystoreEndDecHelper.class).edit().putString("encrypted_string" + keyAlias, encodedEncrypted).apply();
				} else
					failureCallback.onFailure();

			} else
				failureCallback.onFailure();


		} catch (Exception e) {
			failureCallback.onFailure();
		}
	}

	private String decryptValue(Context context, String keyAlias, FailureCallback failureCallback) {

		byte[] initialVector = null;
		byte[] encrypted = null;

		String decryptedString = null;
		String encodedInitialVector = null;
		String encodedEncrypted = null;

		PrivateKey privateKey = null;

		SecretKey secretKey = null;
		Cipher cipher = null;

		try {
			// Reads both entries written by encryptAndStore; either is null if nothing was saved
			// under this alias.
			encodedInitialVector = SessionManager.getPreferences(KeystoreEndDecHelper.class).getString("initial_value" + keyAlias, null);
			encodedEncrypted = SessionManager.getPreferences(KeystoreEndDecHelper.class).getString("encrypted_string" + keyAlias, null);

			if (encodedInitialVector != null)
				initialVector = Base64.decode(encodedInitialVector, Base64.DEFAULT);

			if (encodedEncrypted != null)
				encrypted = Base64.decode(encodedEncrypted, Base64.DEFAULT);

			// On this branch a stored null IV reaches IvParameterSpec, which throws
			// NullPointerException. That happens for a value written by the RSA branch or never
			// written, and the catch reports it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// This creates a fresh AES key if the alias has none, so reading an alias that was
				// never saved leaves a new key behind.
				secretKey = getOrCreateAesKey(keyAlias, failureCallback);

				if (secretKey != null) {
					cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
							KeyProperties.BLOCK_MODE_CBC + "/" +
							KeyProperties.ENCRYPTION_PADDING_PKCS7);

					cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(initialVector));

					decryptedString = new String(cipher.doFinal(encrypted));
				}

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
				Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

				privateKey = (PrivateKey)getRsaKey(context, keyAlias, "private", failureCallback);

				if (privateKey != null) {
					cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
					cipher.init(Cipher.DECRYPT_MODE, privateKey);

					decryptedString = new String(cipher.doFinal(encrypted));
				}
			}

		} catch (Exception e) {
			failureCallback.onFailure();
			return null;
		}

		// Still null below API 18 or when no key came back; those paths add no callback of their
		// own.
		return decryptedString;
	}

	/**
	 * Ensures an AES key exists under the alias and returns it. Any exception calls the callback
	 * and yields null; below API 23 it returns null without the callback.
	 */
	private SecretKey getOrCreateAesKey(String keyAlias, FailureCallback failureCallback) {

		KeyGenerator keyGenerator = null;
		KeyStore keyStore = null;
		SecretKey secretKey = null;

		try {
			keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
			// Loading with a null parameter is required before the AndroidKeyStore can be queried.
			keyStore.load(null);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!keyStore.containsAlias(keyAlias)) {
					keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
							KEYSTORE_PROVIDER_ANDROID_KEYSTORE);

					keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias,
							KeyProperties.PURPOSE_ENCRYPT |
									KeyProperties.PURPOSE_DECRYPT)
							.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
							.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
							.setRandomizedEncryptionRequired(true)
							.setUserAuthenticationRequired(this.userAuthRequired)
							.build());

					keyGenerator.generateKey();
				}

				// AndroidKeyStore entries take no password, hence null.
				secretKey = (SecretKey)keyStore.getKey(keyAlias, null);

				return secretKey;

			} else
				return null;

		} catch (Exception e) {
			failureCallback.onFailure();
		}
		return null;
	}

	/**
	 * Returns the certificate's public key when transformType is exactly "public" and the private
	 * key for any other string. It first creates an RSA pair if the alias is absent, and only does
	 * this on API 18 to 22, returning null otherwise.
	 */
	private Key getRsaKey(Context context, String keyAlias, String transformType, FailureCallback failureCallback) {

		KeyPairGenerator kpg = null;
		KeyStore keyStore = null;
		KeyStore.PrivateKeyEntry privateKeyEntry = null;

		try {
			keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
			keyStore.load(null);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 &&
					Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				// Create new key if needed
				if (!keyStore.containsAlias(keyAlias)) {
					kpg = KeyPairGenerator.getInstance(
							KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_PROVIDER_ANDROID_KEYSTORE);

					// The self-signed certificate is valid from now until 30 years ahead, with
					// serial 1 and a subject such as CN=a, O=b, C=c built from the initialize
					// values.
					Calendar start = Calendar.getInstance();
					Calendar end = Calendar.getInstance();

					end.add(Calendar.YEAR, 30);

					kpg.initialize(new KeyPairGeneratorSpec.Builder(context)
							.setAlias(keyAlias)
							.setSubject(new X500Principal("CN=" + commonName + ", O="
									+ organization + ", C=" + country))
							.setSerialNumber(BigInteger.ONE)
							.setStartDate(start.getTime())
							.setEndDate(end.getTime())
							.build());

					kpg.generateKeyPair();
				}

				if (transformType.equals("public"))
					privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);
				else
					privateKeyEntry  = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);

				// The public key comes from the entry's certificate, since a PrivateKeyEntry holds
				// the private key and its chain.
				return transformType.equals("public") ? privateKeyEntry.getCertificate().getPublicKey() :
					privateKeyEntry.getPrivateKey();

			} else
				return null;

		} catch (Exception e) {
			failureCallback.onFailure();
		}
		return null;
	}
}
