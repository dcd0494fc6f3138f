/*
 * Converts objects to and from a compact binary stream in which each object starts with a 16-bit
 * meta word, followed by a payload whose layout depends on its type. Types get consecutive codes
 * in registration order, and the meta word carries either the null bit or the type code in its low
 * 15 bits. The write and read entry points bind the DataOutput or DataInput field for one call,
 * and writeObject/readObject then hand off to the subclass's writeValue/readValue. Fields meta,
 * metaCode and metaNull keep the most recent meta word, so one instance serves one stream at a
 * time.
 */
package lorvario.util.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.util.lang.value.MixedInt;
import lorvario.util.reflect.ReflectHelper;

public abstract class AbstractDataIO {
    public final static Class<?>[] DEFAULT_TYPES = new Class<?>[]{
            Boolean.class,
            Byte.class,
            Character.class,
            Double.class,
            Float.class,
            Integer.class,
            Long.class,
            Short.class,
            String.class,

            ArrayList.class,
            MixedInt.class,
            Date.class
    };
    /**
     * Constant data format.
     */
    public final static String FORMAT = "dataio";
    public final static int DEFAULT_TYPE_COUNT = DEFAULT_TYPES.length;
    /**
     * Constant mask to detect that the object value is null.
     * If this bit is clear (value is not null), the rest of the code
     * contains the object type code index.
     */
    final static int META_NULL = 1 << 15;
    /**
     * Equals 0x7FFF: ~(0xFFFF8000) keeps bits 0 to 14, so usable type codes run from 0 to 32767.
     */
    final static int META_TYPE_CODE_MASK = ~(-1 << 15);
    DataInput in;
    /**
     * Most recently read or written meta word; readValue and writeValue can inspect metaCode right
     * after it is set.
     */
    short meta;
    /**
     * Type code taken from meta, or -1 when the value is null.
     */
    int metaCode;
    boolean metaNull;
    DataOutput out;
    /**
     * Index in this list is the type code, so reading resolves a code back to its class by
     * position.
     */
    List<Class<?>> types = new ArrayList<Class<?>>();
    /**
     * Reverse of types, used when writing to find an object's code from its exact runtime class.
     */
    Map<Class<?>, Integer> typeCodeMap = new HashMap<Class<?>, Integer>();

    /**
     * Assigns the next free code, which equals the current list size: with the twelve defaults
     * already registered, the next type gets code 12. Abstract and already-registered types are
     * rejected with a RuntimeException.
     */
    protected int registerType(Class<?> type) {
        if (ReflectHelper.isAbstract(type)) {
            throw new RuntimeException("Abstract type: " + type);
        }
        if (types.contains(type)) {
            throw new RuntimeException("Duplicate type: " + type);
        }
        int code = types.size();
        typeCodeMap.put(type, code);
        types.add(type);
        return code;
    }

    /**
     * Checks that registration order produces an expected code. On a mismatch the type stays
     * registered under the generated code before the exception is thrown.
     */
    protected int registerTypeWithCode(Class<?> type, int code) {
        int gen = registerType(type);
        if (gen != code) {
            throw new RuntimeException("Expected code for added type " + type + " was " + code + ", actual: " + gen);
        }
        return gen;
    }

    public <T> T read(Object resource) throws Exception {
        // The stream is closed in the finally block even when reading fails, unlike
        // read(InputStream), which leaves closing to the caller.
        BufferedInputStream in = IOHelper.buffered(IOHelper.getResourceInputStream(resource));
        try {
            return read(in);
        }
        finally {
            IOHelper.safeClose(in);
        }
    }

    /**
     * Reads data instance from the stream. The stream is not closed.
     */
    public <T> T read(InputStream in) throws Exception {
        // Nested readObject calls made by readValue all read through this field.
        this.in = new DataInputStream(in);
        Object res = readObject();
        this.in = null;
        return (T) res;
    }

    public <T> void write(T obj, OutputStream out) throws Exception {
        DataOutputStream asDataOut = new DataOutputStream(out);
        // Helpers such as writeList and writeValue write through this field during the call.
        this.out = asDataOut;
        writeObject(obj);
        // Pushes the written bytes through to the caller's stream before the field is cleared.
        asDataOut.flush();
        this.out = null;
    }

    /**
     * Builds the bytes in memory, so the whole encoding of obj is held at once.
     */
    public <T> byte[] write(T obj) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        write(obj, bout);
        bout.close();
        return bout.toByteArray();
    }

    /**
     * Writes the object type metadata (type code and null flag) to the output. If the obj is null
     * then no object data must be written to the output.
     *
     * @return true if the object is null; false otherwise.
     */
    private final <T> boolean writeMeta(T obj) throws Exception {
        // Example: a registered Integer with code 5 writes 0x0005, while null writes 0x8000 and
        // sets metaCode to -1.
        meta = 0;
        boolean nullFlag = metaNull = (obj == null);
        if (nullFlag) { // write null object
            meta |= META_NULL;
            metaCode = -1;
        }
        else {
            Class<?> type = obj.getClass();
            // Lookup uses the exact runtime class, so a subclass of a registered type fails unless
            // it is registered itself.
            meta |= (metaCode = typeCodeOf(type)); // type code as int
        }
        out.writeShort(meta); // write meta information
        return obj == null;
    }

    /**
     * Retrieves the type code of the object class.
     * Throws NullPointerException if the type is not registered.
     */
    private final int typeCodeOf(Class<?> type) {
        Integer code = typeCodeMap.get(type);
        if (code == null) {
            throw new NullPointerException("Type not supported: " + type);
        }
        return code;
    }

    private final boolean readMeta() throws Exception {
        // readShort sign-extends, so a null marker 0x8000 arrives as -32768; the bit test below
        // still sees bit 15.
        meta = in.readShort();
        metaNull = (meta & META_NULL) != 0;
        if (metaNull) {
            metaCode = -1;
        }
        else {
            // Masking removes the sign-extension bits, so a short such as 0x0005 becomes code 5.
            metaCode = meta & META_TYPE_CODE_MASK;
        }
        return metaNull;
    }

    public final void writeObject(Object obj) throws Exception {
        // writeMeta sets metaCode before writeValue runs, and nothing follows the meta word for
        // null.
        boolean nullFlag = writeMeta(obj);
        if (!nullFlag) {
            writeValue(obj);
        }
    }

    public final <T> T readObject() throws Exception {
        // readMeta sets metaCode before readValue, so the subclass can choose the type to build
        // from it.
        return readMeta() ? null : (T) readValue();
    }

    /**
     * The lowercase helpers write a bare payload with no meta word, so each must be read back with
     * the matching lowercase reader.
     */
    public void writeboolean(boolean v) throws Exception {
        out.writeBoolean(v);
    }

    public boolean readboolean() throws Exception {
        return in.readBoolean();
    }

    public void writebyte(byte v) throws Exception {
        out.writeByte(v);
    }

    public byte readbyte() throws Exception {
        return in.readByte();
    }

    public void writechar(char v) throws Exception {
        out.writeChar(v);
    }

    public char readchar() throws Exception {
        return in.readChar();
    }

    public void writedouble(double v) throws Exception {
        out.writeDouble(v);
    }

    public double readdouble() throws Exception {
        return in.readDouble();
    }

    public void writefloat(float v) throws Exception {
        out.writeFloat(v);
    }

    public float readfloat() throws Exception {
        return in.readFloat();
    }

    public void writeint(int v) throws Exception {
        out.writeInt(v);
    }

    public int readint() throws Exception {
        return in.readInt();
    }

    public void writelong(long v) throws Exception {
        out.writeLong(v);
    }

    public long readlong() throws Exception {
        return in.readLong();
    }

    public void writeshort(short v) throws Exception {
        out.writeShort(v);
    }

    public short readshort() throws Exception {
        return in.readShort();
    }

    public void writeutf(String v) throws Exception {
        out.writeUTF(v);
    }

    public String readutf() throws Exception {
        return in.readUTF();
    }

    /**
     * The boxed helpers write a meta word and then the payload. Each type must be registered, or
     * typeCodeOf throws NullPointerException, and readers must use the matching helper or
     * readObject.
     */
    public void writeString(String v) throws Exception {
        if (!writeMeta(v)) {
            out.writeUTF(v);
        }
    }

    public String readString() throws Exception {
        return readMeta() ? null : in.readUTF();
    }

    public void writeBoolean(Boolean v) throws Exception {
        if (!writeMeta(v)) {
            out.writeBoolean(v);
        }
    }

    public Boolean readBoolean() throws Exception {
        return readMeta() ? null : in.readBoolean();
    }

    public void writeByte(Byte v) throws Exception {
        if (!writeMeta(v)) {
            out.writeByte(v);
        }
    }

    public Byte readByte() throws Exception {
        return readMeta() ? null : in.readByte();
    }

    public void writeCharacter(Character v) throws Exception {
        if (!writeMeta(v)) {
            out.writeChar(v);
        }
    }

    public Character readCharacter() throws Exception {
        return readMeta() ? null : in.readChar();
    }

    public void writeDouble(Double v) throws Exception {
        if (!writeMeta(v)) {
            out.writeDouble(v);
        }
    }

    public Double readDouble() throws Exception {
        return readMeta() ? null : in.readDouble();
    }

    public void writeFloat(Float v) throws Exception {
        if (!writeMeta(v)) {
            out.writeFloat(v);
        }
    }

    public Float readFloat() throws Exception {
        return readMeta() ? null : in.readFloat();
    }

    public void writeInteger(Integer v) throws Exception {
        if (!writeMeta(v)) {
            out.writeInt(v);
        }
    }

    public Integer readInteger() throws Exception {
        return readMeta() ? null : in.readInt();
    }

    public void writeLong(Long v) throws Exception {
        if (!writeMeta(v)) {
            out.writeLong(v);
        }
    }

    public Long readLong() throws Exception {
        return readMeta() ? null : in.readLong();
    }

    public void writeShort(Short v) throws Exception {
        if (!writeMeta(v)) {
            out.writeShort(v);
        }
    }

    public Short readShort() throws Exception {
        return readMeta() ? null : in.readShort();
    }

    /**
     * Writes meta and then the list body; readArrayList always produces a new ArrayList.
     */
    public void writeArrayList(ArrayList<?> v) throws Exception {
        if (!writeMeta(v)) {
            writeList(v);
        }
    }

    public <T> ArrayList<T> readArrayList() throws Exception {
        if (readMeta()) {
            return null;
        }
        // The element type T is not checked; elements are whatever readObject decodes.
        return (ArrayList<T>) readList(new ArrayList<T>());
    }

    /**
     * Performs a serializing of a List instance.
     * First writes the number of entries, then all items of the list.
     *
     * @return the given list.
     */
    protected <T> List<T> writeList(List<T> list) throws Exception {
        if (list == null) {
            throw new NullPointerException("Can't write null list");
        }
        // The element count takes two bytes, and each element below carries its own meta word, so
        // elements may be null or of mixed registered types.
        writeshort((short) list.size());
        for (T it : list) {
            writeObject(it);
        }
        return list;
    }

    /**
     * Performs reading elements of the given List instance.
     *
     * @return the given list.
     */
    protected <T> List<T> readList(List<T> list) throws Exception {
        if (list == null) {
            throw new NullPointerException("Can't read into null list");
        }
        // Items are appended after anything already in the list; a count of 0 leaves it unchanged.
        for (int i = 0, size = readshort(); i < size; i++) {
            list.add(readObject());
        }
        return list;
    }

    public void writeMixedInt(MixedInt v) throws Exception {
        if (!writeMeta(v)) {
            // Only the int from getValue is stored, and reading rebuilds the object through the
            // int constructor.
            writeint(v.getValue());
        }
    }

    public MixedInt readMixedInt() throws Exception {
        return readMeta() ? null : new MixedInt(readint());
    }

    public void writeDate(Date v) throws Exception {
        if (!writeMeta(v)) {
            // Stored as epoch milliseconds from getTime, which is enough to rebuild an equal Date.
            writelong(v.getTime());
        }
    }

    public Date readDate() throws Exception {
        return readMeta() ? null : new Date(readlong());
    }

    /**
     * Reads the value of a non-null object whose metadata has just been read.
     *
     * @return deserialized object instance
     * @throws Exception
     *             on the I/O operation error.
     */
    abstract <T> T readValue() throws Exception;

    /**
     * Serializes the value of the given non-null object after its metadata.
     *
     * @param obj
     *            object to serialize.
     * @throws Exception
     *             on the I/O operation exception.
     */
    abstract void writeValue(Object obj) throws Exception;
}
