/*
 * Reads an entire response body as a string and parses it with fastjson into the target type,
 * using the factory's parser settings.
 */
package com.mibetro.midrive.base.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import okhttp3.ResponseBody;
import retrofit2.Converter;

import java.io.IOException;
import java.lang.reflect.Type;

final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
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
    public T convert(ResponseBody value) throws IOException {
        try {
            // A null features array is replaced with an empty one, so the varargs call receives no
            // features rather than null.
            return JSON.parseObject(value.string(), type, parserConfig, parserFlags, parserFeatures != null ? parserFeatures : EMPTY_FEATURES);
        } finally {
            // Closing in finally releases the body even when string() or parsing throws.
            value.close();
        }
    }
}
