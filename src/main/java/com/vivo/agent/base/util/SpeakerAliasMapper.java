package com.vivo.agent.base.util;

/**
 * The speaker aliases under the names the Kotlin callers use; the values are those of
 * PackageConstants.SpeakerAliasMapper.
 */
public class SpeakerAliasMapper extends PackageConstants.SpeakerAliasMapper {

    public static class Alias {
        public static final String SPEAKER_ALIAS_YIGE = roleYige;
    }
}
