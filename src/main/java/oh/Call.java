/*
 * A cancellable, cloneable call that runs either synchronously through execute, which may throw
 * IOException, or asynchronously through enqueue, producing a Retrofit Response.
 */
package oh;

import java.io.IOException;

import retrofit2.Response;
import okhttp3.Request;

public interface Call<T> extends Cloneable {
  void enqueue(Callback<T> callback);

  void cancel();

  Request request();

  Response<T> execute() throws IOException;

  boolean u();

  Call<T> clone();
}
