/*
 * Retrofit converter factory for String and the eight primitive types with their wrappers. Request
 * parameters of those types become plain-text bodies through one shared
 * ObjectRequestBodyConverter. Response bodies of those types are parsed by the matching singleton
 * in ScalarResponseConverters. Any other type gets null, which tells Retrofit to ask the next
 * registered factory.
 */
package app.converter.scalar;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

/**
 * 转换器工厂
 */
public final class ScalarConverterFactory extends Converter.Factory {
  /**
   * Each call returns a new instance; the factory holds no fields, so instances behave the same.
   */
  public static ScalarConverterFactory create() {
    return new ScalarConverterFactory();
  }

  private ScalarConverterFactory() {
  }

  @Override
  public @Nullable
  Converter<?, RequestBody> requestBodyConverter(Type type,
                                        Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // Matches by identity against Class objects, so parameterized types, wildcards and subclasses
    // never match; a List<String> parameter, for example, falls through to null.
    if (type == String.class
        || type == boolean.class
        || type == Boolean.class
        || type == byte.class
        || type == Byte.class
        || type == char.class
        || type == Character.class
        || type == double.class
        || type == Double.class
        || type == float.class
        || type == Float.class
        || type == int.class
        || type == Integer.class
        || type == long.class
        || type == Long.class
        || type == short.class
        || type == Short.class) {
      return ObjectRequestBodyConverter.INSTANCE;
    }

    // Null here is not an error: Retrofit moves on to the next factory in its list.
    return null;
  }

  @Override
  public @Nullable
  Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                         Annotation[] annotations, Retrofit retrofit) {

    // A primitive and its wrapper share one converter instance, and the checks are independent, so
    // their order does not change the result.
    if (type == String.class) {
      return ScalarResponseConverters.StringResponseConverter.INSTANCE;
    }
    if (type == Boolean.class || type == boolean.class) {
      return ScalarResponseConverters.BooleanResponseConverter.INSTANCE;
    }
    if (type == Byte.class || type == byte.class) {
      return ScalarResponseConverters.ByteResponseConverter.INSTANCE;
    }
    if (type == Character.class || type == char.class) {
      return ScalarResponseConverters.CharacterResponseConverter.INSTANCE;
    }
    if (type == Double.class || type == double.class) {
      return ScalarResponseConverters.DoubleResponseConverter.INSTANCE;
    }
    if (type == Float.class || type == float.class) {
      return ScalarResponseConverters.FloatResponseConverter.INSTANCE;
    }
    if (type == Integer.class || type == int.class) {
      return ScalarResponseConverters.IntegerResponseConverter.INSTANCE;
    }
    if (type == Long.class || type == long.class) {
      return ScalarResponseConverters.LongResponseConverter.INSTANCE;
    }
    if (type == Short.class || type == short.class) {
      return ScalarResponseConverters.ShortResponseConverter.INSTANCE;
    }

    return null;
  }
}
