package com.vivo.agent.model.bean.language;

import java.util.List;

/**
 * A translation result: the source text and languages, the translation and its spoken form, and
 * dictionary extras (pronunciations, related words, example sentences, web phrases). id, title
 * and message carry the source language, target language and text for the translator app.
 */
public class ReplyBean {
    private String id;
    private String title;
    private String message;
    private String from;
    private String targetLanguage;
    private String sourceText;
    private String translation;
    private String ttsUrl;
    private List<LanguageConfig> languageConfigs;
    private SceneConfig sceneConfig;
    private List<String> wordAssociations;
    private List<LanguageText> doubleExamples;
    private List<Payload> networkAssociations;

    public ReplyBean(String from, String targetLanguage, String sourceText, String translation, String ttsUrl) {
        this.from = from;
        this.targetLanguage = targetLanguage;
        this.sourceText = sourceText;
        this.translation = translation;
        this.ttsUrl = ttsUrl;
        this.id = from;
        this.title = targetLanguage;
        this.message = sourceText;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getFrom() {
        return from;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getTranslation() {
        return translation;
    }

    public String getTtsUrl() {
        return ttsUrl;
    }

    public List<LanguageConfig> getLanguageConfigs() {
        return languageConfigs;
    }

    public void setLanguageConfigs(List<LanguageConfig> languageConfigs) {
        this.languageConfigs = languageConfigs;
    }

    public SceneConfig getSceneConfig() {
        return sceneConfig;
    }

    public void setSceneConfig(SceneConfig sceneConfig) {
        this.sceneConfig = sceneConfig;
    }

    public List<String> getWordAssociations() {
        return wordAssociations;
    }

    public void setWordAssociations(List<String> wordAssociations) {
        this.wordAssociations = wordAssociations;
    }

    public List<LanguageText> getDoubleExamples() {
        return doubleExamples;
    }

    public void setDoubleExamples(List<LanguageText> doubleExamples) {
        this.doubleExamples = doubleExamples;
    }

    public List<Payload> getNetworkAssociations() {
        return networkAssociations;
    }

    public void setNetworkAssociations(List<Payload> networkAssociations) {
        this.networkAssociations = networkAssociations;
    }
}
