package app.api;

import java.util.List;

import model.ApiModel;
import data.ApiField;
import data.ClassCache;

public class ErrorResponse extends ApiModel {
   @ApiField
   private int code;
   @ApiField
   private List<Object> details;
   @ApiField
   private List<ErrorResponse.ErrorDetail> errors;
   @ApiField
   private String message;

   static {
      // This runs once, when ErrorResponse is first initialized, so ErrorDetail is registered
      // before any instance exists.
      ClassCache.register(ErrorResponse.ErrorDetail.class);
   }

   public ErrorResponse() {
   }

   public ErrorResponse clone() {
      // The cast throws ClassCastException if the base clone returns another type.
      return (ErrorResponse)super.clone();
   }

   /**
    * This returns 0 when no code was ever set, which is the int default.
    */
   public final int getCode() {
      return this.code;
   }

   public ErrorResponse set(String name, Object value) {
      // This narrows the return type so callers need no cast, and it follows the same cast rule as
      // clone().
      return (ErrorResponse)super.set(name, value);
   }

   public static class ErrorDetail extends ApiModel {
      @ApiField
      private String domain;
      @ApiField
      private String location;
      @ApiField
      private String locationType;
      @ApiField
      private String message;
      @ApiField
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
