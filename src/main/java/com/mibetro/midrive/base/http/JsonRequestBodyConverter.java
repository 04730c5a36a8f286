package com.mibetro.midrive.base.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import e.d0;
import e.x;

import java.io.IOException;

final class JsonRequestBodyConverter<T> implements h.g_2<T, d0> {
    /**
     * Every body is labelled UTF-8 JSON, whatever the value's type.
     */
    private static final x JSON_MEDIA_TYPE = x.b("application/json; charset=UTF-8");
    private SerializeConfig serializeConfig;
    private SerializerFeature[] serializerFeatures;

    JsonRequestBodyConverter(SerializeConfig serializeConfig, SerializerFeature... features) {
        this.serializeConfig = serializeConfig;
        this.serializerFeatures = features;
    }

    @Override
    public d0 a(T value) throws IOException {
        byte[] content;
        // Picks the toJSONBytes overload for whichever of config and features are set. A null
        // features array from the factory arrives here as null, not empty, so it is checked.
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
        return d0.create(JSON_MEDIA_TYPE, content);
    }
}
