package com.vivo.agent.recognizesdk;

import com.vivo.aisdk.net.payload.VivoPayload;

/**
 * Recognition for other apps: an NLU result meant for the app that asked travels on the default
 * EventBus as a {@link NluResultEvent}.
 */
public class RecognizeService {

    /** An NLU result for another app: the payload, whether it is the last one, and who sent it. */
    public static class NluResultEvent {
        private final VivoPayload payload;
        private final boolean last;
        private final Class<?> sender;

        public NluResultEvent(VivoPayload payload, boolean last, Class<?> sender) {
            this.payload = payload;
            this.last = last;
            this.sender = sender;
        }

        public VivoPayload getPayload() {
            return payload;
        }

        public boolean isLast() {
            return last;
        }

        public Class<?> getSender() {
            return sender;
        }
    }
}
