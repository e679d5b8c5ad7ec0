package com.vivo.vipc.databus.spi;

/**
 * Body of a bus message as bytes.
 */
public interface DataProvider {
    byte[] getBytes();
}
