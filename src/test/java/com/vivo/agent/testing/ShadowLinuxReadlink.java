package com.vivo.agent.testing;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Host stand-in for the native readlink, which Robolectric leaves returning null: reads the link
 * on this machine, and fails with ENOENT like the device when there is none.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class ShadowLinuxReadlink extends ShadowLinux {
    @Implementation
    protected String readlink(String path) throws ErrnoException {
        try {
            return Files.readSymbolicLink(Paths.get(path)).toString();
        } catch (IOException | UnsupportedOperationException e) {
            throw new ErrnoException("readlink", OsConstants.ENOENT);
        }
    }
}
