/*
 * Hand-written nano protobuf messages for a quote exchange. QuoteRequest wraps repeated
 * QuoteRequestItem entries, and QuoteResult carries a status code plus a QuoteResponse of repeated
 * QuoteEntry values. Each message's computeSerializedSize must test exactly the same conditions as
 * its writeTo, because the size becomes the length prefix of nested messages. mergeFrom reads tags
 * until the input ends, storing known fields and skipping others. Fields equal to their default
 * (0, empty string, null) are never written, so a reader falls back to the same default.
 */
package unnamed;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Nano protobuf messages of the stock quote service (QuoteTask): a request lists stocks by type,
 * code and market; the result carries a code (0 = ok) and one quote entry per known stock.
 */
public final class QuoteModels {

    /**
     * The private constructor means the class only groups the message types and is never
     * instantiated.
     */
    private QuoteModels() {
    }

    /** One stock to quote: 1 type, 2 code, 3 market (StockBinder's type and market codes). */
    public static final class QuoteRequestItem extends MessageNano {
        public int type;
        /**
         * code must not be null, since writeTo and computeSerializedSize call equals on it.
         */
        public String code = "";
        public int market;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Zero values are skipped, following the proto3 default rule. mergeFrom leaves an
            // absent field at 0, so a round trip keeps the value.
            if (type != 0) {
                output.writeInt32(1, type);
            }
            if (!code.equals("")) {
                output.writeString(2, code);
            }
            if (market != 0) {
                output.writeInt32(3, market);
            }
            // super.writeTo runs after the own fields, and computeSerializedSize starts from
            // super.computeSerializedSize, so the two stay in step.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, type);
            }
            if (!code.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, code);
            }
            if (market != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, market);
            }
            return size;
        }

        @Override
        public QuoteRequestItem mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Each tag is the field number shifted left by three plus the wire type: 8 is
                // field 1 varint, 18 is field 2 length-delimited, and 24 is field 3 varint. A tag
                // of 0 means the input is exhausted.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        type = input.readInt32();
                        break;
                    case 18:
                        code = input.readString();
                        break;
                    case 24:
                        market = input.readInt32();
                        break;
                    default:
                        // Unrecognised fields are skipped so that messages with extra fields still
                        // parse. parseUnknownField returns false on an end-group tag, and that
                        // ends this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }
    }

    /** Field 1: the stocks, repeated. */
    public static final class QuoteRequest extends MessageNano {
        /**
         * Starts as an empty array rather than null. mergeFrom reads items.length without a null
         * check, so items must be non-null before merging.
         */
        public QuoteRequestItem[] items = new QuoteRequestItem[0];

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A null array and null elements are skipped here and in computeSerializedSize alike,
            // which keeps the written size equal to the computed one.
            if (items != null) {
                for (QuoteRequestItem item : items) {
                    if (item != null) {
                        // writeMessage emits the tag, then the nested size from
                        // computeSerializedSize, then the nested bytes.
                        output.writeMessage(1, item);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (items != null) {
                for (QuoteRequestItem item : items) {
                    if (item != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, item);
                    }
                }
            }
            return size;
        }

        @Override
        public QuoteRequest mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is field 1, length-delimited. Each occurrence grows the array by one
                    // and copies the old entries, so items keep wire order. For example, three
                    // item fields give an array of length 3 after copies of sizes 0, 1 and 2.
                    case 10:
                        QuoteRequestItem item = new QuoteRequestItem();
                        input.readMessage(item);
                        QuoteRequestItem[] grown = new QuoteRequestItem[items.length + 1];
                        System.arraycopy(items, 0, grown, 0, items.length);
                        grown[items.length] = item;
                        items = grown;
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static QuoteRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            // MessageNano.mergeFrom wraps the bytes and calls this class's mergeFrom. Malformed
            // input surfaces as InvalidProtocolBufferNanoException.
            return MessageNano.mergeFrom(new QuoteRequest(), data);
        }
    }

    /**
     * One quote: 1 code, 2 market, 3 status (2 and 107 = trading halted), 4 last price, 5 previous
     * close, 6 total shares. Change, change ratio and market value follow from them.
     */
    public static final class QuoteEntry extends MessageNano {
        public String code = "";
        public int market;
        public int status;
        public double price;
        public double preClose;
        public double totalShares;

        /** Change against the previous close. */
        public double getRate() {
            // For example, a price of 10.5 and a preClose of 10 give 0.5.
            return price - preClose;
        }

        /** Change as a fraction of the previous close; 0 without a previous close. */
        public double getRatio() {
            // The check avoids dividing by zero when the previous close is missing. A price of 11
            // and a preClose of 10 give 0.1, a fraction rather than a percentage.
            return preClose == 0 ? 0 : (price - preClose) / preClose;
        }

        /** Market value in units of 10,000. */
        public double getTotalValue() {
            // For example, a price of 12.5 and 2,000,000 shares give 25,000,000 / 10000 = 2500.
            return price * totalShares / 10000d;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!code.equals("")) {
                output.writeString(1, code);
            }
            if (market != 0) {
                output.writeInt32(2, market);
            }
            if (status != 0) {
                output.writeInt32(3, status);
            }
            // Doubles are compared with 0 as well, so a zero price is omitted and reads back as
            // 0.0.
            if (price != 0) {
                output.writeDouble(4, price);
            }
            if (preClose != 0) {
                output.writeDouble(5, preClose);
            }
            if (totalShares != 0) {
                output.writeDouble(6, totalShares);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!code.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, code);
            }
            if (market != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, market);
            }
            if (status != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, status);
            }
            if (price != 0) {
                size += CodedOutputByteBufferNano.computeDoubleSize(4, price);
            }
            if (preClose != 0) {
                size += CodedOutputByteBufferNano.computeDoubleSize(5, preClose);
            }
            if (totalShares != 0) {
                size += CodedOutputByteBufferNano.computeDoubleSize(6, totalShares);
            }
            return size;
        }

        @Override
        public QuoteEntry mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        code = input.readString();
                        break;
                    case 16:
                        market = input.readInt32();
                        break;
                    case 24:
                        status = input.readInt32();
                        break;
                    // Doubles use wire type 1 (64-bit), so tags 33, 41 and 49 are fields 4, 5 and
                    // 6 with that type. Tags 10, 16 and 24 are code, market and status.
                    case 33:
                        price = input.readDouble();
                        break;
                    case 41:
                        preClose = input.readDouble();
                        break;
                    case 49:
                        totalShares = input.readDouble();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }
    }

    /** Field 1: the quotes, repeated. */
    public static final class QuoteResponse extends MessageNano {
        /**
         * As with QuoteRequest.items, this array must be non-null before mergeFrom runs.
         */
        public QuoteEntry[] quotes = new QuoteEntry[0];

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (quotes != null) {
                for (QuoteEntry quote : quotes) {
                    if (quote != null) {
                        output.writeMessage(1, quote);
                    }
                }
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (quotes != null) {
                for (QuoteEntry quote : quotes) {
                    if (quote != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(1, quote);
                    }
                }
            }
            return size;
        }

        @Override
        public QuoteResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        QuoteEntry quote = new QuoteEntry();
                        input.readMessage(quote);
                        // This uses the same grow-by-one copy as QuoteRequest, so quotes follow
                        // wire order.
                        QuoteEntry[] grown = new QuoteEntry[quotes.length + 1];
                        System.arraycopy(quotes, 0, grown, 0, quotes.length);
                        grown[quotes.length] = quote;
                        quotes = grown;
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }
    }

    /** 1 code (0 = ok), 2 the response. */
    public static final class QuoteResult extends MessageNano {
        public int code;
        /**
         * Stays null until field 2 is read. A result without a response leaves it null, so callers
         * must check it.
         */
        public QuoteResponse response;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (code != 0) {
                output.writeInt32(1, code);
            }
            if (response != null) {
                // Written whenever it is non-null, even if empty, so an empty response still
                // appears as a zero-length field 2.
                output.writeMessage(2, response);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, code);
            }
            if (response != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, response);
            }
            return size;
        }

        @Override
        public QuoteResult mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        code = input.readInt32();
                        break;
                    case 18:
                        // A repeated field 2 merges into the existing response instead of
                        // replacing it, so the quotes from both occurrences end up appended
                        // together.
                        if (response == null) {
                            response = new QuoteResponse();
                        }
                        input.readMessage(response);
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        /**
         * This is the entry point for decoding a reply. A missing code field leaves code at 0.
         */
        public static QuoteResult parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QuoteResult(), data);
        }
    }
}
