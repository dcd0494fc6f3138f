package lorvario.common.gdx.serialize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;

/**
 * SerializeHelper bound to a file: load reads it when it exists, save writes it.
 */
public class FileSerializeHelper extends SerializeHelper {

    protected final File file;

    public FileSerializeHelper(String fileName, String cryptKey) {
        super(cryptKey);
        file = new File(fileName);
    }

    public void load() {
        if (file.exists()) {
            try {
                load(IOHelper.buffered(new FileInputStream(file)));
            } catch (IOException e) {
                LangHelper.handleRuntime(e);
            }
        }
    }

    public void save() {
        try {
            save(IOHelper.buffered(new FileOutputStream(file)));
        } catch (IOException e) {
            LangHelper.handleRuntime(e);
        }
    }

    @Override
    public String toString() {
        return "FileSerializeHelper [file=" + file + ", " + super.toString() + "]";
    }
}
