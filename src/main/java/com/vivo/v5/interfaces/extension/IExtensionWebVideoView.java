package com.vivo.v5.interfaces.extension;

/**
 * The core's video view extension, bound to IExtensionWebVideoViewUser.
 */
public interface IExtensionWebVideoView {
}
