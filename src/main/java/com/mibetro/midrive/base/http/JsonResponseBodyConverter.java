package com.mibetro.midrive.base.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import e.f0;

import java.io.IOException;
import java.lang.reflect.Type;

final class JsonResponseBodyConverter<T> implements h.g_2<f0, T> {
    private static final Feature[] EMPTY_FEATURES = new Feature[0];
    private ParserConfig parserConfig;
    private int parserFlags;
    private Feature[] parserFeatures;
    private Type type;

    JsonResponseBodyConverter(Type type, ParserConfig config, int flags, Feature... features) {
        this.type = type;
        this.parserConfig = config;
        this.parserFlags = flags;
        this.parserFeatures = features;
    }

    @Override
    public T a(f0 value) throws IOException {
        try {
            // Null features are replaced by an empty array before parsing.
            return JSON.parseObject(value.A(), type, parserConfig, parserFlags, parserFeatures != null ? parserFeatures : EMPTY_FEATURES);
        } finally {
            // The body is closed even when parsing throws.
            value.close();
        }
    }
}
