package com.vivo.vipc.databus.spi;

import java.util.concurrent.ExecutorService;

/**
 * Threads of the bus: a pool, and one serial executor.
 */
public interface ExecutorProvider {
    ExecutorService getExecutor();

    ExecutorService getSerialExecutor();
}
