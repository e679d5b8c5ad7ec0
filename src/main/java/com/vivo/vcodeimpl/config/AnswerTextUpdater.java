package com.vivo.vcodeimpl.config;

/**
 * Default module settings for a module that has no config yet.
 */
final class AnswerTextUpdater {
    private AnswerTextUpdater() {
    }

    static ModuleConfig.Module getModule(String moduleId) {
        ModuleConfig.Module module = new ModuleConfig.Module();
        module.updateUrlsIfOversea();
        return module;
    }
}
