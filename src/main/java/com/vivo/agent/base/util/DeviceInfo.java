package com.vivo.agent.base.util;

/**
 * The device information under the util package's name; see com.vivo.agent.base.device.DeviceInfo.
 */
public class DeviceInfo extends com.vivo.agent.base.device.DeviceInfo {
}
