package com.vivo.upgradelibrary.common.modulebridge.bridge;

import java.util.List;

/**
 * IPs of the upgrade server for when its host name does not resolve.
 */
public interface HttpDnsBridge {
    List<String> getIpList();
}
