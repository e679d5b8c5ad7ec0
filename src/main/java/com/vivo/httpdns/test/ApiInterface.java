package com.vivo.httpdns.test;

import com.vivo.httpdns.config.Config;

/**
 * Test hook told of each lookup with the config in force (only used while logging is on).
 */
public interface ApiInterface {
    void doRequestIpsByHostSync(Config config);

    void doRequstIpsByHostAsyc(Config config);
}
