/*
 * Defines a protocol buffer lite message, ServiceResponse, and the ServiceStatus enum used by its
 * status field. The message holds a sequence number, a status code, an error message string, a
 * gcs_uuid string and up to five nested response messages at field numbers 47, 68, 71, 72 and 86.
 * Bytes come in through the static parseFrom and parseDelimitedFrom methods, which fill a fresh
 * Builder with mergeFrom and finish with buildParsed; messages go out through writeTo, whose byte
 * count getSerializedSize computes ahead of time. Each field is stored as a value plus a boolean
 * has-flag, and only flagged fields are written, counted or merged. A Builder owns one mutable
 * ServiceResponse and hands it out once, after which that builder can no longer be used.
 */
package com.garmin.proto.generated;

public final class ResponseTypesProto {
  private ResponseTypesProto() {}
  /**
   * The body is empty, so any registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Its fields are private and never reassigned by its own methods; only the nested Builder writes
   * them, directly through its result reference. The private constructor leaves every has-flag
   * false, so a new instance has the same content as the default.
   */
  public static final class ServiceResponse extends
      com.google.protobuf.GeneratedMessageLite {
    // Use ServiceResponse.newBuilder() to construct.
    private ServiceResponse() {}

    /**
     * Shared empty instance. Builder.mergeFrom compares against it by identity to skip work, and
     * the nested message fields below use the default instances of their own types in the same
     * way.
     */
    private static final ServiceResponse defaultInstance = new ServiceResponse();
    public static ServiceResponse getDefaultInstance() {
      return defaultInstance;
    }

    public ServiceResponse getDefaultInstanceForType() {
      return defaultInstance;
    }

    // optional uint32 sequence_num = 1;
    public static final int SEQUENCE_NUM_FIELD_NUMBER = 1;
    /**
     * Has-flags record whether a field was set, separately from its value, because a set field can
     * hold the same value as the default. writeTo, getSerializedSize and mergeFrom consult only
     * the flag, never the value.
     */
    private boolean hasSequenceNum;
    /**
     * Stays zero until set, and getSequenceNum returns it even while hasSequenceNum is false.
     */
    private int sequenceNum_ = 0;
    public boolean hasSequenceNum() { return hasSequenceNum; }
    public int getSequenceNum() { return sequenceNum_; }

    // optional ServiceStatus service_status = 2;
    public static final int SERVICE_STATUS_FIELD_NUMBER = 2;
    private boolean hasServiceStatus;
    /**
     * Starts as OK, the constant numbered 0, so an unset status reads as OK; only hasServiceStatus
     * tells an explicit OK from an absent one.
     */
    private com.garmin.proto.generated.ResponseTypesProto.ServiceStatus serviceStatus_ = com.garmin.proto.generated.ResponseTypesProto.ServiceStatus.OK;
    public boolean hasServiceStatus() { return hasServiceStatus; }
    public com.garmin.proto.generated.ResponseTypesProto.ServiceStatus getServiceStatus() { return serviceStatus_; }

    // optional string service_err_msg = 3;
    public static final int SERVICE_ERR_MSG_FIELD_NUMBER = 3;
    private boolean hasServiceErrMsg;
    private java.lang.String serviceErrMsg_ = "";
    public boolean hasServiceErrMsg() { return hasServiceErrMsg; }
    public java.lang.String getServiceErrMsg() { return serviceErrMsg_; }

    // optional string gcs_uuid = 4;
    public static final int GCS_UUID_FIELD_NUMBER = 4;
    private boolean hasGcsUuid;
    private java.lang.String gcsUuid_ = "";
    public boolean hasGcsUuid() { return hasGcsUuid; }
    public java.lang.String getGcsUuid() { return gcsUuid_; }

    // optional AuthResponse auth_response = 47;
    public static final int AUTH_RESPONSE_FIELD_NUMBER = 47;
    private boolean hasAuthResponse;
    /**
     * Unset message fields point at a default instance rather than null, so the getters never
     * return null and the merge methods can test for the default by identity.
     */
    private com.garmin.proto.generated.Auth.AuthResponse authResponse_ = com.garmin.proto.generated.Auth.AuthResponse.getDefaultInstance();
    public boolean hasAuthResponse() { return hasAuthResponse; }
    public com.garmin.proto.generated.Auth.AuthResponse getAuthResponse() { return authResponse_; }

    // optional GoFetchResponse go_fetch_response = 68;
    public static final int GO_FETCH_RESPONSE_FIELD_NUMBER = 68;
    private boolean hasGoFetchResponse;
    private com.garmin.proto.generated.GoFetchProto.GoFetchResponse goFetchResponse_ = com.garmin.proto.generated.GoFetchProto.GoFetchResponse.getDefaultInstance();
    public boolean hasGoFetchResponse() { return hasGoFetchResponse; }
    public com.garmin.proto.generated.GoFetchProto.GoFetchResponse getGoFetchResponse() { return goFetchResponse_; }

    // optional MyGarminAccountResponse mygarmin_account_response = 71;
    public static final int MYGARMIN_ACCOUNT_RESPONSE_FIELD_NUMBER = 71;
    private boolean hasMygarminAccountResponse;
    private com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse mygarminAccountResponse_ = com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse.getDefaultInstance();
    public boolean hasMygarminAccountResponse() { return hasMygarminAccountResponse; }
    public com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse getMygarminAccountResponse() { return mygarminAccountResponse_; }

    // optional TrackerResponse tracker_response = 72;
    public static final int TRACKER_RESPONSE_FIELD_NUMBER = 72;
    private boolean hasTrackerResponse;
    private com.garmin.proto.generated.TrackerProto.TrackerResponse trackerResponse_ = com.garmin.proto.generated.TrackerProto.TrackerResponse.getDefaultInstance();
    public boolean hasTrackerResponse() { return hasTrackerResponse; }
    public com.garmin.proto.generated.TrackerProto.TrackerResponse getTrackerResponse() { return trackerResponse_; }

    // optional DeviceAccountAuthorizeResponse device_account_auth_response = 86;
    public static final int DEVICE_ACCOUNT_AUTH_RESPONSE_FIELD_NUMBER = 86;
    private boolean hasDeviceAccountAuthResponse;
    private com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeResponse deviceAccountAuthResponse_ = com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeResponse.getDefaultInstance();
    public boolean hasDeviceAccountAuthResponse() { return hasDeviceAccountAuthResponse; }
    public com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeResponse getDeviceAccountAuthResponse() { return deviceAccountAuthResponse_; }

    /**
     * Only the nested messages at fields 47, 68 and 72 are checked, and only when their has-flag
     * is set; scalar fields, strings and the messages at 71 and 86 do not affect the result. A
     * false result makes build throw and makes the parse methods fail with
     * InvalidProtocolBufferException.
     */
    public final boolean isInitialized() {
      if (hasAuthResponse()) {
        if (!getAuthResponse().isInitialized()) return false;
      }
      if (hasGoFetchResponse()) {
        if (!getGoFetchResponse().isInitialized()) return false;
      }
      if (hasTrackerResponse()) {
        if (!getTrackerResponse().isInitialized()) return false;
      }
      return true;
    }

    /**
     * Writes set fields in ascending field-number order, each as a tag followed by its payload;
     * nested messages go out as length-prefixed bytes. Unset fields produce no bytes at all, so a
     * message with no flags set serializes to zero bytes.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (hasSequenceNum()) {
        output.writeUInt32(1, getSequenceNum());
      }
      if (hasServiceStatus()) {
        // The enum travels as its number, so SERVICE_TIME_OUT is written as the varint 11.
        output.writeEnum(2, getServiceStatus().getNumber());
      }
      if (hasServiceErrMsg()) {
        output.writeString(3, getServiceErrMsg());
      }
      if (hasGcsUuid()) {
        output.writeString(4, getGcsUuid());
      }
      if (hasAuthResponse()) {
        output.writeMessage(47, getAuthResponse());
      }
      if (hasGoFetchResponse()) {
        output.writeMessage(68, getGoFetchResponse());
      }
      if (hasMygarminAccountResponse()) {
        output.writeMessage(71, getMygarminAccountResponse());
      }
      if (hasTrackerResponse()) {
        output.writeMessage(72, getTrackerResponse());
      }
      if (hasDeviceAccountAuthResponse()) {
        output.writeMessage(86, getDeviceAccountAuthResponse());
      }
    }

    /**
     * -1 means the size has not been computed yet. A real size is never negative, so this marker
     * cannot be mistaken for a result.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Follows writeTo field for field, adding each set field's tag size plus payload size so the
     * two agree. The first computed total is stored in memoizedSerializedSize and returned on
     * later calls without being recomputed.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (hasSequenceNum()) {
        // For example, a sequence number of 300 costs one tag byte plus a two-byte varint, three
        // bytes in all.
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(1, getSequenceNum());
      }
      if (hasServiceStatus()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(2, getServiceStatus().getNumber());
      }
      if (hasServiceErrMsg()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getServiceErrMsg());
      }
      if (hasGcsUuid()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(4, getGcsUuid());
      }
      if (hasAuthResponse()) {
        // This and the following message fields have field numbers of 16 or more, so each tag is
        // at least 128 and takes two varint bytes, in addition to the length prefix and the nested
        // bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(47, getAuthResponse());
      }
      if (hasGoFetchResponse()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(68, getGoFetchResponse());
      }
      if (hasMygarminAccountResponse()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(71, getMygarminAccountResponse());
      }
      if (hasTrackerResponse()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(72, getTrackerResponse());
      }
      if (hasDeviceAccountAuthResponse()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(86, getDeviceAccountAuthResponse());
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Each parse overload starts from a new Builder and ends with buildParsed, so an uninitialized
     * nested message shows up as InvalidProtocolBufferException rather than as an unchecked
     * exception.
     */
    public static com.garmin.proto.generated.ResponseTypesProto.ServiceResponse parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    /**
     * The registry is passed to mergeFrom, which hands it to every nested readMessage call.
     */
    public static com.garmin.proto.generated.ResponseTypesProto.ServiceResponse parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.garmin.proto.generated.ResponseTypesProto.ServiceResponse parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.garmin.proto.generated.ResponseTypesProto.ServiceResponse parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    /**
     * Consumes the stream to its end as one message; use parseDelimitedFrom to read several
     * messages from a single stream.
     */
    public static com.garmin.proto.generated.ResponseTypesProto.ServiceResponse parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.garmin.proto.generated.ResponseTypesProto.ServiceResponse parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Expects a varint byte count before the message and reads only that many bytes, so messages
     * written back to back with a length prefix can be read one at a time.
     */
    public static com.garmin.proto.generated.ResponseTypesProto.ServiceResponse parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeDelimitedFrom(input).buildParsed();
    }
    public static com.garmin.proto.generated.ResponseTypesProto.ServiceResponse parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static com.garmin.proto.generated.ResponseTypesProto.ServiceResponse parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.garmin.proto.generated.ResponseTypesProto.ServiceResponse parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }

    /**
     * Every builder starts from a new, empty ServiceResponse made by Builder.create.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the prototype's set fields through mergeFrom. A nested message goes into an unset
     * field by reference, so the new builder shares those instances with the prototype rather than
     * deep-copying them.
     */
    public static Builder newBuilder(com.garmin.proto.generated.ResponseTypesProto.ServiceResponse prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Collects fields in its private result instance and gives that instance away once, through
     * build or buildPartial. Setters write straight into the result's private fields instead of
     * going through a constructor.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.garmin.proto.generated.ResponseTypesProto.ServiceResponse, Builder> {
      /**
       * Set to null by buildPartial; after that, clear and buildPartial throw
       * IllegalStateException, and accessors that read result throw NullPointerException.
       */
      private com.garmin.proto.generated.ResponseTypesProto.ServiceResponse result;

      // Construct using com.garmin.proto.generated.ResponseTypesProto.ServiceResponse.newBuilder()
      private Builder() {}

      /**
       * The only place result is first assigned; the private constructor alone leaves it null.
       */
      private static Builder create() {
        Builder builder = new Builder();
        builder.result = new com.garmin.proto.generated.ResponseTypesProto.ServiceResponse();
        return builder;
      }

      protected com.garmin.proto.generated.ResponseTypesProto.ServiceResponse internalGetResult() {
        return result;
      }

      /**
       * Swaps in a new empty instance instead of resetting each field, which also resets every
       * has-flag and the cached serialized size.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.garmin.proto.generated.ResponseTypesProto.ServiceResponse();
        return this;
      }

      /**
       * Copies through a new builder, so the clone and the original can change independently;
       * nested messages are still shared by reference.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }

      public com.garmin.proto.generated.ResponseTypesProto.ServiceResponse getDefaultInstanceForType() {
        return com.garmin.proto.generated.ResponseTypesProto.ServiceResponse.getDefaultInstance();
      }

      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * If result is already null, the initialization check is skipped and buildPartial throws
       * IllegalStateException. Otherwise an uninitialized message throws the library's unchecked
       * UninitializedMessageException, and nothing is handed out.
       */
      public com.garmin.proto.generated.ResponseTypesProto.ServiceResponse build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }

      /**
       * Called by the static parse methods. It turns the uninitialized-message failure into
       * InvalidProtocolBufferException, so callers parsing bad input see one checked exception
       * type.
       */
      private com.garmin.proto.generated.ResponseTypesProto.ServiceResponse buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }

      /**
       * Skips the initialization check and nulls result before returning it. The builder therefore
       * cannot change the message after handing it out, and a second call throws.
       */
      public com.garmin.proto.generated.ResponseTypesProto.ServiceResponse buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.garmin.proto.generated.ResponseTypesProto.ServiceResponse returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Scalar and string fields set in other overwrite this builder's values. Set message fields
       * go through the merge methods, so their subfields combine. Fields unset in other leave this
       * builder unchanged. Passing the default instance returns at once, because it has nothing
       * set.
       */
      public Builder mergeFrom(com.garmin.proto.generated.ResponseTypesProto.ServiceResponse other) {
        if (other == com.garmin.proto.generated.ResponseTypesProto.ServiceResponse.getDefaultInstance()) return this;
        if (other.hasSequenceNum()) {
          setSequenceNum(other.getSequenceNum());
        }
        if (other.hasServiceStatus()) {
          setServiceStatus(other.getServiceStatus());
        }
        if (other.hasServiceErrMsg()) {
          setServiceErrMsg(other.getServiceErrMsg());
        }
        if (other.hasGcsUuid()) {
          setGcsUuid(other.getGcsUuid());
        }
        if (other.hasAuthResponse()) {
          mergeAuthResponse(other.getAuthResponse());
        }
        if (other.hasGoFetchResponse()) {
          mergeGoFetchResponse(other.getGoFetchResponse());
        }
        if (other.hasMygarminAccountResponse()) {
          mergeMygarminAccountResponse(other.getMygarminAccountResponse());
        }
        if (other.hasTrackerResponse()) {
          mergeTrackerResponse(other.getTrackerResponse());
        }
        if (other.hasDeviceAccountAuthResponse()) {
          mergeDeviceAccountAuthResponse(other.getDeviceAccountAuthResponse());
        }
        return this;
      }

      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Reads tags until the input ends. Each tag is the field number times eight plus the wire
        // type: field 47 as length-delimited data (type 2) gives 47*8+2 = 378.
        while (true) {
          int tag = input.readTag();
          // Case order does not matter in a Java switch: the default branch runs only for tags
          // that match no listed case, even though it appears first.
          switch (tag) {
            // readTag returns 0 at the end of the input, which ends the message normally.
            case 0:
              return this;
            default: {
              // Unknown fields are skipped. parseUnknownField returns false on an end-group tag,
              // and that also ends this message.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            // Tag 8 is field 1 with varint wire type 0, 1*8+0.
            case 8: {
              setSequenceNum(input.readUInt32());
              break;
            }
            // Tag 16 is field 2 as a varint. A number with no ServiceStatus constant, such as 12,
            // makes valueOf return null, so the value is dropped and the status flag stays as it
            // was.
            case 16: {
              int rawValue = input.readEnum();
              com.garmin.proto.generated.ResponseTypesProto.ServiceStatus value = com.garmin.proto.generated.ResponseTypesProto.ServiceStatus.valueOf(rawValue);
              if (value != null) {
                setServiceStatus(value);
              }
              break;
            }
            // Tags 26 and 34 are fields 3 and 4 with wire type 2, each a length-prefixed UTF-8
            // string. A repeated occurrence replaces the earlier value.
            case 26: {
              setServiceErrMsg(input.readString());
              break;
            }
            case 34: {
              setGcsUuid(input.readString());
              break;
            }
            // If field 47 already holds a value, the new bytes are merged into a copy of it
            // instead of replacing it, so a nested message split across several occurrences
            // combines into one. buildPartial is enough here because buildParsed checks
            // initialization once for the whole message.
            case 378: {
              com.garmin.proto.generated.Auth.AuthResponse.Builder subBuilder = com.garmin.proto.generated.Auth.AuthResponse.newBuilder();
              if (hasAuthResponse()) {
                subBuilder.mergeFrom(getAuthResponse());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setAuthResponse(subBuilder.buildPartial());
              break;
            }
            // Same merge-on-repeat handling as field 47; tag 546 is 68*8+2.
            case 546: {
              com.garmin.proto.generated.GoFetchProto.GoFetchResponse.Builder subBuilder = com.garmin.proto.generated.GoFetchProto.GoFetchResponse.newBuilder();
              if (hasGoFetchResponse()) {
                subBuilder.mergeFrom(getGoFetchResponse());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setGoFetchResponse(subBuilder.buildPartial());
              break;
            }
            // Tag 570 is 71*8+2, handled like the other nested messages.
            case 570: {
              com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse.Builder subBuilder = com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse.newBuilder();
              if (hasMygarminAccountResponse()) {
                subBuilder.mergeFrom(getMygarminAccountResponse());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setMygarminAccountResponse(subBuilder.buildPartial());
              break;
            }
            // Tag 578 is 72*8+2; its content is later checked by isInitialized.
            case 578: {
              com.garmin.proto.generated.TrackerProto.TrackerResponse.Builder subBuilder = com.garmin.proto.generated.TrackerProto.TrackerResponse.newBuilder();
              if (hasTrackerResponse()) {
                subBuilder.mergeFrom(getTrackerResponse());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setTrackerResponse(subBuilder.buildPartial());
              break;
            }
            // Tag 690 is 86*8+2, the highest field number this message reads.
            case 690: {
              com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeResponse.Builder subBuilder = com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeResponse.newBuilder();
              if (hasDeviceAccountAuthResponse()) {
                subBuilder.mergeFrom(getDeviceAccountAuthResponse());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setDeviceAccountAuthResponse(subBuilder.buildPartial());
              break;
            }
          }
        }
      }


      // optional uint32 sequence_num = 1;
      public boolean hasSequenceNum() {
        // Builder accessors read straight from result, so they reflect every set, merge and clear
        // applied so far.
        return result.hasSequenceNum();
      }
      public int getSequenceNum() {
        return result.getSequenceNum();
      }
      /**
       * Any int is stored as given. It is written as an unsigned 32-bit varint, so -1 reads back
       * as -1 but takes five bytes on the wire.
       */
      public Builder setSequenceNum(int value) {
        result.hasSequenceNum = true;
        result.sequenceNum_ = value;
        return this;
      }
      /**
       * Clears the flag and restores zero, so writeTo omits the field again.
       */
      public Builder clearSequenceNum() {
        result.hasSequenceNum = false;
        result.sequenceNum_ = 0;
        return this;
      }

      // optional ServiceStatus service_status = 2;
      public boolean hasServiceStatus() {
        return result.hasServiceStatus();
      }
      public com.garmin.proto.generated.ResponseTypesProto.ServiceStatus getServiceStatus() {
        return result.getServiceStatus();
      }
      /**
       * Null is rejected up front. The stored constant is later written as its getNumber value.
       */
      public Builder setServiceStatus(com.garmin.proto.generated.ResponseTypesProto.ServiceStatus value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasServiceStatus = true;
        result.serviceStatus_ = value;
        return this;
      }
      /**
       * Resets to OK, the same value a new message starts with.
       */
      public Builder clearServiceStatus() {
        result.hasServiceStatus = false;
        result.serviceStatus_ = com.garmin.proto.generated.ResponseTypesProto.ServiceStatus.OK;
        return this;
      }

      // optional string service_err_msg = 3;
      public boolean hasServiceErrMsg() {
        return result.hasServiceErrMsg();
      }
      public java.lang.String getServiceErrMsg() {
        return result.getServiceErrMsg();
      }
      /**
       * Null is rejected. Any other string, even one equal to the default, sets the flag and will
       * be written.
       */
      public Builder setServiceErrMsg(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasServiceErrMsg = true;
        result.serviceErrMsg_ = value;
        return this;
      }
      public Builder clearServiceErrMsg() {
        result.hasServiceErrMsg = false;
        // Takes the reset value from the default instance, so it always matches what an unset
        // field returns.
        result.serviceErrMsg_ = getDefaultInstance().getServiceErrMsg();
        return this;
      }

      // optional string gcs_uuid = 4;
      public boolean hasGcsUuid() {
        return result.hasGcsUuid();
      }
      public java.lang.String getGcsUuid() {
        return result.getGcsUuid();
      }
      /**
       * Same contract as setServiceErrMsg: null throws, and any other value sets the flag.
       */
      public Builder setGcsUuid(java.lang.String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  result.hasGcsUuid = true;
        result.gcsUuid_ = value;
        return this;
      }
      public Builder clearGcsUuid() {
        result.hasGcsUuid = false;
        result.gcsUuid_ = getDefaultInstance().getGcsUuid();
        return this;
      }

      // optional AuthResponse auth_response = 47;
      public boolean hasAuthResponse() {
        return result.hasAuthResponse();
      }
      public com.garmin.proto.generated.Auth.AuthResponse getAuthResponse() {
        return result.getAuthResponse();
      }
      /**
       * Stores the given instance itself, replacing any earlier value instead of merging into it.
       */
      public Builder setAuthResponse(com.garmin.proto.generated.Auth.AuthResponse value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasAuthResponse = true;
        result.authResponse_ = value;
        return this;
      }
      /**
       * Calls build on the given builder, so an uninitialized nested message throws here. That
       * builder is spent afterwards.
       */
      public Builder setAuthResponse(com.garmin.proto.generated.Auth.AuthResponse.Builder builderForValue) {
        result.hasAuthResponse = true;
        result.authResponse_ = builderForValue.build();
        return this;
      }
      /**
       * When the field already holds a non-default message, the two are combined into a new
       * instance through a builder, and the inputs are not modified; otherwise value is stored
       * directly. For example, merging a message that sets only one subfield into one that sets
       * only another gives a message with both set, and value's fields win on overlap.
       */
      public Builder mergeAuthResponse(com.garmin.proto.generated.Auth.AuthResponse value) {
        if (result.hasAuthResponse() &&
            result.authResponse_ != com.garmin.proto.generated.Auth.AuthResponse.getDefaultInstance()) {
          result.authResponse_ =
            com.garmin.proto.generated.Auth.AuthResponse.newBuilder(result.authResponse_).mergeFrom(value).buildPartial();
        } else {
          result.authResponse_ = value;
        }
        result.hasAuthResponse = true;
        return this;
      }
      /**
       * Points the field back at the shared default instance, so the getter never returns null.
       */
      public Builder clearAuthResponse() {
        result.hasAuthResponse = false;
        result.authResponse_ = com.garmin.proto.generated.Auth.AuthResponse.getDefaultInstance();
        return this;
      }

      // optional GoFetchResponse go_fetch_response = 68;
      public boolean hasGoFetchResponse() {
        return result.hasGoFetchResponse();
      }
      public com.garmin.proto.generated.GoFetchProto.GoFetchResponse getGoFetchResponse() {
        return result.getGoFetchResponse();
      }
      /**
       * Same contract as setAuthResponse: null throws, and the given instance is stored without
       * merging.
       */
      public Builder setGoFetchResponse(com.garmin.proto.generated.GoFetchProto.GoFetchResponse value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasGoFetchResponse = true;
        result.goFetchResponse_ = value;
        return this;
      }
      /**
       * build on the given builder runs the nested message's own initialization check before
       * storing.
       */
      public Builder setGoFetchResponse(com.garmin.proto.generated.GoFetchProto.GoFetchResponse.Builder builderForValue) {
        result.hasGoFetchResponse = true;
        result.goFetchResponse_ = builderForValue.build();
        return this;
      }
      /**
       * Combines with an existing non-default value through a new builder, or else stores value by
       * reference; the flag is set either way.
       */
      public Builder mergeGoFetchResponse(com.garmin.proto.generated.GoFetchProto.GoFetchResponse value) {
        if (result.hasGoFetchResponse() &&
            result.goFetchResponse_ != com.garmin.proto.generated.GoFetchProto.GoFetchResponse.getDefaultInstance()) {
          result.goFetchResponse_ =
            com.garmin.proto.generated.GoFetchProto.GoFetchResponse.newBuilder(result.goFetchResponse_).mergeFrom(value).buildPartial();
        } else {
          result.goFetchResponse_ = value;
        }
        result.hasGoFetchResponse = true;
        return this;
      }
      public Builder clearGoFetchResponse() {
        result.hasGoFetchResponse = false;
        result.goFetchResponse_ = com.garmin.proto.generated.GoFetchProto.GoFetchResponse.getDefaultInstance();
        return this;
      }

      // optional MyGarminAccountResponse mygarmin_account_response = 71;
      public boolean hasMygarminAccountResponse() {
        return result.hasMygarminAccountResponse();
      }
      public com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse getMygarminAccountResponse() {
        return result.getMygarminAccountResponse();
      }
      /**
       * Null throws. This field is not part of isInitialized, so whatever is stored here never
       * blocks build.
       */
      public Builder setMygarminAccountResponse(com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasMygarminAccountResponse = true;
        result.mygarminAccountResponse_ = value;
        return this;
      }
      public Builder setMygarminAccountResponse(com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse.Builder builderForValue) {
        result.hasMygarminAccountResponse = true;
        result.mygarminAccountResponse_ = builderForValue.build();
        return this;
      }
      /**
       * Same merge rule as the other nested fields: combine with a non-default current value, else
       * store value directly.
       */
      public Builder mergeMygarminAccountResponse(com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse value) {
        if (result.hasMygarminAccountResponse() &&
            result.mygarminAccountResponse_ != com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse.getDefaultInstance()) {
          result.mygarminAccountResponse_ =
            com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse.newBuilder(result.mygarminAccountResponse_).mergeFrom(value).buildPartial();
        } else {
          result.mygarminAccountResponse_ = value;
        }
        result.hasMygarminAccountResponse = true;
        return this;
      }
      public Builder clearMygarminAccountResponse() {
        result.hasMygarminAccountResponse = false;
        result.mygarminAccountResponse_ = com.garmin.proto.generated.MyGarminAccount.MyGarminAccountResponse.getDefaultInstance();
        return this;
      }

      // optional TrackerResponse tracker_response = 72;
      public boolean hasTrackerResponse() {
        return result.hasTrackerResponse();
      }
      public com.garmin.proto.generated.TrackerProto.TrackerResponse getTrackerResponse() {
        return result.getTrackerResponse();
      }
      /**
       * Null throws. This nested message is one of the three that isInitialized checks.
       */
      public Builder setTrackerResponse(com.garmin.proto.generated.TrackerProto.TrackerResponse value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasTrackerResponse = true;
        result.trackerResponse_ = value;
        return this;
      }
      public Builder setTrackerResponse(com.garmin.proto.generated.TrackerProto.TrackerResponse.Builder builderForValue) {
        result.hasTrackerResponse = true;
        result.trackerResponse_ = builderForValue.build();
        return this;
      }
      /**
       * A non-default current value is merged with value into a new instance; otherwise value
       * replaces the default.
       */
      public Builder mergeTrackerResponse(com.garmin.proto.generated.TrackerProto.TrackerResponse value) {
        if (result.hasTrackerResponse() &&
            result.trackerResponse_ != com.garmin.proto.generated.TrackerProto.TrackerResponse.getDefaultInstance()) {
          result.trackerResponse_ =
            com.garmin.proto.generated.TrackerProto.TrackerResponse.newBuilder(result.trackerResponse_).mergeFrom(value).buildPartial();
        } else {
          result.trackerResponse_ = value;
        }
        result.hasTrackerResponse = true;
        return this;
      }
      public Builder clearTrackerResponse() {
        result.hasTrackerResponse = false;
        result.trackerResponse_ = com.garmin.proto.generated.TrackerProto.TrackerResponse.getDefaultInstance();
        return this;
      }

      // optional DeviceAccountAuthorizeResponse device_account_auth_response = 86;
      public boolean hasDeviceAccountAuthResponse() {
        return result.hasDeviceAccountAuthResponse();
      }
      public com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeResponse getDeviceAccountAuthResponse() {
        return result.getDeviceAccountAuthResponse();
      }
      /**
       * Null throws; the instance is stored as given and written under field 86.
       */
      public Builder setDeviceAccountAuthResponse(com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeResponse value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasDeviceAccountAuthResponse = true;
        result.deviceAccountAuthResponse_ = value;
        return this;
      }
      public Builder setDeviceAccountAuthResponse(com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeResponse.Builder builderForValue) {
        result.hasDeviceAccountAuthResponse = true;
        result.deviceAccountAuthResponse_ = builderForValue.build();
        return this;
      }
      /**
       * Same merge rule: combine with a non-default current value, or store value directly, then
       * set the flag.
       */
      public Builder mergeDeviceAccountAuthResponse(com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeResponse value) {
        if (result.hasDeviceAccountAuthResponse() &&
            result.deviceAccountAuthResponse_ != com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeResponse.getDefaultInstance()) {
          result.deviceAccountAuthResponse_ =
            com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeResponse.newBuilder(result.deviceAccountAuthResponse_).mergeFrom(value).buildPartial();
        } else {
          result.deviceAccountAuthResponse_ = value;
        }
        result.hasDeviceAccountAuthResponse = true;
        return this;
      }
      /**
       * Resets the field to the shared default instance and clears its flag.
       */
      public Builder clearDeviceAccountAuthResponse() {
        result.hasDeviceAccountAuthResponse = false;
        result.deviceAccountAuthResponse_ = com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeResponse.getDefaultInstance();
        return this;
      }
    }

    static {
      // Runs when ServiceResponse is initialized. The called method is empty, so its only effect
      // is to make the JVM initialize ResponseTypesProto first.
      com.garmin.proto.generated.ResponseTypesProto.internalForceInit();
    }
  }

  /**
   * Status codes for field 2. Each constant's index equals its wire number, 0 through 11, and
   * valueOf maps a number back to its constant.
   */
  public enum ServiceStatus
      implements com.google.protobuf.Internal.EnumLite {
    OK(0, 0),
    PROVIDER_UNAVAILABLE(1, 1),
    MISSING_PARAMETERS(2, 2),
    OUT_OF_RANGE_VALUES(3, 3),
    UNKNOWN_SERVICE(4, 4),
    NOT_AUTHORIZED_AT_LOCATION(5, 5),
    DATA_UNAVAILABLE(6, 6),
    UNHANDLED_EXCEPTION(7, 7),
    INVALID_INPUT(8, 8),
    INTERNAL_ERROR(9, 9),
    BAD_PROVIDER(10, 10),
    SERVICE_TIME_OUT(11, 11),
    ;


    /**
     * Returns the wire number, which writeTo writes and getSerializedSize counts.
     */
    public final int getNumber() { return value; }

    /**
     * Returns null for any number outside 0 to 11. The parser relies on that null to skip status
     * values it does not recognize.
     */
    public static ServiceStatus valueOf(int value) {
      switch (value) {
        case 0: return OK;
        case 1: return PROVIDER_UNAVAILABLE;
        case 2: return MISSING_PARAMETERS;
        case 3: return OUT_OF_RANGE_VALUES;
        case 4: return UNKNOWN_SERVICE;
        case 5: return NOT_AUTHORIZED_AT_LOCATION;
        case 6: return DATA_UNAVAILABLE;
        case 7: return UNHANDLED_EXCEPTION;
        case 8: return INVALID_INPUT;
        case 9: return INTERNAL_ERROR;
        case 10: return BAD_PROVIDER;
        case 11: return SERVICE_TIME_OUT;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<ServiceStatus>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Lets library code look up constants by number through the EnumLite interface. It only
     * delegates to valueOf, so unknown numbers also give null here.
     */
    private static com.google.protobuf.Internal.EnumLiteMap<ServiceStatus>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<ServiceStatus>() {
            public ServiceStatus findValueByNumber(int number) {
              return ServiceStatus.valueOf(number);
            }
          };

    /**
     * index is the declaration position and value the wire number; they are equal for every
     * constant declared here.
     */
    private final int index;
    private final int value;

    private ServiceStatus(int index, int value) {
      this.index = index;
      this.value = value;
    }
  }


  /**
   * Has no body; calling it from ServiceResponse's static block is what triggers initialization of
   * this class.
   */
  public static void internalForceInit() {}
}
