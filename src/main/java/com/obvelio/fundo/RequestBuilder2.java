/*
 * Lazily created process-wide singleton that captures the app's package name and version once,
 * then builds signed request URLs. Each buildUrl method passes the URL-encoded package name,
 * version code and block size (and, except buildUrlWithPath, the debug flag) plus its own
 * arguments to a native Jni call, and hands the returned string to buildSignedUrl with userName as
 * appKey and password as the secret key. The remaining methods forward straight to Jni.
 */
package com.obvelio.fundo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valbelia.bluetooth.utils.HexUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestBuilder2 {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RequestBuilder2 instance;
    private Context appContext;

    private String packageName;
    private int versionCode = -1;
    private String versionName = "?";

    private int blockSize = 64;
    private static final boolean DEBUG = false;

    /**
     * Taking the application context keeps the process-wide singleton from holding on to a
     * shorter-lived Context passed in.
     */
    private RequestBuilder2(Context ctx) {
        this.appContext = ctx.getApplicationContext();
        this.packageName = ctx.getPackageName();
        // Any failure is swallowed, leaving versionCode at -1 and versionName at "?", and those
        // defaults then go into every URL built later.
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            this.versionCode = info.versionCode;
            this.versionName = info.versionName;
        } catch (Throwable ignored) {

        }
    }

    /**
     * Only the Context from the first call is used; later calls ignore their argument and return
     * the same instance.
     */
    public static RequestBuilder2 getInstance(Context ctx){
        if( instance == null ){
            synchronized( RequestBuilder2.class ){
                if( instance == null ){
                    instance  = new RequestBuilder2(ctx);
                }
            }
        }
        return instance;
    }


    @Deprecated
    public  String getDfuData() {
        return Jni.getInstance().getDFUData();
    }

    @Deprecated
    public String getDfuVersion() {
      return Jni.getInstance().getDFUVersion();
    }

    @Deprecated
    public String getFlashData2() {
        return Jni.getInstance().getFlashData();
    }

    @Deprecated
    public String getDfuCommand() {
        return Jni.getInstance().getDFUCommand();
    }

    /**
     * The numbers are passed as strings, e.g. versionCode 57 becomes "57" and the default
     * blockSize "64".
     */
    public String buildUrl(String userName, String password, int type) throws Exception {
        String url = Jni.getInstance().a(
                URLEncoder.encode(this.packageName, "UTF-8"),
                versionCode + "",
                blockSize + "",
                DEBUG,
                type);
        return buildSignedUrl(url, userName, password);
    }

    public String buildUrlWithPayload(String userName, String password, int type, @NonNull String data, @NonNull String ids) throws Exception{
        String url = Jni.getInstance().c(
                URLEncoder.encode(this.packageName, "UTF-8"),
                versionCode + "",
                blockSize + "",
                DEBUG,
                type,
                data,
                ids);
        return buildSignedUrl(url, userName, password);
    }




    public  String buildUrlWithData(String userName, String password, int type, @NonNull String data) throws Exception{
        String url = Jni.getInstance().d(
                URLEncoder.encode(this.packageName, "UTF-8"),
                versionCode + "",
                blockSize + "",
                DEBUG,
                type,
                data);
        return buildSignedUrl(url, userName, password);
    }

    /**
     * Null extras pass through as null instead of being encoded; extra3 is passed as the boxed
     * Integer, possibly null.
     */
    public String buildUrlWithExtras(String userName, String password, String extra1, String extra2, Integer extra3) throws Exception {
        String url = Jni.getInstance().e(
                URLEncoder.encode(this.packageName, "UTF-8"),
                versionCode + "",
                blockSize + "",
                DEBUG,
                extra1 != null ? URLEncoder.encode(extra1, "UTF-8") : null,
                extra2 != null ? URLEncoder.encode(extra2, "UTF-8") : null,
                extra3
        );
        return buildSignedUrl(url, userName, password);
    }

    /**
     * Unlike the other builders this passes no DEBUG flag, and the path gets a literal "?"
     * appended before the native call.
     */
    public String buildUrlWithPath(String userName, String password, String path) throws Exception {
        String url = Jni.getInstance().g(
                URLEncoder.encode(this.packageName, "UTF-8"),
                versionCode + "",
                blockSize + "",
                path + "?"
        );
        return buildSignedUrl(url, userName, password);
    }

    public int[] getDataByType(int type) {
        return Jni.getInstance().getData0(type);
    }

    public int[] getDataByTypeAndIndex(int type, int index) {
        return Jni.getInstance().getData1(type, index);
    }

    public byte[] compress(byte[] sourceBuffer) throws Exception{
        return Jni.getInstance().cmprs1(sourceBuffer);
    }

    public byte[] decompress(byte[] buffer, int len) throws Exception{
        return Jni.getInstance().dcmprs1(buffer, len);
    }
    
    /**
     * Static, unlike the neighbouring wrappers, so it needs no instance or Context.
     */
    public static byte[] quantize(int[] buffer, int len, int level, boolean z) {
        return Jni.getInstance().quant(buffer, len, level, z);
    }

    public String buildUrlWithCount(String userName, String password, int count) throws Exception {
        String url = Jni.getInstance().b(
                URLEncoder.encode(this.packageName, "UTF-8"),
                versionCode + "",
                blockSize + "",
                DEBUG,
                count);
        return buildSignedUrl(url, userName, password);
    }

    /**
     * versionName is URL-encoded too, so the constructor's fallback "?" is sent as "%3F".
     */
    public String buildUrlWithDataAndVersion(String userName, String password, int type, String hh) throws Exception {
        String url = Jni.getInstance().f(
                URLEncoder.encode(this.packageName, "UTF-8"),
                versionCode + "",
                blockSize + "",
                DEBUG,
                type,
                 hh != null ? URLEncoder.encode(hh, "UTF-8") : null,
                URLEncoder.encode(versionName, "UTF-8"));
        return buildSignedUrl(url, userName, password);
    }

    // Appends appKey and a "sign" parameter: upper-case hex SHA-1 over the sorted
    // non-empty query parameters (key followed by decoded value) plus the secret key.
    private String buildSignedUrl(String url, @NonNull String appKey, @NonNull String secretKey) throws Exception{
        // Picks the separator for appKey: "&" when a "?" appears after the first character, "?"
        // otherwise.
        if( url.indexOf("?") > 0 ){
            url = url + "&";
        }else{
            url = url + "?";
        }
        url = url + "appKey=" + appKey;
        int i = url.indexOf("?");
        String start = url.substring(0, i);
        String queryString = url.substring(i+1);
        // Limit -1 keeps empty pieces, so the loop rebuilds the query with the same separators it
        // had.
        String[] pieces = queryString.split("&", -1);
        final Map<String, String> kv = new HashMap<String, String>();
        List<String> kp = new ArrayList<>();


        StringBuilder sb = new StringBuilder(start);
        sb.append("?");
        for(String piece: pieces){
            int eqIndex = piece.indexOf("=");
            if( eqIndex >= 0 ){
                String key = piece.substring(0, eqIndex);
                sb.append(key).append('=');
                String value = piece.substring(eqIndex+1);
                // A key with an empty value stays in the URL but is left out of the signature;
                // non-empty values are signed in decoded form while the URL keeps them encoded.
                if( !TextUtils.isEmpty(value )){
                    kv.put(key, URLDecoder.decode(value, "UTF-8"));
                    // A repeated key is added to kp twice while kv keeps only its last value, so
                    // that value is signed twice.
                    kp.add(key);
                }
                sb.append(value);
            }else{
                sb.append(piece);
            }
            sb.append("&");
        }

        // Plain String.compareTo ordering: upper-case letters sort before lower-case, and "a"
        // sorts before "appKey" as a prefix.
        Collections.sort(kp, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                return s.compareTo(t1);
            }
        });

        StringBuilder buf2 = new StringBuilder();
        for(String k: kp){
            String v = kv.get(k);
            // Example: "x?b=2&a=1" with appKey K and secret S signs the string "a1appKeyKb2S".
            buf2.append(k).append(v);
        }

        buf2.append(secretKey);
        String md = HexUtils.toHexString(MessageDigest.getInstance("SHA-1").digest(buf2.toString().getBytes()));
        // The loop left a trailing "&", so sign becomes the last parameter, e.g.
        // "x?b=2&a=1&appKey=K&sign=...".
        sb.append("sign=").append(md.toUpperCase());
        return sb.toString();
    }

}
