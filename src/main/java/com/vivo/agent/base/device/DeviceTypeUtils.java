package com.vivo.agent.base.device;

/**
 * The device form-factor helpers of {@link DeviceUtils} under the name some callers use.
 */
public class DeviceTypeUtils extends DeviceUtils {
}
