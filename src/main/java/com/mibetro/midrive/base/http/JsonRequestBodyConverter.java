/*
 * Serializes a request value to UTF-8 JSON bytes with fastjson and wraps them in a RequestBody
 * typed application/json.
 */
package com.mibetro.midrive.base.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;

import java.io.IOException;

final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;

    /**
     * When the factory passes a null array to this varargs parameter, serializerFeatures stays
     * null, and convert treats that as no features.
     */
    JsonRequestBodyConverter(SerializeConfig serializeConfig, SerializerFeature... features) {
        this.serializeConfig = serializeConfig;
        this.serializerFeatures = features;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        byte[] content;
        // The four branches pick the toJSONBytes overload that matches which of config and
        // features are set, so neither is passed to fastjson as null.
        if (serializeConfig != null) {
            if (serializerFeatures != null) {
                content = JSON.toJSONBytes(value, serializeConfig, serializerFeatures);
            } else {
                content = JSON.toJSONBytes(value, serializeConfig);
            }
        } else {
            if (serializerFeatures != null) {
                content = JSON.toJSONBytes(value, serializerFeatures);
            } else {
                content = JSON.toJSONBytes(value);
            }
        }
        return RequestBody.create(JSON_MEDIA_TYPE, content);
    }
}
