package com.vivo.agent.base.util;

import static org.junit.Assert.assertEquals;


import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    @Test
    public void numbersKeepTheirLiteralText() {
        Map<?, ?> map = JsonUtils.createGson().fromJson("{\"id\":12345678901,\"list\":[1,true]}", Map.class);
        assertEquals("12345678901", map.get("id"));
        assertEquals("1", ((List<?>) map.get("list")).get(0));
        assertEquals(Boolean.TRUE, ((List<?>) map.get("list")).get(1));
    }
}
