package com.draletro.utils;

public final class R {

    private R() {
    }

}
