/*
 * Posts a payload to a URL under a per-request key: the content is raw-deflated and DES-encrypted
 * with a random eight-letter key, that key is RSA-encrypted with the embedded public key and sent
 * Base64-encoded in the token header, and the response body is raw-inflated back into a string.
 * sendRequest drives the steps, and each helper does one of them. The single shared instance is
 * built when the class loads.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.text.TextUtils;
import android.util.Base64;

import clean.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Objects;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SignedRequestClient {
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    private static String charset = "utf-8";
    /**
     * Key text that rsaEncrypt decodes as Base64 and loads through X509EncodedKeySpec.
     */
    private String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGwrg4ViAhfH+ERykeWhvLOKT3\nAj4D+8c18Jy0xlEdUt97MU14uGjJuwhnOubpVjJG1PguR3tdyqqsCXgmKHZG5daz\nE75uovZXSG1LVUf0GKA4Kpj4Nci+H347TXEVTjGSS/SnnLMeYtnPEoozqm0CQO53\nIMf/nWJ1op4iPqDaoQIDAQAB";
    private static SignedRequestClient instance;

    static {
        instance = new SignedRequestClient();
    }

    public static SignedRequestClient getInstance() {
        return instance;
    }
    /**
     * Returns null for an empty URL. The call is synchronous and blocks the calling thread until
     * the response has been read; any failure, including a null from rsaEncrypt caught by
     * requireNonNull, is rethrown wrapped in a new Exception.
     */
    public String sendRequest(String str, final String content) throws Exception {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
                OkHttpClient client = new OkHttpClient();//创建客户端
                final String randomKey = generateRandomKey();
                String encryptedKey = new String(Objects.requireNonNull(rsaEncrypt(randomKey.getBytes(), publicKey)));//加密后的key
                // The body bytes are produced in writeTo, so compression and encryption run while
                // OkHttp writes the request.
                Request request = new Request.Builder().url(str).post(new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("multipart/form-data");
                    }

                    @Override
                    public void writeTo(BufferedSink out) throws IOException {
                        // Compression runs before encryption, so the receiver has to decrypt first
                        // and then inflate.
                        out.write(desEncrypt(deflate(content.getBytes()),randomKey));
                    }
                }).header("token", encryptedKey).build();//创建请求
                Response messageResult = client.newCall(request).execute();//获得结果
                try {
                    messageResult.code();
                    String result = inflateToString(messageResult.body().byteStream(),charset);
                    Logger.debug("OkHttpCleanEngine", "request: " + result);
                    return result;
                } finally {
                    // Closing the response also releases the body stream read above.
                    messageResult.close();
                }
        }catch (Exception e){
            throw new Exception(e);
        }
    }

    /**
     * rsa加密
     */
    public final byte[] rsaEncrypt(byte[] text, String content) {
        // Only a null content skips encryption; the key itself is decoded from the publicKey
        // field, which the local publicKey below shadows. Returns Base64 without line wrapping, or
        // null after logging any failure.
        if (content != null) {
            try {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT); //通过内容获得PublicKey
                RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
                // PKCS#1 v1.5 padding limits the input to the key size minus 11 bytes, well above
                // the 8 bytes sent here.
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                return Base64.encode(cipher.doFinal(text), Base64.NO_WRAP);
            } catch (Exception e) {
                Logger.debug("OkHttpCleanEngine", "", e);
            }
        }
        return null;
    }
    /**
     * des加密
     */
    public final byte[] desEncrypt(byte[] text, String key) {
        Cipher cipher;
        try {
            // The 8 ASCII letters from generateRandomKey give 8 key bytes, the length DES uses.
            // Cipher.getInstance("DES") takes the provider's default mode and padding, which the
            // receiver has to match.
            byte[] keyBytes = key.getBytes();
            SecretKeySpec sks = new SecretKeySpec(keyBytes, "DES");
            cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            return cipher.doFinal(text);
        } catch (Throwable th) {
            return null;
        }
    }
    /**
     * 随机得到8位字符串
     */
    private final String generateRandomKey(){
        int charInt;
        char[] cs = new char[8];
        int i = 0;
        while (i < cs.length) {
            // nextDouble lies in [0,1), so charInt ranges from 0 to 254; e.g. 0.4 gives 102, which
            // is 'f' and is kept. The bounds are exclusive, so only b to y and B to Y are
            // produced, and other draws are retried.
            charInt = (int) (SECURE_RANDOM.nextDouble() * 255);
            if (charInt < 'z' && charInt > 'a') {
                cs[i] = (char) charInt;
                i++;
            }
            if (charInt < 'Z' && charInt > 'A') {
                cs[i] = (char) charInt;
                i++;
            }
        }
        return new String(cs);
    }

    /**
     * 压缩
     */
    public static final byte[] deflate(byte[] bytes) {
        // Level 9 is the strongest compression; nowrap true writes raw DEFLATE with no zlib header
        // or checksum, which is why inflateToString builds its Inflater with nowrap as well.
        Deflater deflater = new Deflater(9, true);
        deflater.setInput(bytes);
        deflater.finish();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);
        byte[] buffer = new byte[1024];
        int k = 0;
        while (!deflater.finished()) {
            // Each pass copies up to 1024 compressed bytes until the deflater reports it has
            // emitted everything.
            k = deflater.deflate(buffer);
            baos.write(buffer, 0, k);
        }
        // end frees the native zlib memory right away instead of waiting for garbage collection.
        deflater.end();
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
        }
        return baos.toByteArray();
    }

    /**
     * 读取流并解压
     */

    public static final String inflateToString(InputStream inputStream, String charset)  throws Exception {
        // The whole stream is read into memory first; the stream itself is left open for the
        // caller to close.
        ByteArrayOutputStream out = new ByteArrayOutputStream(); //写出流
        byte[] buffer = new byte[1024];//每次读入一个缓冲1K大的数据
        int len=0;
        while((len=inputStream.read(buffer))!=-1){ //循环读取返回结果里的数据
            out.write(buffer,0,len); //将这些数据写到输出流中
        }
        //上面的就是向一个输出流里面写数据，然后提取为byte[]
        byte[] bytes = out.toByteArray();//得到输出流里面的压缩数据
        Logger.debug("OkHttpCleanEngine", "decompress: " + new String(bytes));
        Logger.debug("OkHttpCleanEngine", "decompress: " + out);
        Inflater decompresser = new Inflater(true);
        decompresser.setInput(bytes);
        decompresser.finished();

        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);
        byte[] buffer1 = new byte[1024];
        int k = 0;
        while (!decompresser.finished()) {
            k = decompresser.inflate(buffer1);
            // truncated or empty input: no more data can be produced
            if (k == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                break;
            }
            baos.write(buffer1, 0, k);
        }
        decompresser.end();
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
        }
        // The inflated bytes are decoded with the given charset, utf-8 when called from
        // sendRequest.
        return baos.toString(charset);
    }

}
