/*
 * Response converters that read the whole body as one String and turn it into a single scalar
 * value. Each nested type is a stateless singleton reached through INSTANCE, chosen by
 * ScalarConverterFactory from the declared return type. Parse failures are not caught, so they
 * propagate from the wrapper's valueOf to the caller.
 */
package app.converter.scalar;

import okhttp3.ResponseBody;
import retrofit2.Converter;

import java.io.IOException;

final class ScalarResponseConverters {
  private ScalarResponseConverters() { }

  static final class ShortResponseConverter implements Converter<ResponseBody, Short> {
    static final ShortResponseConverter INSTANCE = new ShortResponseConverter();

    @Override public Short convert(ResponseBody value) throws IOException {
      // Short.valueOf accepts only base-10 text within -32768 to 32767, with no surrounding
      // spaces; "40000" or " 5" throws NumberFormatException.
      return Short.valueOf(value.string());
    }
  }

  static final class LongResponseConverter implements Converter<ResponseBody, Long> {
    static final LongResponseConverter INSTANCE = new LongResponseConverter();

    @Override public Long convert(ResponseBody value) throws IOException {
      return Long.valueOf(value.string());
    }
  }

  static final class IntegerResponseConverter implements Converter<ResponseBody, Integer> {
    static final IntegerResponseConverter INSTANCE = new IntegerResponseConverter();

    @Override public Integer convert(ResponseBody value) throws IOException {
      return Integer.valueOf(value.string());
    }
  }

  static final class FloatResponseConverter implements Converter<ResponseBody, Float> {
    static final FloatResponseConverter INSTANCE = new FloatResponseConverter();

    @Override public Float convert(ResponseBody value) throws IOException {
      // Float and Double accept decimal and exponent forms such as "1e3", and also "NaN" and
      // "Infinity".
      return Float.valueOf(value.string());
    }
  }

  static final class DoubleResponseConverter implements Converter<ResponseBody, Double> {
    static final DoubleResponseConverter INSTANCE = new DoubleResponseConverter();

    @Override public Double convert(ResponseBody value) throws IOException {
      return Double.valueOf(value.string());
    }
  }

  static final class CharacterResponseConverter implements Converter<ResponseBody, Character> {
    static final CharacterResponseConverter INSTANCE = new CharacterResponseConverter();

    @Override public Character convert(ResponseBody value) throws IOException {
      String s = value.string();
      // Rejects empty or longer bodies: "ab" fails reporting length 2, and an empty body reports
      // length 0.
      if (s.length() != 1) {
        throw new IOException("Expected body of length 1 for Character conversion but was " + s.length());
      }
      return s.charAt(0);
    }
  }

  static final class ByteResponseConverter implements Converter<ResponseBody, Byte> {
    static final ByteResponseConverter INSTANCE = new ByteResponseConverter();

    @Override public Byte convert(ResponseBody value) throws IOException {
      return Byte.valueOf(value.string());
    }
  }

  static final class BooleanResponseConverter implements Converter<ResponseBody, Boolean> {
    static final BooleanResponseConverter INSTANCE = new BooleanResponseConverter();

    @Override public Boolean convert(ResponseBody value) throws IOException {
      // Yields true only for "true" in any letter case; "1", "yes" or an empty body give false
      // rather than an error.
      return Boolean.valueOf(value.string());
    }
  }

  static final class StringResponseConverter implements Converter<ResponseBody, String> {
    static final StringResponseConverter INSTANCE = new StringResponseConverter();

    @Override public String convert(ResponseBody value) throws IOException {
      // Returns the body text unchanged, with no trimming or parsing.
      return value.string();
    }
  }
}
