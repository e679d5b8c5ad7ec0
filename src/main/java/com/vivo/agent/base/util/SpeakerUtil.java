package com.vivo.agent.base.util;

/**
 * Speaker helpers. SpeakerAliasMapper is PackageConstants.SpeakerAliasMapper under the name the
 * voice role handler imports.
 */
public class SpeakerUtil {

    public static class SpeakerAliasMapper extends PackageConstants.SpeakerAliasMapper {
    }
}
