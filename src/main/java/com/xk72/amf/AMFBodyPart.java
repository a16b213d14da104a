package com.xk72.amf;

/**
 * One body of an AMF packet: target URI, response URI and the value.
 */
public class AMFBodyPart {
    /**
     * Target and response are written back as UTF-8 strings behind a 16-bit byte length, so they
     * must not be null when serialized.
     */
    private String target;
    private String response;
    private Object data;

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
