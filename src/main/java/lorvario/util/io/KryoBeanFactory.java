package lorvario.util.io;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.AccessibleObject;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import lorvario.util.lang.bean.impl.AbstractBeanFactory;

/**
 * Reads beans from (and writes them to) Kryo binary resources, the fast twin of the XML
 * resources. Classes are written by name, so no registration is needed.
 */
public class KryoBeanFactory<T, K> extends AbstractBeanFactory<T, K> {

    @SuppressWarnings("rawtypes")
    static KryoBeanFactory instance;

    protected final Kryo kryo = new Kryo();

    public KryoBeanFactory() {
        kryo.setRegistrationRequired(false);
        // Resolved constructors, methods and fields are caches of the definitions: they are not
        // written, and read back as null.
        kryo.addDefaultSerializer(AccessibleObject.class, new Serializer<Object>() {
            @Override
            public void write(Kryo kryo, Output output, Object object) {
            }

            @Override
            public Object read(Kryo kryo, Input input, Class<Object> type) {
                return null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T, K> KryoBeanFactory<T, K> getInstance() {
        if (instance == null) {
            instance = new KryoBeanFactory<Object, Object>();
        }
        return instance;
    }

    public synchronized <X> X readObject(Class<X> type, String resource) {
        InputStream in = null;
        try {
            in = IOHelper.getResourceStream(resource);
            Input input = new Input(in);
            return kryo.readObject(input, type);
        } catch (Exception e) {
            throw new RuntimeException("Failed to read kryo resource: " + resource, e);
        } finally {
            IOHelper.safeClose(in);
        }
    }

    public synchronized void writeObject(Object object, OutputStream out) {
        Output output = new Output(out);
        kryo.writeObject(output, object);
        output.flush();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T instantiate(K source) throws Exception {
        Class<?> type = beanType != null ? beanType : Object.class;
        return (T) readObject(type, String.valueOf(source));
    }
}
