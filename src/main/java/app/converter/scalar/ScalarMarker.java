/*
 * Declares no members; it only carries Retrofit's EverythingIsNonNull annotation.
 */
package app.converter.scalar;

import retrofit2.internal.EverythingIsNonNull;

@EverythingIsNonNull
interface ScalarMarker {
}
