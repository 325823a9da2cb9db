/*
 * Serializes and parses a two-field protobuf message with the nano runtime. writeTo and
 * computeSerializedSize skip the same zero fields, so the reported size matches the bytes written.
 */
package com.wellatro.news.report.protoc;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Where a user action came from: field 1 the int32 page, field 2 the int32 card. Zero values are not written.
 */
public final class ActionSource extends MessageNano {
    /**
     * Shared zero-length array built lazily under the library lock; volatile lets the unlocked
     * check see only a fully built array.
     */
    private static volatile ActionSource[] _emptyArray;

    /** Page the action happened on (Page enum). */
    public int page;

    /** Card the action came from (Card enum). */
    public int card;

    public static ActionSource[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ActionSource[0];
                }
            }
        }
        return _emptyArray;
    }

    public ActionSource() {
        clear();
    }

    public ActionSource clear() {
        page = 0;
        card = 0;
        // -1 marks the cached size as stale, so the next size query recomputes it.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (page != 0) {
            output.writeInt32(1, page);
        }
        if (card != 0) {
            output.writeInt32(2, card);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (page != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, page);
        }
        if (card != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, card);
        }
        return size;
    }

    @Override
    public ActionSource mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // readTag gives 0 at the end of input, which ends the parse.
                case 0:
                    return this;
                // A tag is the field number times 8 plus the wire type, so 8 is field 1 as a
                // varint and 16 is field 2. A repeated field overwrites, so the last value wins.
                case 8: {
                    page = input.readInt32();
                    break;
                }
                case 16: {
                    card = input.readInt32();
                    break;
                }
                default: {
                    // Unknown fields are skipped; false means an end-group tag, which ends this
                    // message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
    }

    public static ActionSource parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ActionSource(), data);
    }
}
