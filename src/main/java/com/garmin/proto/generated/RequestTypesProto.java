/*
 * Defines a lite protocol-buffer message, ServiceRequest, and the builder that fills it. The
 * message carries three optional scalar fields and five optional nested request messages. A
 * Builder owns one mutable ServiceRequest in its result field, and every setter writes that
 * instance's presence flags and values directly. build or buildPartial hands that instance out and
 * nulls the field, so the builder can no longer change it. The static parseFrom overloads create a
 * fresh builder, run mergeFrom on the input and then buildParsed; writeTo and getSerializedSize
 * walk the same fields in ascending field-number order.
 */
package com.garmin.proto.generated;

public final class RequestTypesProto {
  /**
   * The private constructor keeps this outer class from being instantiated; it only groups the
   * nested message type and the static hooks below.
   */
  private RequestTypesProto() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * Its fields are private and written only by the nested Builder, which mutates its own result
   * instance until it is handed out.
   */
  public static final class ServiceRequest extends
      com.google.protobuf.GeneratedMessageLite {
    // Use ServiceRequest.newBuilder() to construct.
    private ServiceRequest() {}
    
    /**
     * Shared empty instance with every presence flag false and every field at its default.
     * mergeFrom compares against it by reference to skip work, and the nested-message fields use
     * their own types' default instances the same way.
     */
    private static final ServiceRequest defaultInstance = new ServiceRequest();
    public static ServiceRequest getDefaultInstance() {
      return defaultInstance;
    }
    
    public ServiceRequest getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    // optional uint32 sequence_num = 1;
    public static final int SEQUENCE_NUM_FIELD_NUMBER = 1;
    /**
     * Presence is tracked by a separate flag, not by the value, so setting sequence_num to 0 still
     * marks it present and writeTo emits it. Every field below follows the same pattern of a
     * has-flag plus a value.
     */
    private boolean hasSequenceNum;
    private int sequenceNum_ = 0;
    public boolean hasSequenceNum() { return hasSequenceNum; }
    public int getSequenceNum() { return sequenceNum_; }
    
    // optional string country_code = 2;
    public static final int COUNTRY_CODE_FIELD_NUMBER = 2;
    private boolean hasCountryCode;
    private java.lang.String countryCode_ = "";
    public boolean hasCountryCode() { return hasCountryCode; }
    public java.lang.String getCountryCode() { return countryCode_; }
    
    // optional bool remove_markup = 3;
    public static final int REMOVE_MARKUP_FIELD_NUMBER = 3;
    private boolean hasRemoveMarkup;
    private boolean removeMarkup_ = false;
    public boolean hasRemoveMarkup() { return hasRemoveMarkup; }
    public boolean getRemoveMarkup() { return removeMarkup_; }
    
    // optional AuthRequest auth_request = 47;
    public static final int AUTH_REQUEST_FIELD_NUMBER = 47;
    private boolean hasAuthRequest;
    /**
     * An absent sub-message holds its type's default instance rather than null, so the getter
     * never returns null even when hasAuthRequest is false.
     */
    private com.garmin.proto.generated.Auth.AuthRequest authRequest_ = com.garmin.proto.generated.Auth.AuthRequest.getDefaultInstance();
    public boolean hasAuthRequest() { return hasAuthRequest; }
    public com.garmin.proto.generated.Auth.AuthRequest getAuthRequest() { return authRequest_; }
    
    // optional GoFetchRequest go_fetch_request = 68;
    public static final int GO_FETCH_REQUEST_FIELD_NUMBER = 68;
    private boolean hasGoFetchRequest;
    private com.garmin.proto.generated.GoFetchProto.GoFetchRequest goFetchRequest_ = com.garmin.proto.generated.GoFetchProto.GoFetchRequest.getDefaultInstance();
    public boolean hasGoFetchRequest() { return hasGoFetchRequest; }
    public com.garmin.proto.generated.GoFetchProto.GoFetchRequest getGoFetchRequest() { return goFetchRequest_; }
    
    // optional MyGarminAccountRequest mygarmin_account_request = 71;
    public static final int MYGARMIN_ACCOUNT_REQUEST_FIELD_NUMBER = 71;
    private boolean hasMygarminAccountRequest;
    private com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest mygarminAccountRequest_ = com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest.getDefaultInstance();
    public boolean hasMygarminAccountRequest() { return hasMygarminAccountRequest; }
    public com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest getMygarminAccountRequest() { return mygarminAccountRequest_; }
    
    // optional TrackerRequest tracker_request = 72;
    public static final int TRACKER_REQUEST_FIELD_NUMBER = 72;
    private boolean hasTrackerRequest;
    private com.garmin.proto.generated.TrackerProto.TrackerRequest trackerRequest_ = com.garmin.proto.generated.TrackerProto.TrackerRequest.getDefaultInstance();
    public boolean hasTrackerRequest() { return hasTrackerRequest; }
    public com.garmin.proto.generated.TrackerProto.TrackerRequest getTrackerRequest() { return trackerRequest_; }
    
    // optional DeviceAccountAuthorizeRequest device_account_auth_request = 86;
    public static final int DEVICE_ACCOUNT_AUTH_REQUEST_FIELD_NUMBER = 86;
    private boolean hasDeviceAccountAuthRequest;
    private com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeRequest deviceAccountAuthRequest_ = com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeRequest.getDefaultInstance();
    public boolean hasDeviceAccountAuthRequest() { return hasDeviceAccountAuthRequest; }
    public com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeRequest getDeviceAccountAuthRequest() { return deviceAccountAuthRequest_; }
    
    /**
     * Only the five nested message fields are checked, and only when present; the three scalar
     * fields cannot make this message uninitialized. Returns false as soon as any present
     * sub-message reports itself uninitialized, which is what build and buildParsed use to reject
     * incomplete data.
     */
    public final boolean isInitialized() {
      if (hasAuthRequest()) {
        if (!getAuthRequest().isInitialized()) return false;
      }
      if (hasGoFetchRequest()) {
        if (!getGoFetchRequest().isInitialized()) return false;
      }
      if (hasMygarminAccountRequest()) {
        if (!getMygarminAccountRequest().isInitialized()) return false;
      }
      if (hasTrackerRequest()) {
        if (!getTrackerRequest().isInitialized()) return false;
      }
      if (hasDeviceAccountAuthRequest()) {
        if (!getDeviceAccountAuthRequest().isInitialized()) return false;
      }
      return true;
    }
    
    /**
     * Emits only fields whose has-flag is set, in ascending field-number order. The fields written
     * here must match the ones counted in getSerializedSize, or a caller sizing a buffer from that
     * count would be wrong.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      if (hasSequenceNum()) {
        output.writeUInt32(1, getSequenceNum());
      }
      if (hasCountryCode()) {
        output.writeString(2, getCountryCode());
      }
      if (hasRemoveMarkup()) {
        output.writeBool(3, getRemoveMarkup());
      }
      if (hasAuthRequest()) {
        // Sub-messages are written length-delimited: the two-byte tag, a varint of the nested
        // message's size, then its bytes.
        output.writeMessage(47, getAuthRequest());
      }
      if (hasGoFetchRequest()) {
        output.writeMessage(68, getGoFetchRequest());
      }
      if (hasMygarminAccountRequest()) {
        output.writeMessage(71, getMygarminAccountRequest());
      }
      if (hasTrackerRequest()) {
        output.writeMessage(72, getTrackerRequest());
      }
      if (hasDeviceAccountAuthRequest()) {
        output.writeMessage(86, getDeviceAccountAuthRequest());
      }
    }
    
    /**
     * -1 marks that no size has been computed yet; a real encoded size is never negative, so the
     * sentinel cannot collide with one.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums the encoded size of each present field, tag included, then caches it. With only
     * sequence_num set to 5 the result is 2: one byte for tag 8 and one for the varint 5. Field
     * numbers above 15, such as 47 or 86, need a two-byte tag, so a present auth_request costs two
     * tag bytes, a length varint and the nested message's own size.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasSequenceNum()) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(1, getSequenceNum());
      }
      if (hasCountryCode()) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(2, getCountryCode());
      }
      if (hasRemoveMarkup()) {
        size += com.google.protobuf.CodedOutputStream
          .computeBoolSize(3, getRemoveMarkup());
      }
      if (hasAuthRequest()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(47, getAuthRequest());
      }
      if (hasGoFetchRequest()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(68, getGoFetchRequest());
      }
      if (hasMygarminAccountRequest()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(71, getMygarminAccountRequest());
      }
      if (hasTrackerRequest()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(72, getTrackerRequest());
      }
      if (hasDeviceAccountAuthRequest()) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(86, getDeviceAccountAuthRequest());
      }
      // Later calls return this cached value without recounting, so the size reflects the fields
      // as they stood at the first call.
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Every parse overload follows the same path: a fresh builder, mergeFrom on the input, then
     * buildParsed, which turns an uninitialized result into InvalidProtocolBufferException rather
     * than the unchecked UninitializedMessageException that build throws.
     */
    public static com.garmin.proto.generated.RequestTypesProto.ServiceRequest parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    /**
     * The registry is forwarded to mergeFrom, which hands it to parseUnknownField and to each
     * nested readMessage call.
     */
    public static com.garmin.proto.generated.RequestTypesProto.ServiceRequest parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.garmin.proto.generated.RequestTypesProto.ServiceRequest parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.garmin.proto.generated.RequestTypesProto.ServiceRequest parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static com.garmin.proto.generated.RequestTypesProto.ServiceRequest parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.garmin.proto.generated.RequestTypesProto.ServiceRequest parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes as one message, so several
     * messages can be read one after another from the same stream.
     */
    public static com.garmin.proto.generated.RequestTypesProto.ServiceRequest parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeDelimitedFrom(input).buildParsed();
    }
    public static com.garmin.proto.generated.RequestTypesProto.ServiceRequest parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
               .buildParsed();
    }
    public static com.garmin.proto.generated.RequestTypesProto.ServiceRequest parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.garmin.proto.generated.RequestTypesProto.ServiceRequest parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Each call returns an independent builder holding its own new, empty ServiceRequest, never
     * the shared default instance.
     */
    public static com.garmin.proto.generated.RequestTypesProto.ServiceRequest.Builder newBuilder() { return Builder.create(); }
    public com.garmin.proto.generated.RequestTypesProto.ServiceRequest.Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies a prototype by merging it into a fresh builder. Scalars are copied by value, and
     * present sub-messages are stored by reference, since the fresh builder has none of its own to
     * merge into.
     */
    public static com.garmin.proto.generated.RequestTypesProto.ServiceRequest.Builder newBuilder(com.garmin.proto.generated.RequestTypesProto.ServiceRequest prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * The returned builder writes into a new instance, so edits made through it never change this
     * message.
     */
    public com.garmin.proto.generated.RequestTypesProto.ServiceRequest.Builder toBuilder() { return newBuilder(this); }
    
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          com.garmin.proto.generated.RequestTypesProto.ServiceRequest, Builder> {
      /**
       * The message under construction, mutated in place by every setter. It becomes null once
       * buildPartial hands it out, after which clear and buildPartial throw IllegalStateException.
       */
      private com.garmin.proto.generated.RequestTypesProto.ServiceRequest result;
      
      // Construct using com.garmin.proto.generated.RequestTypesProto.ServiceRequest.newBuilder()
      private Builder() {}
      
      private static Builder create() {
        Builder builder = new Builder();
        // Starts from a new instance, not the default instance, so setters never write into the
        // shared default.
        builder.result = new com.garmin.proto.generated.RequestTypesProto.ServiceRequest();
        return builder;
      }
      
      protected com.garmin.proto.generated.RequestTypesProto.ServiceRequest internalGetResult() {
        return result;
      }
      
      /**
       * Replaces the result with a new empty instance instead of resetting fields one by one; the
       * null check refuses to revive a builder that has already built.
       */
      public Builder clear() {
        if (result == null) {
          throw new IllegalStateException(
            "Cannot call clear() after build().");
        }
        result = new com.garmin.proto.generated.RequestTypesProto.ServiceRequest();
        return this;
      }
      
      /**
       * Copies by merging the current result into a new builder, so the clone and this builder
       * change independently afterwards; it reads result, so it needs a builder that has not yet
       * built.
       */
      public Builder clone() {
        return create().mergeFrom(result);
      }
      
      public com.garmin.proto.generated.RequestTypesProto.ServiceRequest getDefaultInstanceForType() {
        return com.garmin.proto.generated.RequestTypesProto.ServiceRequest.getDefaultInstance();
      }
      
      public boolean isInitialized() {
        return result.isInitialized();
      }
      /**
       * When result is already null the initialization check is skipped and buildPartial reports
       * the repeated build. An incomplete nested message raises UninitializedMessageException
       * here, whereas buildPartial returns whatever has been set.
       */
      public com.garmin.proto.generated.RequestTypesProto.ServiceRequest build() {
        if (result != null && !isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return buildPartial();
      }
      
      /**
       * Called only from the static parse methods on a fresh builder, so result is non-null here.
       * The failure is converted to InvalidProtocolBufferException, so callers get one checked
       * exception type for bad input.
       */
      private com.garmin.proto.generated.RequestTypesProto.ServiceRequest buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        if (!isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return buildPartial();
      }
      
      /**
       * Hands over the instance itself rather than a copy, then drops the builder's reference,
       * which keeps later setter calls on this builder from changing the returned message.
       */
      public com.garmin.proto.generated.RequestTypesProto.ServiceRequest buildPartial() {
        if (result == null) {
          throw new IllegalStateException(
            "build() has already been called on this Builder.");
        }
        com.garmin.proto.generated.RequestTypesProto.ServiceRequest returnMe = result;
        result = null;
        return returnMe;
      }
      
      public Builder mergeFrom(com.garmin.proto.generated.RequestTypesProto.ServiceRequest other) {
        // Reference check against the shared empty instance: merging it would change nothing, so
        // the method returns at once.
        if (other == com.garmin.proto.generated.RequestTypesProto.ServiceRequest.getDefaultInstance()) return this;
        // Scalars present in other overwrite this builder's values, while present sub-messages are
        // merged through the mergeX methods; fields absent in other leave this builder untouched.
        if (other.hasSequenceNum()) {
          setSequenceNum(other.getSequenceNum());
        }
        if (other.hasCountryCode()) {
          setCountryCode(other.getCountryCode());
        }
        if (other.hasRemoveMarkup()) {
          setRemoveMarkup(other.getRemoveMarkup());
        }
        if (other.hasAuthRequest()) {
          mergeAuthRequest(other.getAuthRequest());
        }
        if (other.hasGoFetchRequest()) {
          mergeGoFetchRequest(other.getGoFetchRequest());
        }
        if (other.hasMygarminAccountRequest()) {
          mergeMygarminAccountRequest(other.getMygarminAccountRequest());
        }
        if (other.hasTrackerRequest()) {
          mergeTrackerRequest(other.getTrackerRequest());
        }
        if (other.hasDeviceAccountAuthRequest()) {
          mergeDeviceAccountAuthRequest(other.getDeviceAccountAuthRequest());
        }
        return this;
      }
      
      /**
       * Reads tags until end of input and dispatches on the full tag, which packs field number and
       * wire type as field << 3 | type. For example, 8 is field 1 as a varint (1 << 3 | 0), 18 is
       * field 2 length-delimited (2 << 3 | 2), and 378 is field 47 length-delimited (47 << 3 | 2).
       * A known field number arriving with another wire type falls into default and is treated as
       * unknown.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of input, which ends a top-level parse normally.
            case 0:
              return this;
            default: {
              // Unknown or mismatched fields are skipped by parseUnknownField; a false return
              // means an end-group tag was read, which ends this message when it is being read as
              // a group.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            case 8: {
              // If a scalar field appears more than once in the input, each occurrence overwrites
              // the previous one, so the last value wins.
              setSequenceNum(input.readUInt32());
              break;
            }
            case 18: {
              setCountryCode(input.readString());
              break;
            }
            case 24: {
              setRemoveMarkup(input.readBool());
              break;
            }
            case 378: {
              // The sub-builder is seeded with any value already present, so a sub-message that
              // appears twice in the input is merged rather than replaced. buildPartial is used
              // because initialization is checked once, by buildParsed, after the whole input is
              // read.
              com.garmin.proto.generated.Auth.AuthRequest.Builder subBuilder = com.garmin.proto.generated.Auth.AuthRequest.newBuilder();
              if (hasAuthRequest()) {
                subBuilder.mergeFrom(getAuthRequest());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setAuthRequest(subBuilder.buildPartial());
              break;
            }
            // Same merge-on-repeat pattern for field 68; 546 is 68 << 3 | 2.
            case 546: {
              com.garmin.proto.generated.GoFetchProto.GoFetchRequest.Builder subBuilder = com.garmin.proto.generated.GoFetchProto.GoFetchRequest.newBuilder();
              if (hasGoFetchRequest()) {
                subBuilder.mergeFrom(getGoFetchRequest());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setGoFetchRequest(subBuilder.buildPartial());
              break;
            }
            // Same pattern for field 71; 570 is 71 << 3 | 2.
            case 570: {
              com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest.Builder subBuilder = com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest.newBuilder();
              if (hasMygarminAccountRequest()) {
                subBuilder.mergeFrom(getMygarminAccountRequest());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setMygarminAccountRequest(subBuilder.buildPartial());
              break;
            }
            // Same pattern for field 72; 578 is 72 << 3 | 2.
            case 578: {
              com.garmin.proto.generated.TrackerProto.TrackerRequest.Builder subBuilder = com.garmin.proto.generated.TrackerProto.TrackerRequest.newBuilder();
              if (hasTrackerRequest()) {
                subBuilder.mergeFrom(getTrackerRequest());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setTrackerRequest(subBuilder.buildPartial());
              break;
            }
            // Same pattern for field 86; 690 is 86 << 3 | 2.
            case 690: {
              com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeRequest.Builder subBuilder = com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeRequest.newBuilder();
              if (hasDeviceAccountAuthRequest()) {
                subBuilder.mergeFrom(getDeviceAccountAuthRequest());
              }
              input.readMessage(subBuilder, extensionRegistry);
              setDeviceAccountAuthRequest(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      
      // optional uint32 sequence_num = 1;
      public boolean hasSequenceNum() {
        // The builder's accessors read straight from result, so they reflect every setter call
        // made so far.
        return result.hasSequenceNum();
      }
      public int getSequenceNum() {
        return result.getSequenceNum();
      }
      /**
       * No range check is applied. The Java int is written as an unsigned 32-bit varint, so a
       * negative value encodes as its unsigned equivalent.
       */
      public Builder setSequenceNum(int value) {
        result.hasSequenceNum = true;
        result.sequenceNum_ = value;
        return this;
      }
      /**
       * Clearing resets both the flag and the value, so writeTo omits the field and the getter
       * returns 0 again.
       */
      public Builder clearSequenceNum() {
        result.hasSequenceNum = false;
        result.sequenceNum_ = 0;
        return this;
      }
      
      // optional string country_code = 2;
      public boolean hasCountryCode() {
        return result.hasCountryCode();
      }
      public java.lang.String getCountryCode() {
        return result.getCountryCode();
      }
      /**
       * Null is rejected with NullPointerException before any state changes, so a failed call
       * leaves the field as it was.
       */
      public Builder setCountryCode(java.lang.String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasCountryCode = true;
        result.countryCode_ = value;
        return this;
      }
      public Builder clearCountryCode() {
        result.hasCountryCode = false;
        // The reset value is taken from the default instance, so a cleared field reads the same as
        // one that was never set.
        result.countryCode_ = com.garmin.proto.generated.RequestTypesProto.ServiceRequest.getDefaultInstance().getCountryCode();
        return this;
      }
      
      // optional bool remove_markup = 3;
      public boolean hasRemoveMarkup() {
        return result.hasRemoveMarkup();
      }
      public boolean getRemoveMarkup() {
        return result.getRemoveMarkup();
      }
      public Builder setRemoveMarkup(boolean value) {
        result.hasRemoveMarkup = true;
        result.removeMarkup_ = value;
        return this;
      }
      public Builder clearRemoveMarkup() {
        result.hasRemoveMarkup = false;
        result.removeMarkup_ = false;
        return this;
      }
      
      // optional AuthRequest auth_request = 47;
      public boolean hasAuthRequest() {
        return result.hasAuthRequest();
      }
      public com.garmin.proto.generated.Auth.AuthRequest getAuthRequest() {
        return result.getAuthRequest();
      }
      /**
       * The value is stored by reference as given. An uninitialized sub-message is accepted here
       * and is only rejected later, by build or buildParsed.
       */
      public Builder setAuthRequest(com.garmin.proto.generated.Auth.AuthRequest value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasAuthRequest = true;
        result.authRequest_ = value;
        return this;
      }
      /**
       * Unlike the value overload, this calls build on the sub-builder, so an incomplete
       * sub-message throws at this point rather than at the outer build.
       */
      public Builder setAuthRequest(com.garmin.proto.generated.Auth.AuthRequest.Builder builderForValue) {
        result.hasAuthRequest = true;
        result.authRequest_ = builderForValue.build();
        return this;
      }
      /**
       * Merges only when a non-default value is already present; otherwise the incoming value is
       * stored by reference. The merged sub-message is made with buildPartial, so no
       * initialization check happens here.
       */
      public Builder mergeAuthRequest(com.garmin.proto.generated.Auth.AuthRequest value) {
        if (result.hasAuthRequest() &&
            result.authRequest_ != com.garmin.proto.generated.Auth.AuthRequest.getDefaultInstance()) {
          result.authRequest_ =
            com.garmin.proto.generated.Auth.AuthRequest.newBuilder(result.authRequest_).mergeFrom(value).buildPartial();
        } else {
          result.authRequest_ = value;
        }
        result.hasAuthRequest = true;
        return this;
      }
      /**
       * Resets to the default instance, not null, so getAuthRequest keeps returning a usable
       * object.
       */
      public Builder clearAuthRequest() {
        result.hasAuthRequest = false;
        result.authRequest_ = com.garmin.proto.generated.Auth.AuthRequest.getDefaultInstance();
        return this;
      }
      
      // optional GoFetchRequest go_fetch_request = 68;
      public boolean hasGoFetchRequest() {
        return result.hasGoFetchRequest();
      }
      public com.garmin.proto.generated.GoFetchProto.GoFetchRequest getGoFetchRequest() {
        return result.getGoFetchRequest();
      }
      public Builder setGoFetchRequest(com.garmin.proto.generated.GoFetchProto.GoFetchRequest value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasGoFetchRequest = true;
        result.goFetchRequest_ = value;
        return this;
      }
      public Builder setGoFetchRequest(com.garmin.proto.generated.GoFetchProto.GoFetchRequest.Builder builderForValue) {
        result.hasGoFetchRequest = true;
        result.goFetchRequest_ = builderForValue.build();
        return this;
      }
      /**
       * Same rule as mergeAuthRequest: merge into an existing non-default value, otherwise store
       * the given one.
       */
      public Builder mergeGoFetchRequest(com.garmin.proto.generated.GoFetchProto.GoFetchRequest value) {
        if (result.hasGoFetchRequest() &&
            result.goFetchRequest_ != com.garmin.proto.generated.GoFetchProto.GoFetchRequest.getDefaultInstance()) {
          result.goFetchRequest_ =
            com.garmin.proto.generated.GoFetchProto.GoFetchRequest.newBuilder(result.goFetchRequest_).mergeFrom(value).buildPartial();
        } else {
          result.goFetchRequest_ = value;
        }
        result.hasGoFetchRequest = true;
        return this;
      }
      public Builder clearGoFetchRequest() {
        result.hasGoFetchRequest = false;
        result.goFetchRequest_ = com.garmin.proto.generated.GoFetchProto.GoFetchRequest.getDefaultInstance();
        return this;
      }
      
      // optional MyGarminAccountRequest mygarmin_account_request = 71;
      public boolean hasMygarminAccountRequest() {
        return result.hasMygarminAccountRequest();
      }
      public com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest getMygarminAccountRequest() {
        return result.getMygarminAccountRequest();
      }
      public Builder setMygarminAccountRequest(com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasMygarminAccountRequest = true;
        result.mygarminAccountRequest_ = value;
        return this;
      }
      public Builder setMygarminAccountRequest(com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest.Builder builderForValue) {
        result.hasMygarminAccountRequest = true;
        result.mygarminAccountRequest_ = builderForValue.build();
        return this;
      }
      /**
       * Same merge-or-replace rule, keyed on presence and on the reference check against the
       * default instance.
       */
      public Builder mergeMygarminAccountRequest(com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest value) {
        if (result.hasMygarminAccountRequest() &&
            result.mygarminAccountRequest_ != com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest.getDefaultInstance()) {
          result.mygarminAccountRequest_ =
            com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest.newBuilder(result.mygarminAccountRequest_).mergeFrom(value).buildPartial();
        } else {
          result.mygarminAccountRequest_ = value;
        }
        result.hasMygarminAccountRequest = true;
        return this;
      }
      public Builder clearMygarminAccountRequest() {
        result.hasMygarminAccountRequest = false;
        result.mygarminAccountRequest_ = com.garmin.proto.generated.MyGarminAccount.MyGarminAccountRequest.getDefaultInstance();
        return this;
      }
      
      // optional TrackerRequest tracker_request = 72;
      public boolean hasTrackerRequest() {
        return result.hasTrackerRequest();
      }
      public com.garmin.proto.generated.TrackerProto.TrackerRequest getTrackerRequest() {
        return result.getTrackerRequest();
      }
      public Builder setTrackerRequest(com.garmin.proto.generated.TrackerProto.TrackerRequest value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasTrackerRequest = true;
        result.trackerRequest_ = value;
        return this;
      }
      public Builder setTrackerRequest(com.garmin.proto.generated.TrackerProto.TrackerRequest.Builder builderForValue) {
        result.hasTrackerRequest = true;
        result.trackerRequest_ = builderForValue.build();
        return this;
      }
      /**
       * Same merge-or-replace rule; a present value that is the default instance is replaced
       * rather than merged.
       */
      public Builder mergeTrackerRequest(com.garmin.proto.generated.TrackerProto.TrackerRequest value) {
        if (result.hasTrackerRequest() &&
            result.trackerRequest_ != com.garmin.proto.generated.TrackerProto.TrackerRequest.getDefaultInstance()) {
          result.trackerRequest_ =
            com.garmin.proto.generated.TrackerProto.TrackerRequest.newBuilder(result.trackerRequest_).mergeFrom(value).buildPartial();
        } else {
          result.trackerRequest_ = value;
        }
        result.hasTrackerRequest = true;
        return this;
      }
      public Builder clearTrackerRequest() {
        result.hasTrackerRequest = false;
        result.trackerRequest_ = com.garmin.proto.generated.TrackerProto.TrackerRequest.getDefaultInstance();
        return this;
      }
      
      // optional DeviceAccountAuthorizeRequest device_account_auth_request = 86;
      public boolean hasDeviceAccountAuthRequest() {
        return result.hasDeviceAccountAuthRequest();
      }
      public com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeRequest getDeviceAccountAuthRequest() {
        return result.getDeviceAccountAuthRequest();
      }
      public Builder setDeviceAccountAuthRequest(com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeRequest value) {
        if (value == null) {
          throw new NullPointerException();
        }
        result.hasDeviceAccountAuthRequest = true;
        result.deviceAccountAuthRequest_ = value;
        return this;
      }
      public Builder setDeviceAccountAuthRequest(com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeRequest.Builder builderForValue) {
        result.hasDeviceAccountAuthRequest = true;
        result.deviceAccountAuthRequest_ = builderForValue.build();
        return this;
      }
      /**
       * Same merge-or-replace rule as the other nested fields; the presence flag is set in both
       * branches.
       */
      public Builder mergeDeviceAccountAuthRequest(com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeRequest value) {
        if (result.hasDeviceAccountAuthRequest() &&
            result.deviceAccountAuthRequest_ != com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeRequest.getDefaultInstance()) {
          result.deviceAccountAuthRequest_ =
            com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeRequest.newBuilder(result.deviceAccountAuthRequest_).mergeFrom(value).buildPartial();
        } else {
          result.deviceAccountAuthRequest_ = value;
        }
        result.hasDeviceAccountAuthRequest = true;
        return this;
      }
      public Builder clearDeviceAccountAuthRequest() {
        result.hasDeviceAccountAuthRequest = false;
        result.deviceAccountAuthRequest_ = com.garmin.proto.generated.DeviceAccountAuth.DeviceAccountAuthorizeRequest.getDefaultInstance();
        return this;
      }
    }
    
    static {
      // Calling the outer class's empty static method makes Java initialize that class before
      // ServiceRequest is used, because a static method call triggers class initialization.
      com.garmin.proto.generated.RequestTypesProto.internalForceInit();
    }
  }
  
  /**
   * Has no body; calling it only triggers initialization of the outer class.
   */
  public static void internalForceInit() {}
}
