package com.norvidor.client.arch.common;

/**
 * Data of a request for quote, as passed to the RFQ service.
 */
public class RFQData {
}
