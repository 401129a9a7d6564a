/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), a service that is not rebuilt here.
 * It serves no ad: init reports success, every load reports an error.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    /**
     * Ignores values the SDK's builder keeps.
     */
    public static class Builder {
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
