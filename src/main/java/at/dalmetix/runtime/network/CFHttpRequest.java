/*
 * Holds an HTTP request that Jackson fills from JSON through the annotated fields, for
 * CFNetworkClient.sendRequest to send. Keys missing from the JSON leave their fields null, and the
 * client skips each null part.
 */
package at.dalmetix.runtime.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * An HTTP request as the page describes it: "url", "method", "headers" (name to value) and "body".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CFHttpRequest {

    @JsonProperty("url")
    private String mUrl;
    /**
     * May be null, in which case the connection keeps its default method; the client upper-cases
     * any value it gets.
     */
    @JsonProperty("method")
    private String mMethod;
    /**
     * Has no setter, so only Jackson fills it; it stays null when the JSON has no "headers" key.
     */
    @JsonProperty("headers")
    private Map<String, String> mHeaders;
    @JsonProperty("body")
    private String mBody;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        this.mMethod = method;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }
}
