// Stand-in for the UAPI terminal service: a simulated terminal engine over the test card of
// com.chinaums.umsswipe.drivers.TestCard (see there for the system properties and the encryption). Its readers find
// the test card (magnetic stripe or contact IC), the PIN pad takes stub.card.pin, the EMV kernel runs the PBOC flow
// (e-cash offline, otherwise online with the result the app hands back), the printer keeps one line a page in
// TestCard.PRINTED. Hand an instance to bindService for the intent "com.ums.upos.uservice". Callbacks are posted to
// the main looper.
package com.ums.upos.uapi.engine;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.chinaums.umsswipe.drivers.TestCard;
import com.ums.upos.uapi.card.cpu.c;
import com.ums.upos.uapi.emv.e;
import com.ums.upos.uapi.emv.f;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimulatedEngine extends b {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean loggedIn;
	private final String[] ksn = {TestCard.newKsn(1), TestCard.newKsn(2), TestCard.newKsn(3)};
	private final Map<String, String> tags = new HashMap<String, String>();
	private f emvListener;
	private Bundle emvParams;
	private int atc;

	public int a(Bundle params, String loginId) {
		int r = loggedIn ? 2 : 0;
		loggedIn = true;
		return r;
	}

	public void a() {
		loggedIn = false;
	}

	public Bundle b() {
		Bundle info = new Bundle();
		info.putString("vendor", "SIM");
		info.putString("model", "SIM-TERMINAL");
		info.putString("os_ver", "1.0");
		info.putString("service_ver", "1.0");
		info.putString("sn", TestCard.deviceId());
		info.putString("device_id", TestCard.deviceId());
		return info;
	}

	public Bundle b(String random) {
		Bundle auth = new Bundle();
		auth.putString("AUTHDATA", TestCard.encrypt(random));
		return auth;
	}

	public com.ums.upos.uapi.device.reader.icc.a b(final int slot) {
		return new com.ums.upos.uapi.device.reader.icc.a() {
			private boolean searching;

			public int a(final com.ums.upos.uapi.device.reader.icc.b listener, int timeout, String[] cardTypes) {
				searching = true;
				if (slot == 1 && TestCard.isIc()) {
					handler.post(new Runnable() {
						public void run() {
							if (searching) {
								searching = false;
								try {
									listener.a(0, "CPUCARD");
								} catch (RemoteException ex) {
									throw new IllegalStateException(ex);
								}
							}
						}
					});
				}
				return 0;
			}

			public void a() {
				searching = false;
			}
		};
	}

	public c a(com.ums.upos.uapi.device.reader.icc.a reader) {
		return new c() {
			public boolean a(byte[] atr) {
				if (!TestCard.isIc()) {
					return false;
				}
				byte[] v = TestCard.hexToBytes("3B6800000073C84000009000");
				System.arraycopy(v, 0, atr, 0, Math.min(v.length, atr.length));
				return true;
			}

			public void a() {
			}

			/** Answers SELECT with 9000 and refuses other commands with 6D00. */
			public int a(com.ums.upos.uapi.card.cpu.a apdu) {
				// Only SELECT gets 9000, with a response length of 0, and every other command gets
				// 6D00, whereas a real card returns its FCI to SELECT and answers the commands it
				// supports.
				boolean select = apdu.f() == (byte) 0xA4;
				apdu.c(0);
				apdu.e(select ? (byte) 0x90 : (byte) 0x6D);
				apdu.f((byte) 0x00);
				return 0;
			}
		};
	}

	public com.ums.upos.uapi.device.printer.b e() {
		return new com.ums.upos.uapi.device.printer.b() {
			private int pages;

			public int a() {
				return 0;
			}

			public int a(Bitmap bitmap) {
				pages++;
				TestCard.PRINTED.add("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
				return 0;
			}

			public void a(final com.ums.upos.uapi.device.printer.a listener) {
				final int r = pages > 0 ? 0 : -1;
				pages = 0;
				handler.post(new Runnable() {
					public void run() {
						try {
							listener.a(r);
						} catch (RemoteException ex) {
							throw new IllegalStateException(ex);
						}
					}
				});
			}
		};
	}

	public com.ums.upos.uapi.device.reader.mag.c h() {
		return new com.ums.upos.uapi.device.reader.mag.c() {
			public void a(final com.ums.upos.uapi.device.reader.mag.d listener, int timeout) {
				// With stub.card.type ic the listener is never called and timeout is ignored, so
				// no timeout result ever arrives, unlike a real reader.
				if (TestCard.isIc()) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						try {
							listener.a(0, new com.ums.upos.uapi.device.reader.mag.a(TestCard.track2()));
						} catch (RemoteException ex) {
							throw new IllegalStateException(ex);
						}
					}
				});
			}
		};
	}

	public com.ums.upos.uapi.device.pinpad.c i() {
		return new com.ums.upos.uapi.device.pinpad.c() {
			public int a(int type) {
				return 0;
			}

			// The key is only checked against length and then dropped; index and tmsKey are
			// ignored, whereas a real PIN pad keeps the key.
			public int a(int index, byte[] key, int length, boolean tmsKey) {
				return key != null && key.length == length ? 0 : -1;
			}

			public int a(int index, int kind, byte[] key, int length) {
				return key != null && key.length == length ? 0 : -1;
			}

			// Kind and ksn are ignored: all data goes through TestCard's one reader key, whereas a
			// real PIN pad uses the key loaded for that kind.
			public String a(int kind, String ksn, String data) {
				return TestCard.encrypt(data);
			}

			public String b(int kind, String ksn, String data) {
				return TestCard.decrypt(data);
			}

			public void a(int[] lengths) {
			}

			// Pan, mode and timeout are ignored and no key press is awaited: PIN 123456 gives the
			// block 06123456FFFFFFFF, encrypted without mixing in the PAN, whereas a real pad
			// waits for the cardholder's keys.
			public void a(byte[] pan, int mode, int timeout, final com.ums.upos.uapi.device.pinpad.b listener) {
				final String pin = TestCard.pin();
				handler.post(new Runnable() {
					public void run() {
						try {
							if (pin.length() == 0) {
								listener.a(-7005, null);
							} else {
								StringBuilder block = new StringBuilder(String.format("0%X", pin.length())).append(pin);
								while (block.length() < 16) {
									block.append('F');
								}
								listener.a(0, TestCard.hexToBytes(TestCard.encrypt(block.toString())));
							}
						} catch (RemoteException ex) {
							throw new IllegalStateException(ex);
						}
					}
				});
			}

			public Bundle e() {
				Bundle b = new Bundle();
				b.putString("TKKSN", ksn[0]);
				b.putString("ICKSN", ksn[1]);
				b.putString("PINKSN", ksn[2]);
				return b;
			}

			public void e(int kind) {
				ksn[kind] = TestCard.newKsn(kind + 1);
			}
		};
	}

	public e j() {
		return kernel;
	}

	public com.ums.upos.uapi.device.cashbox.b l() {
		return new com.ums.upos.uapi.device.cashbox.b() {
			public void a(final com.ums.upos.uapi.device.cashbox.c listener) {
				handler.post(new Runnable() {
					public void run() {
						try {
							listener.a(0);
						} catch (RemoteException ex) {
							throw new IllegalStateException(ex);
						}
					}
				});
			}
		};
	}

	private void finish(final int result, final Bundle data) {
		final f l = emvListener;
		handler.post(new Runnable() {
			public void run() {
				try {
					l.a(result, data);
				} catch (RemoteException ex) {
					throw new IllegalStateException(ex);
				}
			}
		});
	}

	/** Fills the card's and terminal's tags for a cryptogram of kind cid (80 ARQC, 40 TC). */
	private void generateAc(long amount, String cid) {
		atc++;
		String amount12 = String.format("%012d", amount);
		String atcHex = String.format("%04X", atc);
		String un = TestCard.encrypt(atcHex).substring(0, 8);
		String p = TestCard.pan();
		tags.put("9F26", TestCard.cryptogram(amount12, atcHex, un));
		tags.put("9F27", cid);
		tags.put("9F10", "07010103A00000010A01000000000000000000");
		tags.put("9F36", atcHex);
		tags.put("9F37", un);
		tags.put("95", "0000000000");
		tags.put("9B", "E800");
		tags.put("9A", new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()));
		tags.put("9C", String.format("%02X", emvParams.getByte("transType")));
		tags.put("9F02", amount12);
		tags.put("5F2A", "0156");
		tags.put("82", "7C00");
		tags.put("9F1A", "0156");
		tags.put("9F03", "000000000000");
		tags.put("9F33", "E0E1C8");
		tags.put("9F34", "420300");
		tags.put("9F35", "22");
		tags.put("9F1E", TestCard.asciiHex(TestCard.deviceId().substring(8)));
		tags.put("84", "A000000333010101");
		tags.put("9F06", "A000000333010101");
		tags.put("9F09", "0020");
		tags.put("50", TestCard.asciiHex("PBOC CREDIT"));
		tags.put("5A", p.length() % 2 == 0 ? p : p + "F");
		String t2 = TestCard.track2().replace('=', 'D');
		tags.put("57", t2.length() % 2 == 0 ? t2 : t2 + "F");
		tags.put("5F34", TestCard.csn().substring(TestCard.csn().length() - 2));
		tags.put("5F24", TestCard.expiry() + "31");
	}

	private final e kernel = new e() {
		public int a(List<Bundle> aids) {
			for (Bundle aid : aids) {
				if (aid.getString("aid") == null) {
					return -1;
				}
			}
			return 0;
		}

		public int b(List<Bundle> capks) {
			for (Bundle capk : capks) {
				if (capk.getString("rid") == null) {
					return -1;
				}
			}
			return 0;
		}

		public int a(Bundle params, f listener) {
			if (!TestCard.isIc()) {
				return -1;
			}
			emvListener = listener;
			emvParams = params;
			tags.clear();
			String option = params.getString("pbocOption", "");
			long amount = params.getLong("amount");
			if (option.startsWith("OFFLINE_INQUIRY")) {
				Bundle data = new Bundle();
				data.putString("balance", String.valueOf(TestCard.balance()));
				data.putString("cardNo", TestCard.pan());
				finish(3, data);
			} else if ((option.equals("OFFLINE_PAY") || option.equals("ONLINE_OFFLINE_PAY"))
					&& amount > 0 && amount <= TestCard.balance()) {
				TestCard.addBalance(-amount);
				generateAc(amount, "40");
				Bundle data = new Bundle();
				data.putString("balance", String.valueOf(TestCard.balance()));
				finish(1, data);
			} else if (option.equals("OFFLINE_PAY")) {
				finish(2, new Bundle());
			} else {
				generateAc(amount, "80");
				final f l = listener;
				handler.post(new Runnable() {
					public void run() {
						try {
							l.a();
						} catch (RemoteException ex) {
							throw new IllegalStateException(ex);
						}
					}
				});
			}
			return 0;
		}

		public byte[] a(byte[] tag, int source) {
			String v = tags.get(TestCard.bytesToHex(tag));
			return v == null || source != 0 ? null : TestCard.hexToBytes(v);
		}

		/** The issuer's answer: rejCode 00 turns the ARQC into a TC, anything else declines. */
		public void a(int ret, Bundle online) {
			if (emvListener == null) {
				return;
			}
			long amount = emvParams.getLong("amount");
			if (ret == 0 && "00".equals(online.getString("rejCode"))) {
				if ("ONLINE_CREDIT_FOR_LOAD".equals(emvParams.getString("pbocOption"))) {
					TestCard.addBalance(amount);
				}
				generateAc(amount, "40");
				finish(0, new Bundle());
			} else {
				tags.put("9F27", "00");
				finish(2, new Bundle());
			}
		}

		public void a(int index) {
		}

		public void a(boolean confirm) {
		}
	};
}
