/*
 * Defines a request message, a response message and a three-value status enum, encoded and decoded
 * with the protobuf lite runtime. Each message is an immutable value that is filled only through
 * its nested Builder: callers set fields or parse bytes with mergeFrom, then build() or
 * buildPartial() hands over the finished object and disables that builder. Every singular field
 * pairs a value with a has-flag, and writeTo and getSerializedSize emit the field only when that
 * flag is set. Repeated fields start as the shared empty list and are swapped for an ArrayList on
 * the first add. Both message classes call the outer class's static hook from their static
 * initializers.
 */
package com.garmin.proto.generated;

public final class TransactionProto {
  private TransactionProto() {}
  /**
   * The body is empty, so the registry passed in is left unchanged; callers can still pass one to
   * the parseFrom overloads in the same way as for other message files.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * The body does no work, but any call to a static method initializes this outer class, so the
   * static blocks of both message classes ensure it is loaded first.
   */
  public static void internalForceInit() {}
  /**
   * Status codes carried in field 1 of TransactionResponse; the wire holds the number from
   * getNumber, not the ordinal.
   */
  public enum TransactionStatus
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * Each constant takes (index, wire number), and for all three constants the two values are
     * equal.
     */
    OK(0, 0),
    AUTHENTICATION_FAILURE(1, 1),
    MESSAGE_FORMAT_FAILURE(2, 2),
    ;


    /**
     * writeEnum and computeEnumSize use this number. For example, MESSAGE_FORMAT_FAILURE goes on
     * the wire as 2.
     */
    public final int getNumber() { return value; }

    /**
     * Maps a wire number back to a constant and returns null for any other number, for example 3
     * or -1. The response parser relies on that null to skip statuses it does not know.
     */
    public static TransactionStatus valueOf(int value) {
      switch (value) {
        case 0: return OK;
        case 1: return AUTHENTICATION_FAILURE;
        case 2: return MESSAGE_FORMAT_FAILURE;
        default: return null;
      }
    }

    /**
     * Exposes a lookup object that the lite runtime can use to turn wire numbers into constants.
     * It returns the same nulls as valueOf.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<TransactionStatus>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static com.google.protobuf.Internal.EnumLiteMap<TransactionStatus>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<TransactionStatus>() {
            public TransactionStatus findValueByNumber(int number) {
              return TransactionStatus.valueOf(number);
            }
          };


    private final int index;
    private final int value;
    private TransactionStatus(int index, int value) {
      this.index = index;
      this.value = value;
    }

  }

  /**
   * Outgoing request: a key string, two unsigned 32-bit counters, an unsigned 64-bit id and a list
   * of nested service requests.
   */
  public static final class TransactionRequest extends
      com.google.protobuf.GeneratedMessageLite {
    /**
     * Private, so instances come only from the default instance or from Builder.create.
     */
    private TransactionRequest() {}
    /**
     * Shared empty instance: every has-flag is false, the strings are "", the numbers are zero and
     * the list is empty. mergeFrom uses it for an identity shortcut.
     */
    private static final TransactionRequest defaultInstance =
        new TransactionRequest();
    public static TransactionRequest getDefaultInstance() {
      return defaultInstance;
    }

    public TransactionRequest getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Field numbers used in writeTo and getSerializedSize. The parser's case labels are these
     * numbers shifted left by 3 and OR'd with the wire type.
     */
    public static final int TRANSACTION_KEY_FIELD_NUMBER = 1;
    /**
     * The flag separates "never set" from "set to the default". For example, setClientTypeId(0)
     * sets its flag, so a zero is still written as two bytes: tag 16, then 0.
     */
    private boolean hasTransactionKey;
    /**
     * Starts as "", so the getter never returns null, even when the field was never set.
     */
    private java.lang.String transactionKey_ = "";
    public boolean hasTransactionKey() { return hasTransactionKey; }
    public java.lang.String getTransactionKey() { return transactionKey_; }

    public static final int CLIENT_TYPE_ID_FIELD_NUMBER = 2;
    private boolean hasClientTypeId;
    private int clientTypeId_ = 0;
    public boolean hasClientTypeId() { return hasClientTypeId; }
    public int getClientTypeId() { return clientTypeId_; }

    public static final int APP_VERSION_FIELD_NUMBER = 3;
    private boolean hasAppVersion;
    private java.lang.String appVersion_ = "";
    public boolean hasAppVersion() { return hasAppVersion; }
    public java.lang.String getAppVersion() { return appVersion_; }

    public static final int TRANSACTION_COUNT_FIELD_NUMBER = 4;
    private boolean hasTransactionCount;
    private int transactionCount_ = 0;
    public boolean hasTransactionCount() { return hasTransactionCount; }
    public int getTransactionCount() { return transactionCount_; }

    public static final int GARMIN_ID_FIELD_NUMBER = 5;
    private boolean hasGarminId;
    private long garminId_ = 0L;
    public boolean hasGarminId() { return hasGarminId; }
    public long getGarminId() { return garminId_; }

    public static final int SERVICE_REQUEST_FIELD_NUMBER = 7;
    /**
     * Starts as the immutable shared empty list. The Builder's add methods swap in an ArrayList
     * before adding, and buildPartial wraps any non-empty list as unmodifiable.
     */
    private java.util.List<com.garmin.proto.generated.RequestTypesProto.ServiceRequest> serviceRequest_ =
      java.util.Collections.emptyList();
    public java.util.List<com.garmin.proto.generated.RequestTypesProto.ServiceRequest> getServiceRequestList() {
      // Returns the stored list itself. On a built message this is either the shared empty list or
      // an unmodifiable wrapper, so callers cannot change the message through it.
      return serviceRequest_;
    }
    public int getServiceRequestCount() { return serviceRequest_.size(); }
    /**
     * An index outside 0..count-1 throws IndexOutOfBoundsException from List.get.
     */
    public com.garmin.proto.generated.RequestTypesProto.ServiceRequest getServiceRequest(int index) {
      return serviceRequest_.get(index);
    }

    /**
     * No singular field here is required, so only an incomplete nested service request can make
     * this false; an empty list gives true.
     */
    @Override
    public final boolean isInitialized() {
      for (com.garmin.proto.generated.RequestTypesProto.ServiceRequest element : getServiceRequestList()) {
        if (!element.isInitialized()) return false;
      }
      return true;
    }

    /**
     * Writes in ascending field number. Field 6 is never written, and each list element becomes
     * its own length-delimited field-7 entry.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // For example, key "abc" becomes byte 0x0A (tag), byte 0x03 (length), then the three
      // characters.
      if (hasTransactionKey()) {
        output.writeString(1, getTransactionKey());
      }
      if (hasClientTypeId()) {
        output.writeUInt32(2, getClientTypeId());
      }
      if (hasAppVersion()) {
        output.writeString(3, getAppVersion());
      }
      if (hasTransactionCount()) {
        output.writeUInt32(4, getTransactionCount());
      }
      if (hasGarminId()) {
        output.writeUInt64(5, getGarminId());
      }
      for (com.garmin.proto.generated.RequestTypesProto.ServiceRequest element : getServiceRequestList()) {
        output.writeMessage(7, element);
      }
    }

    /**
     * -1 means "not yet computed". A real size is never negative, so the sentinel cannot clash
     * with a result.
     */
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      // Returns the cached size on every call after the first.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // Each compute call counts the tag plus the payload. Key "abc" costs 1+1+3 = 5 bytes and
      // clientTypeId 300 costs 1+2 = 3, so a message with only those two fields set has size 8.
      size = 0;
      if (hasTransactionKey()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(1, getTransactionKey());
      }
      if (hasClientTypeId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(2, getClientTypeId());
      }
      if (hasAppVersion()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getAppVersion());
      }
      if (hasTransactionCount()) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(4, getTransactionCount());
      }
      if (hasGarminId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(5, getGarminId());
      }
      // Counts the tag, the varint length prefix and the element's own serialized size.
      for (com.garmin.proto.generated.RequestTypesProto.ServiceRequest element : getServiceRequestList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(7, element);
      }
      // Later calls return this value unchanged, so it reflects the fields as they stood at the
      // first call. After build no shown code writes to the message again.
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Every parse overload follows the same path: a fresh builder, mergeFrom on the input, then
     * buildParsed. Malformed bytes throw from mergeFrom, and incomplete nested messages throw from
     * buildParsed.
     */
    public static TransactionRequest parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static TransactionRequest parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static TransactionRequest parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static TransactionRequest parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static TransactionRequest parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static TransactionRequest parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can
     * follow each other on one stream.
     */
    public static TransactionRequest parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeDelimitedFrom(input).buildParsed();
    }
    public static TransactionRequest parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static TransactionRequest parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static TransactionRequest parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    /**
     * Each call returns an independent builder that holds its own new, empty result.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies every field set in the prototype and appends its list elements; the prototype itself
     * is not changed.
     */
    public static Builder newBuilder(TransactionRequest prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Owns one mutable result that all setters write into directly. buildPartial hands that object
     * over and nulls the field, so each builder yields at most one message.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          TransactionRequest, Builder> {
      private TransactionRequest result;

      private Builder() {}

      /**
       * The constructor leaves result null, so create is the only way to get a usable builder.
       */
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new TransactionRequest();
        return builder;
      }

      @Override
      protected TransactionRequest internalGetResult() {
        return result;
      }

      /**
       * Replacing the object resets every has-flag and the list in one step. After a build, result
       * is null and the call is refused.
       */
      @Override
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new TransactionRequest();
        return this;
      }

      /**
       * Copies through mergeFrom: scalar values are copied, and the list becomes a new ArrayList
       * holding the same element objects, so adds on the clone do not reach the original's list.
       */
      @Override
      public Builder clone() {
        return create().mergeFrom(result);
      }

      @Override
      public TransactionRequest getDefaultInstanceForType() {
        return TransactionRequest.getDefaultInstance();
      }

      @Override
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * The null check lets a second build fall through to buildPartial's IllegalStateException
       * instead of failing inside isInitialized. An incomplete nested request throws
       * UninitializedMessageException.
       */
      @Override
      public TransactionRequest build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      /**
       * Performs the same check as build but rethrows as InvalidProtocolBufferException, so the
       * parseFrom callers report a parse error type.
       */
      private TransactionRequest buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      @Override
      public TransactionRequest buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        // The shared empty list is compared by identity and left as it is, since it is already
        // immutable. Any other list, even one that is empty, is wrapped so the built message's
        // list cannot be changed.
        if (result.serviceRequest_ != java.util.Collections.EMPTY_LIST) {
          result.serviceRequest_ =
            java.util.Collections.unmodifiableList(result.serviceRequest_);
        }
        // After result is nulled, build, buildPartial and clear throw IllegalStateException, and
        // setters fail when they dereference result.
        TransactionRequest returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Singular fields that are set in other overwrite this builder's values; unset ones leave
       * them alone, and lists are appended. For example, with local clientTypeId 5 and other
       * holding 7 plus one service request, the result has 7 and one more list element.
       */
      @Override
      public Builder mergeFrom(TransactionRequest other) {
        // The default instance has nothing set, so skipping it gives the same result as merging
        // it.
        if (other == TransactionRequest.getDefaultInstance()) return this;
        if (other.hasTransactionKey()) {
          setTransactionKey(other.getTransactionKey());
        }
        if (other.hasClientTypeId()) {
          setClientTypeId(other.getClientTypeId());
        }
        if (other.hasAppVersion()) {
          setAppVersion(other.getAppVersion());
        }
        if (other.hasTransactionCount()) {
          setTransactionCount(other.getTransactionCount());
        }
        if (other.hasGarminId()) {
          setGarminId(other.getGarminId());
        }
        if (!other.serviceRequest_.isEmpty()) {
          // The current list may be the shared empty list, which rejects add, so an ArrayList is
          // swapped in first.
          if (result.serviceRequest_.isEmpty()) {
            result.serviceRequest_ = new java.util.ArrayList<com.garmin.proto.generated.RequestTypesProto.ServiceRequest>();
          }
          result.serviceRequest_.addAll(other.serviceRequest_);
        }
        return this;
      }

      /**
       * Reads tag/value pairs until the input ends. When the same singular field repeats, the last
       * value wins because each setter overwrites.
       */
      @Override
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          // readTag returns 0 at the end of the input, which the case 0 branch turns into a normal
          // return.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // Skips fields this message does not know. parseUnknownField returns false on an
            // end-group tag, which ends this message. Java matches switch labels by value, so
            // placing default first does not change which case runs.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // 10 = field 1 shifted left by 3, OR'd with wire type 2 (length-delimited).
            case 10: {
              setTransactionKey(input.readString());
              break;
            }
            // 16 = field 2 with wire type 0 (varint).
            case 16: {
              setClientTypeId(input.readUInt32());
              break;
            }
            // 26 = field 3 with wire type 2.
            case 26: {
              setAppVersion(input.readString());
              break;
            }
            // 32 = field 4 with wire type 0.
            case 32: {
              setTransactionCount(input.readUInt32());
              break;
            }
            // 40 = field 5 with wire type 0. An unsigned value above Long.MAX_VALUE is stored as a
            // negative long.
            case 40: {
              setGarminId(input.readUInt64());
              break;
            }
            // 58 = field 7 with wire type 2. Each occurrence appends one element, in wire order.
            case 58: {
              com.garmin.proto.generated.RequestTypesProto.ServiceRequest.Builder subBuilder = com.garmin.proto.generated.RequestTypesProto.ServiceRequest.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              // No completeness check happens here; the whole tree is checked once through
              // isInitialized when buildParsed runs.
              addServiceRequest(subBuilder.buildPartial());
              break;
            }
          }
        }
      }


      public boolean hasTransactionKey() {
        return result.hasTransactionKey();
      }
      public java.lang.String getTransactionKey() {
        return result.getTransactionKey();
      }
      /**
       * Null is refused, so the field never holds null. The string is stored as given.
       */
      public Builder setTransactionKey(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
        result.hasTransactionKey = true;
        result.transactionKey_ = value;
        return this;
      }
      /**
       * Clearing drops the flag and restores "", so writeTo skips field 1 again.
       */
      public Builder clearTransactionKey() {
        result.hasTransactionKey = false;
        result.transactionKey_ = getDefaultInstance().getTransactionKey();
        return this;
      }

      public boolean hasClientTypeId() {
        return result.hasClientTypeId();
      }
      public int getClientTypeId() {
        return result.getClientTypeId();
      }
      /**
       * Any int is accepted, including negatives, and it is written with writeUInt32.
       */
      public Builder setClientTypeId(int value) {
        result.hasClientTypeId = true;
        result.clientTypeId_ = value;
        return this;
      }
      public Builder clearClientTypeId() {
        result.hasClientTypeId = false;
        result.clientTypeId_ = 0;
        return this;
      }

      public boolean hasAppVersion() {
        return result.hasAppVersion();
      }
      public java.lang.String getAppVersion() {
        return result.getAppVersion();
      }
      public Builder setAppVersion(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
        result.hasAppVersion = true;
        result.appVersion_ = value;
        return this;
      }
      public Builder clearAppVersion() {
        result.hasAppVersion = false;
        result.appVersion_ = getDefaultInstance().getAppVersion();
        return this;
      }

      public boolean hasTransactionCount() {
        return result.hasTransactionCount();
      }
      public int getTransactionCount() {
        return result.getTransactionCount();
      }
      public Builder setTransactionCount(int value) {
        result.hasTransactionCount = true;
        result.transactionCount_ = value;
        return this;
      }
      public Builder clearTransactionCount() {
        result.hasTransactionCount = false;
        result.transactionCount_ = 0;
        return this;
      }

      public boolean hasGarminId() {
        return result.hasGarminId();
      }
      public long getGarminId() {
        return result.getGarminId();
      }
      /**
       * Accepts any long, and writeTo emits it as an unsigned 64-bit varint under field 5.
       */
      public Builder setGarminId(long value) {
        result.hasGarminId = true;
        result.garminId_ = value;
        return this;
      }
      public Builder clearGarminId() {
        result.hasGarminId = false;
        result.garminId_ = 0L;
        return this;
      }

      /**
       * The view wraps whatever list object is current at the time of the call. If that was the
       * shared empty list, a later add swaps in a new ArrayList, and the old view stays empty.
       */
      public java.util.List<com.garmin.proto.generated.RequestTypesProto.ServiceRequest> getServiceRequestList() {
        return java.util.Collections.unmodifiableList(result.serviceRequest_);
      }
      public int getServiceRequestCount() {
        return result.getServiceRequestCount();
      }
      public com.garmin.proto.generated.RequestTypesProto.ServiceRequest getServiceRequest(int index) {
        return result.getServiceRequest(index);
      }
      /**
       * Replaces an existing element, so the index must already be in range.
       */
      public Builder setServiceRequest(int index, com.garmin.proto.generated.RequestTypesProto.ServiceRequest value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.serviceRequest_.set(index, value);
        return this;
      }
      /**
       * Calls build() on the nested builder, so an incomplete or already-built nested builder
       * throws here.
       */
      public Builder setServiceRequest(int index, com.garmin.proto.generated.RequestTypesProto.ServiceRequest.Builder builderForValue) {
        result.serviceRequest_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Null is refused before the list is touched, so a failed call leaves the list unchanged.
       */
      public Builder addServiceRequest(com.garmin.proto.generated.RequestTypesProto.ServiceRequest value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.serviceRequest_.isEmpty()) {
          result.serviceRequest_ = new java.util.ArrayList<com.garmin.proto.generated.RequestTypesProto.ServiceRequest>();
        }
        result.serviceRequest_.add(value);
        return this;
      }
      public Builder addServiceRequest(com.garmin.proto.generated.RequestTypesProto.ServiceRequest.Builder builderForValue) {
        if (result.serviceRequest_.isEmpty()) {
          result.serviceRequest_ = new java.util.ArrayList<com.garmin.proto.generated.RequestTypesProto.ServiceRequest>();
        }
        result.serviceRequest_.add(builderForValue.build());
        return this;
      }
      /**
       * Swaps in an ArrayList first, then lets the base Builder's addAll append every value.
       */
      public Builder addAllServiceRequest(
          java.lang.Iterable<? extends com.garmin.proto.generated.RequestTypesProto.ServiceRequest> values) {
        if (result.serviceRequest_.isEmpty()) {
          result.serviceRequest_ = new java.util.ArrayList<com.garmin.proto.generated.RequestTypesProto.ServiceRequest>();
        }
        super.addAll(values, result.serviceRequest_);
        return this;
      }
      /**
       * Goes back to the shared empty list, so buildPartial's identity check again skips wrapping.
       */
      public Builder clearServiceRequest() {
        result.serviceRequest_ = java.util.Collections.emptyList();
        return this;
      }
    }

    static {
      TransactionProto.internalForceInit();
    }
  }

  /**
   * Reply to a request: a status, a millisecond timestamp, a list of nested service responses and
   * a request id.
   */
  public static final class TransactionResponse extends
      com.google.protobuf.GeneratedMessageLite {
    private TransactionResponse() {}
    private static final TransactionResponse defaultInstance =
        new TransactionResponse();
    public static TransactionResponse getDefaultInstance() {
      return defaultInstance;
    }

    public TransactionResponse getDefaultInstanceForType() {
      return defaultInstance;
    }

    public static final int TRANSACTION_STATUS_FIELD_NUMBER = 1;
    private boolean hasTransactionStatus;
    /**
     * An unset status reads as OK; only hasTransactionStatus tells an absent status from an
     * explicit OK.
     */
    private com.garmin.proto.generated.TransactionProto.TransactionStatus transactionStatus_
        = com.garmin.proto.generated.TransactionProto.TransactionStatus.OK;
    public boolean hasTransactionStatus() { return hasTransactionStatus; }
    public com.garmin.proto.generated.TransactionProto.TransactionStatus getTransactionStatus() {
      return transactionStatus_;
    }

    public static final int TIMESTAMP_MS_EPOCH_FIELD_NUMBER = 2;
    private boolean hasTimestampMsEpoch;
    private long timestampMsEpoch_ = 0L;
    public boolean hasTimestampMsEpoch() { return hasTimestampMsEpoch; }
    /**
     * Written as an unsigned 64-bit varint, for example 1,700,000,000,000 needs 41 bits and so 6
     * bytes plus 1 tag byte.
     */
    public long getTimestampMsEpoch() { return timestampMsEpoch_; }

    public static final int SERVICE_RESPONSE_FIELD_NUMBER = 3;
    private java.util.List<com.garmin.proto.generated.ResponseTypesProto.ServiceResponse> serviceResponse_ =
      java.util.Collections.emptyList();
    public java.util.List<com.garmin.proto.generated.ResponseTypesProto.ServiceResponse> getServiceResponseList() {
      return serviceResponse_;
    }
    public int getServiceResponseCount() { return serviceResponse_.size(); }
    public com.garmin.proto.generated.ResponseTypesProto.ServiceResponse getServiceResponse(int index) {
      return serviceResponse_.get(index);
    }

    public static final int REQUEST_ID_FIELD_NUMBER = 4;
    private boolean hasRequestId;
    private long requestId_ = 0L;
    public boolean hasRequestId() { return hasRequestId; }
    public long getRequestId() { return requestId_; }

    /**
     * As in the request, only incomplete nested service responses can make this false.
     */
    @Override
    public final boolean isInitialized() {
      for (com.garmin.proto.generated.ResponseTypesProto.ServiceResponse element : getServiceResponseList()) {
        if (!element.isInitialized()) return false;
      }
      return true;
    }

    /**
     * Writes fields 1 to 4 in order. For example, AUTHENTICATION_FAILURE becomes tag 0x08 followed
     * by 0x01.
     */
    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (hasTransactionStatus()) {
        output.writeEnum(1, getTransactionStatus().getNumber());
      }
      if (hasTimestampMsEpoch()) {
        output.writeUInt64(2, getTimestampMsEpoch());
      }
      for (com.garmin.proto.generated.ResponseTypesProto.ServiceResponse element : getServiceResponseList()) {
        output.writeMessage(3, element);
      }
      if (hasRequestId()) {
        output.writeUInt64(4, getRequestId());
      }
    }

    /**
     * -1 marks the size as not yet computed, and the first real result is cached.
     */
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // The enum costs a tag byte plus its number as a varint, so MESSAGE_FORMAT_FAILURE takes 2
      // bytes.
      if (hasTransactionStatus()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, getTransactionStatus().getNumber());
      }
      if (hasTimestampMsEpoch()) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(2, getTimestampMsEpoch());
      }
      for (com.garmin.proto.generated.ResponseTypesProto.ServiceResponse element : getServiceResponseList()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, element);
      }
      if (hasRequestId()) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(4, getRequestId());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Same parse path as the request: a fresh builder, mergeFrom, then buildParsed.
     */
    public static TransactionResponse parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static TransactionResponse parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static TransactionResponse parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static TransactionResponse parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static TransactionResponse parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static TransactionResponse parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static TransactionResponse parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeDelimitedFrom(input).buildParsed();
    }
    public static TransactionResponse parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static TransactionResponse parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static TransactionResponse parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(TransactionResponse prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Holds one mutable response and hands it over on buildPartial, after which the builder cannot
     * be used again.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          TransactionResponse, Builder> {
      private TransactionResponse result;

      private Builder() {}

      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new TransactionResponse();
        return builder;
      }

      @Override
      protected TransactionResponse internalGetResult() {
        return result;
      }

      @Override
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new TransactionResponse();
        return this;
      }

      @Override
      public Builder clone() {
        return create().mergeFrom(result);
      }

      @Override
      public TransactionResponse getDefaultInstanceForType() {
        return TransactionResponse.getDefaultInstance();
      }

      @Override
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * The null check sends a repeated build to buildPartial's IllegalStateException.
       */
      @Override
      public TransactionResponse build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      private TransactionResponse buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * Wraps any non-empty-list object as unmodifiable and then releases result, as in the
       * request builder.
       */
      @Override
      public TransactionResponse buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        if (result.serviceResponse_ != java.util.Collections.EMPTY_LIST) {
          result.serviceResponse_ =
            java.util.Collections.unmodifiableList(result.serviceResponse_);
        }
        TransactionResponse returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Set singular fields, including the status, overwrite local values; service responses are
       * appended after the existing ones.
       */
      @Override
      public Builder mergeFrom(TransactionResponse other) {
        if (other == TransactionResponse.getDefaultInstance()) return this;
        if (other.hasTransactionStatus()) {
          setTransactionStatus(other.getTransactionStatus());
        }
        if (other.hasTimestampMsEpoch()) {
          setTimestampMsEpoch(other.getTimestampMsEpoch());
        }
        if (!other.serviceResponse_.isEmpty()) {
          if (result.serviceResponse_.isEmpty()) {
            result.serviceResponse_ = new java.util.ArrayList<com.garmin.proto.generated.ResponseTypesProto.ServiceResponse>();
          }
          result.serviceResponse_.addAll(other.serviceResponse_);
        }
        if (other.hasRequestId()) {
          setRequestId(other.getRequestId());
        }
        return this;
      }

      @Override
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Loops until readTag returns 0 or an end-group tag stops parseUnknownField.
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // 8 = field 1 with wire type 0. A number valueOf does not know, for example 5, is
            // dropped, so the status keeps its previous value or stays unset.
            case 8: {
              int rawValue = input.readEnum();
              com.garmin.proto.generated.TransactionProto.TransactionStatus value = com.garmin.proto.generated.TransactionProto.TransactionStatus.valueOf(rawValue);
              if (value != null) {
              setTransactionStatus(value);
              }
              break;
            }
            case 16: {
              setTimestampMsEpoch(input.readUInt64());
              break;
            }
            // 26 = field 3 with wire type 2. Each entry is appended without a completeness check,
            // and buildParsed checks the whole tree later.
            case 26: {
              com.garmin.proto.generated.ResponseTypesProto.ServiceResponse.Builder subBuilder = com.garmin.proto.generated.ResponseTypesProto.ServiceResponse.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addServiceResponse(subBuilder.buildPartial());
              break;
            }
            // 32 = field 4 with wire type 0, read as unsigned 64-bit.
            case 32: {
              setRequestId(input.readUInt64());
              break;
            }
          }
        }
      }


      public boolean hasTransactionStatus() {
        return result.hasTransactionStatus();
      }
      public com.garmin.proto.generated.TransactionProto.TransactionStatus getTransactionStatus() {
        return result.getTransactionStatus();
      }
      /**
       * Null is refused; the parser never passes one, because it filters unknown numbers out
       * before calling this.
       */
      public Builder setTransactionStatus(com.garmin.proto.generated.TransactionProto.TransactionStatus value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasTransactionStatus = true;
        result.transactionStatus_ = value;
        return this;
      }
      /**
       * Resets to OK so the value matches the default instance, and the flag keeps the field out
       * of writeTo.
       */
      public Builder clearTransactionStatus() {
        result.hasTransactionStatus = false;
        result.transactionStatus_ = com.garmin.proto.generated.TransactionProto.TransactionStatus.OK;
        return this;
      }

      public boolean hasTimestampMsEpoch() {
        return result.hasTimestampMsEpoch();
      }
      public long getTimestampMsEpoch() {
        return result.getTimestampMsEpoch();
      }
      public Builder setTimestampMsEpoch(long value) {
        result.hasTimestampMsEpoch = true;
        result.timestampMsEpoch_ = value;
        return this;
      }
      public Builder clearTimestampMsEpoch() {
        result.hasTimestampMsEpoch = false;
        result.timestampMsEpoch_ = 0L;
        return this;
      }

      /**
       * Returns an unmodifiable view of the current list object; the same list-swap caveat as in
       * the request builder applies.
       */
      public java.util.List<com.garmin.proto.generated.ResponseTypesProto.ServiceResponse> getServiceResponseList() {
        return java.util.Collections.unmodifiableList(result.serviceResponse_);
      }
      public int getServiceResponseCount() {
        return result.getServiceResponseCount();
      }
      public com.garmin.proto.generated.ResponseTypesProto.ServiceResponse getServiceResponse(int index) {
        return result.getServiceResponse(index);
      }
      public Builder setServiceResponse(int index, com.garmin.proto.generated.ResponseTypesProto.ServiceResponse value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.serviceResponse_.set(index, value);
        return this;
      }
      /**
       * Builds the nested builder first, so it throws if that builder is incomplete or already
       * used.
       */
      public Builder setServiceResponse(int index, com.garmin.proto.generated.ResponseTypesProto.ServiceResponse.Builder builderForValue) {
        result.serviceResponse_.set(index, builderForValue.build());
        return this;
      }
      /**
       * Swaps the shared empty list for an ArrayList before adding, because the shared list
       * rejects add.
       */
      public Builder addServiceResponse(com.garmin.proto.generated.ResponseTypesProto.ServiceResponse value) {
        if (value == null) {
          throw new NullPointerException();
        }
        if (result.serviceResponse_.isEmpty()) {
          result.serviceResponse_ = new java.util.ArrayList<com.garmin.proto.generated.ResponseTypesProto.ServiceResponse>();
        }
        result.serviceResponse_.add(value);
        return this;
      }
      public Builder addServiceResponse(com.garmin.proto.generated.ResponseTypesProto.ServiceResponse.Builder builderForValue) {
        if (result.serviceResponse_.isEmpty()) {
          result.serviceResponse_ = new java.util.ArrayList<com.garmin.proto.generated.ResponseTypesProto.ServiceResponse>();
        }
        result.serviceResponse_.add(builderForValue.build());
        return this;
      }
      public Builder addAllServiceResponse(
          java.lang.Iterable<? extends com.garmin.proto.generated.ResponseTypesProto.ServiceResponse> values) {
        if (result.serviceResponse_.isEmpty()) {
          result.serviceResponse_ = new java.util.ArrayList<com.garmin.proto.generated.ResponseTypesProto.ServiceResponse>();
        }
        super.addAll(values, result.serviceResponse_);
        return this;
      }
      /**
       * Restores the shared empty list, so buildPartial leaves it unwrapped.
       */
      public Builder clearServiceResponse() {
        result.serviceResponse_ = java.util.Collections.emptyList();
        return this;
      }

      public boolean hasRequestId() {
        return result.hasRequestId();
      }
      public long getRequestId() {
        return result.getRequestId();
      }
      /**
       * Any long is stored and written as unsigned 64-bit under field 4.
       */
      public Builder setRequestId(long value) {
        result.hasRequestId = true;
        result.requestId_ = value;
        return this;
      }
      public Builder clearRequestId() {
        result.hasRequestId = false;
        result.requestId_ = 0L;
        return this;
      }
    }

    static {
      // Forces the outer class to initialize whenever this message class is loaded.
      TransactionProto.internalForceInit();
    }
  }


}
