// Stand-in for the library com.scwang.smartrefresh:SmartRefreshLayout 1.1.x (not served; JCenter only);
// the obfuscated refresh and load-more listener (b.e): b is refresh, a is load more.
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.j;

public interface e {
    void a(j refreshLayout);

    void b(j refreshLayout);
}
