/*
 * Retrofit converter factory that uses fastjson in both directions: response bodies become objects
 * of the requested type, and request values become JSON bodies. Settings live in mutable fields
 * with chainable setters. Each converter copies the values that are current when it is created, so
 * later setter calls do not affect converters already handed out. It accepts every type, so when
 * it is placed after the scalar factory it receives whatever that factory declines.
 */
package com.mibetro.midrive.base.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class JsonConverterFactory extends Converter.Factory {
    /**
     * The defaults are the global parser config and fastjson's default parser flags. The feature
     * arrays and serializeConfig start null, and the converters treat null as "pass none".
     */
    private ParserConfig parserConfig = ParserConfig.getGlobalInstance();
    private int parserFlags = JSON.DEFAULT_PARSER_FEATURE;
    private Feature[] parserFeatures;
    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;

    /**
     * Private, so instances come only from create().
     */
    private JsonConverterFactory() {
    }

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    public ParserConfig getParserConfig() {
        return parserConfig;
    }

    public JsonConverterFactory setParserConfig(ParserConfig config) {
        parserConfig = config;
        return this;
    }

    public int getParserFlags() {
        return parserFlags;
    }

    public JsonConverterFactory setParserFlags(int flags) {
        parserFlags = flags;
        return this;
    }

    public Feature[] getParserFeatures() {
        return parserFeatures;
    }

    public JsonConverterFactory setParserFeatures(Feature[] features) {
        parserFeatures = features;
        return this;
    }

    public SerializeConfig getSerializeConfig() {
        return serializeConfig;
    }

    public JsonConverterFactory setSerializeConfig(SerializeConfig config) {
        serializeConfig = config;
        return this;
    }

    public SerializerFeature[] getSerializerFeatures() {
        return serializerFeatures;
    }

    public JsonConverterFactory setSerializerFeatures(SerializerFeature[] features) {
        serializerFeatures = features;
        return this;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new JsonResponseBodyConverter<>(type, parserConfig, parserFlags, parserFeatures);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new JsonRequestBodyConverter<>(serializeConfig, serializerFeatures);
    }
}
