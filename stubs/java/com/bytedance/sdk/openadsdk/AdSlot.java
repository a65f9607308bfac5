// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), not served by any registry; no ad is ever served: an ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId;
    private int adCount;
    private float expressWidth, expressHeight;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
