/*
 * Defines ExceptionRes, a protobuf message with an int id (field 1) and a string msg (field 2),
 * together with its Builder and the descriptor that describes it. Parsing always goes through a
 * Builder: each static parse method creates one, merges wire data into it and calls buildParsed,
 * which copies the builder's fields and presence bits into an immutable message. Both sides record
 * which fields were set in bitField0_, and only set fields are written or counted in the size. The
 * msg value is held as a String or a ByteString and converted lazily to the other form on first
 * use.
 */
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

public final class ExceptionProtos {
  /**
   * Set once by the assigner in the outer static initializer and returned by the getDescriptor
   * methods of both the message and its Builder.
   */
  private static Descriptors.Descriptor internal_static_com_allelor_sdk_network_request_ExceptionRes_descriptor;
  /**
   * Maps the field names Id and Msg to their accessors so reflective get and set by field
   * descriptor work; built together with the descriptor.
   */
  private static GeneratedMessage.FieldAccessorTable internal_static_com_allelor_sdk_network_request_ExceptionRes_fieldAccessorTable;
  
  private ExceptionProtos() {}
  
  /**
   * No-op: nothing is added to the registry.
   */
  public static void registerAllExtensions(ExtensionRegistry registry) {}
  
  /**
   * Immutable message value; both constructors are private, so instances come only from a Builder
   * or the shared default instance.
   */
  public static final class ExceptionRes extends GeneratedMessage
    implements ExceptionResOrBuilder
  {
    public static final int ID_FIELD_NUMBER = 1;
    public static final int MSG_FIELD_NUMBER = 2;
    /**
     * Shared empty message built without a Builder; the static block below fills its fields, so
     * this declaration must stay above that block.
     */
    private static final ExceptionRes defaultInstance = new ExceptionRes(true);
    private static final long serialVersionUID = 0L;
    /**
     * Presence bits: 0x1 means id was set and 0x2 means msg was set. Unset fields still hold their
     * default values.
     */
    private int bitField0_;
    private int id_;
    /**
     * Holds either a String or a ByteString of UTF-8 bytes; getMsg and getMsgBytes each swap in
     * the form they produce.
     */
    private Object msg_;
    /**
     * Tri-state cache for isInitialized: -1 means not yet computed, 1 means true and 0 means
     * false.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Cached wire size, with -1 meaning not yet computed; caching is sound because the message
     * never changes after it is built.
     */
    private int memoizedSerializedSize = -1;
    
    static
    {
      // The noInit constructor leaves id_ at 0 and msg_ null, so this sets msg_ to the empty
      // string before any caller can see the default instance.
      defaultInstance.initFields();
    }
    
    private ExceptionRes(ExceptionRes.Builder builder)
    {
      super(builder);
    }
    
    private ExceptionRes(boolean noInit) {}
    
    public static ExceptionRes getDefaultInstance()
    {
      return defaultInstance;
    }
    
    public ExceptionRes getDefaultInstanceForType()
    {
      return defaultInstance;
    }
    
    public static final Descriptors.Descriptor getDescriptor()
    {
      return ExceptionProtos.internal_static_com_allelor_sdk_network_request_ExceptionRes_descriptor;
    }
    
    private void initFields()
    {
      this.id_ = 0;
      this.msg_ = "";
    }
    
    public static Builder newBuilder()
    {
      return ExceptionRes.Builder.create();
    }
    
    public static Builder newBuilder(ExceptionRes prototype)
    {
      // Copies only the fields that prototype has set, plus its unknown fields.
      return newBuilder().mergeFrom(prototype);
    }
    
    /**
     * Reads a varint length prefix and then that many bytes, so several messages can share one
     * stream; returns null when mergeDelimitedFrom reports false because the stream ended before
     * any prefix.
     */
    public static ExceptionRes parseDelimitedFrom(InputStream input)
      throws IOException
    {
      ExceptionRes.Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      }
      return null;
    }
    
    public static ExceptionRes parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
      throws IOException
    {
      ExceptionRes.Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      }
      return null;
    }
    
    /**
     * Every parseFrom overload follows the same path: a fresh Builder, a merge of the input, then
     * buildParsed, which would report an incomplete message as an InvalidProtocolBufferException.
     */
    public static ExceptionRes parseFrom(ByteString data)
      throws InvalidProtocolBufferException
    {
      return ((ExceptionRes.Builder)newBuilder().mergeFrom(data)).buildParsed();
    }
    
    public static ExceptionRes parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      return ((ExceptionRes.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
    }
    
    public static ExceptionRes parseFrom(CodedInputStream input)
      throws IOException
    {
      return ((ExceptionRes.Builder)newBuilder().mergeFrom(input)).buildParsed();
    }
    
    public static ExceptionRes parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws IOException
    {
      return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
    }
    
    public static ExceptionRes parseFrom(InputStream input)
      throws IOException
    {
      return ((ExceptionRes.Builder)newBuilder().mergeFrom(input)).buildParsed();
    }
    
    public static ExceptionRes parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
      throws IOException
    {
      return ((ExceptionRes.Builder)newBuilder().mergeFrom(input, extensionRegistry)).buildParsed();
    }
    
    public static ExceptionRes parseFrom(byte[] data)
      throws InvalidProtocolBufferException
    {
      return ((ExceptionRes.Builder)newBuilder().mergeFrom(data)).buildParsed();
    }
    
    public static ExceptionRes parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      return ((ExceptionRes.Builder)newBuilder().mergeFrom(data, extensionRegistry)).buildParsed();
    }
    
    public int getId()
    {
      return this.id_;
    }
    
    /**
     * Lazily decodes the raw bytes kept from parsing. The String replaces the bytes only when they
     * are valid UTF-8, so invalid input is decoded again, with replacement characters, on each
     * call, and the original bytes stay available for writing.
     */
    public String getMsg()
    {
      Object ref = this.msg_;
      if ((ref instanceof String)) {
        return (String)ref;
      }
      ByteString bs = (ByteString)ref;
      String s = bs.toStringUtf8();
      if (Internal.isValidUtf8(bs)) {
        this.msg_ = s;
      }
      return s;
    }
    
    /**
     * Example: with id=5 and msg "ab" both set, field 1 takes 2 bytes (tag plus a one-byte varint)
     * and field 2 takes 4 (tag, length and two bytes), giving 6 plus any unknown fields. Unset
     * fields add nothing.
     */
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size != -1) {
        return size;
      }
      size = 0;
      if ((this.bitField0_ & 0x1) == 1) {
        size += CodedOutputStream.computeInt32Size(1, this.id_);
      }
      if ((this.bitField0_ & 0x2) == 2) {
        // Calling getMsgBytes here also caches the encoded form, so writeTo reuses it without
        // encoding the string again.
        size += CodedOutputStream.computeBytesSize(2, getMsgBytes());
      }
      size += getUnknownFields().getSerializedSize();
      this.memoizedSerializedSize = size;
      return size;
    }
    
    public boolean hasId()
    {
      return (this.bitField0_ & 0x1) == 1;
    }
    
    public boolean hasMsg()
    {
      return (this.bitField0_ & 0x2) == 2;
    }
    
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
    {
      return ExceptionProtos.internal_static_com_allelor_sdk_network_request_ExceptionRes_fieldAccessorTable;
    }
    
    /**
     * There are no required fields to check, so the first call stores 1 and every call returns
     * true.
     */
    public final boolean isInitialized()
    {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized != -1) {
        return isInitialized == 1;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }
    
    public ExceptionRes.Builder newBuilderForType()
    {
      return newBuilder();
    }
    
    protected ExceptionRes.Builder newBuilderForType(GeneratedMessage.BuilderParent parent)
    {
      // The parent is handed to the base Builder so that it is told of changes made through this
      // builder.
      Builder builder = new Builder(parent);return builder;
    }
    
    protected Object writeReplace()
      throws ObjectStreamException
    {
      return super.writeReplace();
    }
    
    /**
     * Returns a new Builder preloaded with the set fields; edits to it leave this message
     * unchanged.
     */
    public ExceptionRes.Builder toBuilder()
    {
      return newBuilder(this);
    }
    
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      // Computes and memoizes the size, and with it the ByteString form of msg, before any field
      // is written.
      getSerializedSize();
      if ((this.bitField0_ & 0x1) == 1) {
        output.writeInt32(1, this.id_);
      }
      if ((this.bitField0_ & 0x2) == 2) {
        output.writeBytes(2, getMsgBytes());
      }
      getUnknownFields().writeTo(output);
    }
    
    /**
     * Encodes a String msg to UTF-8 once and caches the bytes in msg_, so later size and write
     * calls skip the encoding.
     */
    private ByteString getMsgBytes()
    {
      Object ref = this.msg_;
      if ((ref instanceof String))
      {
        ByteString b = ByteString.copyFromUtf8((String)ref);
        this.msg_ = b;
        return b;
      }
      return (ByteString)ref;
    }
    
    /**
     * Mutable counterpart used both to construct messages and to parse them; it keeps the same
     * presence bits and field layout as the message.
     */
    public static final class Builder
      extends GeneratedMessage.Builder<ExceptionRes.Builder>
      implements ExceptionResOrBuilder
    {
      private int bitField0_;
      private int id_;
      /**
       * Starts as the empty string rather than null, so getMsg has a String to return before
       * setMsg is ever called.
       */
      private Object msg_ = "";
      
      public static final Descriptors.Descriptor getDescriptor()
      {
        return ExceptionProtos.internal_static_com_allelor_sdk_network_request_ExceptionRes_descriptor;
      }
      
      protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable()
      {
        return ExceptionProtos.internal_static_com_allelor_sdk_network_request_ExceptionRes_fieldAccessorTable;
      }
      
      private Builder()
      {
        maybeForceBuilderInitialization();
      }
      
      private Builder(GeneratedMessage.BuilderParent parent)
      {
        super(parent);
        maybeForceBuilderInitialization();
      }
      
      private void maybeForceBuilderInitialization()
      {
        if (ExceptionProtos.ExceptionRes.alwaysUseFieldBuilders) {}
      }
      
      private static ExceptionRes.Builder create()
      {
        return new ExceptionRes.Builder();
      }
      
      /**
       * Resets both fields to their defaults and clears both presence bits: 0xFFFFFFFE drops bit 0
       * (id) and 0xFFFFFFFD drops bit 1 (msg). The base clear also discards unknown fields.
       */
      public ExceptionRes.Builder clear()
      {
        super.clear();
        this.id_ = 0;
        this.bitField0_ &= 0xFFFFFFFE;
        this.msg_ = "";
        this.bitField0_ &= 0xFFFFFFFD;
        return this;
      }
      
      public ExceptionRes.Builder clearId()
      {
        this.bitField0_ &= 0xFFFFFFFE;
        this.id_ = 0;
        onChanged();
        return this;
      }
      
      public ExceptionRes.Builder clearMsg()
      {
        this.bitField0_ &= 0xFFFFFFFD;
        // The default instance's msg is the empty string, so this matches the value that clear
        // sets.
        this.msg_ = ExceptionProtos.ExceptionRes.getDefaultInstance().getMsg();
        onChanged();
        return this;
      }
      
      /**
       * Snapshots the current state into a message and merges it into a fresh Builder; only fields
       * whose presence bit is set carry over.
       */
      public ExceptionRes.Builder clone()
      {
        return create().mergeFrom(buildPartial());
      }
      
      public Descriptors.Descriptor getDescriptorForType()
      {
        return ExceptionRes.getDescriptor();
      }
      
      public ExceptionRes getDefaultInstanceForType()
      {
        return ExceptionRes.getDefaultInstance();
      }
      
      public int getId()
      {
        return this.id_;
      }
      
      /**
       * Unlike the message's getMsg, this caches the decoded String every time, even when the
       * bytes were not valid UTF-8.
       */
      public String getMsg()
      {
        Object ref = this.msg_;
        if (!(ref instanceof String))
        {
          ByteString bs = (ByteString)ref;
          String s = bs.toStringUtf8();
          this.msg_ = s;
          return s;
        }
        return (String)ref;
      }
      
      public boolean hasId()
      {
        return (this.bitField0_ & 0x1) == 1;
      }
      
      public boolean hasMsg()
      {
        return (this.bitField0_ & 0x2) == 2;
      }
      
      public final boolean isInitialized()
      {
        return true;
      }
      
      /**
       * Throws if the result is incomplete; since the message's isInitialized always returns true,
       * this returns the built message.
       */
      public ExceptionRes build()
      {
        ExceptionRes result = buildPartial();
        if (result.isInitialized()) {
          return result;
        }
        throw newUninitializedMessageException(result);
      }
      
      /**
       * Like build, but it would report an incomplete message as InvalidProtocolBufferException,
       * the error type that the parse methods declare.
       */
      private ExceptionRes buildParsed()
        throws InvalidProtocolBufferException
      {
        ExceptionRes result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Values are copied whether or not they are set, while only the bits that were set carry
       * over, so an unset id reads 0 and hasId returns false. msg_ is shared by reference, which
       * is sound because Strings and ByteStrings are immutable. The builder stays usable
       * afterwards.
       */
      public ExceptionRes buildPartial()
      {
        ExceptionRes result = new ExceptionRes(this);
        int from_bitField0_ = this.bitField0_;
        int to_bitField0_ = 0;
        if ((from_bitField0_ & 0x1) == 1) {
          to_bitField0_ |= 0x1;
        }
        result.id_ = this.id_;
        if ((from_bitField0_ & 0x2) == 2) {
          to_bitField0_ |= 0x2;
        }
        result.msg_ = this.msg_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }
      
      /**
       * Reads tag by tag until the input ends. A tag packs the field number and wire type as
       * number*8+type, so 8 is field 1 as a varint and 18 is field 2 as length-delimited bytes. A
       * field that repeats overwrites its earlier value.
       */
      public ExceptionRes.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        // Starts from the existing unknown fields so repeated merges accumulate them instead of
        // replacing them.
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder(getUnknownFields());
        for (;;)
        {
          int tag = input.readTag();
          switch (tag)
          {
          // Tag 0 means the end of the input.
          case 0: 
            setUnknownFields(unknownFields.build());
            onChanged();
            return this;
          case 8: 
            this.bitField0_ |= 0x1;
            this.id_ = input.readInt32();
            break;
          case 18: 
            this.bitField0_ |= 0x2;
            // Kept as raw bytes; getMsg decodes them on first read.
            this.msg_ = input.readBytes();
            break;
          // Other tags are kept as unknown fields so they are written back out unchanged;
          // mergeFieldFrom returns false on an end-group tag, which also ends the merge.
          default: 
            if (!unknownFields.mergeFieldFrom(tag, input))
            {
              setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            }
            break;
          }
        }
      }
      
      public ExceptionRes.Builder mergeFrom(ExceptionRes other)
      {
        // Merging the default instance changes nothing, so the method returns at once.
        if (other == ExceptionRes.getDefaultInstance()) {
          return this;
        }
        // Only set fields overwrite, so merging {id=3} into a builder that holds id=1 and msg "x"
        // gives id=3 and msg "x".
        if (other.hasId()) {
          setId(other.getId());
        }
        if (other.hasMsg()) {
          setMsg(other.getMsg());
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      public ExceptionRes.Builder mergeFrom(Message other)
      {
        if ((other instanceof ExceptionRes)) {
          return mergeFrom((ExceptionRes)other);
        }
        // Other message types go through the base class's descriptor-based merge.
        super.mergeFrom(other);
        return this;
      }
      
      public ExceptionRes.Builder setId(int value)
      {
        this.bitField0_ |= 0x1;
        this.id_ = value;
        onChanged();
        return this;
      }
      
      public ExceptionRes.Builder setMsg(String value)
      {
        // Null is rejected because getMsg and getMsgBytes expect msg_ to hold a String or a
        // ByteString.
        if (value == null) {
          throw new NullPointerException();
        }
        this.bitField0_ |= 0x2;
        this.msg_ = value;
        onChanged();
        return this;
      }
      
      /**
       * Stores raw bytes without decoding them; getMsg decodes them later.
       */
      void setMsg(ByteString value)
      {
        this.bitField0_ |= 0x2;
        this.msg_ = value;
        onChanged();
      }
    }
  }
  
  /**
   * Read-only view that both the message and its Builder implement, so code can read id and msg
   * from either one.
   */
  public static abstract interface ExceptionResOrBuilder
    extends MessageOrBuilder
  {
    public abstract int getId();
    
    public abstract String getMsg();
    
    public abstract boolean hasId();
    
    public abstract boolean hasMsg();
  }
  
  /**
   * Root descriptor for the whole definition, assigned by the static initializer below.
   */
  private static Descriptors.FileDescriptor descriptor;
  
  public static Descriptors.FileDescriptor getDescriptor()
  {
    return descriptor;
  }
  
  // Builds the file descriptor from the serialized proto definition and wires up the message descriptor.
  static
  {
    String[] descriptorData = { "\n\017Exception.proto\022\033com.sad.sdk.network.request\"'\n\fExceptionRes\022\n\n\002id\030\001 \001(\005\022\013\n\003msg\030\002 \001(\tB.\n\033com.sad.sdk.net.requestB\017ExceptionProtos" };
    
    // Runs once the file descriptor has been built from descriptorData. It stores the root, takes
    // message type 0 as ExceptionRes, and builds the accessor table, whose names Id and Msg
    // resolve to getId, setId, hasId and the related methods.
    Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner()
    {
      public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root)
      {
        ExceptionProtos.descriptor = root;
        ExceptionProtos.internal_static_com_allelor_sdk_network_request_ExceptionRes_descriptor = (Descriptors.Descriptor)ExceptionProtos.getDescriptor().getMessageTypes().get(0);
        
        ExceptionProtos.internal_static_com_allelor_sdk_network_request_ExceptionRes_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
          ExceptionProtos.internal_static_com_allelor_sdk_network_request_ExceptionRes_descriptor, new String[] { "Id", "Msg" }, ExceptionProtos.ExceptionRes.class, ExceptionProtos.ExceptionRes.Builder.class);
        
        // Null means there are no extensions to register.
        return null;
      }
    };
    // The empty array means this definition depends on no other descriptors.
    Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
  }
}
