package com.vivo.agent.base.device;

/**
 * The device identifiers (OAID, VAID, AAID) of {@link IdProvider} under the name some callers use.
 */
public class DeviceIdentifier extends IdProvider {
}
