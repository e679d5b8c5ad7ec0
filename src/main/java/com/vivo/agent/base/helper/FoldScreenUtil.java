package com.vivo.agent.base.helper;

import com.vivo.agent.base.device.DeviceUtils;

/**
 * The device form-factor helpers of {@link DeviceUtils} under the name some callers use.
 */
public class FoldScreenUtil extends DeviceUtils {
}
