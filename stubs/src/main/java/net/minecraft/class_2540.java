// Stand-in for the game's FriendlyByteBuf (class_2540): a ByteBuf wrapper with VarInt and UTF-8 string codecs.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.util.ByteProcessor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Holds only the VarInt, string, int and byte-array helpers; the game's FriendlyByteBuf has many
 * more codecs, such as for block positions and NBT.
 */
public class class_2540 extends ByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        this.parent = parent;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            parent.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        parent.writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = parent.readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        // Throws IllegalStateException, while the game throws a plain RuntimeException here, so a
        // handler catching IllegalStateException would not catch the game's.
        throw new IllegalStateException("VarInt longer than 5 bytes");
    }

    public class_2540 method_10814(String s) {
        // Fails with IllegalArgumentException, where the game throws netty's EncoderException; the
        // limit is always 32767 here, while the game also has overloads that take a custom maximum
        // length.
        if (s.length() > MAX_STRING_LENGTH) throw new IllegalArgumentException("String longer than " + MAX_STRING_LENGTH + " chars");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        parent.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        int len = method_10816();
        // Length problems raise IllegalStateException here, where the game raises netty's
        // DecoderException; both are RuntimeExceptions, but a catch for DecoderException misses
        // these.
        if (len < 0 || len > MAX_STRING_LENGTH * 3) throw new IllegalStateException("Bad string length " + len);
        if (len > parent.readableBytes()) throw new IllegalStateException("String length " + len + " exceeds readable bytes");
        byte[] bytes = new byte[len];
        parent.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String longer than " + MAX_STRING_LENGTH + " chars");
        return s;
    }

    public class_2540 method_53002(int value) {
        parent.writeInt(value);
        return this;
    }

    public class_2540 method_52983(byte[] bytes) {
        parent.writeBytes(bytes);
        return this;
    }

    // Fluent ByteBuf calls that return the parent itself return this wrapper instead.
    private ByteBuf self(ByteBuf result) {
        return result == parent ? this : result;
    }

    public int capacity() { return parent.capacity(); }
    public ByteBuf capacity(int a) { return self(parent.capacity(a)); }
    public int maxCapacity() { return parent.maxCapacity(); }
    public ByteBufAllocator alloc() { return parent.alloc(); }
    public ByteOrder order() { return parent.order(); }
    public ByteBuf order(ByteOrder a) { return self(parent.order(a)); }
    public ByteBuf unwrap() { return self(parent.unwrap()); }
    public boolean isDirect() { return parent.isDirect(); }
    public boolean isReadOnly() { return parent.isReadOnly(); }
    public ByteBuf asReadOnly() { return self(parent.asReadOnly()); }
    public int readerIndex() { return parent.readerIndex(); }
    public ByteBuf readerIndex(int a) { return self(parent.readerIndex(a)); }
    public int writerIndex() { return parent.writerIndex(); }
    public ByteBuf writerIndex(int a) { return self(parent.writerIndex(a)); }
    public ByteBuf setIndex(int a, int b) { return self(parent.setIndex(a, b)); }
    public int readableBytes() { return parent.readableBytes(); }
    public int writableBytes() { return parent.writableBytes(); }
    public int maxWritableBytes() { return parent.maxWritableBytes(); }
    public boolean isReadable() { return parent.isReadable(); }
    public boolean isReadable(int a) { return parent.isReadable(a); }
    public boolean isWritable() { return parent.isWritable(); }
    public boolean isWritable(int a) { return parent.isWritable(a); }
    public ByteBuf clear() { return self(parent.clear()); }
    public ByteBuf markReaderIndex() { return self(parent.markReaderIndex()); }
    public ByteBuf resetReaderIndex() { return self(parent.resetReaderIndex()); }
    public ByteBuf markWriterIndex() { return self(parent.markWriterIndex()); }
    public ByteBuf resetWriterIndex() { return self(parent.resetWriterIndex()); }
    public ByteBuf discardReadBytes() { return self(parent.discardReadBytes()); }
    public ByteBuf discardSomeReadBytes() { return self(parent.discardSomeReadBytes()); }
    public ByteBuf ensureWritable(int a) { return self(parent.ensureWritable(a)); }
    public int ensureWritable(int a, boolean b) { return parent.ensureWritable(a, b); }
    public boolean getBoolean(int a) { return parent.getBoolean(a); }
    public byte getByte(int a) { return parent.getByte(a); }
    public short getUnsignedByte(int a) { return parent.getUnsignedByte(a); }
    public short getShort(int a) { return parent.getShort(a); }
    public short getShortLE(int a) { return parent.getShortLE(a); }
    public int getUnsignedShort(int a) { return parent.getUnsignedShort(a); }
    public int getUnsignedShortLE(int a) { return parent.getUnsignedShortLE(a); }
    public int getMedium(int a) { return parent.getMedium(a); }
    public int getMediumLE(int a) { return parent.getMediumLE(a); }
    public int getUnsignedMedium(int a) { return parent.getUnsignedMedium(a); }
    public int getUnsignedMediumLE(int a) { return parent.getUnsignedMediumLE(a); }
    public int getInt(int a) { return parent.getInt(a); }
    public int getIntLE(int a) { return parent.getIntLE(a); }
    public long getUnsignedInt(int a) { return parent.getUnsignedInt(a); }
    public long getUnsignedIntLE(int a) { return parent.getUnsignedIntLE(a); }
    public long getLong(int a) { return parent.getLong(a); }
    public long getLongLE(int a) { return parent.getLongLE(a); }
    public char getChar(int a) { return parent.getChar(a); }
    public float getFloat(int a) { return parent.getFloat(a); }
    public double getDouble(int a) { return parent.getDouble(a); }
    public ByteBuf getBytes(int a, ByteBuf b) { return self(parent.getBytes(a, b)); }
    public ByteBuf getBytes(int a, ByteBuf b, int c) { return self(parent.getBytes(a, b, c)); }
    public ByteBuf getBytes(int a, ByteBuf b, int c, int d) { return self(parent.getBytes(a, b, c, d)); }
    public ByteBuf getBytes(int a, byte[] b) { return self(parent.getBytes(a, b)); }
    public ByteBuf getBytes(int a, byte[] b, int c, int d) { return self(parent.getBytes(a, b, c, d)); }
    public ByteBuf getBytes(int a, ByteBuffer b) { return self(parent.getBytes(a, b)); }
    public ByteBuf getBytes(int a, OutputStream b, int c) throws IOException { return self(parent.getBytes(a, b, c)); }
    public int getBytes(int a, GatheringByteChannel b, int c) throws IOException { return parent.getBytes(a, b, c); }
    public int getBytes(int a, FileChannel b, long c, int d) throws IOException { return parent.getBytes(a, b, c, d); }
    public CharSequence getCharSequence(int a, int b, Charset c) { return parent.getCharSequence(a, b, c); }
    public ByteBuf setBoolean(int a, boolean b) { return self(parent.setBoolean(a, b)); }
    public ByteBuf setByte(int a, int b) { return self(parent.setByte(a, b)); }
    public ByteBuf setShort(int a, int b) { return self(parent.setShort(a, b)); }
    public ByteBuf setShortLE(int a, int b) { return self(parent.setShortLE(a, b)); }
    public ByteBuf setMedium(int a, int b) { return self(parent.setMedium(a, b)); }
    public ByteBuf setMediumLE(int a, int b) { return self(parent.setMediumLE(a, b)); }
    public ByteBuf setInt(int a, int b) { return self(parent.setInt(a, b)); }
    public ByteBuf setIntLE(int a, int b) { return self(parent.setIntLE(a, b)); }
    public ByteBuf setLong(int a, long b) { return self(parent.setLong(a, b)); }
    public ByteBuf setLongLE(int a, long b) { return self(parent.setLongLE(a, b)); }
    public ByteBuf setChar(int a, int b) { return self(parent.setChar(a, b)); }
    public ByteBuf setFloat(int a, float b) { return self(parent.setFloat(a, b)); }
    public ByteBuf setDouble(int a, double b) { return self(parent.setDouble(a, b)); }
    public ByteBuf setBytes(int a, ByteBuf b) { return self(parent.setBytes(a, b)); }
    public ByteBuf setBytes(int a, ByteBuf b, int c) { return self(parent.setBytes(a, b, c)); }
    public ByteBuf setBytes(int a, ByteBuf b, int c, int d) { return self(parent.setBytes(a, b, c, d)); }
    public ByteBuf setBytes(int a, byte[] b) { return self(parent.setBytes(a, b)); }
    public ByteBuf setBytes(int a, byte[] b, int c, int d) { return self(parent.setBytes(a, b, c, d)); }
    public ByteBuf setBytes(int a, ByteBuffer b) { return self(parent.setBytes(a, b)); }
    public int setBytes(int a, InputStream b, int c) throws IOException { return parent.setBytes(a, b, c); }
    public int setBytes(int a, ScatteringByteChannel b, int c) throws IOException { return parent.setBytes(a, b, c); }
    public int setBytes(int a, FileChannel b, long c, int d) throws IOException { return parent.setBytes(a, b, c, d); }
    public ByteBuf setZero(int a, int b) { return self(parent.setZero(a, b)); }
    public int setCharSequence(int a, CharSequence b, Charset c) { return parent.setCharSequence(a, b, c); }
    public boolean readBoolean() { return parent.readBoolean(); }
    public byte readByte() { return parent.readByte(); }
    public short readUnsignedByte() { return parent.readUnsignedByte(); }
    public short readShort() { return parent.readShort(); }
    public short readShortLE() { return parent.readShortLE(); }
    public int readUnsignedShort() { return parent.readUnsignedShort(); }
    public int readUnsignedShortLE() { return parent.readUnsignedShortLE(); }
    public int readMedium() { return parent.readMedium(); }
    public int readMediumLE() { return parent.readMediumLE(); }
    public int readUnsignedMedium() { return parent.readUnsignedMedium(); }
    public int readUnsignedMediumLE() { return parent.readUnsignedMediumLE(); }
    public int readInt() { return parent.readInt(); }
    public int readIntLE() { return parent.readIntLE(); }
    public long readUnsignedInt() { return parent.readUnsignedInt(); }
    public long readUnsignedIntLE() { return parent.readUnsignedIntLE(); }
    public long readLong() { return parent.readLong(); }
    public long readLongLE() { return parent.readLongLE(); }
    public char readChar() { return parent.readChar(); }
    public float readFloat() { return parent.readFloat(); }
    public double readDouble() { return parent.readDouble(); }
    public ByteBuf readBytes(int a) { return self(parent.readBytes(a)); }
    public ByteBuf readSlice(int a) { return self(parent.readSlice(a)); }
    public ByteBuf readRetainedSlice(int a) { return self(parent.readRetainedSlice(a)); }
    public ByteBuf readBytes(ByteBuf a) { return self(parent.readBytes(a)); }
    public ByteBuf readBytes(ByteBuf a, int b) { return self(parent.readBytes(a, b)); }
    public ByteBuf readBytes(ByteBuf a, int b, int c) { return self(parent.readBytes(a, b, c)); }
    public ByteBuf readBytes(byte[] a) { return self(parent.readBytes(a)); }
    public ByteBuf readBytes(byte[] a, int b, int c) { return self(parent.readBytes(a, b, c)); }
    public ByteBuf readBytes(ByteBuffer a) { return self(parent.readBytes(a)); }
    public ByteBuf readBytes(OutputStream a, int b) throws IOException { return self(parent.readBytes(a, b)); }
    public int readBytes(GatheringByteChannel a, int b) throws IOException { return parent.readBytes(a, b); }
    public CharSequence readCharSequence(int a, Charset b) { return parent.readCharSequence(a, b); }
    public int readBytes(FileChannel a, long b, int c) throws IOException { return parent.readBytes(a, b, c); }
    public ByteBuf skipBytes(int a) { return self(parent.skipBytes(a)); }
    /**
     * The write and set methods are declared to return ByteBuf, while the game's FriendlyByteBuf
     * overrides them to return FriendlyByteBuf, so a chain here needs a cast to reach the
     * wrapper's own methods.
     */
    public ByteBuf writeBoolean(boolean a) { return self(parent.writeBoolean(a)); }
    public ByteBuf writeByte(int a) { return self(parent.writeByte(a)); }
    public ByteBuf writeShort(int a) { return self(parent.writeShort(a)); }
    public ByteBuf writeShortLE(int a) { return self(parent.writeShortLE(a)); }
    public ByteBuf writeMedium(int a) { return self(parent.writeMedium(a)); }
    public ByteBuf writeMediumLE(int a) { return self(parent.writeMediumLE(a)); }
    public ByteBuf writeInt(int a) { return self(parent.writeInt(a)); }
    public ByteBuf writeIntLE(int a) { return self(parent.writeIntLE(a)); }
    public ByteBuf writeLong(long a) { return self(parent.writeLong(a)); }
    public ByteBuf writeLongLE(long a) { return self(parent.writeLongLE(a)); }
    public ByteBuf writeChar(int a) { return self(parent.writeChar(a)); }
    public ByteBuf writeFloat(float a) { return self(parent.writeFloat(a)); }
    public ByteBuf writeDouble(double a) { return self(parent.writeDouble(a)); }
    public ByteBuf writeBytes(ByteBuf a) { return self(parent.writeBytes(a)); }
    public ByteBuf writeBytes(ByteBuf a, int b) { return self(parent.writeBytes(a, b)); }
    public ByteBuf writeBytes(ByteBuf a, int b, int c) { return self(parent.writeBytes(a, b, c)); }
    public ByteBuf writeBytes(byte[] a) { return self(parent.writeBytes(a)); }
    public ByteBuf writeBytes(byte[] a, int b, int c) { return self(parent.writeBytes(a, b, c)); }
    public ByteBuf writeBytes(ByteBuffer a) { return self(parent.writeBytes(a)); }
    public int writeBytes(InputStream a, int b) throws IOException { return parent.writeBytes(a, b); }
    public int writeBytes(ScatteringByteChannel a, int b) throws IOException { return parent.writeBytes(a, b); }
    public int writeBytes(FileChannel a, long b, int c) throws IOException { return parent.writeBytes(a, b, c); }
    public ByteBuf writeZero(int a) { return self(parent.writeZero(a)); }
    public int writeCharSequence(CharSequence a, Charset b) { return parent.writeCharSequence(a, b); }
    public int indexOf(int a, int b, byte c) { return parent.indexOf(a, b, c); }
    public int bytesBefore(byte a) { return parent.bytesBefore(a); }
    public int bytesBefore(int a, byte b) { return parent.bytesBefore(a, b); }
    public int bytesBefore(int a, int b, byte c) { return parent.bytesBefore(a, b, c); }
    public int forEachByte(ByteProcessor a) { return parent.forEachByte(a); }
    public int forEachByte(int a, int b, ByteProcessor c) { return parent.forEachByte(a, b, c); }
    public int forEachByteDesc(ByteProcessor a) { return parent.forEachByteDesc(a); }
    public int forEachByteDesc(int a, int b, ByteProcessor c) { return parent.forEachByteDesc(a, b, c); }
    public ByteBuf copy() { return self(parent.copy()); }
    public ByteBuf copy(int a, int b) { return self(parent.copy(a, b)); }
    public ByteBuf slice() { return self(parent.slice()); }
    public ByteBuf retainedSlice() { return self(parent.retainedSlice()); }
    public ByteBuf slice(int a, int b) { return self(parent.slice(a, b)); }
    public ByteBuf retainedSlice(int a, int b) { return self(parent.retainedSlice(a, b)); }
    public ByteBuf duplicate() { return self(parent.duplicate()); }
    public ByteBuf retainedDuplicate() { return self(parent.retainedDuplicate()); }
    public int nioBufferCount() { return parent.nioBufferCount(); }
    public ByteBuffer nioBuffer() { return parent.nioBuffer(); }
    public ByteBuffer nioBuffer(int a, int b) { return parent.nioBuffer(a, b); }
    public ByteBuffer internalNioBuffer(int a, int b) { return parent.internalNioBuffer(a, b); }
    public ByteBuffer[] nioBuffers() { return parent.nioBuffers(); }
    public ByteBuffer[] nioBuffers(int a, int b) { return parent.nioBuffers(a, b); }
    public boolean hasArray() { return parent.hasArray(); }
    public byte[] array() { return parent.array(); }
    public int arrayOffset() { return parent.arrayOffset(); }
    public boolean hasMemoryAddress() { return parent.hasMemoryAddress(); }
    public long memoryAddress() { return parent.memoryAddress(); }
    public String toString(Charset a) { return parent.toString(a); }
    public String toString(int a, int b, Charset c) { return parent.toString(a, b, c); }
    public int hashCode() { return parent.hashCode(); }
    public boolean equals(Object a) { return parent.equals(a); }
    public int compareTo(ByteBuf a) { return parent.compareTo(a); }
    public String toString() { return parent.toString(); }
    public ByteBuf retain(int a) { return self(parent.retain(a)); }
    public ByteBuf retain() { return self(parent.retain()); }
    public ByteBuf touch() { return self(parent.touch()); }
    public ByteBuf touch(Object a) { return self(parent.touch(a)); }
    public int refCnt() { return parent.refCnt(); }
    public boolean release() { return parent.release(); }
    public boolean release(int a) { return parent.release(a); }
}
