package com.vivo.agent.base.device;

/**
 * The device form-factor helpers of {@link DeviceUtils2} under the name some callers use.
 */
public class DeviceTypeUtils extends DeviceUtils2 {
}
