/*
 * Converts any request value to a UTF-8 plain-text body holding its String.valueOf text; one
 * shared INSTANCE serves every type.
 */
package app.converter.scalar;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Converter;

import java.io.IOException;

final class ObjectRequestBodyConverter<T> implements Converter<T, RequestBody> {

  private static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");

  static final ObjectRequestBodyConverter<Object> INSTANCE = new ObjectRequestBodyConverter<>();

  private ObjectRequestBodyConverter() {
  }

  @Override
  public RequestBody convert(T value) throws IOException {
    // A null value becomes the text "null" rather than an empty body.
    return RequestBody.create(TEXT_MEDIA_TYPE, String.valueOf(value));
  }
}
