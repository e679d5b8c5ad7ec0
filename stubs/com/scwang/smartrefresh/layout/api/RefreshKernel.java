// Stand-in for the library com.scwang.smartrefresh:SmartRefreshLayout 1.1.x (not served; JCenter only);
// the layout's kernel handed to headers and footers on initialisation.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
