package com.solreria.down;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Supplies the license key, preference salt and alarm receiver class that the expansion downloader
 * base service requires.
 */
public class ObbDownloaderService extends DownloaderService {
	/**
	 * Public key used to verify the licensing responses.
	 */
	private final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	/**
	 * Salt used to obfuscate the stored preferences.
	 */
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * The public key which is used to verify the signatures from Google Play.
	 * 
	 * @return the public key for the downloaded apk file
	 */
	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}

	/**
	 * @return the salt used to obfuscate the stored preferences.
	 */
	@Override
	public byte[] getSALT() {
		return SALT;
	}

	/**
	 * @return the fully qualified class name of the alarm receiver.
	 */
	@Override
	public String getAlarmReceiverClassName() {
		// Must name ObbAlarmReceiver so the downloader's alarm reaches the receiver that restarts
		// this service.
		return ObbAlarmReceiver.class.getName();
	}
}
