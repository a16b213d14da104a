package com.xk72.amf;

import java.util.ArrayList;

/**
 * A sequence of top-level AMF values.
 */
public class AMFStream extends ArrayList<Object> {
}
