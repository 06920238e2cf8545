/*
 * Immutable set of five payment values (amount, product name, uid, custom and sign) built through
 * a nested Builder. The public constructor yields a config with amount 0 and all strings null. To
 * set values, code calls newBuilder on an existing config, changes fields with the chained setters
 * and calls build, which copies them into a new object and leaves the source untouched.
 */
package com.quadavio.platform.hgsdk.module.pay;

public class PayConfig {
    final long amount;

    final String productName;

    final String uid;

    final String custom;

    final String sign;

    public PayConfig() {
        this(new Builder());
    }

    PayConfig(Builder builder) {
        this.amount = builder.amount;
        this.productName = builder.productName;
        this.uid = builder.uid;
        this.custom = builder.custom;
        this.sign = builder.sign;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public long getAmount() {
        return amount;
    }

    public String getProductName() {
        return productName;
    }

    public String getUid() {
        return uid;
    }

    public String getCustom() {
        return custom;
    }

    public String getSign() {
        return sign;
    }

    public static final class Builder {
        long amount;
        String productName;
        String uid;
        String custom;
        String sign;

        /**
         * The Builder constructors are package-private, so code outside this package can only get
         * a Builder through newBuilder.
         */
        Builder() {
        }

        Builder(PayConfig request) {
            this.amount = request.amount;
            this.productName = request.productName;
            this.uid = request.uid;
            this.custom = request.custom;
            this.sign = request.sign;
        }

        public Builder setAmount(long amount) {
            this.amount = amount;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setCustom(String custom) {
            this.custom = custom;
            return this;
        }

        public Builder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        public PayConfig build() {
            return new PayConfig(this);
        }
    }
}
