package lorvario.util.io;

import java.io.IOException;

/**
 * Base64 codec (standard alphabet, with padding); decoding ignores line breaks.
 */
public class Base64 {

    public String encode(byte[] bytes) throws IOException {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public byte[] decode(String text) throws IOException {
        try {
            return java.util.Base64.getMimeDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid Base64 text", e);
        }
    }
}
