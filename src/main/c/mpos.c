/*
 * libmpos: the natives of com.chinaums.mpos.net.MposLib (JNI over OpenSSL libcrypto).
 *
 * Choices (the front-server stand-in, stubs/standin/front/FrontCrypto.java, does the same in Java):
 *  - _genWKey(time) / _genMKey(time): the first 16 bytes of SHA-256(time || 0x01) for the working key
 *    and of SHA-256(time || 0x02) for the MAC key. time is the per-request random ASCII string that
 *    NetManager passes; the key is a double-length 3DES key K1|K2.
 *  - _encrypt / _decrypt: 3DES (DES-EDE3 with K1|K2|K1), CBC, zero IV, no padding. The data must be
 *    a whole number of 8-byte blocks (MposLib pads with ByteUtil.addPadding); _decrypt leaves the
 *    padding in place. A 24-byte key is also accepted as is.
 *  - _mac: the last 8-byte block of the 3DES-CBC encryption above (ISO 9797-1 MAC algorithm 1 with
 *    3DES), over data already padded by MposLib.
 *  - _rsa_encrypt(data, n, e, nLen): RSA public-key encryption with PKCS#1 v1.5 padding. n and e are
 *    hexadecimal strings (e.g. "010001"), nLen is the modulus length in bits; the result is nLen/8
 *    bytes.
 * Every error throws java.lang.Exception.
 */
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/bn.h>
#include <openssl/core_names.h>
#include <openssl/param_build.h>
#include <openssl/rsa.h>

static void throw_ex(JNIEnv *env, const char *msg)
{
	jclass cls = (*env)->FindClass(env, "java/lang/Exception");
	if (cls != NULL)
		(*env)->ThrowNew(env, cls, msg);
}

static jbyteArray to_array(JNIEnv *env, const unsigned char *buf, int len)
{
	jbyteArray out = (*env)->NewByteArray(env, len);
	if (out != NULL)
		(*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) buf);
	return out;
}

static jbyteArray gen_key(JNIEnv *env, jstring time, unsigned char label)
{
	unsigned char md[32];
	unsigned int mdLen = 0;
	const char *s;
	EVP_MD_CTX *ctx;
	int ok;

	if (time == NULL) {
		throw_ex(env, "genKey: null key source");
		return NULL;
	}
	s = (*env)->GetStringUTFChars(env, time, NULL);
	if (s == NULL)
		return NULL;
	ctx = EVP_MD_CTX_new();
	ok = ctx != NULL
		&& EVP_DigestInit_ex(ctx, EVP_sha256(), NULL)
		&& EVP_DigestUpdate(ctx, s, strlen(s))
		&& EVP_DigestUpdate(ctx, &label, 1)
		&& EVP_DigestFinal_ex(ctx, md, &mdLen);
	EVP_MD_CTX_free(ctx);
	(*env)->ReleaseStringUTFChars(env, time, s);
	if (!ok) {
		throw_ex(env, "genKey: SHA-256 failed");
		return NULL;
	}
	return to_array(env, md, 16);
}

/* 3DES-CBC with zero IV and no padding over data (a multiple of 8 bytes); out gets len bytes. */
static int tdes_cbc(JNIEnv *env, jbyteArray data, jbyteArray key, int enc, unsigned char **out, int *outLen)
{
	unsigned char k[24], iv[8] = {0};
	jsize len, klen;
	jbyte *in;
	EVP_CIPHER_CTX *ctx;
	int n1 = 0, n2 = 0, ok;

	if (data == NULL || key == NULL) {
		throw_ex(env, "3DES: null data or key");
		return 0;
	}
	len = (*env)->GetArrayLength(env, data);
	klen = (*env)->GetArrayLength(env, key);
	if (len % 8 != 0) {
		throw_ex(env, "3DES: data length is not a multiple of 8");
		return 0;
	}
	if (klen == 16) {
		(*env)->GetByteArrayRegion(env, key, 0, 16, (jbyte *) k);
		memcpy(k + 16, k, 8);
	} else if (klen == 24) {
		(*env)->GetByteArrayRegion(env, key, 0, 24, (jbyte *) k);
	} else {
		throw_ex(env, "3DES: key must be 16 or 24 bytes");
		return 0;
	}
	*out = OPENSSL_malloc(len + 8);
	in = (*env)->GetByteArrayElements(env, data, NULL);
	if (*out == NULL || in == NULL) {
		OPENSSL_free(*out);
		if (in != NULL)
			(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
		throw_ex(env, "3DES: out of memory");
		return 0;
	}
	ctx = EVP_CIPHER_CTX_new();
	ok = ctx != NULL
		&& EVP_CipherInit_ex(ctx, EVP_des_ede3_cbc(), NULL, k, iv, enc)
		&& EVP_CIPHER_CTX_set_padding(ctx, 0)
		&& EVP_CipherUpdate(ctx, *out, &n1, (unsigned char *) in, len)
		&& EVP_CipherFinal_ex(ctx, *out + n1, &n2);
	EVP_CIPHER_CTX_free(ctx);
	(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	OPENSSL_cleanse(k, sizeof(k));
	if (!ok) {
		OPENSSL_free(*out);
		throw_ex(env, "3DES: cipher failed");
		return 0;
	}
	*outLen = n1 + n2;
	return 1;
}

JNIEXPORT jbyteArray JNICALL Java_com_chinaums_mpos_net_MposLib__1genWKey(JNIEnv *env, jclass cls, jstring keyA)
{
	return gen_key(env, keyA, 0x01);
}

JNIEXPORT jbyteArray JNICALL Java_com_chinaums_mpos_net_MposLib__1genMKey(JNIEnv *env, jclass cls, jstring keyA)
{
	return gen_key(env, keyA, 0x02);
}

JNIEXPORT jbyteArray JNICALL Java_com_chinaums_mpos_net_MposLib__1encrypt(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key)
{
	unsigned char *out;
	int outLen;
	jbyteArray r;

	if (!tdes_cbc(env, data, key, 1, &out, &outLen))
		return NULL;
	r = to_array(env, out, outLen);
	OPENSSL_free(out);
	return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_chinaums_mpos_net_MposLib__1decrypt(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key)
{
	unsigned char *out;
	int outLen;
	jbyteArray r;

	if (!tdes_cbc(env, data, key, 0, &out, &outLen))
		return NULL;
	r = to_array(env, out, outLen);
	OPENSSL_free(out);
	return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_chinaums_mpos_net_MposLib__1mac(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key)
{
	unsigned char *out;
	int outLen;
	jbyteArray r;

	if (data != NULL && (*env)->GetArrayLength(env, data) == 0) {
		throw_ex(env, "MAC: empty data");
		return NULL;
	}
	if (!tdes_cbc(env, data, key, 1, &out, &outLen))
		return NULL;
	r = to_array(env, out + outLen - 8, 8);
	OPENSSL_free(out);
	return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_chinaums_mpos_net_MposLib__1rsa_1encrypt(JNIEnv *env, jclass cls, jbyteArray data, jstring n, jstring e, jint nLen)
{
	const char *sn = NULL, *se = NULL;
	BIGNUM *bn = NULL, *be = NULL;
	OSSL_PARAM_BLD *bld = NULL;
	OSSL_PARAM *params = NULL;
	EVP_PKEY_CTX *ctx = NULL, *ectx = NULL;
	EVP_PKEY *pkey = NULL;
	unsigned char *out = NULL;
	size_t outLen = 0;
	jbyte *in = NULL;
	jsize len = 0;
	jbyteArray r = NULL;
	const char *err = NULL;

	if (data == NULL || n == NULL || e == NULL || nLen <= 0) {
		throw_ex(env, "RSA: missing data, modulus, exponent or length");
		return NULL;
	}
	sn = (*env)->GetStringUTFChars(env, n, NULL);
	se = (*env)->GetStringUTFChars(env, e, NULL);
	if (sn == NULL || se == NULL) {
		err = "RSA: out of memory";
		goto done;
	}
	if (!BN_hex2bn(&bn, sn) || !BN_hex2bn(&be, se)) {
		err = "RSA: modulus and exponent must be hexadecimal";
		goto done;
	}
	if (BN_num_bytes(bn) != (nLen + 7) / 8) {
		err = "RSA: modulus does not have the configured length";
		goto done;
	}
	bld = OSSL_PARAM_BLD_new();
	if (bld == NULL
		|| !OSSL_PARAM_BLD_push_BN(bld, OSSL_PKEY_PARAM_RSA_N, bn)
		|| !OSSL_PARAM_BLD_push_BN(bld, OSSL_PKEY_PARAM_RSA_E, be)
		|| (params = OSSL_PARAM_BLD_to_param(bld)) == NULL) {
		err = "RSA: cannot build the key";
		goto done;
	}
	ctx = EVP_PKEY_CTX_new_from_name(NULL, "RSA", NULL);
	if (ctx == NULL || EVP_PKEY_fromdata_init(ctx) <= 0
		|| EVP_PKEY_fromdata(ctx, &pkey, EVP_PKEY_PUBLIC_KEY, params) <= 0) {
		err = "RSA: cannot build the key";
		goto done;
	}
	len = (*env)->GetArrayLength(env, data);
	in = (*env)->GetByteArrayElements(env, data, NULL);
	ectx = EVP_PKEY_CTX_new(pkey, NULL);
	if (in == NULL || ectx == NULL || EVP_PKEY_encrypt_init(ectx) <= 0
		|| EVP_PKEY_CTX_set_rsa_padding(ectx, RSA_PKCS1_PADDING) <= 0
		|| EVP_PKEY_encrypt(ectx, NULL, &outLen, (unsigned char *) in, len) <= 0
		|| (out = OPENSSL_malloc(outLen)) == NULL
		|| EVP_PKEY_encrypt(ectx, out, &outLen, (unsigned char *) in, len) <= 0) {
		err = "RSA: encryption failed (data too long for the key?)";
		goto done;
	}
	r = to_array(env, out, (int) outLen);
done:
	if (in != NULL)
		(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	if (sn != NULL)
		(*env)->ReleaseStringUTFChars(env, n, sn);
	if (se != NULL)
		(*env)->ReleaseStringUTFChars(env, e, se);
	OPENSSL_free(out);
	EVP_PKEY_CTX_free(ectx);
	EVP_PKEY_free(pkey);
	EVP_PKEY_CTX_free(ctx);
	OSSL_PARAM_free(params);
	OSSL_PARAM_BLD_free(bld);
	BN_free(bn);
	BN_free(be);
	if (err != NULL)
		throw_ex(env, err);
	return r;
}
