package com.vivo.agent.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.vivo.agent.content.database.DatabaseProvider;
import com.vivo.agent.model.bean.UserBehaviorStatsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's database through its provider: user actions saved by the statistics model are read
 * back oldest first, and a delete removes the rows of that type, name and time.
 */
@RunWith(RobolectricTestRunner.class)
public class UserBehaviorStatsModelTest {

    @Test
    public void savedActionsAreReadBackInTimeOrderAndDeleted() {
        Robolectric.setupContentProvider(DatabaseProvider.class, DatabaseProvider.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        UserBehaviorStatsModel model = new UserBehaviorStatsModel();

        model.saveBehaviorStat(context, 2, "open_weather", 2000L);
        model.saveBehaviorStat(context, 1, "wakeup", 1000L);

        List<UserBehaviorStatsBean> rows = model.queryBehaviorStats(context);
        assertEquals(2, rows.size());
        assertEquals("wakeup", rows.get(0).getName());
        assertEquals(1, rows.get(0).getType());
        assertEquals(1000L, rows.get(0).getTime());
        assertEquals("open_weather", rows.get(1).getName());

        model.deleteBehaviorStat(context, 1, "wakeup", 1000L);
        rows = model.queryBehaviorStats(context);
        assertEquals(1, rows.size());
        assertEquals("open_weather", rows.get(0).getName());

        // A row of the same type and time but another name stays.
        model.saveBehaviorStat(context, 1, "open_app", 1000L);
        model.saveBehaviorStat(context, 1, "wakeup", 1000L);
        model.deleteBehaviorStat(context, 1, "wakeup", 1000L);
        assertEquals(2, model.queryBehaviorStats(context).size());
    }
}
