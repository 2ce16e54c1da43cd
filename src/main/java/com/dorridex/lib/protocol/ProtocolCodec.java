/*
 * Turns protocol message objects into framed little-endian byte packets and back, by reflection
 * over @FieldOrder fields. serialize encodes the body through serializeFields, encrypts it with
 * NativeCrypto when the class's MessageCode says so, then puts a 28-byte PacketHead in front whose
 * length is the body size. deserialize decodes that head, looks its code up in messageClasses to
 * choose the body class, decrypts when that class is marked encrypted, and rebuilds the object
 * through decodeMessage. Both directions walk fields in the order from getFieldBindings, so sender
 * and receiver classes must declare the same annotated fields with the same types and order
 * numbers.
 */
package com.dorridex.lib.protocol;

import com.dorridex.lib.bridge.NativeCrypto;
import com.dorridex.lib.log.Logger;
import com.dorridex.lib.recorder.Reporter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台通讯协议codec实现类<br>
 * 协议的序列化和反序列化实现, 采用动态反射实现消息的序列化和反序列, 小端模式<br>
 */
public final class ProtocolCodec {
    /**
     * Constructing this instance also fills messageClasses, because the registrations sit in an
     * instance initializer rather than a static one.
     */
    private static ProtocolCodec instance = null;

    /**
     * Written into every header's version byte and also passed to the crypto calls in both
     * directions.
     */
    public static final byte PROTOCL_VERSION = 1;
    /**
     * serialize writes this value into the type byte of every message, whatever isReq is.
     */
    public static final byte PROTOCL_REQ = 1;
    public static final byte PROTOCL_RESP = 2;

    /**
     * byte 1 + int 4 + byte 1 + short 2 + two longs 16 + int 4 = 28; deserialize rejects anything
     * shorter before decoding the head.
     */
    public static final int PROTOCOL_HEAD_LENGTH = 28;

    /**
     * Maps a head's message code to the body class deserialize instantiates; each code must equal
     * that class's MessageCode code so a message comes back as the same type, and an unlisted code
     * makes deserialize return null.
     */
    private static Map<Integer, Class> messageClasses = new HashMap<Integer, Class>();
    {
        // Request codes sit in the 1000xx range and each response uses the matching 2000xx code.
        messageClasses.put(100000, PayChannelRequest.class);
        messageClasses.put(200000, PayPolicyResponse.class);
        messageClasses.put(100001, PayOrderRequest.class);
        messageClasses.put(200001, PayOrderResponse.class);
        messageClasses.put(100003, ResourceVersionRequest.class);
        messageClasses.put(200003, ResourceVersionResponse.class);

    };

    private ProtocolCodec() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ProtocolCodec getInstance() {
        if (instance == null) {
            instance = new ProtocolCodec();
        }
        return instance;
    }

    /**
     * Requires msg's class to have a MessageCode with a non-zero code; 0, the annotation default,
     * is rejected. isReq only selects the mode passed to nativeEncrypt, as 1 or 0. Any failure is
     * logged and rethrown as a new Exception naming the message class.
     */
    public final byte[] serialize(Object msg, boolean isReq) throws Exception {
        try {
            MessageCode ca = Reporter.findClassAnnotation(msg.getClass());
            int classCode = 0;
            if (ca != null) {
                classCode = ca.code();
            }
            if (classCode == 0) {
                throw new Exception("can't get message code");
            }

            Packet pkt = new Packet();
            pkt.head = new PacketHead();
            pkt.head.version = PROTOCL_VERSION;
            // Starts at 0 and later gains the body size, so it never counts the 28 header bytes: a
            // 40-byte encrypted body gives length 40 and a 68-byte packet.
            pkt.head.length = 0;
            pkt.head.firstTransaction = 0;
            pkt.head.secondTransaction = 0;
            pkt.head.type = PROTOCL_REQ;
            pkt.head.reserved = 0;
            pkt.head.code = classCode;
            pkt.message = msg;

            // The body is encoded before the head so its final size is known when the head is
            // written.
            byte[] msgBytes = serializeFields(pkt.message);

            // Encryption is on by default, so only classes declaring encrypted = false go out as
            // plain bytes; the head is never encrypted.
            MessageCode mc = Reporter.getClassAnnotation(msg);
            if (mc != null && mc.encrypted()) {
                msgBytes = NativeCrypto.getInstance().nativeEncrypt(msgBytes, PROTOCL_VERSION, isReq ? 1 : 0);
            }
            // Taken after encryption, so it measures the bytes actually sent, not the plain
            // encoding.
            pkt.head.length += msgBytes.length;

            // PacketHead holds only fixed-size fields, so this always yields 28 bytes.
            byte[] headBytes = serializeFields(pkt.head);
            byte[] msgData = new byte[headBytes.length + msgBytes.length];
            System.arraycopy(headBytes, 0, msgData, 0, headBytes.length);
            System.arraycopy(msgBytes, 0, msgData, headBytes.length, msgBytes.length);
            return msgData;
        }
        catch (Exception e) {
            // Logs the original exception before replacing it with one that carries only its
            // message text.
            Logger.error("base", e);
            throw new Exception("serialize message " + msg.getClass() + " fail:" + e.getLocalizedMessage());
        }
    }

    /**
     * Returns null instead of throwing on every failure, including short input, unknown codes,
     * malformed body bytes and index errors from reading past the buffer; the cause is logged.
     */
    public final Object deserialize(byte[] data, int len, boolean isReq) {
        try {
            int pos = 0;
            if (len < PROTOCOL_HEAD_LENGTH) {
                throw new Exception("recv length=" + len + ", less than package head length");
            }
            DecodeResult dr = decodeMessage(data, pos, PacketHead.class);
            // decodeMessage returns an absolute end position; starting at 0 it is 28 here.
            pos += dr.length;
            PacketHead head = (PacketHead) dr.value;
            // Rejects a head claiming more body bytes than arrived: with len 60 and head.length
            // 40, 28 + 40 = 68 > 60, so decoding stops.
            if (pos + head.length > len) {
                throw new Exception("package length=" + head.length + ",but recv length=" + len + " length error");
            }
            if (!messageClasses.containsKey(head.code)) {
                throw new Exception("message code " + head.code + " not found");
            }

            // Copies all bytes from the end of the head up to len as the body.
            byte[] msgBuff = new byte[len - pos];
            System.arraycopy(data, pos, msgBuff, 0, len - pos);
            // Only a body whose class is marked encrypted was encrypted by its sender.
            MessageCode mc = Reporter.findClassAnnotation(messageClasses.get(head.code));
            // The flag comes from the class the code maps to, not from the bytes, so both ends
            // must agree on it for each class.
            byte[] decryptBuff = mc != null && mc.encrypted()
                    ? NativeCrypto.getInstance().decrypt(msgBuff, PROTOCL_VERSION, isReq) : msgBuff;
            // Decoding starts at offset 0 of the copied body; any bytes left after the last field
            // are ignored.
            dr = decodeMessage(decryptBuff, 0, messageClasses.get(head.code));
            return dr.value;
        }
        catch (Exception e) {
            Logger.error("base", e);
        }
        return null;
    }

    /**
     * Concatenates the encodings of msg's annotated fields in ascending order, recursing into
     * nested objects and list elements. msg's class is read first, so a null nested object throws.
     */
    private byte[] serializeFields(Object msg) throws Exception {
        List<FieldBinding> fbinds = getFieldBindings(msg.getClass());
        ArrayList<Byte> buffer = new ArrayList<Byte>();
        for (int i = 0; i < fbinds.size(); i++) {
            FieldBinding fb = fbinds.get(i);
            byte[] fieldBuff = null;
            // Needed because annotated fields may be private, as BaseResponse.errorMessage is.
            fb.fieldInfo.setAccessible(true);
            // Scalars and Strings are written inline with no tag or length prefix; the reader
            // takes its byte count from the field type.
            if (fb.fieldInfo.getType().isPrimitive() || isPrimitiveWrapper(fb.fieldInfo.getType())
                    || fb.fieldInfo.getType() == String.class) {
                fieldBuff = serializeValue(fb.fieldInfo.getType(), fb.fieldInfo.get(msg));
                appendBytes(buffer, fieldBuff, fieldBuff.length);
            }
            else if (fb.fieldInfo.getType().isArray()) {
                // A null array is sent as count 0, so the reader keeps whatever array the new
                // object starts with.
                int elemLen = 0;
                Object array = fb.fieldInfo.get(msg);
                if (array != null) {
                    elemLen = Array.getLength(array);
                }
                byte[] lenBuff = new byte[4];
                Reporter.writeIntLE(lenBuff, elemLen);
                appendBytes(buffer, lenBuff, lenBuff.length);

                // The count is already appended when this check fails, but the exception ends the
                // whole serialize call, so the partial buffer is dropped.
                if (!fb.fieldInfo.getType().getComponentType().isPrimitive()
                        && !isPrimitiveWrapper(fb.fieldInfo.getType().getComponentType())
                        && fb.fieldInfo.getType().getComponentType() != String.class) {
                    throw new Exception(fb.fieldInfo.getName() + " array type is not primitive or String");
                }

                for (int j = 0; j < elemLen; j++) {
                    byte[] valBuff = serializeValue(fb.fieldInfo.getType().getComponentType(), Array.get(array, j));
                    appendBytes(buffer, valBuff, valBuff.length);
                }

            }
            else if (List.class.isAssignableFrom(fb.fieldInfo.getType())) {
                // Same count-then-elements layout as arrays; a null list is sent as count 0.
                int elemLen = 0;
                List elemVal = (List) fb.fieldInfo.get(msg);
                if (elemVal != null) {
                    elemLen = elemVal.size();
                }
                byte[] lenBuff = new byte[4];
                Reporter.writeIntLE(lenBuff, elemLen);
                appendBytes(buffer, lenBuff, lenBuff.length);

                Type ftype = fb.fieldInfo.getGenericType();
                // If the declared type has no type argument, only the count is written, and
                // decoding likewise reads only the count.
                if (ftype instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) ftype;
                    // The cast requires a plain class as the element type; a wildcard or nested
                    // generic argument throws ClassCastException.
                    Class<?> genericClazz = (Class<?>) pt.getActualTypeArguments()[0];
                    if (genericClazz.isPrimitive() || isPrimitiveWrapper(genericClazz) || genericClazz == String.class) {
                        for (int j = 0; j < elemLen; j++) {
                            byte[] valBuff = serializeValue(genericClazz, elemVal.get(j));
                            appendBytes(buffer, valBuff, valBuff.length);
                        }
                    }
                    else {
                        // Object elements follow each other with no per-element length; the reader
                        // finds each boundary by decoding the element's own fields.
                        for (int j = 0; j < elemLen; j++) {
                            byte[] valBuff = serializeFields(elemVal.get(j));
                            appendBytes(buffer, valBuff, valBuff.length);
                        }
                    }
                }
            }
            else {
                // Any other type is inlined as a nested message with no length prefix; a null
                // value throws.
                byte[] valBuff = serializeFields(fb.fieldInfo.get(msg));
                appendBytes(buffer, valBuff, valBuff.length);
            }
        }
        return toBytes(buffer);
    }

    /**
     * Encodes one scalar or String. A null boxed number throws NullPointerException on unboxing,
     * while a null String is written as an empty one.
     */
    private static byte[] serializeValue(Class<?> fieldType, Object msg) throws UnsupportedEncodingException {
        byte[] value = null;
        if (fieldType == byte.class || fieldType == Byte.class) {
            Byte rev = (Byte) msg;
            value = new byte[1];
            value[0] = rev;
        }

        // Keeps only the low 8 bits: 'A' (0x41) becomes 0x41, and U+0141 also becomes 0x41.
        if (fieldType == char.class || fieldType == Character.class) {
            Character rev = (Character) msg;
            value = new byte[1];
            value[0] = (byte) rev.charValue();
        }
        else if (fieldType == short.class || fieldType == Short.class) {
            // Low byte first: 0x1234 becomes 0x34, 0x12.
            Short rev = (Short) msg;
            value = new byte[2];
            value[1] = (byte) (rev >> 8);
            value[0] = (byte) (rev >> 0);
        }
        else if (fieldType == int.class || fieldType == Integer.class) {
            Integer revInt = (Integer) msg;
            value = new byte[4];
            Reporter.writeIntLE(value, revInt);
        }
        else if (fieldType == long.class || fieldType == Long.class) {
            // Eight bytes, least significant first: 1L becomes 01 00 00 00 00 00 00 00.
            Long rev = (Long) msg;
            value = new byte[8];
            value[7] = (byte) (rev >> 56);
            value[6] = (byte) (rev >> 48);
            value[5] = (byte) (rev >> 40);
            value[4] = (byte) (rev >> 32);
            value[3] = (byte) (rev >> 24);
            value[2] = (byte) (rev >> 16);
            value[1] = (byte) (rev >> 8);
            value[0] = (byte) (rev >> 0);
        }
        else if (fieldType == float.class || fieldType == Float.class) {
            Float rev = (Float) msg;
            value = new byte[4];
            // Each pass keeps only the low 8 bits, so sign bits brought in by the shift never
            // reach the output: 1.0f has bits 0x3F800000 and is written 00 00 80 3F.
            int temp = Float.floatToIntBits(rev);
            for (int i = 0; i < 4; i++) {
                value[i] = (byte) temp;
                temp = temp >> 8;
            }
        }
        else if (fieldType == double.class || fieldType == Double.class) {
            Double rev = (Double) msg;
            value = new byte[8];
            Reporter.writeDoubleLE(value, rev);
        }
        else if (fieldType == boolean.class || fieldType == Boolean.class) {
            // Written as 1 for true and 0 for false; decoding treats only the byte 1 as true.
            Boolean rev = (Boolean) msg;
            value = new byte[1];
            if (rev) {
                value[0] = 1;
            }
            else {
                value[0] = 0;
            }
        }
        else if (fieldType == String.class) {
            // A null String is sent as an empty one, so the receiver cannot tell null from empty.
            String valString = "";
            if (msg != null) {
                valString = (String) msg;
            }

            // UTF-8 bytes plus one 0 terminator: "ab" becomes 61 62 00, and "" becomes the single
            // byte 00.
            byte[] valBuff = valString.getBytes("UTF-8");
            value = new byte[valBuff.length + 1];
            System.arraycopy(valBuff, 0, value, 0, valBuff.length);
            value[valBuff.length] = 0;
        }

        return value;
    }

    // 返回结果的length为解码结束后在data中的绝对位置
    private DecodeResult decodeMessage(byte[] data, int start, Class<?> clazz) throws Exception {
        // Creates an instance through its no-argument constructor, so field initializers such as
        // resList's empty list run first, then fills each annotated field from data in ascending
        // order. Scalars advance offset by their byte count, while nested messages return an
        // absolute position that replaces offset. The class needs an accessible no-argument
        // constructor, or decoding fails.
        int offset = start;
        DecodeResult dr = new DecodeResult();
        dr.value = clazz.newInstance();

        List<FieldBinding> fbinds = getFieldBindings(clazz);
        for (int i = 0; i < fbinds.size(); i++) {
            FieldBinding fb = fbinds.get(i);
            fb.fieldInfo.setAccessible(true);
            if (fb.fieldInfo.getType().isPrimitive() || isPrimitiveWrapper(fb.fieldInfo.getType())
                    || fb.fieldInfo.getType() == String.class) {
                DecodeResult daVal = decodeValue(data, offset, fb.fieldInfo.getType());
                offset += daVal.length;
                fb.fieldInfo.set(dr.value, daVal.value);
            }
            else if (fb.fieldInfo.getType().isArray()) {
                // Elements go into the array already on the new instance, which is never
                // reallocated, so the class must create one at least as long as the received count
                // or Array.set throws.
                int elemLen = readElementCount(data, offset);
                offset += 4;

                if (!fb.fieldInfo.getType().getComponentType().isPrimitive()
                        && !isPrimitiveWrapper(fb.fieldInfo.getType().getComponentType())
                        && fb.fieldInfo.getType().getComponentType() != String.class) {
                    throw new Exception(fb.fieldInfo.getName() + " array type is not primitive or String");
                }

                for (int j = 0; j < elemLen; j++) {
                    DecodeResult daVal = decodeValue(data, offset, fb.fieldInfo.getType().getComponentType());
                    offset += daVal.length;
                    Array.set(fb.fieldInfo.get(dr.value), j, daVal.value);

                }

            }
            else if (List.class.isAssignableFrom(fb.fieldInfo.getType())) {
                // Unlike arrays, a fresh ArrayList replaces the field's initial list, so it holds
                // exactly the decoded elements.
                int elemLen = readElementCount(data, offset);
                List elemVal = null;
                offset += 4;

                // Without a type argument the count is consumed, no elements are read, and the
                // field keeps its initial value.
                Type ftype = fb.fieldInfo.getGenericType();
                if (ftype instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) ftype;
                    Class<?> genericClazz = (Class<?>) pt.getActualTypeArguments()[0];

                    elemVal = new ArrayList();

                    if (genericClazz.isPrimitive() || isPrimitiveWrapper(genericClazz) || genericClazz == String.class) {
                        for (int j = 0; j < elemLen; j++) {
                            DecodeResult daVal = decodeValue(data, offset, genericClazz);
                            offset += daVal.length;
                            elemVal.add(daVal.value);
                        }
                    }
                    else {
                        for (int j = 0; j < elemLen; j++) {
                            DecodeResult daVal = decodeMessage(data, offset, genericClazz);
                            // Assigned rather than added because decodeMessage reports where it
                            // stopped: an element at offset 50 that uses 30 bytes returns 80.
                            offset = daVal.length;
                            elemVal.add(daVal.value);
                        }
                    }

                    fb.fieldInfo.set(dr.value, elemVal);
                }
            }
            else {
                DecodeResult daVal = decodeMessage(data, offset, fb.fieldInfo.getType());
                // Same absolute-position rule as for list elements.
                offset = daVal.length;
                fb.fieldInfo.set(dr.value, daVal.value);
            }
        }
        // Stored as the end position in data, which callers use as their next start.
        dr.length = offset;
        return dr;
    }

    // 每个元素至少占用1个字节, 元素个数不能超过剩余数据长度
    private static int readElementCount(byte[] data, int offset) throws Exception {
        // With 20 bytes of data and the count at offset 10, 6 bytes remain, so any count above 6
        // or below 0 is refused before any element is read.
        int count = Reporter.readIntLE(data, offset);
        if (count < 0 || count > data.length - offset - 4) {
            throw new Exception("element count=" + count + " exceeds remaining data length");
        }
        return count;
    }

    /**
     * Reads one scalar or String at start and reports its byte count in length. Reading past the
     * end of data throws ArrayIndexOutOfBoundsException, which deserialize turns into null.
     */
    private DecodeResult decodeValue(byte[] data, int start, Class<?> fieldType) throws Exception {
        DecodeResult dr = new DecodeResult();
        if (fieldType == byte.class || fieldType == Byte.class) {
            dr.length = 1;
            dr.value = data[start];
        }

        if (fieldType == char.class || fieldType == Character.class) {
            dr.length = 1;
            dr.value = (char) data[start];
        }
        else if (fieldType == short.class || fieldType == Short.class) {
            // The high byte keeps its sign, the low byte is masked to 0..255, and the short cast
            // keeps 16 bits: bytes 0x34, 0x12 give 0x1234.
            short rev = (short) ((data[start + 1] << 8) | data[start] & 0xFF);
            dr.length = 2;
            dr.value = rev;
        }
        else if (fieldType == int.class || fieldType == Integer.class) {
            dr.length = 4;
            dr.value = Reporter.readIntLE(data, start);
        }
        else if (fieldType == long.class || fieldType == Long.class) {
            // Each byte is masked to 0..255 before shifting so sign extension cannot set higher
            // bits; the eight pieces are then ORed together.
            long a = data[start + 7] & 0xff;
            a <<= 56;
            long b = data[start + 6] & 0xff;
            b <<= 48;
            long c = data[start + 5] & 0xff;
            c <<= 40;
            long d = data[start + 4] & 0xff;
            d <<= 32;
            long e = data[start + 3] & 0xff;
            e <<= 24;
            long f = data[start + 2] & 0xff;
            f <<= 16;
            long g = data[start + 1] & 0xff;
            g <<= 8;
            long h = data[start] & 0xff;
            long rev = (a | b | c | d | e | f | g | h);

            dr.length = 8;
            dr.value = rev;
        }
        else if (fieldType == float.class || fieldType == Float.class) {
            // Built in a long and narrowed to int, giving back the bit pattern serializeValue
            // wrote: 00 00 80 3F decodes to 1.0f.
            long a = data[start + 3] & 0xff;
            a <<= 24;
            long b = data[start + 2] & 0xff;
            b <<= 16;
            long c = data[start + 1] & 0xff;
            c <<= 8;
            long d = data[start] & 0xff;
            int binaryFloat = (int) (a | b | c | d);
            dr.length = 4;
            dr.value = Float.intBitsToFloat(binaryFloat);
        }
        else if (fieldType == double.class || fieldType == Double.class) {
            // Assembled like the long case, then the 64 bits are read back as a double.
            long a = data[start + 7] & 0xff;
            a <<= 56;
            long b = data[start + 6] & 0xff;
            b <<= 48;
            long c = data[start + 5] & 0xff;
            c <<= 40;
            long d = data[start + 4] & 0xff;
            d <<= 32;
            long e = data[start + 3] & 0xff;
            e <<= 24;
            long f = data[start + 2] & 0xff;
            f <<= 16;
            long g = data[start + 1] & 0xff;
            g <<= 8;
            long h = data[start] & 0xff;
            long binaryDouble = (a | b | c | d | e | f | g | h);
            dr.length = 8;
            dr.value = Double.longBitsToDouble(binaryDouble);
        }
        else if (fieldType == boolean.class || fieldType == Boolean.class) {
            dr.length = 1;
            // Any byte other than 1, such as 2 or 0xFF, decodes as false.
            if (data[start] == 1) {
                dr.value = true;
            }
            else {
                dr.value = false;
            }
        }
        else if (fieldType == String.class) {
            // Scans to the first 0 byte or the end of data, and length counts the terminator when
            // one is found: 61 62 00 gives "ab" with length 3, a lone 00 gives "" with length 1,
            // and a start at or past the end gives "" with length 0.
            ArrayList<Byte> strBuff = new ArrayList<Byte>();

            for (int i = start; i < data.length; i++) {
                dr.length++;
                if (data[i] == 0) {
                    break;
                }
                else {
                    strBuff.add(data[i]);
                }
            }

            byte[] valBuff = toBytes(strBuff);
            dr.value = new String(valBuff, "UTF-8");
        }
        return dr;
    }

    /**
     * Collects FieldOrder fields from the class and its superclasses and sorts them by number
     * alone, so base and subclass fields interleave by value. For ResourceVersionResponse the
     * result is errorCode 0, errorMessage 1, then resVer, resUrl and resList at 11, 12 and 13.
     */
    private List<FieldBinding> getFieldBindings(Class<?> clazz) {
        List<FieldBinding> fbList = new ArrayList<FieldBinding>();
        ArrayList<Field> allFields = getAllFields(clazz);
        for (int i = 0; i < allFields.size(); i++) {
            FieldOrder fo = Reporter.getFieldAnnotation(allFields.get(i));

            if (fo != null) {
                FieldBinding fb = new FieldBinding();
                fb.attrib = fo;
                fb.fieldInfo = allFields.get(i);
                fbList.add(fb);
            }
        }
        Collections.sort(fbList, new FieldOrderComparator());
        return fbList;
    }

    /**
     * Returns the declared fields of clazz, then those of each superclass up to but not including
     * Object, private and static ones included; statics such as the PAY_POLICY constants are
     * dropped later because they lack FieldOrder.
     */
    @SuppressWarnings("rawtypes")
    private ArrayList<Field> getAllFields(Class clazz) {
        ArrayList<Field> fields = new ArrayList<Field>();
        Field[] allFields = clazz.getDeclaredFields();
        for (Field field : allFields) {
            fields.add(field);
        }
        if (clazz.getSuperclass() != Object.class) {
            fields.addAll(getAllFields(clazz.getSuperclass()));
        }
        return fields;
    }

    /**
     * Looks up a public static TYPE field, which boxed classes such as Integer declare, and checks
     * that it holds a primitive class; a class without one throws inside the try and gives false.
     */
    private static boolean isPrimitiveWrapper(Class<?> clazz) {
        boolean ret = false;
        try {
            ret = ((Class<?>) clazz.getField("TYPE").get(null)).isPrimitive();
        }
        catch (Exception e) {

        }
        return ret;
    }

    /**
     * Copies at most len bytes of src, stopping early if src is shorter.
     */
    private static void appendBytes(List<Byte> rv, byte[] src, int len) {
        for (int i = 0; i < src.length && i < len; i++) {
            rv.add(src[i]);
        }
    }

    /**
     * Unboxes the collected bytes into an array of exactly their count.
     */
    private static byte[] toBytes(List<Byte> src) {
        int len = src.size();
        byte[] dest = new byte[len];
        for (int i = 0; i < len; i++) {
            dest[i] = src.get(i);
        }
        return dest;
    }

    /**
     * Pairs a reflected field with its FieldOrder so sorting reads the order number without
     * looking the annotation up again.
     */
    final class FieldBinding {
        public Field fieldInfo;
        public FieldOrder attrib;
    }

    /**
     * Orders bindings by ascending order number.
     */
    final class FieldOrderComparator implements Comparator<FieldBinding> {
        @Override
        public final int compare(FieldBinding a, FieldBinding b) {
            return (a.attrib.order() > b.attrib.order() ? 1 : -1);
        }
    }

    /**
     * length is a byte count when produced by decodeValue but an absolute end position when
     * produced by decodeMessage, so callers add the first and assign the second.
     */
    final class DecodeResult {
        public int length;
        public Object value;
    }

}
