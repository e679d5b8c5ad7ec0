package com.vivo.httpdns;

/**
 * Registered through HttpDnsService.setDegradationFilter; hosts it accepts skip HttpDNS.
 */
public interface DegradationFilter {
    /**
     * 过滤器判断host是否不走httpdns解析
     * @param host 域名
     * @return true：不走httpdns解析
     */
    boolean shouldDegradeHttpDNS(String host);
}
