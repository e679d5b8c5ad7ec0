package com.vivo.upgradelibrary.vivostyledialog.theme;

/**
 * The alert dialog theme of the running ROM; 0 means the context's default.
 */
public interface ThemeUtil {
    int getThemeResId();
}
