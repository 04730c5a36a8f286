package com.amap.api.services.help;

/**
 * Stand-in for the AMap search SDK: a type-ahead request (keyword within a city).
 */
public class InputtipsQuery {
    final String keyword;
    final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }
}
