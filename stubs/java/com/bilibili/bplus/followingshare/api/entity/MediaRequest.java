/* Stand-in for the Bilibili dynamic share SDK (com.bilibili.bplus.followingshare), which Maven Central does
 * not serve. Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.bilibili.bplus.followingshare.api.entity;

public class MediaRequest {
    public final String[] localImages;
    public final String inputContent;

    private MediaRequest(Builder builder) {
        localImages = builder.localImages;
        inputContent = builder.inputContent;
    }

    public static class Builder {
        private String[] localImages = new String[0];
        private String inputContent = "";

        public Builder setLocalImages(String[] localImages) {
            this.localImages = localImages;
            return this;
        }

        public Builder setInputContent(String inputContent) {
            this.inputContent = inputContent;
            return this;
        }

        public MediaRequest build() {
            return new MediaRequest(this);
        }
    }
}
