package com.vivo.agent.content.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.agent.base.model.bean.MacBean;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.content.database.DatabaseProvider;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Message broadcast per earphone: switching an app's broadcast on stores one record
 * for the earphone and app, switching it off updates that record, and only records that are on
 * count as enabled for that earphone.
 */
@RunWith(RobolectricTestRunner.class)
public class TWSAutoBroadcastModelTest {

    private static MacBean record(String mac, String pkg, boolean open) {
        MacBean bean = new MacBean();
        bean.setLocalMac(mac);
        bean.setPkgName(pkg);
        bean.setOpen(open);
        return bean;
    }

    @Test
    public void switchingAnAppStoresOneRecordPerEarphoneAndApp() {
        Robolectric.setupContentProvider(DatabaseProvider.class, DatabaseProvider.AUTHORITY);
        TWSAutoBroadcastModel model = new TWSAutoBroadcastModel();

        DataManager.getInstance().addOrUpdateAutoBroadcastRecordSync(record("AA:BB", "com.tencent.mm", true));
        DataManager.getInstance().addOrUpdateAutoBroadcastRecordSync(record("AA:BB", "com.tencent.mobileqq", true));
        DataManager.getInstance().addOrUpdateAutoBroadcastRecordSync(record("CC:DD", "com.tencent.mm", true));
        DataManager.getInstance().addOrUpdateAutoBroadcastRecordSync(record("AA:BB", "com.tencent.mm", false));

        List<MacBean> all = model.getAllByMacSync(record("AA:BB", null, false));
        assertEquals(2, all.size());
        List<MacBean> enabled = model.getAutoBroadcastEnabledByMacSync("AA:BB");
        assertEquals(1, enabled.size());
        assertEquals("com.tencent.mobileqq", enabled.get(0).getPkgName());
        assertTrue(enabled.get(0).isOpen());

        assertEquals(1, model.getAutoBroadcastEnabledByMacSync("CC:DD").size());
        assertTrue(model.getAutoBroadcastEnabledByMacSync("EE:FF").isEmpty());
    }

    @Test
    public void aRecordNeedsAnEarphoneAndAnApp() {
        Robolectric.setupContentProvider(DatabaseProvider.class, DatabaseProvider.AUTHORITY);
        TWSAutoBroadcastModel model = new TWSAutoBroadcastModel();

        assertEquals(0, model.addOrUpdateSync(record(null, "com.tencent.mm", true)));
        assertEquals(0, model.addOrUpdateSync(record("AA:BB", null, true)));
        assertFalse(model.getAllByMacSync(record("AA:BB", null, false)).iterator().hasNext());
        assertTrue(model.getAutoBroadcastEnabledByMacSync(null).isEmpty());
    }
}
