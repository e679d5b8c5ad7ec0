/*
 * Holds three lists of module ids and maps a module id to a layer number by checking those lists
 * in a fixed order, and toString renders the object as JSON through JsonUtil.
 */
package com.vivo.vcodeimpl.bean;

import com.vivo.vcodecommon.JsonUtil;

import java.util.List;

/**
 * 适配对应的moduleid配置。
 */
public class CompatModulesId {

    private List<String> fCompat;
    private List<String> nCompat;
    private List<String> kCompat;

    /**
     * Returns 3 for an id in fCompat, else 2 for nCompat, else 1 for kCompat, else 0, and a null
     * list counts as no match; an id in both nCompat and kCompat gets 2 because the higher layer
     * is checked first.
     */
    public int getLayer(String moduleId) {
        synchronized (this) {
            if (null != fCompat && fCompat.contains(moduleId)) {
                return 3;
            }

            if (null != nCompat && nCompat.contains(moduleId)) {
                return 2;
            }

            if (null != kCompat && kCompat.contains(moduleId)) {
                return 1;
            }
        }

        return 0;
    }

    public List<String> getfCompat() {
        return fCompat;
    }

    /**
     * The given list reference is stored as is, so later changes to that list show up in getLayer.
     */
    public void setfCompat(List<String> fCompat) {
        this.fCompat = fCompat;
    }

    public List<String> getnCompat() {
        return nCompat;
    }

    public void setnCompat(List<String> nCompat) {
        this.nCompat = nCompat;
    }

    public List<String> getkCompat() {
        return kCompat;
    }

    public void setkCompat(List<String> kCompat) {
        this.kCompat = kCompat;
    }

    @Override
    public String toString() {
        return JsonUtil.compatModulesId2json(this);
    }
}
