// Stand-in for the LeChange Open SDK (camera cloud API). A request is posted as a form to the cloud at
// the host set (plain HTTP to the same host name, so a stand-in cloud can answer it) under
// /openapi/<method>, and the cloud's JSON answer becomes the request's response.
package com.lechange.opensdk.api;

import com.lechange.opensdk.api.client.BaseRequest;
import com.lechange.opensdk.api.client.BaseResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class LCOpenSDK_Api {
    private static String host;

    public static void setHost(String apiHost) {
        host = apiHost;
    }

    public static BaseResponse request(BaseRequest request, int timeout) throws Exception {
        if (host == null || host.length() == 0) {
            throw new IllegalStateException("LCOpenSDK_Api host not set");
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : request.params().entrySet()) {
            form.append(form.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue() != null ? e.getValue() : "", "UTF-8"));
        }
        String name = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + name + "/openapi/" + request.method()).openConnection();
        http.setConnectTimeout(timeout);
        http.setReadTimeout(timeout);
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = http.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        int code = http.getResponseCode();
        if (code != 200) {
            return request.answer(code, http.getResponseMessage(), null);
        }
        InputStream in = http.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        in.close();
        return request.answer(code, "OK", new JSONObject(body.toString("UTF-8")));
    }
}
