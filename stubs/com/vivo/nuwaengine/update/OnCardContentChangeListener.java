// Stand-in for the vendor card engine's content-change listener (not served).
package com.vivo.nuwaengine.update;

public interface OnCardContentChangeListener {
}
