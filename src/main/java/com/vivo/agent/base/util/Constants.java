package com.vivo.agent.base.util;

/**
 * Constants read by the settings pages; the speaker alias values are those of
 * PackageConstants.SpeakerAliasMapper, stored under "speaker_key_alias".
 */
public class Constants {

    public static class Speaker {
        public static final String ROLE_FEMALE = PackageConstants.SpeakerAliasMapper.roleFemale;
    }
}
