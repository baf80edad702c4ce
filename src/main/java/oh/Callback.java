/*
 * Receives the outcome of an enqueued Call: either its Response or the Throwable that ended it.
 */
package oh;

import retrofit2.Response;

public interface Callback<T> {
  void onResponse(Call<T> call, Response<T> response);

  void onFailure(Call<T> call, Throwable t);
}
