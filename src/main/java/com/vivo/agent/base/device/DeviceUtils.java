package com.vivo.agent.base.device;

/**
 * The device helpers under a shorter name; see DeviceUtils2.
 */
public class DeviceUtils extends DeviceUtils2 {
}
