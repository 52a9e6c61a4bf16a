package com.aliyun.oss.model;

import java.io.InputStream;

/**
 * Represents the result of uploading an object to OSS.
 */
public class PutObjectResult extends GenericResult implements CallbackResult {

    /**
     * Returns the entity tag (ETag) for the object uploaded
     * to OSS.
     *
     * @return The entity tag (ETag) for the object uploaded
     * to OSS.
     */
    public String getETag() {
        return eTag;
    }

    /**
     * Sets the entity tag (ETag) for the object uploaded to
     * OSS.
     *
     * @param eTag The entity tag (ETag) for the object uploaded
     * to OSS.
     */
    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    @Override
    public InputStream getCallbackResponseBody() {
        return callbackResponseBody;
    }

    @Override
    public void setCallbackResponseBody(InputStream callbackResponseBody) {
        this.callbackResponseBody = callbackResponseBody;
    }

    private String eTag;

    private InputStream callbackResponseBody;
}
