/*
 * Supplies device identifiers to the tracker set up in DataReportUtil.init. The device id comes
 * from DeviceInfo, and the VAID, AAID and OAID come from IdProvider; every other identifier is
 * returned as an empty string.
 */
package com.vivo.agent.base.util

import com.vivo.agent.base.device.DeviceInfo
import com.vivo.agent.base.device.IdProvider
import com.vivo.vcodeimpl.identifier.IIdentifier

class IdentifierProvider : IIdentifier {
    override fun getDid(): String {
        return DeviceInfo.getImei()
    }

    override fun getVaid(): String {
        return IdProvider.getVaid()
    }

    override fun getAaid(): String {
        return IdProvider.getAaid()
    }

    override fun getOaid(): String {
        return IdProvider.getOaid()
    }

    override fun getAsid(): String {
        return ""
    }

    override fun getEmmcid(): String {
        return ""
    }

    override fun getGaid(): String {
        return ""
    }

    override fun getGuid(): String {
        return ""
    }

    override fun getSN(): String {
        return ""
    }
}
