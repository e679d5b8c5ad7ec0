package com.vivo.agent.executor.screen.exception;

/**
 * A novel chapter was loaded but held no text to read.
 */
public class NovelChapterEmptyContentException extends Exception {
    public NovelChapterEmptyContentException() {
        super("novel chapter has no content");
    }
}
