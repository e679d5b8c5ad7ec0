// Stand-in for the library com.scwang.smartrefresh:SmartRefreshLayout 1.1.x (not served; JCenter only);
// the obfuscated refresh-layout interface (a.j) its listeners receive.
package com.scwang.smartrefresh.layout.a;

public interface j {
}
