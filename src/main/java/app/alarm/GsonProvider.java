/*
 * Shares one lazily created Gson instance through a holder class.
 */
package app.alarm;

import com.google.gson.Gson;

public class GsonProvider {
  public static Gson get() {
    return Holder.GSON;
  }

  final static class Holder {
    private static final Gson GSON = new Gson();
  }
}
