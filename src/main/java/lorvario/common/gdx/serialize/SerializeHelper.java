/*
 * Encodes objects as a one-byte tag followed by a payload specific to the type, where the tag is
 * the index of a ClassMapping in a table such as the static mapping array. The static write looks
 * up the object's exact class in the table and lets that entry write the payload. It writes tag -1
 * for null, and tag -2 with a type index and a short id when the entry's instance resolver returns
 * a non-negative id. The static read reverses this. Each instance also holds an optional XOR crypt
 * key and IStorableItem slots indexed by format version. save writes the highest contiguous
 * version number and lets that item write; load reads the number back and hands the stream to the
 * item in that slot.
 */
package lorvario.common.gdx.serialize;

import com.cm.billing.security.XorCryptInputStream;
import com.cm.billing.security.XorCryptOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import lorvario.util.array.ArrayUtils;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.arraymap.ArrayMap;
import lorvario.util.lang.value.MixedInt;
import lorvario.util.lang.value.MixedInt2;
import lorvario.util.time.TimeLog;

public class SerializeHelper {

    /**
     * Both tags are negative, so they cannot clash with table indexes, which start at zero; -2
     * announces a reference by id into an entry's instance resolver and -1 a null.
     */
    private static final byte INSTANCE_ID_MODE = -2;
    private static final byte NULL_OBJECT_TYPE = -1;

    /**
     * Fills table slots that have no type; its clazz is null, so write's class search never
     * selects it, and any read or write through it goes to LangHelper.throwNotAllowed.
     */
    public static final ClassMapping mockClassMapping = new ClassMapping(null, false) {

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            LangHelper.throwNotAllowed();
        }

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            LangHelper.throwNotAllowed();
            return null;
        }

    };

    /**
     * Each entry's position is its tag on the wire, so entries can be appended, but moving or
     * removing one changes how stored data decodes; the hex comments give each index, and slots
     * 0x13 to 0x2B hold the placeholder. None of these entries has an instance resolver.
     */
    public static final ClassMapping[] mapping = new ClassMapping[] {
    /*00*/new ClassMapping(Integer.class) {

                @Override
                public Object read(SerializeDataInput dis) throws IOException {
                    return readInteger(dis);
                }

                @Override
                public void write(Object object, SerializeDataOutput dos) throws IOException {
                    writeInteger((Integer) object, dos);
                }

                // Unboxing would throw on null, but write only reaches an entry with a non-null
                // object, because null is written as the -1 tag.
                public void writeInteger(Integer data, SerializeDataOutput dos) throws IOException   {    dos.writeInt(data); }
                public Integer readInteger(SerializeDataInput dis) throws IOException {   return dis.readInt(); }

            },
    /*01*/new ClassMapping(Boolean.class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readBoolean(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeBoolean((Boolean) object, dos);
        }

        public void writeBoolean(Boolean data, SerializeDataOutput dos) throws IOException {  dos.writeBoolean(data);  }
        public Boolean readBoolean(SerializeDataInput dis) throws IOException {   return dis.readBoolean(); }

    },
    /*02*/new ClassMapping(Float.class){

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readFloat(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeFloat((Float) object, dos);
        }

        public void writeFloat(Float data, SerializeDataOutput dos) throws IOException {  dos.writeFloat(data);  }
        public Float readFloat(SerializeDataInput dis) throws IOException {   return dis.readFloat(); }

    },
    /*03*/new ClassMapping(Double.class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readDouble((dis));
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeDouble((Double) object, dos);
        }


        public void writeDouble(Double data, SerializeDataOutput dos) throws IOException {  dos.writeDouble(data);  }
        public Double readDouble(SerializeDataInput dis) throws IOException {   return dis.readDouble(); }

    },
    /*04*/new ClassMapping(Short.class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readShort((dis));
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {   writeShort((Short) object, dos);  }

        // Short and Byte keep their exact widths on the wire, 2 bytes and 1 byte, instead of being
        // widened to an int.
        public void writeShort(Short data, SerializeDataOutput dos) throws IOException {  dos.writeShort(data.shortValue());  }
        public Short readShort(SerializeDataInput dis) throws IOException {   return dis.readShort(); }

    },
    /*05*/new ClassMapping(Long.class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readLong(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeLong((Long) object, dos);
        }

        public void writeLong(Long data, SerializeDataOutput dos) throws IOException {  dos.writeLong(data);  }
        public Long readLong(SerializeDataInput dis) throws IOException {   return dis.readLong(); }

    },
    /*06*/new ClassMapping(String.class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readString(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeString((String) object, dos);
        }

        // writeUTF stores a two-byte length followed by modified UTF-8, so a string whose encoding
        // is longer than 65535 bytes throws UTFDataFormatException.
        public void writeString(String data, SerializeDataOutput dos) throws IOException {  dos.writeUTF(data);  }
        public String readString(SerializeDataInput dis) throws IOException {   return dis.readUTF(); }

    },
    /*07*/new ClassMapping(Byte.class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readByte(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeByte((Byte) object, dos);
        }

        public void writeByte(Byte data, SerializeDataOutput dos) throws IOException {  dos.writeByte(data.byteValue());  }
        public Byte readByte(SerializeDataInput dis) throws IOException {   return dis.readByte(); }

    },
    /*08*/new ClassMapping(ArrayList.class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readArrayList(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeArrayList((ArrayList) object, (dos));
        }

        @SuppressWarnings("unchecked")
        public void writeArrayList(ArrayList data, SerializeDataOutput dos) throws IOException {
            dos.writeInt(data.size());
            for (int i = 0, size = data.size(); i < size;) {
                FileSerializeHelper.write(data.get(i++), dos);
            }
        }

        public ArrayList readArrayList(SerializeDataInput dis) throws IOException {
            ArrayList res;
            int size = dis.readInt();
            // The list is pre-sized from the stored count; a corrupt negative count makes the
            // ArrayList constructor throw IllegalArgumentException.
            res = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                res.add(FileSerializeHelper.read(dis));
            }
            return res;
        }

    },
    /*09*/new ClassMapping(ArrayMap.class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readArrayMap(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeArrayMap((ArrayMap) object, (dos));
        }

        @SuppressWarnings("unchecked")
        public void writeArrayMap(ArrayMap data, SerializeDataOutput dos) throws IOException {
            // Finds the table indexes of the map's declared key and value classes; the loop runs
            // to the end, so if a class appeared twice the last index would win.
            int keyClassIndex = -1;
            int valueClassIndex = -1;
            for (int i = 0; i < SerializeHelper.mapping.length; i++) {
                Class clazz = SerializeHelper.mapping[i].clazz;
                if (clazz == data.keysClass) {
                    keyClassIndex = i;
                }
                if (clazz == data.valuesClass) {
                    valueClassIndex = i;
                }
            }
            // Both declared classes need an entry in the static table, and this assert checks that
            // only when assertions are enabled.
            assert (keyClassIndex >= 0 && valueClassIndex >= 0) : "Not supperted serialization type";
            // Layout: the size as an int, the key-class and value-class indexes as one byte each,
            // then the entries, each key and value with its own tag.
            dos.writeInt(data.size);
            dos.writeByte(keyClassIndex);
            dos.writeByte(valueClassIndex);
            for (int i = 0; i < data.size; i++) {
                FileSerializeHelper.write(data.keys[i], dos);
                FileSerializeHelper.write(data.values[i], dos);
            }
        }

        public ArrayMap readArrayMap(SerializeDataInput dis) throws IOException {
            ArrayMap res;
            int size = dis.readInt();
            int keyClassIndex = dis.readByte();
            int valueClassIndex = dis.readByte();
            // The declared classes are looked up again from the two index bytes, and the map is
            // built with the stored size before the entries are put back in their written order.
            res = new ArrayMap(SerializeHelper.mapping[keyClassIndex].clazz, SerializeHelper.mapping[valueClassIndex].clazz, false, size);
            for (int i = 0; i < size; i++) {
                Object key = FileSerializeHelper.read(dis);
                Object value = FileSerializeHelper.read(dis);
                res.put(key, value);
            }
            return res;
        }

    },
    /*0A*/new ClassMapping(byte[].class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readByteArray(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeByteArray((byte[]) object, dos);
        }

        public void writeByteArray(byte[] data, SerializeDataOutput dos) throws IOException {
            // The length goes first as an int; on reading, that many bytes are allocated, and
            // readFully throws EOFException if the stream ends before they are filled.
            dos.writeInt(data.length);
            dos.write(data);
        }

        public byte[] readByteArray(SerializeDataInput dis) throws IOException {
            byte[] res = new byte[dis.readInt()];
            dis.readFully(res);
            return res;
        }

    },
    /*0B*/new ClassMapping(char[].class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readCharArray(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeCharArray((char[]) object, (dos));
        }

        public void writeCharArray(char[] data, SerializeDataOutput dos) throws IOException {
            // Each char takes two bytes, so the payload is 4 + 2 * length bytes; a 3-char array
            // takes 10.
            dos.writeInt(data.length);
            for (char value : data) {
                dos.writeChar(value);
            }
        }

        public char[] readCharArray(SerializeDataInput dis) throws IOException {
            int size = dis.readInt();
            char[] res = new char[size];
            for (int i = 0; i < size; i++) {
                res[i] = dis.readChar();
            }
            return res;
        }

    },
    /*0C*/new ClassMapping(int[].class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readIntArray(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeIntArray((int[]) object, (dos));
        }

        // Same layout as the other primitive arrays: an int length and then each element at its
        // natural width, so 3 ints take 4 + 12 = 16 bytes.
        public void writeIntArray(int[] data, SerializeDataOutput dos) throws IOException {
            dos.writeInt(data.length);
            for (int value : data) {
                dos.writeInt(value);
            }
        }

        public int[] readIntArray(SerializeDataInput dis) throws IOException {
            int size = dis.readInt();
            int[] res = new int[size];
            for (int i = 0; i < size; i++) {
                res[i] = dis.readInt();
            }
            return res;
        }

    },
    /*0D*/new ClassMapping(short[].class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readShortArray(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeShortArray((short[]) object, (dos));
        }

        public void writeShortArray(short[] data, SerializeDataOutput dos) throws IOException {
            dos.writeInt(data.length);
            for (short value : data) {
                dos.writeShort(value);
            }
        }

        public short[] readShortArray(SerializeDataInput dis) throws IOException {
            int size = dis.readInt();
            short[] res = new short[size];
            for (int i = 0; i < size; i++) {
                res[i] = dis.readShort();
            }
            return res;
        }

    },
    /*0E*/new ClassMapping(float[].class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readFloatArray(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeFloatArray((float[]) object, (dos));
        }

        public void writeFloatArray(float[] data, SerializeDataOutput dos) throws IOException {
            dos.writeInt(data.length);
            for (float value : data) {
                dos.writeFloat(value);
            }
        }

        public float[] readFloatArray(SerializeDataInput dis) throws IOException {
            int size = dis.readInt();
            float[] res = new float[size];
            for (int i = 0; i < size; i++) {
                res[i] = dis.readFloat();
            }
            return res;
        }

    },
    /*0F*/new ClassMapping(long[].class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readLongArray(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeLongArray((long[]) object, (dos));
        }

        public void writeLongArray(long[] data, SerializeDataOutput dos) throws IOException {
            dos.writeInt(data.length);
            for (long value : data) {
                dos.writeLong(value);
            }
        }

        public long[] readLongArray(SerializeDataInput dis) throws IOException {
            int size = dis.readInt();
            long[] res = new long[size];
            for (int i = 0; i < size; i++) {
                res[i] = dis.readLong();
            }
            return res;
        }

    },
    /*10*/new ClassMapping(double[].class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readDoubleArray(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeDoubleArray((double[]) object, (dos));
        }

        public void writeDoubleArray(double[] data, SerializeDataOutput dos) throws IOException {
            dos.writeInt(data.length);
            for (double value : data) {
                dos.writeDouble(value);
            }
        }

        public double[] readDoubleArray(SerializeDataInput dis) throws IOException {
            int size = dis.readInt();
            double[] res = new double[size];
            for (int i = 0; i < size; i++) {
                res[i] = dis.readDouble();
            }
            return res;
        }

    },
    /*11*/new ClassMapping(MixedInt.class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readMixedInt(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeMixedInt((MixedInt)object, (dos));
        }

        // Only getValue() is stored, as an int, and reading builds a new MixedInt from that int;
        // MixedInt2 below uses the same layout.
        public void writeMixedInt(MixedInt data, SerializeDataOutput dos) throws IOException {  dos.writeInt(data.getValue());  }
        public MixedInt readMixedInt(SerializeDataInput dis) throws IOException {   return new MixedInt(dis.readInt()); }

    },
    /*12*/new ClassMapping(MixedInt2.class) {

        @Override
        public Object read(SerializeDataInput dis) throws IOException {
            return readMixedInt2(dis);
        }

        @Override
        public void write(Object object, SerializeDataOutput dos) throws IOException {
            writeMixedInt2((MixedInt2)object, (dos));
        }

        public void writeMixedInt2(MixedInt2 data, SerializeDataOutput dos) throws IOException {  dos.writeInt(data.getValue());  }
        public MixedInt2 readMixedInt2(SerializeDataInput dis) throws IOException {   return new MixedInt2(dis.readInt()); }

    }
    , mockClassMapping // 13
    , mockClassMapping // 14
    , mockClassMapping // 15
    , mockClassMapping // 16
    , mockClassMapping // 17
    , mockClassMapping // 18
    , mockClassMapping // 19
    , mockClassMapping // 1A
    , mockClassMapping // 1B
    , mockClassMapping // 1C
    , mockClassMapping // 1D
    , mockClassMapping // 1E
    , mockClassMapping // 1F
    , mockClassMapping // 20
    , mockClassMapping // 21
    , mockClassMapping // 22
    , mockClassMapping // 23
    , mockClassMapping // 24
    , mockClassMapping // 25
    , mockClassMapping // 26
    , mockClassMapping // 27
    , mockClassMapping // 28
    , mockClassMapping // 29
    , mockClassMapping // 2A
    , mockClassMapping // 2B
    };

    /**
     * One item per format version, indexed by version number; the array starts with three empty
     * slots and grows in setStorableItem.
     */
    private IStorableItem[] versions = new IStorableItem[3];
    protected final String cryptKey;

    public SerializeHelper() {
        this("");
    }

    public SerializeHelper(String cryptKey) {
        this.cryptKey = cryptKey;
    }

    public final void setStorableItem(int version, IStorableItem item) {
        // A version past the end grows the array to exactly version + 1 slots, passing the old
        // slots to ArrayUtils.copy, so setting version 5 on the first three-slot array leaves
        // slots 3 and 4 empty.
        if (versions.length <= version) {
            IStorableItem[] newVersions = new IStorableItem[version + 1];
            ArrayUtils.copy(versions, newVersions);
            versions = newVersions;
        }
        versions[version] = item;
    }

    /**
     * Returns the slot just before the first empty one, or the last index if none is empty: slots
     * [A, B, null] give 1, slots [A, null, C] give 0, and an empty first slot gives -1.
     */
    private int lastVersionIndex() {
        for (int i = 0, len = versions.length; i < len; i++) {
            if (versions[i] == null) {
                return i - 1;
            }
        }
        return versions.length - 1;
    }

    public final void load(InputStream is) throws IOException {
        try {
            // A non-empty key wraps the stream in XorCryptInputStream, so data has to be loaded
            // with the same key that save used.
            if (!StringHelper.isEmpty(cryptKey)) {
                is = new XorCryptInputStream(is, cryptKey);
            }
            SerializeDataInput sdi = new SerializeDataInput(is);
            // The version stored in the stream decides which registered item parses the rest, so
            // older data goes to the item still registered at its index; a version with no item
            // there throws before anything is parsed.
            int version = sdi.readInt();
            versions[version].load(sdi);
        } finally {
            // The stream, or its crypt wrapper when a key is set, is closed even if reading fails.
            IOHelper.safeClose(is);
        }
    }

    public final void save(OutputStream os) throws IOException {
        try {
            if (!StringHelper.isEmpty(cryptKey)) {
                os = new XorCryptOutputStream(os, cryptKey);
            }
            SerializeDataOutput sdo = new SerializeDataOutput(os);
            // Always saves as the highest contiguous version; with slot 0 empty the index is -1,
            // which is written and then makes versions[-1] throw.
            int version = lastVersionIndex();
            sdo.writeInt(version);
            versions[version].save(sdo);
        } finally {
            IOHelper.safeClose(os);
        }
    }

    public static ClassMapping timeLogWrap(ClassMapping data) {
        // When TimeLog is off, the entry is returned unchanged.
        return TimeLog.enabled() ? new TimedClassMapping(data) : data;
    }

    public static ClassMapping[] timeLogWrap(ClassMapping[] data) {
        // Each entry of the given array is replaced in place by a timing wrapper and the same
        // array is returned, so wrapping the static table changes it for every caller.
        if (!TimeLog.enabled()) {
            return data;
        }
        for (int i = 0, size = data.length, count = 0; i < size; i++, count++) {
            final ClassMapping cm = data[i];
            data[count] = new TimedClassMapping(cm);
        }
        return data;
    }

    public static boolean write(Object object, SerializeDataOutput dos) throws IOException {
        return write(object, dos, mapping);
    }

    public static void resetInstanceResolvers(ClassMapping[] typeMapping) {
        // Clears every resolver in the table so that ids given out for one stream do not carry
        // into the next; entries without a resolver are skipped.
        for (ClassMapping classMapping : typeMapping) {
            if (classMapping.instanceResolver != null) {
                classMapping.instanceResolver.reset();
            }
        }
    }

    public static boolean write(Object object, SerializeDataOutput dos, ClassMapping[] typeMapping) throws IOException {
        boolean res = true;
        // Classes are matched exactly with ==, so a subclass of a mapped type, such as a subclass
        // of ArrayList, finds no entry; then nothing is written and false is returned, so callers
        // must check the result.
        if (object != null) {
            Class clazz = object.getClass();
            for (int i = 0, typeCnt = typeMapping.length; i < typeCnt; i++) {
                ClassMapping classMapping = typeMapping[i];
                if (classMapping.clazz == clazz) {
                    InstanceResolver instanceResolver = classMapping.instanceResolver;
                    if (instanceResolver != null) {
                        int instanceId = instanceResolver.addToInstances(object);
                        // A non-negative id replaces the payload with the -2 tag, the type index
                        // byte and the id as a short, 4 bytes in all; ids must fit in a signed
                        // short to read back unchanged.
                        if (instanceId >= 0) {
                            dos.writeByte(INSTANCE_ID_MODE);
                            dos.writeByte(i);
                            dos.writeShort(instanceId);
                            return res;
                        }
                    }
                    // Otherwise the table index is the tag; it is written as one byte and read
                    // back signed, so indexes must stay below 128 to decode as the same entry.
                    dos.writeByte(i);
                    classMapping.write(object, dos);
                    return res;
                }
            }
            // no mapping registered for the object's class
            res = false;
        } else {
            // A null costs one byte, and the method still reports success.
            dos.writeByte(NULL_OBJECT_TYPE);
        }
        return res;
    }

    public static Object read(SerializeDataInput dis) throws IOException {
        return read(dis, mapping);
    }

    public static Object read(SerializeDataInput dis, ClassMapping[] typeMapping) throws IOException {
        Object res;
        int type = dis.readByte();
        switch (type) {
            case NULL_OBJECT_TYPE:
                res = null;
                break;
            case INSTANCE_ID_MODE:
                type = dis.readByte();
                // Only entries with a resolver can be referenced this way; an id on an entry
                // without one meets a null instanceResolver and throws NullPointerException.
                res = typeMapping[type].instanceResolver.getObject(dis.readShort());
                break;
            default:
                final ClassMapping classMapping = typeMapping[type];
                res = classMapping.read(dis);
                // Registers each newly read object in the entry's resolver, as write does, so
                // later -2 references in the same stream can name it.
                if (classMapping.instanceResolver != null) {
                    classMapping.instanceResolver.addToInstances(res);
                }
        }
        return res;
    }

    @Override
    public String toString() {
        // Reports only whether a crypt key is set, never the key itself.
        return "SerializeHelper " +"cryptKeyEists="+!StringHelper.isEmpty(cryptKey)+"]";
    }

    /**
     * One entry of a type table: clazz is the exact class that write matches against, and
     * instanceResolver, when present, lets objects be written and read by id.
     */
    public abstract static class ClassMapping<T> {

        public final Class<T> clazz;
        public final InstanceResolver<T> instanceResolver;

        public ClassMapping(Class<T> clazz, boolean useInstanceResolver) {
            this.clazz = clazz;
            // The only resolver these constructors attach is a plain InstanceResolver, created
            // anew for each entry.
            this.instanceResolver = useInstanceResolver ? new InstanceResolver<T>() : null;
        }

        public ClassMapping(Class<T> clazz) {
            this(clazz, false);
        }

        public abstract void write(T object, SerializeDataOutput dos) throws IOException;

        public abstract T read(SerializeDataInput dis) throws IOException;

    }

    /**
     * Wraps another entry so each read and write is timed under a label built from the simple
     * class name; TimeLog.end runs in finally, so a delegate that throws still ends its timing.
     */
    static class TimedClassMapping<T> extends ClassMapping<T> {

        private ClassMapping<T> delegate;

        public TimedClassMapping(ClassMapping<T> delegate) {
            // Only whether the delegate had a resolver is passed on, so the wrapper gets a new
            // InstanceResolver, and SerializeHelper's read and write use that one, not the
            // delegate's.
            super(delegate.clazz, delegate.instanceResolver != null);
            this.delegate = delegate;
        }

        @Override
        public void write(T object, SerializeDataOutput dos) throws IOException {
            TimeLog.begin("ClassMapping write " + clazz.getSimpleName());
            try {
                delegate.write(object, dos);
            } finally {
                TimeLog.end();
            }
        }

        @Override
        public T read(SerializeDataInput dis) throws IOException {
            TimeLog.begin("ClassMapping read " + clazz.getSimpleName());
            try {
                return delegate.read(dis);
            } finally {
                TimeLog.end();
            }
        }

    }

}
