package com.vivo.vcode.interf.config;

import java.util.ArrayList;
import java.util.List;

/**
 * What the server config allows: whether a module has a config yet, its permitted events, and
 * the permitted apps.
 */
public interface IModuleConfig {
    boolean hasUpdatedConfigOrIllegal(String moduleId);

    ArrayList<String> getPermittedEventIds(String moduleId);

    List<String> getPermittedApps();
}
