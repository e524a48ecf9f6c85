// Stand-in for the card-reader hardware: the test card, reader keys, e-cash purse and printout shared by the
// simulated reader (SimulatedReader) and the simulated UAPI terminal (com.ums.upos.uapi.engine.SimulatedEngine).
//
// System properties (read at each use, so a test may change them between transactions):
//   stub.card.type     mag | ic                       (default mag)
//   stub.card.pan      card number                    (default 6212345678901234)
//   stub.card.track2   track 2, PAN=YYMM+service...   (default <pan>=30122010000000000)
//   stub.card.pin      PIN typed on the reader; empty = no PIN (bypass)   (default 123456)
//   stub.card.csn      IC card sequence number        (default 001)
//   stub.card.balance  e-cash balance in fen at start (default 10000)
//   stub.reader.id     reader device id, 16 hex digits (default 1234567890123456)
//   stub.reader.key    3DES key (32 hex digits) that encrypts every "...Ksn" field (default 0123456789ABCDEFFEDCBA9876543210)
// Encryption: hex data, padded with '0' to whole 8-byte blocks, 3DES/ECB under stub.reader.key, upper-case hex.
//   encTrack2Ex = enc(orderIdHex + trackRandom + deviceId + hex(ASCII track2)), orderIdHex = hex(ASCII last 12 of orderId)
//   encPIN      = enc(orderIdHex + trackRandom + last 12 of deviceId) + enc(ISO-0 PIN block, PAN part zero)
//   icData      = enc(PKCS5-padded TLV of the card's and terminal's EMV tags)
// Printouts land as plain text in PRINTED (one entry a page).
package com.chinaums.umsswipe.drivers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TestCard {

	public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

	/** e-cash transactions kept on the card/reader until the app confirms their upload. */
	public static final List<Hashtable<String, String>> OFFLINE_LOG = new ArrayList<Hashtable<String, String>>();

	/** The card's own log of its e-cash purchases and loads, newest first, kept after their upload. */
	public static final List<HashMap<String, String>> CARD_LOG = new ArrayList<HashMap<String, String>>();

	private static Long balance;
	private static int counter;

	public static String prop(String name, String def) {
		String v = System.getProperty(name);
		return v == null ? def : v;
	}

	public static boolean isIc() {
		return "ic".equalsIgnoreCase(prop("stub.card.type", "mag"));
	}

	public static String pan() {
		return prop("stub.card.pan", "6212345678901234");
	}

	public static String track2() {
		return prop("stub.card.track2", pan() + "=30122010000000000");
	}

	/** YYMM after the separator of track 2. */
	public static String expiry() {
		String t = track2();
		int i = Math.max(t.indexOf('='), t.indexOf('D'));
		return t.substring(i + 1, i + 5);
	}

	public static String pin() {
		return prop("stub.card.pin", "123456");
	}

	public static String csn() {
		return prop("stub.card.csn", "001");
	}

	public static String deviceId() {
		return prop("stub.reader.id", "1234567890123456");
	}

	public static synchronized long balance() {
		if (balance == null) {
			balance = Long.parseLong(prop("stub.card.balance", "10000"));
		}
		return balance;
	}

	public static synchronized void addBalance(long fen) {
		balance = balance() + fen;
	}

	/** A new key serial number: device id, key kind (1 track, 2 IC data, 3 PIN) and a counter. */
	public static synchronized String newKsn(int kind) {
		counter++;
		return deviceId() + kind + String.format("%03X", counter & 0xFFF);
	}

	public static String encrypt(String hex) {
		return crypt(Cipher.ENCRYPT_MODE, hex);
	}

	public static String decrypt(String hex) {
		return crypt(Cipher.DECRYPT_MODE, hex);
	}

	private static String crypt(int mode, String hex) {
		if (hex == null || hex.length() == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(hex);
		while (sb.length() % 16 != 0) {
			sb.append('0');
		}
		try {
			byte[] k = hexToBytes(prop("stub.reader.key", "0123456789ABCDEFFEDCBA9876543210"));
			byte[] key = new byte[24];
			System.arraycopy(k, 0, key, 0, 16);
			System.arraycopy(k, 0, key, 16, 8);
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(key, "DESede"));
			return bytesToHex(c.doFinal(hexToBytes(sb.toString())));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String asciiHex(String s) {
		return bytesToHex(s.getBytes());
	}

	public static String tlv(String tag, String valueHex) {
		return tag + String.format("%02X", valueHex.length() / 2) + valueHex;
	}

	/** The application cryptogram: the first 8 bytes of enc(amount + PAN + ATC + unpredictable number). */
	public static String cryptogram(String amount12, String atc, String un) {
		String p = pan();
		String data = amount12 + (p.length() % 2 == 0 ? p : p + "F") + atc + un;
		return encrypt(data).substring(0, 16);
	}

	public static byte[] hexToBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static String bytesToHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x & 0xFF));
		}
		return sb.toString().toUpperCase(Locale.US);
	}

	/** Plain text of an HTML page: tags dropped, entities for space and brackets undone, blank lines removed. */
	public static String htmlToText(String html) {
		String t = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
				.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</tr>|</h\\d>", "\n")
				.replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		StringBuilder sb = new StringBuilder();
		for (String line : t.split("\n")) {
			if (line.trim().length() > 0) {
				sb.append(line.trim()).append('\n');
			}
		}
		return sb.toString();
	}
}
