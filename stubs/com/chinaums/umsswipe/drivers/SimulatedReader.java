// Stand-in for the card-reader SDK's external (Bluetooth/audio) reader drivers: a simulated reader that connects at
// once, reports device info and KSNs, reads the test card of TestCard, takes the PIN, runs the IC online step and its
// confirmation with the data the app hands back, keeps the e-cash purse and its log, and prints into TestCard.PRINTED.
// Every callback is posted to the main looper, as a real driver does.
package com.chinaums.umsswipe.drivers;

import android.os.Handler;
import android.os.Looper;

import com.chinaums.umsswipe.api.UMSSwipeBasic;
import com.chinaums.umsswipe.api.UMSSwipeBasicDelegate;
import com.chinaums.umsswipe.api.UMSSwipeICC;
import com.chinaums.umsswipe.api.UMSSwipeICCDelegate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class SimulatedReader implements UMSSwipeICC {

	private static SimulatedReader instance;

	private UMSSwipeICCDelegate delegate = new UMSSwipeDelegateAdaptor();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	/** The card session of the running checkCard; null when none. */
	private Hashtable<String, String> session;
	private Hashtable<String, String> params;
	private UMSSwipeBasic.PbocOption option;
	/** An IC transaction sent online and not yet confirmed by the app. */
	private Hashtable<String, String> pending;
	private int atc;
	/** The card's TVR and AIP (tags 95 and 82): no check failed, the functions it supports. */
	private static final String TVR = "0000000000";
	private static final String AIP = "7C00";
	/** The cryptogram and unpredictable number of the card's latest icData. */
	private String lastTc = "";
	private String lastUn = "";

	public static synchronized SimulatedReader getInstance() {
		if (instance == null) {
			instance = new SimulatedReader();
		}
		return instance;
	}

	private interface Call {
		void run(UMSSwipeICCDelegate d);
	}

	/** Posts a callback to the delegate current at run time. */
	private void post(final Call call) {
		handler.post(new Runnable() {
			public void run() {
				call.run(delegate);
			}
		});
	}

	public void setUMSSwipeDelegate(UMSSwipeBasicDelegate d) {
		delegate = d instanceof UMSSwipeICCDelegate ? (UMSSwipeICCDelegate) d : new UMSSwipeDelegateAdaptor();
	}

	/**
	 * Connects at once and ignores name and identifier, whereas a real driver must reach an actual
	 * device before it can report onDeviceConnected.
	 */
	public void startBluetooth(String name, String identifier) {
		connected = true;
		post(new Call() {
			public void run(UMSSwipeICCDelegate d) {
				d.onDeviceConnected();
			}
		});
	}

	public void stopBluetooth() {
		connected = false;
		session = null;
	}

	public void resetUMSSwipe() {
		session = null;
	}

	private boolean checkConnected() {
		if (!connected) {
			post(new Call() {
				public void run(UMSSwipeICCDelegate d) {
					d.onNoDeviceDetected();
				}
			});
		}
		return connected;
	}

	public void getDeviceInfo() {
		if (!checkConnected()) {
			return;
		}
		// Every entry except deviceId is a fixed value here, whereas a real reader reports its own
		// model, versions, battery level and capabilities.
		final Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("manufacturer", "SIM");
		info.put("model", "SIM-READER");
		info.put("deviceId", TestCard.deviceId());
		info.put("firmwareVersion", "1.0");
		info.put("hardwareVersion", "1.0");
		info.put("bootLoaderVersion", "1.0");
		info.put("batteryLevel", "4");
		info.put("isCharging", "false");
		info.put("isUsbConnected", "false");
		info.put("isOldDevice", "false");
		info.put("isAIDLoaded", "true");
		info.put("isRIDLoaded", "true");
		info.put("isSupportedTrack1", "false");
		info.put("isSupportedTrack2", "true");
		info.put("isSupportedTrack3", "false");
		info.put("isSupportedIC", "true");
		info.put("isSupportedPINPad", "true");
		info.put("isSupportedLCD", "false");
		info.put("isSupportedBluetooth", "true");
		info.put("isSupportedPrinter", "true");
		post(new Call() {
			public void run(UMSSwipeICCDelegate d) {
				d.onReturnDeviceInfo(info);
			}
		});
	}

	public void getKsn() {
		if (!checkConnected()) {
			return;
		}
		final Hashtable<String, String> ksn = new Hashtable<String, String>();
		ksn.put("trackKsn", TestCard.newKsn(1));
		ksn.put("pbocKsn", TestCard.newKsn(2));
		ksn.put("pinKsn", TestCard.newKsn(3));
		ksn.put("deviceId", TestCard.deviceId());
		post(new Call() {
			public void run(UMSSwipeICCDelegate d) {
				d.onReturnKsn(ksn);
			}
		});
	}

	public void checkCard(UMSSwipeBasic.PbocOption pbocOption, UMSSwipeBasic.TransactionType type,
			Hashtable<String, String> p) {
		if (!checkConnected()) {
			return;
		}
		if (pending != null) {
			// An unconfirmed IC transaction is handed over first, once.
			final Hashtable<String, String> old = pending;
			pending = null;
			post(new Call() {
				public void run(UMSSwipeICCDelegate d) {
					d.onReturnCheckCardResult(UMSSwipeBasic.CheckCardResult.PENDING_PROCESS, old);
					d.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.TERMINATED, old);
				}
			});
			return;
		}
		option = pbocOption;
		params = p == null ? new Hashtable<String, String>() : p;
		final Hashtable<String, String> s = new Hashtable<String, String>();
		session = s;
		String orderId = value("orderId");
		String trackRandom = value("trackRandom");
		String orderIdHex = TestCard.asciiHex(orderId.substring(Math.max(0, orderId.length() - 12)));
		String deviceId = TestCard.deviceId();
		s.put("orderId", orderId);
		s.put("deviceId", deviceId);
		s.put("authData", TestCard.encrypt(value("authRandom")));
		s.put("trackKsn", TestCard.newKsn(1));
		s.put("pbocKsn", TestCard.newKsn(2));
		s.put("pinKsn", TestCard.newKsn(3));
		s.put("mobileData", TestCard.encrypt(orderIdHex + trackRandom + deviceId.substring(deviceId.length() - 12)));
		s.put("PAN", TestCard.pan());
		s.put("maskedPAN", TestCard.pan());
		s.put("expiryDate", TestCard.expiry());
		s.put("cardholderName", "");
		s.put("encTrack2Ex", TestCard.encrypt(orderIdHex + trackRandom + deviceId + TestCard.asciiHex(TestCard.track2())));
		if (value("identifier").length() > 0) {
			s.put("identifier", value("identifier"));
		}
		// The card result follows onWaitingForCard straight away, whereas a real reader waits for
		// a card to be swiped or inserted and may never get one.
		post(new Call() {
			public void run(UMSSwipeICCDelegate d) {
				d.onWaitingForCard();
			}
		});
		boolean ic = TestCard.isIc() && option != UMSSwipeBasic.PbocOption.MSC_PAY;
		if (!ic) {
			if (option == UMSSwipeBasic.PbocOption.OFFLINE_INQUIRY_BALANCE
					|| option == UMSSwipeBasic.PbocOption.OFFLINE_INQUIRY_TRANSACTIONS
					|| option == UMSSwipeBasic.PbocOption.OFFLINE_PAY
					|| option == UMSSwipeBasic.PbocOption.ONLINE_CREDIT_FOR_LOAD) {
				post(new Call() {
					public void run(UMSSwipeICCDelegate d) {
						d.onReturnCheckCardResult(UMSSwipeBasic.CheckCardResult.NOT_ICC, s);
					}
				});
				return;
			}
			s.put("serviceCode", TestCard.track2().substring(TestCard.track2().indexOf(TestCard.expiry()) + 4,
					TestCard.track2().indexOf(TestCard.expiry()) + 7));
			post(new Call() {
				public void run(UMSSwipeICCDelegate d) {
					d.onReturnCheckCardResult(UMSSwipeBasic.CheckCardResult.MCR, s);
				}
			});
			return;
		}
		s.put("cardSeqNum", TestCard.csn());
		post(new Call() {
			public void run(UMSSwipeICCDelegate d) {
				d.onReturnCheckCardResult(UMSSwipeBasic.CheckCardResult.ICC, s);
				d.onStartPboc();
			}
		});
		runPboc(s);
	}

	private String value(String key) {
		String v = params.get(key);
		return v == null ? "" : v;
	}

	private long amount() {
		try {
			return Long.parseLong(value("amount"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** The IC card part of checkCard: e-cash operations offline, everything else goes online. */
	private void runPboc(final Hashtable<String, String> s) {
		if (option == UMSSwipeBasic.PbocOption.OFFLINE_INQUIRY_BALANCE
				|| option == UMSSwipeBasic.PbocOption.OFFLINE_INQUIRY_TRANSACTIONS) {
			final Hashtable<String, Object> result = new Hashtable<String, Object>();
			result.put("PAN", TestCard.pan());
			result.put("Balance", String.valueOf(TestCard.balance()));
			result.put("CLoadLimit", "100000");
			result.put("SingleLimit", "100000");
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			synchronized (TestCard.CARD_LOG) {
				for (HashMap<String, String> t : TestCard.CARD_LOG) {
					list.add(new HashMap<String, String>(t));
				}
			}
			result.put("Transactions", list);
			post(new Call() {
				public void run(UMSSwipeICCDelegate d) {
					d.onReturnOfflineInquiry(result);
				}
			});
			return;
		}
		long amount = amount();
		if ((option == UMSSwipeBasic.PbocOption.OFFLINE_PAY || option == UMSSwipeBasic.PbocOption.ONLINE_OFFLINE_PAY)
				&& amount > 0 && amount <= TestCard.balance()) {
			// e-cash purchase: the card approves offline and the reader logs it for upload
			TestCard.addBalance(-amount);
			log(amount, "消费", s);
			s.put("icData", icData(amount, "40"));
			s.put("transactionId", s.get("pbocKsn"));
			s.put("transactionAmount", String.valueOf(amount));
			s.put("transactionTime", now("yyyyMMddHHmmss"));
			s.put("cardExpiredDate", TestCard.expiry());
			s.put("cardBalance", String.valueOf(TestCard.balance()));
			s.put("mark", mark());
			synchronized (TestCard.OFFLINE_LOG) {
				TestCard.OFFLINE_LOG.add(new Hashtable<String, String>(s));
			}
			post(new Call() {
				public void run(UMSSwipeICCDelegate d) {
					d.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.OFFLINE_ACCEPTED, s);
				}
			});
			return;
		}
		if (option == UMSSwipeBasic.PbocOption.OFFLINE_PAY) {
			post(new Call() {
				public void run(UMSSwipeICCDelegate d) {
					d.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.DECLINED, error("-1", "电子现金余额不足"));
				}
			});
			return;
		}
		if (option == UMSSwipeBasic.PbocOption.GET_TRACK2) {
			post(new Call() {
				public void run(UMSSwipeICCDelegate d) {
					d.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.APPROVED, s);
				}
			});
			return;
		}
		// online: the card asks for an ARQC, the reader takes the PIN and hands the data to the app
		s.put("icData", icData(amount, "80"));
		s.put("mark", mark());
		String pin = TestCard.pin();
		if (!"false".equalsIgnoreCase(value("isNeedPIN")) && pin.length() > 0) {
			s.put("encPIN", s.get("mobileData") + pinBlock(pin));
		} else {
			s.put("encPIN", "");
		}
		s.put("reversalData", s.get("icData"));
		pending = s;
		post(new Call() {
			public void run(UMSSwipeICCDelegate d) {
				d.onRequestOnlineProcess(s);
			}
		});
	}

	private Hashtable<String, String> error(String code, String info) {
		Hashtable<String, String> h = new Hashtable<String, String>();
		h.put("errCode", code);
		h.put("errInfo", info);
		return h;
	}

	private String pinBlock(String pin) {
		StringBuilder b = new StringBuilder(String.format("0%X", pin.length())).append(pin);
		while (b.length() < 16) {
			b.append('F');
		}
		return TestCard.encrypt(b.toString());
	}

	private String mark() {
		return "CSN:" + TestCard.csn() + "|AID:A000000333010101|ATC:" + String.format("%04X", atc) + "|TC:" + lastTc
				+ "|UNPR:" + lastUn + "|TVR:" + TVR + "|AIP:" + AIP + "|APPLAB:PBOC CREDIT";
	}

	/** Writes an e-cash purchase or load into the card's own log; the merchant is the terminal that made it. */
	private void log(long amount, String type, Hashtable<String, String> s) {
		HashMap<String, String> e = new HashMap<String, String>();
		e.put("Amount", String.valueOf(amount));
		e.put("Time", now("yyyy-MM-dd HH:mm:ss"));
		e.put("Type", type);
		e.put("Merchant", s.get("deviceId"));
		synchronized (TestCard.CARD_LOG) {
			TestCard.CARD_LOG.add(0, e);
		}
	}

	/** Field 55 for the card's cryptogram of kind cid (80 ARQC, 40 TC), encrypted. */
	private String icData(long amount, String cid) {
		atc++;
		String amount12 = String.format("%012d", amount);
		String atcHex = String.format("%04X", atc);
		String un = TestCard.encrypt(atcHex).substring(0, 8);
		String p = TestCard.pan();
		lastUn = un;
		lastTc = TestCard.cryptogram(amount12, atcHex, un);
		String tlv = TestCard.tlv("9F26", lastTc)
				+ TestCard.tlv("9F27", cid)
				+ TestCard.tlv("9F10", "07010103A00000010A01000000000000000000")
				+ TestCard.tlv("9F36", atcHex)
				+ TestCard.tlv("9F37", un)
				+ TestCard.tlv("95", TVR)
				+ TestCard.tlv("9A", now("yyMMdd"))
				+ TestCard.tlv("9C", option == UMSSwipeBasic.PbocOption.ONLINE_CREDIT_FOR_LOAD ? "60" : "00")
				+ TestCard.tlv("9F02", amount12)
				+ TestCard.tlv("5F2A", "0156")
				+ TestCard.tlv("82", AIP)
				+ TestCard.tlv("9F1A", "0156")
				+ TestCard.tlv("9F03", "000000000000")
				+ TestCard.tlv("9F33", "E0E1C8")
				+ TestCard.tlv("84", "A000000333010101")
				+ TestCard.tlv("5A", p.length() % 2 == 0 ? p : p + "F")
				+ TestCard.tlv("5F34", TestCard.csn().substring(TestCard.csn().length() - 2))
				+ TestCard.tlv("5F24", TestCard.expiry() + "31");
		return TestCard.encrypt(pkcs5(tlv));
	}

	private static String pkcs5(String hex) {
		int pad = 8 - (hex.length() / 2) % 8;
		StringBuilder sb = new StringBuilder(hex);
		for (int i = 0; i < pad; i++) {
			sb.append(String.format("%02X", pad));
		}
		return sb.toString();
	}

	/**
	 * No keypad is used: the PIN comes from TestCard, whereas a real reader waits for the
	 * cardholder to enter it or bypass it on its PIN pad.
	 */
	public void requestPIN() {
		final Hashtable<String, String> s = session;
		if (s == null) {
			return;
		}
		final String pin = TestCard.pin();
		post(new Call() {
			public void run(UMSSwipeICCDelegate d) {
				if (pin.length() == 0) {
					d.onReturnPINResult(UMSSwipeBasic.PINResult.BYPASS, "", "");
				} else {
					d.onReturnPINResult(UMSSwipeBasic.PINResult.ENTERED, s.get("pinKsn"), s.get("mobileData") + pinBlock(pin));
				}
			}
		});
	}

	public void sendOnlineProcessResult(Hashtable<String, String> result) {
		final Hashtable<String, String> s = session;
		if (s == null || result == null) {
			post(new Call() {
				public void run(UMSSwipeICCDelegate d) {
					d.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.TERMINATED, error("-1", "无联机结果"));
				}
			});
			return;
		}
		String respCode = result.get("respCode");
		if ("00".equals(respCode)) {
			// the issuer approved: the card turns the ARQC into a TC
			if (option == UMSSwipeBasic.PbocOption.ONLINE_CREDIT_FOR_LOAD) {
				TestCard.addBalance(amount());
				log(amount(), "圈存", s);
			}
			s.put("tcData", icData(amount(), "40"));
			s.put("scriptData", "");
			s.put("authCode", result.get("authCode") == null ? "" : result.get("authCode"));
			s.remove("reversalData");
			pending = s;
			post(new Call() {
				public void run(UMSSwipeICCDelegate d) {
					d.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.APPROVED, s);
				}
			});
		} else {
			pending = null;
			final Hashtable<String, String> e = error(respCode == null ? "" : respCode, "发卡行拒绝交易");
			e.put("orderId", s.get("orderId"));
			post(new Call() {
				public void run(UMSSwipeICCDelegate d) {
					d.onReturnTransactionResult(UMSSwipeBasic.TransactionResult.DECLINED, e);
				}
			});
		}
	}

	public void confirmTransaction() {
		pending = null;
	}

	public void getOfflineTransactions(boolean all) {
		final ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();
		synchronized (TestCard.OFFLINE_LOG) {
			list.addAll(TestCard.OFFLINE_LOG);
		}
		post(new Call() {
			public void run(UMSSwipeICCDelegate d) {
				d.onReturnGetOfflineTransactionsResult(list.size(), list);
			}
		});
	}

	public void confirmOfflineTransaction(String transactionId) {
		synchronized (TestCard.OFFLINE_LOG) {
			for (Iterator<Hashtable<String, String>> it = TestCard.OFFLINE_LOG.iterator(); it.hasNext();) {
				if (it.next().get("transactionId").equals(transactionId)) {
					it.remove();
				}
			}
		}
	}

	/**
	 * The type argument is ignored and the ATR is fixed, whereas a real reader powers the slot for
	 * the card type it is given and returns that card's own ATR.
	 */
	public void powerOnIcc(UMSSwipeBasic.ICCardType type) {
		final boolean ok = TestCard.isIc();
		post(new Call() {
			public void run(UMSSwipeICCDelegate d) {
				String atr = ok ? "3B6800000073C84000009000" : "";
				d.onReturnPowerOnIccResult(ok, TestCard.deviceId(), atr, atr.length());
			}
		});
	}

	public void powerOffIcc() {
		post(new Call() {
			public void run(UMSSwipeICCDelegate d) {
				d.onReturnPowerOffIccResult(true);
			}
		});
	}

	/** The card answers SELECT (INS A4) and GET DATA for the e-cash balance (80CA9F79) and refuses other commands. */
	public void sendApdu(String apdu, int length) {
		String a = apdu == null ? "" : apdu.toUpperCase(Locale.US);
		final String resp;
		if (a.length() >= 8 && "A4".equals(a.substring(2, 4))) {
			resp = "9000";
		} else if (a.startsWith("80CA9F79")) {
			resp = TestCard.tlv("9F79", String.format("%012d", TestCard.balance())) + "9000";
		} else {
			resp = "6D00";
		}
		post(new Call() {
			public void run(UMSSwipeICCDelegate d) {
				d.onReturnApduResult(resp.endsWith("9000"), resp, resp.length() / 2);
			}
		});
	}

	/**
	 * Nothing reaches paper: each page's text is added to TestCard.PRINTED, pageCount is ignored,
	 * and the result is never NO_PAPER, which a real printer can report.
	 */
	public void printInfo(int pageCount, String html) {
		if (!checkConnected()) {
			return;
		}
		final boolean ok = html != null && html.trim().length() > 0;
		if (ok) {
			for (String page : html.trim().split("</html>")) {
				TestCard.PRINTED.add(TestCard.htmlToText(page));
			}
		}
		post(new Call() {
			public void run(UMSSwipeICCDelegate d) {
				d.onReturnPrintInfoResult(ok ? UMSSwipeBasic.PrintInfoResult.OK : UMSSwipeBasic.PrintInfoResult.FAIL);
			}
		});
	}
}
