package com.allelor.sdk.net.request;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class RequestProtos {

  private static Descriptors.Descriptor internal_static_com_allelor_sdk_proto_RequestReq_descriptor;

  private static GeneratedMessage.FieldAccessorTable internal_static_com_allelor_sdk_proto_RequestReq_fieldAccessorTable;

  private static Descriptors.Descriptor internal_static_com_allelor_sdk_proto_RequestRes_descriptor;

  private static GeneratedMessage.FieldAccessorTable internal_static_com_allelor_sdk_proto_RequestRes_fieldAccessorTable;

  private RequestProtos() {}

  public static void registerAllExtensions(ExtensionRegistry registry) {
  }

  public interface RequestReqOrBuilder extends MessageOrBuilder {

    boolean hasTransID();

    String getTransID();

    boolean hasVersionCode();

    String getVersionCode();

    boolean hasVersionName();

    String getVersionName();

    boolean hasToken();

    String getToken();

    boolean hasChannel();

    int getChannel();

    boolean hasBody();

    ByteString getBody();
  }

  public static final class RequestReq extends GeneratedMessage implements RequestReqOrBuilder {

    private static final RequestReq defaultInstance;

    static {
      defaultInstance = new RequestReq(true);
      defaultInstance.initFields();
    }

    public static final int TRANSID_FIELD_NUMBER = 1;

    public static final int VERSIONCODE_FIELD_NUMBER = 2;

    public static final int VERSIONNAME_FIELD_NUMBER = 3;

    public static final int TOKEN_FIELD_NUMBER = 4;

    public static final int CHANNEL_FIELD_NUMBER = 5;

    public static final int BODY_FIELD_NUMBER = 6;

    private static final long serialVersionUID = 0L;

    private int bitField0_;

    private Object transID_;

    private Object versionCode_;

    private Object versionName_;

    private Object token_;

    private int channel_;

    private ByteString body_;

    private byte memoizedIsInitialized = -1;

    private int memoizedSerializedSize = -1;

    private RequestReq(Builder builder) {
      super(builder);
    }

    private RequestReq(boolean noInit) {}

    public static RequestReq getDefaultInstance() {
      return defaultInstance;
    }

    public RequestReq getDefaultInstanceForType() {
      return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return RequestProtos.internal_static_com_allelor_sdk_proto_RequestReq_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return RequestProtos.internal_static_com_allelor_sdk_proto_RequestReq_fieldAccessorTable;
    }

    public boolean hasTransID() {
      return (this.bitField0_ & 0x1) == 1;
    }

    public String getTransID() {
      Object ref = transID_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          transID_ = s;
        }
        return s;
      }
    }

    private ByteString getTransIDBytes() {
      Object ref = transID_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        transID_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public boolean hasVersionCode() {
      return (this.bitField0_ & 0x2) == 2;
    }

    public String getVersionCode() {
      Object ref = versionCode_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          versionCode_ = s;
        }
        return s;
      }
    }

    private ByteString getVersionCodeBytes() {
      Object ref = versionCode_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        versionCode_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public boolean hasVersionName() {
      return (this.bitField0_ & 0x4) == 4;
    }

    public String getVersionName() {
      Object ref = versionName_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          versionName_ = s;
        }
        return s;
      }
    }

    private ByteString getVersionNameBytes() {
      Object ref = versionName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        versionName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public boolean hasToken() {
      return (this.bitField0_ & 0x8) == 8;
    }

    public String getToken() {
      Object ref = token_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          token_ = s;
        }
        return s;
      }
    }

    private ByteString getTokenBytes() {
      Object ref = token_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        token_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public boolean hasChannel() {
      return (this.bitField0_ & 0x10) == 16;
    }

    public int getChannel() {
      return this.channel_;
    }

    public boolean hasBody() {
      return (this.bitField0_ & 0x20) == 32;
    }

    public ByteString getBody() {
      return this.body_;
    }

    private void initFields() {
      this.transID_ = "";
      this.versionCode_ = "";
      this.versionName_ = "";
      this.token_ = "";
      this.channel_ = 0;
      this.body_ = ByteString.EMPTY;
    }

    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1 ? true : false;
      if (!hasTransID()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      getSerializedSize();
      if ((this.bitField0_ & 0x1) == 1) {
        output.writeBytes(1, getTransIDBytes());
      }
      if ((this.bitField0_ & 0x2) == 2) {
        output.writeBytes(2, getVersionCodeBytes());
      }
      if ((this.bitField0_ & 0x4) == 4) {
        output.writeBytes(3, getVersionNameBytes());
      }
      if ((this.bitField0_ & 0x8) == 8) {
        output.writeBytes(4, getTokenBytes());
      }
      if ((this.bitField0_ & 0x10) == 16) {
        output.writeInt32(5, this.channel_);
      }
      if ((this.bitField0_ & 0x20) == 32) {
        output.writeBytes(6, this.body_);
      }
      getUnknownFields().writeTo(output);
    }

    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if ((this.bitField0_ & 0x1) == 1) {
        size += CodedOutputStream.computeBytesSize(1, getTransIDBytes());
      }
      if ((this.bitField0_ & 0x2) == 2) {
        size += CodedOutputStream.computeBytesSize(2, getVersionCodeBytes());
      }
      if ((this.bitField0_ & 0x4) == 4) {
        size += CodedOutputStream.computeBytesSize(3, getVersionNameBytes());
      }
      if ((this.bitField0_ & 0x8) == 8) {
        size += CodedOutputStream.computeBytesSize(4, getTokenBytes());
      }
      if ((this.bitField0_ & 0x10) == 16) {
        size += CodedOutputStream.computeInt32Size(5, this.channel_);
      }
      if ((this.bitField0_ & 0x20) == 32) {
        size += CodedOutputStream.computeBytesSize(6, this.body_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    protected Object writeReplace() throws ObjectStreamException {
      return super.writeReplace();
    }

    public static RequestReq parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }

    public static RequestReq parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
    }

    public static RequestReq parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }

    public static RequestReq parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
    }

    public static RequestReq parseFrom(InputStream input) throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }

    public static RequestReq parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
    }

    public static RequestReq parseDelimitedFrom(InputStream input) throws IOException {
      Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
    }

    public static RequestReq parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
    }

    public static RequestReq parseFrom(CodedInputStream input) throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }

    public static RequestReq parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
    }

    public static Builder newBuilder() {
      return Builder.create();
    }

    public Builder newBuilderForType() {
      return newBuilder();
    }

    public static Builder newBuilder(RequestReq prototype) {
      return newBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
      return newBuilder(this);
    }

    protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    public static final class Builder extends GeneratedMessage.Builder<RequestReq.Builder> implements RequestProtos.RequestReqOrBuilder {

      private int bitField0_;

      private Object transID_ = "";

      private Object versionCode_ = "";

      private Object versionName_ = "";

      private Object token_ = "";

      private int channel_;

      private ByteString body_ = ByteString.EMPTY;

      public static final Descriptors.Descriptor getDescriptor() {
        return RequestProtos.internal_static_com_allelor_sdk_proto_RequestReq_descriptor;
      }

      protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return RequestProtos.internal_static_com_allelor_sdk_proto_RequestReq_fieldAccessorTable;
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (RequestReq.alwaysUseFieldBuilders) {
        }
      }

      private static Builder create() {
        return new Builder();
      }

      public Builder clear() {
        super.clear();
        this.transID_ = "";
        this.bitField0_ &= ~0x1;
        this.versionCode_ = "";
        this.bitField0_ &= ~0x2;
        this.versionName_ = "";
        this.bitField0_ &= ~0x4;
        this.token_ = "";
        this.bitField0_ &= ~0x8;
        this.channel_ = 0;
        this.bitField0_ &= ~0x10;
        this.body_ = ByteString.EMPTY;
        this.bitField0_ &= ~0x20;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor getDescriptorForType() {
        return RequestProtos.RequestReq.getDescriptor();
      }

      public RequestProtos.RequestReq getDefaultInstanceForType() {
        return RequestProtos.RequestReq.getDefaultInstance();
      }

      public RequestProtos.RequestReq build() {
        RequestProtos.RequestReq result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      private RequestProtos.RequestReq buildParsed() throws InvalidProtocolBufferException {
        RequestProtos.RequestReq result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
        }
        return result;
      }

      public RequestProtos.RequestReq buildPartial() {
        RequestProtos.RequestReq result = new RequestProtos.RequestReq(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if ((from_bitField0_ & 0x1) == 1) {
          to_bitField0_ |= 1;
        }
        result.transID_ = this.transID_;
        if ((from_bitField0_ & 0x2) == 2) {
          to_bitField0_ |= 2;
        }
        result.versionCode_ = this.versionCode_;
        if ((from_bitField0_ & 0x4) == 4) {
          to_bitField0_ |= 4;
        }
        result.versionName_ = this.versionName_;
        if ((from_bitField0_ & 0x8) == 8) {
          to_bitField0_ |= 8;
        }
        result.token_ = this.token_;
        if ((from_bitField0_ & 0x10) == 16) {
          to_bitField0_ |= 16;
        }
        result.channel_ = this.channel_;
        if ((from_bitField0_ & 0x20) == 32) {
          to_bitField0_ |= 32;
        }
        result.body_ = this.body_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof RequestProtos.RequestReq) {
          return mergeFrom((RequestProtos.RequestReq) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(RequestProtos.RequestReq other) {
        if (other == RequestProtos.RequestReq.getDefaultInstance()) {
          return this;
        }
        if (other.hasTransID()) {
          setTransID(other.getTransID());
        }
        if (other.hasVersionCode()) {
          setVersionCode(other.getVersionCode());
        }
        if (other.hasVersionName()) {
          setVersionName(other.getVersionName());
        }
        if (other.hasToken()) {
          setToken(other.getToken());
        }
        if (other.hasChannel()) {
          setChannel(other.getChannel());
        }
        if (other.hasBody()) {
          setBody(other.getBody());
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      public final boolean isInitialized() {
        if (!hasTransID()) return false;
        return true;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch(tag) {
          case 0: {
            this.setUnknownFields(unknownFields.build());
            onChanged();
            return this;
          }
          default: {
            if (!unknownFields.mergeFieldFrom(tag, input)) {
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            }
            break;
          }
          case 10: {
            this.bitField0_ |= 1;
            this.transID_ = input.readBytes();
            break;
          }
          case 18: {
            this.bitField0_ |= 2;
            this.versionCode_ = input.readBytes();
            break;
          }
          case 26: {
            this.bitField0_ |= 4;
            this.versionName_ = input.readBytes();
            break;
          }
          case 34: {
            this.bitField0_ |= 8;
            this.token_ = input.readBytes();
            break;
          }
          case 40: {
            this.bitField0_ |= 16;
            this.channel_ = input.readInt32();
            break;
          }
          case 50: {
            this.bitField0_ |= 32;
            this.body_ = input.readBytes();
            break;
          }
          }
        }
      }

      public boolean hasTransID() {
        return (this.bitField0_ & 0x1) == 1;
      }

      public String getTransID() {
        Object ref = transID_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          transID_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }

      public Builder setTransID(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        this.bitField0_ |= 1;
        transID_ = value;
        onChanged();
        return this;
      }

      public Builder clearTransID() {
        this.bitField0_ &= ~0x1;
        transID_ = RequestProtos.RequestReq.getDefaultInstance().getTransID();
        onChanged();
        return this;
      }

      void setTransID(ByteString value) {
        this.bitField0_ |= 1;
        transID_ = value;
        onChanged();
      }

      public boolean hasVersionCode() {
        return (this.bitField0_ & 0x2) == 2;
      }

      public String getVersionCode() {
        Object ref = versionCode_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          versionCode_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }

      public Builder setVersionCode(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        this.bitField0_ |= 2;
        versionCode_ = value;
        onChanged();
        return this;
      }

      public Builder clearVersionCode() {
        this.bitField0_ &= ~0x2;
        versionCode_ = RequestProtos.RequestReq.getDefaultInstance().getVersionCode();
        onChanged();
        return this;
      }

      void setVersionCode(ByteString value) {
        this.bitField0_ |= 2;
        versionCode_ = value;
        onChanged();
      }

      public boolean hasVersionName() {
        return (this.bitField0_ & 0x4) == 4;
      }

      public String getVersionName() {
        Object ref = versionName_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          versionName_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }

      public Builder setVersionName(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        this.bitField0_ |= 4;
        versionName_ = value;
        onChanged();
        return this;
      }

      public Builder clearVersionName() {
        this.bitField0_ &= ~0x4;
        versionName_ = RequestProtos.RequestReq.getDefaultInstance().getVersionName();
        onChanged();
        return this;
      }

      void setVersionName(ByteString value) {
        this.bitField0_ |= 4;
        versionName_ = value;
        onChanged();
      }

      public boolean hasToken() {
        return (this.bitField0_ & 0x8) == 8;
      }

      public String getToken() {
        Object ref = token_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          token_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }

      public Builder setToken(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        this.bitField0_ |= 8;
        token_ = value;
        onChanged();
        return this;
      }

      public Builder clearToken() {
        this.bitField0_ &= ~0x8;
        token_ = RequestProtos.RequestReq.getDefaultInstance().getToken();
        onChanged();
        return this;
      }

      void setToken(ByteString value) {
        this.bitField0_ |= 8;
        token_ = value;
        onChanged();
      }

      public boolean hasChannel() {
        return (this.bitField0_ & 0x10) == 16;
      }

      public int getChannel() {
        return this.channel_;
      }

      public Builder setChannel(int value) {
        this.bitField0_ |= 16;
        this.channel_ = value;
        onChanged();
        return this;
      }

      public Builder clearChannel() {
        this.bitField0_ &= ~0x10;
        this.channel_ = 0;
        onChanged();
        return this;
      }

      public boolean hasBody() {
        return (this.bitField0_ & 0x20) == 32;
      }

      public ByteString getBody() {
        return this.body_;
      }

      public Builder setBody(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        this.bitField0_ |= 32;
        this.body_ = value;
        onChanged();
        return this;
      }

      public Builder clearBody() {
        this.bitField0_ &= ~0x20;
        this.body_ = RequestProtos.RequestReq.getDefaultInstance().getBody();
        onChanged();
        return this;
      }
    }
  }

  public interface RequestResOrBuilder extends MessageOrBuilder {

    boolean hasType();

    int getType();

    boolean hasToken();

    String getToken();

    boolean hasBody();

    ByteString getBody();
  }

  public static final class RequestRes extends GeneratedMessage implements RequestResOrBuilder {

    private static final RequestRes defaultInstance;

    static {
      defaultInstance = new RequestRes(true);
      defaultInstance.initFields();
    }

    public static final int TYPE_FIELD_NUMBER = 1;

    public static final int TOKEN_FIELD_NUMBER = 2;

    public static final int BODY_FIELD_NUMBER = 3;

    private static final long serialVersionUID = 0L;

    private int bitField0_;

    private int type_;

    private Object token_;

    private ByteString body_;

    private byte memoizedIsInitialized = -1;

    private int memoizedSerializedSize = -1;

    private RequestRes(Builder builder) {
      super(builder);
    }

    private RequestRes(boolean noInit) {}

    public static RequestRes getDefaultInstance() {
      return defaultInstance;
    }

    public RequestRes getDefaultInstanceForType() {
      return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
      return RequestProtos.internal_static_com_allelor_sdk_proto_RequestRes_descriptor;
    }

    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
      return RequestProtos.internal_static_com_allelor_sdk_proto_RequestRes_fieldAccessorTable;
    }

    public boolean hasType() {
      return (this.bitField0_ & 0x1) == 1;
    }

    public int getType() {
      return this.type_;
    }

    public boolean hasToken() {
      return (this.bitField0_ & 0x2) == 2;
    }

    public String getToken() {
      Object ref = token_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          token_ = s;
        }
        return s;
      }
    }

    private ByteString getTokenBytes() {
      Object ref = token_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        token_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public boolean hasBody() {
      return (this.bitField0_ & 0x4) == 4;
    }

    public ByteString getBody() {
      return this.body_;
    }

    private void initFields() {
      this.type_ = 0;
      this.token_ = "";
      this.body_ = ByteString.EMPTY;
    }

    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1 ? true : false;
      if (!hasType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      getSerializedSize();
      if ((this.bitField0_ & 0x1) == 1) {
        output.writeInt32(1, this.type_);
      }
      if ((this.bitField0_ & 0x2) == 2) {
        output.writeBytes(2, getTokenBytes());
      }
      if ((this.bitField0_ & 0x4) == 4) {
        output.writeBytes(3, this.body_);
      }
      getUnknownFields().writeTo(output);
    }

    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if ((this.bitField0_ & 0x1) == 1) {
        size += CodedOutputStream.computeInt32Size(1, this.type_);
      }
      if ((this.bitField0_ & 0x2) == 2) {
        size += CodedOutputStream.computeBytesSize(2, getTokenBytes());
      }
      if ((this.bitField0_ & 0x4) == 4) {
        size += CodedOutputStream.computeBytesSize(3, this.body_);
      }
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    protected Object writeReplace() throws ObjectStreamException {
      return super.writeReplace();
    }

    public static RequestRes parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }

    public static RequestRes parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
    }

    public static RequestRes parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }

    public static RequestRes parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
    }

    public static RequestRes parseFrom(InputStream input) throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }

    public static RequestRes parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
    }

    public static RequestRes parseDelimitedFrom(InputStream input) throws IOException {
      Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input) ? builder.buildParsed() : null;
    }

    public static RequestRes parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input, extensionRegistry) ? builder.buildParsed() : null;
    }

    public static RequestRes parseFrom(CodedInputStream input) throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }

    public static RequestRes parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
    }

    public static Builder newBuilder() {
      return Builder.create();
    }

    public Builder newBuilderForType() {
      return newBuilder();
    }

    public static Builder newBuilder(RequestRes prototype) {
      return newBuilder().mergeFrom(prototype);
    }

    public Builder toBuilder() {
      return newBuilder(this);
    }

    protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }

    public static final class Builder extends GeneratedMessage.Builder<RequestRes.Builder> implements RequestProtos.RequestResOrBuilder {

      private int bitField0_;

      private int type_;

      private Object token_ = "";

      private ByteString body_ = ByteString.EMPTY;

      public static final Descriptors.Descriptor getDescriptor() {
        return RequestProtos.internal_static_com_allelor_sdk_proto_RequestRes_descriptor;
      }

      protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        return RequestProtos.internal_static_com_allelor_sdk_proto_RequestRes_fieldAccessorTable;
      }

      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
        if (RequestRes.alwaysUseFieldBuilders) {
        }
      }

      private static Builder create() {
        return new Builder();
      }

      public Builder clear() {
        super.clear();
        this.type_ = 0;
        this.bitField0_ &= ~0x1;
        this.token_ = "";
        this.bitField0_ &= ~0x2;
        this.body_ = ByteString.EMPTY;
        this.bitField0_ &= ~0x4;
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor getDescriptorForType() {
        return RequestProtos.RequestRes.getDescriptor();
      }

      public RequestProtos.RequestRes getDefaultInstanceForType() {
        return RequestProtos.RequestRes.getDefaultInstance();
      }

      public RequestProtos.RequestRes build() {
        RequestProtos.RequestRes result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      private RequestProtos.RequestRes buildParsed() throws InvalidProtocolBufferException {
        RequestProtos.RequestRes result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
        }
        return result;
      }

      public RequestProtos.RequestRes buildPartial() {
        RequestProtos.RequestRes result = new RequestProtos.RequestRes(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if ((from_bitField0_ & 0x1) == 1) {
          to_bitField0_ |= 1;
        }
        result.type_ = this.type_;
        if ((from_bitField0_ & 0x2) == 2) {
          to_bitField0_ |= 2;
        }
        result.token_ = this.token_;
        if ((from_bitField0_ & 0x4) == 4) {
          to_bitField0_ |= 4;
        }
        result.body_ = this.body_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof RequestProtos.RequestRes) {
          return mergeFrom((RequestProtos.RequestRes) other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(RequestProtos.RequestRes other) {
        if (other == RequestProtos.RequestRes.getDefaultInstance()) {
          return this;
        }
        if (other.hasType()) {
          setType(other.getType());
        }
        if (other.hasToken()) {
          setToken(other.getToken());
        }
        if (other.hasBody()) {
          setBody(other.getBody());
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      public final boolean isInitialized() {
        if (!hasType()) return false;
        return true;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch(tag) {
          case 0: {
            this.setUnknownFields(unknownFields.build());
            onChanged();
            return this;
          }
          default: {
            if (!unknownFields.mergeFieldFrom(tag, input)) {
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            }
            break;
          }
          case 8: {
            this.bitField0_ |= 1;
            this.type_ = input.readInt32();
            break;
          }
          case 18: {
            this.bitField0_ |= 2;
            this.token_ = input.readBytes();
            break;
          }
          case 26: {
            this.bitField0_ |= 4;
            this.body_ = input.readBytes();
            break;
          }
          }
        }
      }

      public boolean hasType() {
        return (this.bitField0_ & 0x1) == 1;
      }

      public int getType() {
        return this.type_;
      }

      public Builder setType(int value) {
        this.bitField0_ |= 1;
        this.type_ = value;
        onChanged();
        return this;
      }

      public Builder clearType() {
        this.bitField0_ &= ~0x1;
        this.type_ = 0;
        onChanged();
        return this;
      }

      public boolean hasToken() {
        return (this.bitField0_ & 0x2) == 2;
      }

      public String getToken() {
        Object ref = token_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          token_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }

      public Builder setToken(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        this.bitField0_ |= 2;
        token_ = value;
        onChanged();
        return this;
      }

      public Builder clearToken() {
        this.bitField0_ &= ~0x2;
        token_ = RequestProtos.RequestRes.getDefaultInstance().getToken();
        onChanged();
        return this;
      }

      void setToken(ByteString value) {
        this.bitField0_ |= 2;
        token_ = value;
        onChanged();
      }

      public boolean hasBody() {
        return (this.bitField0_ & 0x4) == 4;
      }

      public ByteString getBody() {
        return this.body_;
      }

      public Builder setBody(ByteString value) {
        if (value == null) {
          throw new NullPointerException();
        }
        this.bitField0_ |= 4;
        this.body_ = value;
        onChanged();
        return this;
      }

      public Builder clearBody() {
        this.bitField0_ &= ~0x4;
        this.body_ = RequestProtos.RequestRes.getDefaultInstance().getBody();
        onChanged();
        return this;
      }
    }
  }

  private static Descriptors.FileDescriptor descriptor;

  static {
    String[] descriptorData = new String[]{"\n\rRequest.proto\u0012\u0011com.sad.sdk.net.request\"u\n\nReq" + "uestReq\u0012\u000f\n\u0007transID\u0018\u0001 \u0002(\t\u0012\u0013\n\u000bversionCode\u0018\u0002" + " \u0001(\t\u0012\u0013\n\u000bversionName\u0018\u0003 \u0001(\t\u0012\r\n\u0005token" + "\u0018\u0004 \u0001(\t\u0012\u000f\n\u0007channel\u0018\u0005 \u0001(\u0005\u0012\f\n\u0004body\u0018" + "\u0006 \u0001(\f\"7\n\nRequestRes\u0012\f\n\u0004type\u0018\u0001 \u0002(\u0005\u0012\r" + "\n\u0005token\u0018\u0002 \u0001(\t\u0012\f\n\u0004body\u0018\u0003 \u0001(\fB\"\n\u0011c" + "om.sad.sdk.net.requestB\rRequestProtos"};
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {

      public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
        descriptor = root;
        internal_static_com_allelor_sdk_proto_RequestReq_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_com_allelor_sdk_proto_RequestReq_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_com_allelor_sdk_proto_RequestReq_descriptor, new String[]{"TransID", "VersionCode", "VersionName", "Token", "Channel", "Body"}, RequestProtos.RequestReq.class, RequestProtos.RequestReq.Builder.class);
        internal_static_com_allelor_sdk_proto_RequestRes_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_com_allelor_sdk_proto_RequestRes_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_com_allelor_sdk_proto_RequestRes_descriptor, new String[]{"Type", "Token", "Body"}, RequestProtos.RequestRes.class, RequestProtos.RequestRes.Builder.class);
        return null;
      }
    };
    Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{}, assigner);
  }

  public static Descriptors.FileDescriptor getDescriptor() {
    return descriptor;
  }
}
