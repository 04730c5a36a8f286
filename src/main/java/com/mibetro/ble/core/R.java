package com.mibetro.ble.core;

public final class R {

    public static final class string {

        public static final int app_name = 2131820725;

        private string() {
        }
    }

    private R() {
    }
}
