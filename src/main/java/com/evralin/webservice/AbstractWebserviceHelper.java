/*
 * Sends one POST request to a REST endpoint and turns the response body into a typed result
 * through a subclass parser. invokeWebservice gets the base URL from getPostUrl. That URL ends
 * with an empty sign= slot, which invokeWebservice fills with the MD5.MD5Encode value of the JSON
 * text. The same JSON text becomes the body, and a gzip-encoded reply is unwrapped before
 * readStream drains it and parseResult converts it. Exceptions are logged and become a null return
 * instead of propagating.
 */
package com.evralin.webservice;

import android.util.Log;

import com.evralin.beanManger.AccountManager;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.global.WebConfigs;
import com.evralin.tools.DeviceUtil;
import com.evralin.util.CommonUtils;
import com.evralin.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParamBean;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * T is the type that parseResult produces; parseResult is the one abstract member, so request
 * building and transport stay in this class.
 */
public abstract class AbstractWebserviceHelper<T> {


    public AbstractWebserviceHelper() {

    }

    /**
     * Milliseconds, so 20000 is 20 seconds; it is read on every invokeWebservice call, so
     * setTimeout only affects requests started afterwards.
     */
    private int timeout = 20000;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private static final String TAG = AbstractWebserviceHelper.class
            .getSimpleName();

    public T invokeWebservice(WebConfigs configs, String methodName,
                              String paramJsonString) {

        return invokeWebservice(configs, methodName, paramJsonString, false);
    }

    /**
     * Returns null when configs is null, before any client is created, and also when building,
     * sending or parsing throws an Exception. Otherwise it returns whatever parseResult made of
     * the body.
     */
    public T invokeWebservice(WebConfigs configs, String methodName,
                              String paramJsonString, boolean dotNet) {

        if (configs == null) {
            return null;
        }

        HttpClient httpClient = new DefaultHttpClient();
        try {


            StringBuilder postUrlSB = new StringBuilder();
            postUrlSB.append(getPostUrl(methodName, configs));
            // Because getPostUrl ends with sign=, this digest becomes the sign value; it is
            // computed from the exact string that is sent as the body below.
            postUrlSB.append(MD5.MD5Encode(paramJsonString));
            String postUrl = postUrlSB.toString();
            Log.d("web", "postUrl:" + methodName);

            HttpPost request = new HttpPost(postUrl);
            ByteArrayEntity reqEntity;
            // A null parameter string is replaced by a single-space body, so the POST always
            // carries an entity.
            if (paramJsonString != null) {
                reqEntity = new ByteArrayEntity(paramJsonString.getBytes("UTF-8"));
            } else {
                reqEntity = new ByteArrayEntity(" ".getBytes());
            }
            reqEntity.setContentType("text/plain");
            request.setEntity(reqEntity);


            request.setHeader("Accept-Encoding", "gzip, deflate");
            // The signed-in account goes in a header, so the URL carries no password
            AccountManager accountManager = ManagerCenter.getManagerCenter().getAccountManager();
            // With no logged-in account the header is omitted, and the URL's apiKey value is empty
            // as well.
            if (accountManager.isLogin()) {
                request.setHeader("apiKey", CommonUtils.getEncodeString(accountManager.getAccount().getPassword() + "|" + accountManager.getAccount().getUsername()));
            }

            HttpParams httpParams = new BasicHttpParams();
            HttpProtocolParamBean paramsBean = new HttpProtocolParamBean(httpParams);
            paramsBean.setUserAgent("");

            // With expect-continue off, the body is sent together with the headers instead of
            // waiting for a 100 Continue reply. The user agent is set to an empty string.
            paramsBean.setUseExpectContinue(false);

            request.setParams(httpParams);

            httpClient.getParams().setParameter("http.connection.timeout",
                    this.timeout);
            HttpContext localContext = new BasicHttpContext();

            HttpResponse response = httpClient
                    .execute(request, localContext);

            HttpEntity resEntity = response.getEntity();

            InputStream inputStream = resEntity.getContent();
            // The match is case-insensitive and by substring, so GZIP or x-gzip also trigger
            // decompression; without a Content-Encoding header the stream is read as is.
            if (resEntity.getContentEncoding() != null
                    && resEntity.getContentEncoding().getValue().toLowerCase()
                    .indexOf("gzip") > -1) {
                inputStream = new GZIPInputStream(inputStream);
            }
            byte[] resultStringBytes = readStream(inputStream);
            // The bytes are decoded with the platform default charset.
            String resultString = new String(resultStringBytes);
            T result = parseResult(resultString);
            return result;
        } catch (IOException e) {
            Log.e(TAG, "IOException");
            e.printStackTrace();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams; an
     * empty stream gives an empty array. For a 2500-byte body the loop writes 1024, 1024 and 452
     * bytes.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }

    /**
     * Parse json string to various Bean class;
     *
     * @param resultString
     * @return
     */
    protected abstract T parseResult(Object resultString);


    /**
     * Filled on the first getMethodVersion call and kept for the life of this helper instance.
     */
    private Map<String, String> methodVersionMap;

    private Map<String, String> getMethodVersionMap() {
        if (methodVersionMap == null) {
            methodVersionMap = new HashMap<String, String>();
            methodVersionMap.put("getProductBriefInfos", "v2");

            methodVersionMap.put("addOrder", "v2");
            methodVersionMap.put("addOrderContactInfo", "v2");
            methodVersionMap.put("updateOrderContactInfo", "v2");
            methodVersionMap.put("getDeliverFee", "v2");
        }
        return methodVersionMap;
    }

    /**
     * Actions missing from the map default to "*": addOrder gives v2, while loginEx gives *.
     */
    protected String getMethodVersion(String action) {
        String versoin = getMethodVersionMap().get(action);
        if (versoin == null) {
            versoin = "*";
        }
        return versoin;
    }

    protected String getPostUrl(String action, WebConfigs configs) {
        StringBuilder postUrlSB = new StringBuilder();
        postUrlSB.append("http://");
        postUrlSB.append(configs.getWebService());
        postUrlSB.append(":");
        postUrlSB.append(configs.getPort());
        postUrlSB.append("/rest/");
        postUrlSB.append(configs.getService());
        postUrlSB.append("/");
        postUrlSB.append(action);


        postUrlSB.append("?v=");
        postUrlSB.append(CommonUtils.getEncodeString(getMethodVersion(action)));
        postUrlSB.append("&t=");
        postUrlSB.append(System.currentTimeMillis());
        postUrlSB.append("&client=");
        postUrlSB.append("Android");
        postUrlSB.append("&cv=");
        postUrlSB.append("1.0");
        postUrlSB.append("&imei=");
        postUrlSB.append(CommonUtils.getEncodeString(DeviceUtil.getDeviceId()));
        postUrlSB.append("&apiKey=");
        postUrlSB.append("&session=");

        postUrlSB.append("&authType=md5");
        postUrlSB.append("&sign=");
        return postUrlSB.toString();
    }
}
