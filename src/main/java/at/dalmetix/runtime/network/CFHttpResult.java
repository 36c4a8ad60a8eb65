/*
 * Holds the status code and body of a finished HTTP call and is serialized under the annotated
 * names.
 */
package at.dalmetix.runtime.network;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer handed back to the page as "statusCode" and "resultBody".
 */
public class CFHttpResult {

    @JsonProperty("statusCode")
    private int mStatusCode;
    @JsonProperty("resultBody")
    private String mResultBody;

    public CFHttpResult(int statusCode, String resultBody) {
        mStatusCode = statusCode;
        mResultBody = resultBody;
    }

    public String getResultBody() {
        return mResultBody;
    }

    /**
     * Joins the status and body with one space, so 404 and "gone" give "404 gone".
     */
    @Override
    public String toString() {
        return mStatusCode + " " + mResultBody;
    }
}
