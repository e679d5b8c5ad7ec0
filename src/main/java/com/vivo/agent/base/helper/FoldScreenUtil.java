package com.vivo.agent.base.helper;

import com.vivo.agent.base.device.DeviceUtils2;

/**
 * The device form-factor helpers of {@link DeviceUtils2} under the name some callers use.
 */
public class FoldScreenUtil extends DeviceUtils2 {
}
