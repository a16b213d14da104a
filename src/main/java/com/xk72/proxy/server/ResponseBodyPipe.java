package com.xk72.proxy.server;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.StreamPump;

import java.io.InputStream;
import java.io.OutputStream;

public final class ResponseBodyPipe extends StreamPump {
    private ProxyEventDispatcher dispatcher;
    private ProxyEvent event;

    public ResponseBodyPipe(InputStream inputStream, OutputStream outputStream, ProxyEventDispatcher dispatcher, ProxyEvent event) {
        super(inputStream, outputStream);
        this.dispatcher = dispatcher;
        this.event = event;
    }

    /**
     * The one event is overwritten for every chunk before listeners are told.
     */
    protected final void onData(byte[] buffer, int length, int total) {
        event.setReceivingBuffer(buffer);
        event.setReceivingBufferLength(length);
        event.setResponseSize(total);
        try {
            dispatcher.fireReceivingResponseBody(event);
        } catch (Exception e) {
            // a listener may still throw a ProxyException undeclared
            if (!(e instanceof ProxyException)) {
                // fireReceivingResponseBody declares no checked exceptions, so e can only be
                // unchecked here and may be rethrown as is.
                throw e;
            }
            // A ProxyException from a listener is logged and pumping continues.
            e.printStackTrace();
        }
    }
}
