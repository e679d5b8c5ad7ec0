// Stand-in for the library com.scwang.smartrefresh:SmartRefreshLayout 1.1.x (not served; JCenter only);
// the refresh layout as headers and footers see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
