/*
 * Holds a fixed set of flags and length limits that describe what a share channel accepts. The
 * constructor is private, so instances come only from the nested Builder. A caller gets a Builder
 * from builder(), sets values with chained setters and calls build(), which copies every Builder
 * field into final fields. Later setter calls on that Builder therefore do not change objects it
 * has already built. defaults() gives image support on, every other flag off and both length
 * limits at zero.
 */
package com.quadavio.platform.sharesdk.platform;

/**
 * 描述：分享渠道能力
 */
public final class ShareCapability {

    /**
     * These fields are final and set once from the Builder, so a built instance never changes
     * afterwards.
     */
    private final boolean singleType;
    private final boolean imageSupported;
    private final boolean imageRequired;
    private final boolean titleSupported;
    private final boolean contentSupported;
    private final boolean extraDataRequired;
    private final int maxTitleLength;
    private final int maxTextLength;

    /**
     * Reads the Builder's values at the moment build() runs; build() is the only caller because
     * the constructor is private.
     */
    private ShareCapability(Builder builder) {
        this.singleType = builder.singleType;
        this.imageSupported = builder.imageSupported;
        this.imageRequired = builder.imageRequired;
        this.titleSupported = builder.titleSupported;
        this.contentSupported = builder.contentSupported;
        this.extraDataRequired = builder.extraDataRequired;
        this.maxTitleLength = builder.maxTitleLength;
        this.maxTextLength = builder.maxTextLength;
    }

    public boolean isSingleType() {
        return singleType;
    }

    public boolean isImageSupported() {
        return imageSupported;
    }

    public boolean isImageRequired() {
        return imageRequired;
    }

    public boolean isTitleSupported() {
        return titleSupported;
    }

    public boolean isContentSupported() {
        return contentSupported;
    }

    public boolean isExtraDataRequired() {
        return extraDataRequired;
    }

    public int getMaxTitleLength() {
        return maxTitleLength;
    }

    public int getMaxTextLength() {
        return maxTextLength;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Same as builder().build(): imageSupported is true, all other flags are false and both
     * maximum lengths are 0.
     */
    public static ShareCapability defaults() {
        return builder().build();
    }

    public static final class Builder {

        /**
         * Image support is the only flag that starts true, so a platform that sets nothing else
         * ends up equal to defaults().
         */
        private boolean singleType = false;
        private boolean imageSupported = true;
        private boolean imageRequired = false;
        private boolean titleSupported = false;
        private boolean contentSupported = false;
        private boolean extraDataRequired = false;
        /**
         * Both limits start at 0, and no setter checks the range, so negative values pass through
         * unchanged into the built object.
         */
        private int maxTitleLength = 0;
        private int maxTextLength = 0;

        public Builder singleType(boolean singleType) {
            this.singleType = singleType;
            return this;
        }

        public Builder imageSupported(boolean imageSupported) {
            this.imageSupported = imageSupported;
            return this;
        }

        public Builder imageRequired(boolean imageRequired) {
            this.imageRequired = imageRequired;
            return this;
        }

        public Builder titleSupported(boolean titleSupported) {
            this.titleSupported = titleSupported;
            return this;
        }

        public Builder contentSupported(boolean contentSupported) {
            this.contentSupported = contentSupported;
            return this;
        }

        public Builder extraDataRequired(boolean extraDataRequired) {
            this.extraDataRequired = extraDataRequired;
            return this;
        }

        public Builder maxTitleLength(int maxTitleLength) {
            this.maxTitleLength = maxTitleLength;
            return this;
        }

        public Builder maxTextLength(int maxTextLength) {
            this.maxTextLength = maxTextLength;
            return this;
        }

        /**
         * Each call creates a new object from the current field values, so one Builder can produce
         * several independent instances.
         */
        public ShareCapability build() {
            return new ShareCapability(this);
        }
    }
}
