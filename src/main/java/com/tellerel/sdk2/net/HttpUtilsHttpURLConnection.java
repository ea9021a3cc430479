/*
 * Sends form-encoded POST and query-string GET requests with HttpURLConnection and returns the
 * response body as one string, with backslash-u escapes turned back into characters. Both request
 * methods build their parameters with MapToGetStr, read a 200 response line by line and pass it
 * through unicodeToChinese. A non-200 status yields an empty string and an exception inside the
 * try yields the exception's toString text, so callers must tell JSON from other text themselves.
 * HttpPost also installs, process-wide, an SSL socket factory whose DefaultTrustManager defers to
 * the platform trust store.
 */
package com.tellerel.sdk2.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tellerel.sdk2.base.KyzhSpDatas;
import com.tellerel.sdk2.beans.AppConfig;
import com.tellerel.sdk2.utils.log.LogU;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpUtilsHttpURLConnection {

    /**
     * Created on first use by getAppConfig and then reused for later requests.
     */
    private static Gson gson;
    private static AppConfig appConfig;
    /**
     * Builds the appversion header value: an empty string while KYZHCONFIG is not loaded or its
     * getYinsi() is 1, otherwise the JSON form of a cached AppConfig. The header is therefore sent
     * with every POST but carries data only when both checks pass.
     */
    private static String getAppConfig(){
        if (KyzhSpDatas.KYZHCONFIG==null){
            return "";
        }

        if (KyzhSpDatas.KYZHCONFIG.getYinsi()==1){
            return "";
        }

        if (appConfig==null){
            appConfig=new AppConfig();
        }
        if (gson==null){
            gson=new Gson();
        }
        return gson.toJson(appConfig);
    }

    public static String HttpPost(String address, Map<String, ?> parms) {
        StringBuilder builder = new StringBuilder();
        // Runs before the try on every call and replaces the default factory for all
        // HttpsURLConnection objects created afterwards in the process, including those of
        // HttpGet, which sets none of its own.
        HttpsURLConnection.setDefaultSSLSocketFactory(createSslSocketFactory());
        LogU logger = LogU.getInstance("HttpPost");
        logger.i("====== HTTP POST 请求开始 ======");
        logger.i("请求URL: " + address);

        try {
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Both timeouts are in milliseconds, so connecting and each read wait at most five
            // seconds before throwing, and the catch below turns that exception into the returned
            // text.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(true);
            //设置为不使用缓存
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection","Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("appversion", getAppConfig());
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("accept", "application/json");
            // POST mode adds no leading "?", so {a=1, b=x y} becomes "a=1&b=x+y". A null value in
            // parms throws here, and the call then returns that exception's text.
            String body = MapToGetStr(parms, true);

            // 记录请求参数
            if (parms != null && !parms.isEmpty()) {
                logger.i("请求参数:");
                for (Map.Entry<String, ?> entry : parms.entrySet()) {
                    logger.i("  " + entry.getKey() + " = " + entry.getValue());
                }
                logger.i("参数字符串: " + body);
            } else {
                logger.i("无请求参数");
            }

            // The body is written only when it is non-empty; with no parameters the request goes
            // out with no body and no Content-Length set here.
            if (body != null && !TextUtils.isEmpty(body)) {
                byte[] data = body.getBytes();
                // The URL-encoded body holds only ASCII characters, so the platform default
                // charset used by getBytes gives the same byte count as UTF-8.
                conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();
            }

            // Only exactly 200 is read as success, so other 2xx codes fall through to the
            // empty-string return.
            if (conn.getResponseCode() == 200) {
                logger.i("响应状态码: " + conn.getResponseCode());
                InputStream inputStream = conn.getInputStream();
                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(reader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                bufferedReader.close();
                String result = builder.toString();
                String converted = unicodeToChinese(result);
                logger.i("响应内容: " + converted);
                logger.i("====== HTTP POST 请求结束 ======");
                return converted;
            } else {
                logger.e("请求失败，响应状态码: " + conn.getResponseCode());
                conn.disconnect();
            }
        } catch (Exception e) {
            logger.e("HTTP POST 请求异常: " + e.getMessage(), e);
            logger.i("====== HTTP POST 请求结束(异常) ======");
            return e.toString();
        }
        // Reached only after a non-200 status; the builder is still empty, so unicodeToChinese
        // returns the empty string unchanged.
        return unicodeToChinese(builder.toString());
    }

    /**
     * Creates a TLS context with no key managers, so no client certificate is offered, and with
     * DefaultTrustManager for server checks. Returns null if the context cannot be created or
     * initialized.
     */
    public static SSLSocketFactory createSslSocketFactory() {

        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, new DefaultTrustManager[]{new DefaultTrustManager()}, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sc.getSocketFactory();
            return sslSocketFactory;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }


    // Checks certificate chains against the platform's default trust store
    public static class DefaultTrustManager implements X509TrustManager {

        /**
         * Looked up once per instance. If none is found, every check below throws, so no TLS
         * handshake that relies on this manager can succeed.
         */
        private final X509TrustManager systemTrustManager = findSystemTrustManager();

        /**
         * Initializing the factory with a null KeyStore loads the platform's default trust store.
         * The first X509TrustManager it offers is returned, or null if there is none or setup
         * fails.
         */
        private static X509TrustManager findSystemTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            if (systemTrustManager == null) {
                throw new CertificateException("No system trust manager available");
            }
            systemTrustManager.checkClientTrusted(x509Certificates, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException
        {
            if (systemTrustManager == null) {
                throw new CertificateException("No system trust manager available");
            }
            systemTrustManager.checkServerTrusted(x509Certificates, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {

            if (systemTrustManager != null) {
                return systemTrustManager.getAcceptedIssuers();
            }
            return new X509Certificate[]{};

        }

    }
    /**
     * Appends the parameters to address as a query string. Unlike HttpPost, it sets no request
     * headers and installs no SSL factory.
     */
    public static String HttpGet(String address, Map<String, Object> parms) {
        StringBuilder builder = new StringBuilder();
        LogU logger = LogU.getInstance("HttpGet");
        logger.i("====== HTTP GET 请求开始 ======");

        try {
            String fullUrl = address + MapToGetStr(parms, false);
            logger.i("请求URL: " + fullUrl);

            if (parms != null && !parms.isEmpty()) {
                logger.i("请求参数:");
                for (Map.Entry<String, Object> entry : parms.entrySet()) {
                    logger.i("  " + entry.getKey() + " = " + entry.getValue());
                }
            } else {
                logger.i("无请求参数");
            }

            URL url = new URL(fullUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);

            int responseCode = conn.getResponseCode();
            logger.i("响应状态码: " + responseCode);

            if (responseCode == 200) {
                InputStream inputStream = conn.getInputStream();
                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(reader);
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                bufferedReader.close();
                String result = builder.toString();
                String converted = unicodeToChinese(result);
                logger.i("响应内容(原始): " + result);
                logger.i("响应内容(转换): " + converted);
                logger.i("====== HTTP GET 请求结束 ======");
                return converted;
            } else {
                logger.e("请求失败，响应状态码: " + responseCode);
                conn.disconnect();
            }
        } catch (Exception e) {
            logger.e("HTTP GET 请求异常: " + e.getMessage(), e);
            logger.i("====== HTTP GET 请求结束(异常) ======");
            return e.toString();
        }
        return unicodeToChinese(builder.toString());
    }

    /**
     * Joins the entries in the map's iteration order as URL-encoded key=value pairs separated by
     * "&", prefixed with "?" only for GET. For example, {a=1, b=x y} gives "?a=1&b=x+y" for GET
     * and "a=1&b=x+y" for POST. A null or empty map gives an empty string.
     */
    private static String MapToGetStr(Map<String, ?> parms, Boolean post) throws UnsupportedEncodingException {
        if (parms != null) {
            boolean isFrist = true;
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, ?> item : parms.entrySet()) {
                if (isFrist) {
                    if (!post) {
                        builder.append("?");
                    }
                    isFrist = false;
                } else {
                    builder.append("&");
                }
                builder.append(URLEncoder.encode(item.getKey(), "UTF-8"));
                builder.append("=");
                // URLEncoder turns spaces into "+" and escapes other reserved characters; a null
                // value makes toString throw a NullPointerException.
                builder.append(URLEncoder.encode(item.getValue().toString(), "UTF-8"));
            }
            return builder.toString();
        }

        return "";
    }

    // 转换Unicode为汉字
    private static String unicodeToChinese(String text) {
        // Decodes each backslash, u and four hex digits into one char. For text "ab", then
        // backslash, u, 0, 0, 4, 1, then "c", the split gives ["ab", "0041c"] and the result is
        // "abAc". Surrogate pairs come out as two consecutive chars and so rejoin into one code
        // point.
        if (text == null || text.isEmpty()) {
            return text;
        }

        StringBuilder result = new StringBuilder();
        // 使用\\u作为分隔符分割字符串
        String[] parts = text.split("\\\\u");
        for (int i = 0; i < parts.length; i++) {
            // 跳过第一个元素如果它是空的（因为字符串以\\u开头）
            if (i == 0 && parts[i].length() == 0) {
                continue;
            }

            if (i == 0) {
                result.append(parts[i]);
            } else {
                // 每个部分的前4个字符应该是十六进制Unicode码
                try {
                    if (parts[i].length() >= 4) {
                        String hex = parts[i].substring(0, 4);
                        String rest = parts[i].substring(4);
                        // Only the first four characters are parsed, so a part "00411" yields 'A'
                        // followed by "1".
                        char unicode = (char) Integer.parseInt(hex, 16);
                        result.append(unicode);
                        result.append(rest);
                    } else {
                        // 不足4个字符，保持原样
                        result.append("\\u").append(parts[i]);
                    }
                } catch (NumberFormatException e) {
                    // 解析失败，保持原样
                    result.append("\\u").append(parts[i]);
                }
            }
        }
        return result.toString();
    }
}
