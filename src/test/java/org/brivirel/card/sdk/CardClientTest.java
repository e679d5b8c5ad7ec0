package org.brivirel.card.sdk;

import static org.junit.Assert.assertTrue;

import com.vivo.agent.testing.AgentStart;

import org.brivirel.card.api.Card;
import org.brivirel.card.api.CardListener;
import org.brivirel.card.sdk.utils.CardUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The card sdk as the host uses it: init, then its calls, each run on the sdk's task thread.
 */
@RunWith(RobolectricTestRunner.class)
public class CardClientTest {

    @Test
    public void createCardRightAfterDestroyIsAnswered() throws Exception {
        AgentStart.start();
        CardClient.init(RuntimeEnvironment.getApplication(), "0004", 1);
        CountDownLatch answered = new CountDownLatch(1);
        CardListener listener = new CardListener() {
            @Override
            public void onCreated(Card card) {
                answered.countDown();
            }

            @Override
            public boolean onUpdate() {
                return true;
            }

            @Override
            public void onFailed(int errorCode) {
                answered.countDown();
            }

            @Override
            public void onReloadStart() {
            }

            @Override
            public void onReloadEnd() {
            }
        };
        // Holding the engine class loader's lock keeps the task thread inside its destroy, so the
        // card is asked for before that thread has ended, whatever the timing.
        synchronized (CardUtils.class) {
            CardClient.getInstance().destroy();
            CardClient.getInstance().createCard("com.example.card", "/main", "", listener);
        }
        assertTrue("a card asked for right after destroy was never answered",
                answered.await(5, TimeUnit.SECONDS));
    }
}
