package oh;

import java.io.IOException;

import retrofit2.Response;
import tg.a0_2;

/**
 * Can be run blocking through execute or asynchronously through enqueue.
 */
public interface Call<T> extends Cloneable {
  void enqueue(Callback<T> callback);

  void cancel();

  a0_2 j();

  Response<T> execute() throws IOException;

  boolean u();

  Call<T> clone();
}
