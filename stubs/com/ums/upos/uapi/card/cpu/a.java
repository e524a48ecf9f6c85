// Stand-in for the UAPI terminal SDK: an APDU command and its response.
package com.ums.upos.uapi.card.cpu;

public class a {
	private byte cla, ins, p1, p2, sw1, sw2;
	private int lc, le, respLen;
	private byte[] data = new byte[0];
	private byte[] resp = new byte[0];

	public void d(byte v) { cla = v; }
	public void c(byte v) { ins = v; }
	public void a(byte v) { p1 = v; }
	public void b(byte v) { p2 = v; }
	public void a(int v) { lc = v; }
	public void b(int v) { le = v; }
	public void a(byte[] v) { data = v; }
	/** sets SW1 */
	public void e(byte v) { sw1 = v; }
	/** sets SW2 */
	public void f(byte v) { sw2 = v; }
	/** sets the response length */
	public void c(int v) { respLen = v; }
	/** sets the response data */
	public void b(byte[] v) { resp = v; }

	public byte e() { return cla; }
	public byte f() { return ins; }
	public byte g() { return p1; }
	public byte h() { return p2; }
	public int i() { return lc; }
	public int j() { return le; }
	public byte[] k() { return data; }
	/** response length */
	public int c() { return respLen; }
	/** response data */
	public byte[] d() { return resp; }
	public byte a() { return sw1; }
	public byte b() { return sw2; }
}
