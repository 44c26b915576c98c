package net.obnolio.afinal.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form fields of a FinalHttp request. Null keys and values are left out.
 */
public class AjaxParams {

    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, InputStream> streamParams = new LinkedHashMap<String, InputStream>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, InputStream stream) {
        if (key != null && stream != null) {
            streamParams.put(key, stream);
        }
    }

    /**
     * UTF-8 url-encoded form when there are only text fields and no boundary is given, otherwise
     * multipart/form-data (with the given boundary, or one of its own when it is null). A stream
     * part is sent as a file named after its key.
     */
    public HttpEntity getEntity(String boundary) {
        if (streamParams.isEmpty() && boundary == null) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            return new UrlEncodedFormEntity(pairs, Consts.UTF_8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        if (boundary != null) {
            builder.setBoundary(boundary);
        }
        ContentType text = ContentType.create("text/plain", Consts.UTF_8);
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            builder.addTextBody(entry.getKey(), entry.getValue(), text);
        }
        for (Map.Entry<String, InputStream> entry : streamParams.entrySet()) {
            builder.addBinaryBody(entry.getKey(), entry.getValue(), ContentType.DEFAULT_BINARY, entry.getKey());
        }
        return builder.build();
    }
}
