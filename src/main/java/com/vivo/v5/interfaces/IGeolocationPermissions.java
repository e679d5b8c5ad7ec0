package com.vivo.v5.interfaces;

public interface IGeolocationPermissions {

    interface Callback {
        void invoke(String origin, boolean allow, boolean retain);
    }
}
