/*
 * Holds seventeen string fields (docId, channel and group ids, impression, page, action, url, type
 * strings and others) as a protobuf nano message and converts them to and from the wire format.
 * Every field starts as the empty string. writeTo and computeSerializedSize both skip empty or
 * null fields, so the byte count cached by MessageNano matches what writeTo emits. mergeFrom maps
 * each length-delimited tag back to its field, and the parseFrom helpers build a cleared Entity
 * before merging into it.
 */
package com.wellatro.news.report.protoc;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Entity extends MessageNano {
    /**
     * Shared zero-length array, created on the first emptyArray call and reused after that.
     */
    private static volatile Entity[] _emptyArray;
    
    /**
     * Field numbers follow declaration order, from docId as 1 to mtype as 17; writeTo,
     * computeSerializedSize and mergeFrom must all agree on these numbers, so reordering or
     * inserting a field means updating all three.
     */
    public String docId;
    public String channelId;
    public String channelFromId;
    public String groupId;
    public String groupFromId;
    //曝光ID
    public String impressionId;
    //页面跳转ID
    public String pageId;
    //兴趣ID
    public String interestId;
    //转载老文章docId
    public String sourceDocId;
    public String word;
    //动作ID
    public String actionId;
    //频道名称
    public String channelName;
    public String url;
    public String ctype;
    //图片id
    public String imageId;
    public String envChannelId;
    public String mtype;
    
    /**
     * Double-checked lazy init: the volatile field makes the unlocked first check see a complete
     * array, and the locked second check keeps racing threads from each creating one.
     */
    public static Entity[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Entity[0];
                }
            }
        }
        return _emptyArray;
    }
    
    public Entity() {
        clear();
    }
    
    /**
     * Every string is reset to the same default that the write methods test for, so a cleared
     * Entity serializes to no field bytes; cachedSize -1 forces the size to be recomputed.
     */
    public Entity clear() {
        docId = "";
        channelId = "";
        channelFromId = "";
        groupId = "";
        groupFromId = "";
        impressionId = "";
        pageId = "";
        interestId = "";
        sourceDocId = "";
        word = "";
        actionId = "";
        channelName = "";
        url = "";
        ctype = "";
        imageId = "";
        envChannelId = "";
        mtype = "";
        cachedSize = -1;
        return this;
    }
    
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // The equals call is on the literal, so a null field reaches the null check instead of
        // throwing; null and empty values are both left out. The same test guards every field
        // below and is repeated in computeSerializedSize.
        if (!"".equals(this.docId) && this.docId != null) {
            output.writeString(1, this.docId);
        }
        if (!"".equals(this.channelId) && this.channelId != null) {
            output.writeString(2, this.channelId);
        }
        if (!"".equals(this.channelFromId) && this.channelFromId != null) {
            output.writeString(3, this.channelFromId);
        }
        if (!"".equals(this.groupId) && this.groupId != null) {
            output.writeString(4, this.groupId);
        }
        if (!"".equals(this.groupFromId) && this.groupFromId != null) {
            output.writeString(5, this.groupFromId);
        }
        if (!"".equals(this.impressionId) && this.impressionId != null) {
            output.writeString(6, this.impressionId);
        }
        if (!"".equals(this.pageId) && this.pageId != null) {
            output.writeString(7, this.pageId);
        }
        if (!"".equals(this.interestId) && this.interestId != null) {
            output.writeString(8, this.interestId);
        }
        if (!"".equals(this.sourceDocId) && this.sourceDocId != null) {
            output.writeString(9, this.sourceDocId);
        }
        if (!"".equals(this.word) && this.word != null) {
            output.writeString(10, this.word);
        }
        if (!"".equals(this.actionId) && this.actionId != null) {
            output.writeString(11, this.actionId);
        }
        if (!"".equals(this.channelName) && this.channelName != null) {
            output.writeString(12, this.channelName);
        }
        if (!"".equals(this.url) && this.url != null) {
            output.writeString(13, this.url);
        }
        if (!"".equals(this.ctype) && this.ctype != null) {
            output.writeString(14, this.ctype);
        }
        if (!"".equals(this.imageId) && this.imageId != null) {
            output.writeString(15, this.imageId);
        }
        if (!"".equals(this.envChannelId) && this.envChannelId != null) {
            output.writeString(16, this.envChannelId);
        }
        if (!"".equals(this.mtype) && this.mtype != null) {
            output.writeString(17, this.mtype);
        }
        // Known fields go out in ascending field-number order before the base class writes
        // anything of its own.
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // The total starts from the base size and adds tag, length prefix and UTF-8 bytes for each
        // non-empty string; docId "abc" adds 1 + 1 + 3 = 5 bytes, while envChannelId and mtype,
        // with field numbers 16 and 17, need two-byte tags.
        int size = super.computeSerializedSize();
        if (!"".equals(this.docId) && this.docId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.docId);
        }
        if (!"".equals(this.channelId) && this.channelId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.channelId);
        }
        if (!"".equals(this.channelFromId) && this.channelFromId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.channelFromId);
        }
        if (!"".equals(this.groupId) && this.groupId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4,this.groupId);
        }
        if (!"".equals(this.groupFromId) && this.groupFromId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, this.groupFromId);
        }
        if (!"".equals(this.impressionId) && this.impressionId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(6,this.impressionId);
        }
        if (!"".equals(this.pageId) && this.pageId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(7,this.pageId);
        }
        if (!"".equals(this.interestId) && this.interestId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(8,this.interestId);
        }
        if (!"".equals(this.sourceDocId) && this.sourceDocId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(9,this.sourceDocId);
        }
        if (!"".equals(this.word) && this.word != null) {
            size += CodedOutputByteBufferNano.computeStringSize(10, this.word);
        }
        if (!"".equals(this.actionId) && this.actionId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(11,this.actionId);
        }
        if (!"".equals(this.channelName) && this.channelName != null) {
            size += CodedOutputByteBufferNano.computeStringSize(12,this.channelName);
        }
        if (!"".equals(this.url) && this.url != null) {
            size += CodedOutputByteBufferNano.computeStringSize(13,this.url);
        }
        if (!"".equals(this.ctype) && this.ctype != null) {
            size += CodedOutputByteBufferNano.computeStringSize(14,this.ctype);
        }
        if (!"".equals(this.imageId) && this.imageId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(15,this.imageId);
        }
        if (!"".equals(this.envChannelId) && this.envChannelId != null) {
            size += CodedOutputByteBufferNano.computeStringSize(16,this.envChannelId);
        }
        if (!"".equals(this.mtype) && this.mtype != null) {
            size += CodedOutputByteBufferNano.computeStringSize(17, this.mtype);
        }
        return size;
    }

    @Override
    public Entity mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        // Merging does not clear first: fields absent from the input keep whatever value this
        // instance already had, and parseFrom relies on starting from a new instance.
        while (true) {
            // Every tag here is (field << 3) | 2 for length-delimited data, so docId is 1<<3 | 2 =
            // 10 and mtype is 17<<3 | 2 = 138, which is why the cases step by 8.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10: {
                    // A repeated tag overwrites the earlier value, so the last occurrence in the
                    // input wins.
                    docId = input.readString();
                    break;
                }
                case 18: {
                    channelId = input.readString();
                    break;
                }
                case 26: {
                    channelFromId = input.readString();
                    break;
                }
                case 34: {
                    groupId = input.readString();
                    break;
                }
                case 42: {
                    groupFromId = input.readString();
                    break;
                }
                case 50:{
                    impressionId = input.readString();
                    break;
                }
                case 58:{
                    pageId = input.readString();
                    break;
                }
                case 66:{
                    interestId = input.readString();
                    break;
                }
                case 74:{
                    sourceDocId = input.readString();
                    break;
                }
                case 82:{
                    word = input.readString();
                    break;
                }
                case 90:{
                    actionId = input.readString();
                    break;
                }
                case 98: {
                    channelName = input.readString();
                    break;
                }
                case 106: {
                    url = input.readString();
                    break;
                }
                case 114: {
                    ctype = input.readString();
                    break;
                }
                case 122: {
                    imageId = input.readString();
                    break;
                }
                // Tags 130 and 138 exceed 127 and take two varint bytes on the wire; readTag has
                // already decoded them to these values.
                case 130: {
                    envChannelId = input.readString();
                    break;
                }
                case 138: {
                    mtype = input.readString();
                    break;
                }
                default: {
                    // Unknown fields are skipped so input carrying extra fields still parses; a
                    // false return means an end-group tag, which ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    public static Entity parseFrom(byte[] data)
            throws
            InvalidProtocolBufferNanoException {
        // A malformed byte array surfaces as InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new Entity(), data);
    }

    public static Entity parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        // Reads until the input ends or an end-group tag appears, so a stream carrying more data
        // after this message must be limited by the caller.
        return new Entity().mergeFrom(input);
    }
}
