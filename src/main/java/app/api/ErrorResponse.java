/*
 * Holds a JSON error body: the JSON parser fills the @Key fields by matching key names, and each
 * entry of errors is parsed into the nested ErrorDetail type, which follows the same GenericJson
 * pattern with covariant clone and set.
 */
package app.api;

import java.util.List;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

public class ErrorResponse extends GenericJson {
   @Key
   private int code;
   @Key
   private List<Object> details;
   @Key
   private List<ErrorResponse.ErrorDetail> errors;
   @Key
   private String message;

   static {
      // Creates and caches the library's null placeholder for ErrorDetail when this class
      // initializes, so JSON nulls inside errors have a value to stand for them.
      Data.nullOf(ErrorResponse.ErrorDetail.class);
   }

   public ErrorResponse() {
   }

   public ErrorResponse clone() {
      return (ErrorResponse)super.clone();
   }

   public final int getCode() {
      return this.code;
   }

   public ErrorResponse set(String name, Object value) {
      return (ErrorResponse)super.set(name, value);
   }

   public static class ErrorDetail extends GenericJson {
      @Key
      private String domain;
      @Key
      private String location;
      @Key
      private String locationType;
      @Key
      private String message;
      @Key
      private String reason;

      public ErrorDetail() {
      }

      public ErrorResponse.ErrorDetail clone() {
         return (ErrorResponse.ErrorDetail)super.clone();
      }

      public ErrorResponse.ErrorDetail set(String name, Object value) {
         return (ErrorResponse.ErrorDetail)super.set(name, value);
      }
   }
}
