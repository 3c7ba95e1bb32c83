/*
 * A small stand-in, written for this project, for the outside updater library (no registry serves
 * that library). It has only the members this app calls.
 */
package com.github.snowdream.android.app.updater;

import android.content.Context;

/** The settings of one check, made with UpdateOptions.Builder. */
public class UpdateOptions {

    private final String checkUrl;
    private final UpdateFormat updateFormat;
    private final UpdatePeriod updatePeriod;
    private final boolean checkPackageName;

    private UpdateOptions(Builder builder) {
        checkUrl = builder.checkUrl;
        updateFormat = builder.updateFormat;
        updatePeriod = builder.updatePeriod;
        checkPackageName = builder.checkPackageName;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public boolean shouldCheckPackageName() {
        return checkPackageName;
    }

    public static class Builder {

        private String checkUrl;
        private UpdateFormat updateFormat = UpdateFormat.XML;
        private UpdatePeriod updatePeriod = new UpdatePeriod(0);
        private boolean checkPackageName;

        public Builder(Context context) {
        }

        public Builder checkUrl(String checkUrl) {
            this.checkUrl = checkUrl;
            return this;
        }

        public Builder updateFormat(UpdateFormat updateFormat) {
            this.updateFormat = updateFormat;
            return this;
        }

        public Builder updatePeriod(UpdatePeriod updatePeriod) {
            this.updatePeriod = updatePeriod;
            return this;
        }

        public Builder checkPackageName(boolean checkPackageName) {
            this.checkPackageName = checkPackageName;
            return this;
        }

        public UpdateOptions build() {
            return new UpdateOptions(this);
        }
    }
}
