/*
 * Saves a PatchedSkin's resources and styles into a compact binary stream and rebuilds them from
 * one, for skins whose images all come from one shared texture. save writes a header string, then
 * every named resource and style; load checks the header, clears the skin and reads the entries
 * back. Each value goes through readObject or writeObject, which hand the mapping array to
 * SerializeHelper so the entry for that type does the encoding. Style entries nest NinePatch,
 * TextureRegion, Color and BitmapFont values through those same calls. Call setTexture, and
 * setFontLoader for skins with fonts, before save or load, because the region, texture and font
 * entries read those fields.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ObjectMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lorvario.common.gdx.ColorHelper;
import lorvario.common.gdx.serialize.SerializeDataInput;
import lorvario.common.gdx.serialize.SerializeDataOutput;
import lorvario.common.gdx.serialize.SerializeHelper;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.LangHelper;

/**
 * The mapping entries are anonymous inner classes created per instance, so they read this
 * serializer's texture, binaryFontLoader and fontLoader fields at call time, and two serializers
 * with different textures do not interfere.
 */
public class SkinSerializer{

    /**
     * Written as the first UTF string of every saved stream; load compares the first string it
     * reads against it and returns false, leaving the skin untouched, when they differ.
     */
    private static final String FILE_CHECKER = "SkinSerializer";

    /**
     * The one texture every region in the skin belongs to: each TextureRegion read is built on it
     * and the Texture entry returns it as is. It is only consulted when entries are read or
     * written, so it can be changed between calls.
     */
    private Texture texture;

    /**
     * Writes and parses a font's glyph data right after its path. resetState resets it together
     * with the mappings at the start and end of each save and load.
     */
    private final BinaryBitmapFontDataHelper binaryFontLoader = new BinaryBitmapFontDataHelper();
    /**
     * Used only on load, to turn a font path plus its parsed BitmapFontData into a BitmapFont, so
     * it must be set before loading any skin that contains fonts.
     */
    private IBitmapFontLoader fontLoader;

    /**
     * One entry per type this serializer can store. The array is passed through
     * SerializeHelper.timeLogWrap before it is kept, and the Color, NinePatch, TextureRegion and
     * BitmapFont entries are built with the extra true argument, while the Texture and style
     * entries are not.
     */
    @SuppressWarnings("unchecked")
    private final SerializeHelper.ClassMapping [] mapping = SerializeHelper.timeLogWrap(new SerializeHelper.ClassMapping[] {

        new SerializeHelper.ClassMapping(Color.class, true) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readColor(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeColor((Color)object, output);
            }

            public void writeColor(Color color, SerializeDataOutput output) throws IOException {
                // A colour takes exactly one int in the stream, produced by ColorHelper; readColor
                // turns the same int back into a new Color through ColorHelper.newColor, so write
                // and read must keep using these paired helpers.
                int colorIntBits = ColorHelper.colorToIntBits(color);
                output.writeInt(colorIntBits);
            }

            public Color readColor(SerializeDataInput input) throws IOException {
                int colorIntBits = input.readInt();
                return ColorHelper.newColor(colorIntBits);
            }
        },

        new SerializeHelper.ClassMapping(NinePatch.class, true) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readNinePatch(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeNinePatch((NinePatch)object, output);
            }


            // Layout: the patch colour first, then a count, then the regions. A count of -1 means
            // that only the centre region follows. Otherwise the count is the array length, and
            // that many regions follow in array order.
            public void writeNinePatch(NinePatch object, SerializeDataOutput output) throws IOException {
                writeObject(output, object.getColor(), Color.class);
                TextureRegion[] patches = object.getPatches();

                // middle
                boolean middleOnly = (patches[0] == null && patches[1] == null && patches[2] == null && patches[3] == null &&
                    patches[4] != null && patches[5] == null && patches[6] == null && patches[7] == null && patches[8] == null);

                // The middle-only test needs index 4 set and the other eight null. For example, a
                // patch built from one region has only patches[4] set, so it is stored as -1 plus
                // one region instead of nine entries.
                if (middleOnly) {
                    // write only middle
                    output.writeInt(-1);
                    writeObject(output, patches[4], TextureRegion.class);
                }
                else {
                    // write full array
                    output.writeInt(patches.length);
                    for (TextureRegion patch : patches) {
                        writeObject(output, patch, TextureRegion.class);
                    }
                }

            }

            // Mirrors writeNinePatch: colour, count, then regions, picking the NinePatch
            // constructor from the sign of the count.
            public NinePatch readNinePatch(SerializeDataInput input) throws IOException {
                Color color = readObject(input, Color.class);
                int patchesCount = input.readInt();
                NinePatch patch;
                // A non-negative count rebuilds an array of exactly that length for the array
                // constructor. The -1 marker uses the single-region constructor, which gives back
                // the middle-only shape that was written.
                if (patchesCount >= 0) {
                    TextureRegion[] patches = new TextureRegion[patchesCount];
                    for (int i = 0; i < patches.length; i++) {
                        patches[i] = readObject(input, TextureRegion.class);
                    }
                    patch = new NinePatch(patches);
                } else {
                    TextureRegion patches = readObject(input, TextureRegion.class);
                    patch = new NinePatch(patches);
                }
                // The colour read first is applied only after construction, because neither
                // constructor used here takes a colour.
                patch.setColor(color);
                return patch;
            }
        },
        new SerializeHelper.ClassMapping(TextureRegion.class, true) {
            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readTextureRegion(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeTextureRegion((TextureRegion) object, output);
            }

            // Compact form: four bytes x, y, width, height when all are at most 127. Wide form: a
            // -1 marker byte and then four shorts. Example: (10, 20, 30, 40) takes 4 bytes; (200,
            // 0, 16, 16) takes the -1 byte plus 200, 0, 16, 16 as shorts, 9 bytes.
            public void writeTextureRegion(TextureRegion object, SerializeDataOutput output) throws IOException {
                // With assertions on, a region that belongs to any other texture fails here,
                // because only its coordinates are stored and the read side rebuilds it on the
                // configured texture.
                assert object.getTexture() == texture;
                // 127 is the largest value a signed byte holds. So in the compact form the first
                // byte, the x coordinate, is never negative, and that is why a negative first byte
                // can serve as the marker.
                if (object.getRegionX() > 127 || object.getRegionY() > 127 || object.getRegionWidth() > 127 || object.getRegionHeight()  > 127)
                {
                    output.writeByte(-1);
                    output.writeShort(object.getRegionX());
                    output.writeShort(object.getRegionY());
                    output.writeShort(object.getRegionWidth());
                    output.writeShort(object.getRegionHeight());
                }
                else {
                    output.writeByte(object.getRegionX());
                    output.writeByte(object.getRegionY());
                    output.writeByte(object.getRegionWidth());
                    output.writeByte(object.getRegionHeight());
                }
            }

            public TextureRegion readTextureRegion(SerializeDataInput input) throws IOException {
                // The first byte is read signed. A value of 0 to 127 is already the compact x; the
                // -1 marker is negative and sends reading to the shorts, which then overwrite x1.
                short x1 = input.readByte();
                short y1;
                short w;
                short h;
                // This branch must read exactly what writeTextureRegion wrote for the same case:
                // three more bytes here, or four fresh shorts after the marker. Any mismatch
                // shifts every later value in the stream.
                if (x1 >= 0) {
                    y1 = input.readByte();
                    w = input.readByte();
                    h = input.readByte();
                }
                else {
                    x1 = input.readShort();
                    y1 = input.readShort();
                    w = input.readShort();
                    h = input.readShort();
                }
                assert texture != null;
                // Coordinates are in the shared texture's pixels, so a region is only correct if
                // the same texture that was used for saving is set before loading.
                return new TextureRegion(texture, x1, y1, w, h);
            }
        },

        new SerializeHelper.ClassMapping(BitmapFont.class, true) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readBitmapFont(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeBitmapFont((BitmapFont) object, output);
            }

            public void writeBitmapFont(BitmapFont object, SerializeDataOutput output) throws IOException {


                BitmapFont.BitmapFontData data = object.getData();
                // The path is stored first with backslashes turned into forward slashes, so a
                // stream saved on Windows holds the same separators as one saved elsewhere.
                output.writeUTF(data.getFontFile().toString().replace('\\', '/'));
                // The glyph data follows the path directly; readBitmapFont reads the path and then
                // the data in this same order.
                binaryFontLoader.save(data, output);
            }

            public BitmapFont readBitmapFont(SerializeDataInput input) throws IOException {


                // A fresh data object is filled by binaryFontLoader.load and handed, together with
                // the stored path, to fontLoader, which builds the actual BitmapFont.
                BitmapFont.BitmapFontData fontData = new BitmapFont.BitmapFontData();
                String path = input.readUTF(); // file path
                return fontLoader.loadBitmapFont(path, binaryFontLoader.load(fontData, input));
            }
        },

        new SerializeHelper.ClassMapping(Texture.class) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readTexture(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeTexture((Texture) object, output);
            }

            // Writes zero bytes, so a Texture value costs only whatever SerializeHelper itself
            // records for it.
            public void writeTexture(Texture object, SerializeDataOutput output) throws IOException {
                // nothing to write - the single texture is set via setTexture
            }

            // Reading gives back the configured texture and never a new one, so every texture
            // reference in a loaded skin is that single instance.
            public Texture readTexture(SerializeDataInput input) throws IOException {
                assert texture != null;
                return texture;
            }
        },

        new SerializeHelper.ClassMapping(Window.WindowStyle.class) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readWindowStyle(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeWindowStyle((Window.WindowStyle) object, output);
            }

            // Each style entry writes its fields in a fixed order and the matching read method
            // reads them in the same order. Adding or reordering a field means changing both
            // methods, and streams written before that change will no longer read correctly.
            public void writeWindowStyle(Window.WindowStyle object, SerializeDataOutput output) throws IOException {


                writeObject(output, object.background, NinePatch.class);
                writeObject(output, object.titleFont, BitmapFont.class);
                writeObject(output, object.titleFontColor, Color.class);
            }

            public Window.WindowStyle readWindowStyle(SerializeDataInput input) throws IOException {


                Window.WindowStyle windowStyle = new Window.WindowStyle();
                windowStyle.background = readObject(input, NinePatch.class);
                windowStyle.titleFont = readObject(input, BitmapFont.class);
                windowStyle.titleFontColor = readObject(input, Color.class);
                return windowStyle;
            }
        },

        new SerializeHelper.ClassMapping(Slider.SliderStyle.class) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readSliderStyle(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeSliderStyle((Slider.SliderStyle) object, output);
            }

            // The slider bar goes first as a nine patch and the knob second as a plain region, so
            // the knob uses the region encoding, not the nine-patch encoding.
            public void writeSliderStyle(Slider.SliderStyle object, SerializeDataOutput output) throws IOException {
                writeObject(output, object.slider, NinePatch.class);
                writeObject(output, object.knob, TextureRegion.class);
            }

            public Slider.SliderStyle readSliderStyle(SerializeDataInput input) throws IOException {
                Slider.SliderStyle sliderStyle = new Slider.SliderStyle();
                sliderStyle.slider = readObject(input, NinePatch.class);
                sliderStyle.knob = readObject(input, TextureRegion.class);
                return sliderStyle;
            }
        },

        new SerializeHelper.ClassMapping(TextButton.TextButtonStyle.class) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readTextButtonStyle(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeTextButtonStyle((TextButton.TextButtonStyle) object, output);
            }

            // Order: down, up and checked patches, then the four offset floats, then the three
            // colours, then the font last.
            public void writeTextButtonStyle(TextButton.TextButtonStyle object, SerializeDataOutput output) throws IOException {
                writeObject(output, object.down, NinePatch.class);
                writeObject(output, object.up, NinePatch.class);
                writeObject(output, object.checked, NinePatch.class);
                // Offsets are primitives, so they are written raw as floats and not through the
                // mappings.
                output.writeFloat(object.pressedOffsetX);
                output.writeFloat(object.pressedOffsetY);
                output.writeFloat(object.unpressedOffsetX);
                output.writeFloat(object.unpressedOffsetY);
                writeObject(output, object.fontColor, Color.class);
                writeObject(output, object.downFontColor, Color.class);
                writeObject(output, object.checkedFontColor, Color.class);
                writeObject(output, object.font, BitmapFont.class);

            }

            public TextButton.TextButtonStyle readTextButtonStyle(SerializeDataInput input) throws IOException {
                TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
                textButtonStyle.down = readObject(input, NinePatch.class);
                textButtonStyle.up = readObject(input, NinePatch.class);
                textButtonStyle.checked = readObject(input, NinePatch.class);
                textButtonStyle.pressedOffsetX = input.readFloat();
                textButtonStyle.pressedOffsetY = input.readFloat();
                textButtonStyle.unpressedOffsetX = input.readFloat();
                textButtonStyle.unpressedOffsetY = input.readFloat();
                textButtonStyle.fontColor = readObject(input, Color.class);
                textButtonStyle.downFontColor = readObject(input, Color.class);
                textButtonStyle.checkedFontColor = readObject(input, Color.class);
                textButtonStyle.font = readObject(input, BitmapFont.class);
                return textButtonStyle;
            }
        },

        new SerializeHelper.ClassMapping(TextField.TextFieldStyle.class) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readTextFieldStyle(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeTextFieldStyle((TextField.TextFieldStyle) object, output);
            }

            // The selection is a plain region, while background and cursor are nine patches. Two
            // fonts and two colours follow, in the same order as readTextFieldStyle assigns them.
            public void writeTextFieldStyle(TextField.TextFieldStyle object, SerializeDataOutput output) throws IOException {
                writeObject(output, object.selection, TextureRegion.class);
                writeObject(output, object.background, NinePatch.class);
                writeObject(output, object.cursor, NinePatch.class);
                writeObject(output, object.font, BitmapFont.class);
                writeObject(output, object.messageFont, BitmapFont.class);
                writeObject(output, object.fontColor, Color.class);
                writeObject(output, object.messageFontColor, Color.class);
            }

            public TextField.TextFieldStyle readTextFieldStyle(SerializeDataInput input) throws IOException {
                TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
                textFieldStyle.selection = readObject(input, TextureRegion.class);
                textFieldStyle.background = readObject(input, NinePatch.class);
                textFieldStyle.cursor = readObject(input, NinePatch.class);
                textFieldStyle.font = readObject(input, BitmapFont.class);
                textFieldStyle.messageFont = readObject(input, BitmapFont.class);
                textFieldStyle.fontColor = readObject(input, Color.class);
                textFieldStyle.messageFontColor = readObject(input, Color.class);
                return textFieldStyle;
            }
        },

        new SerializeHelper.ClassMapping(List.ListStyle.class) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readListStyle(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeListStyle((List.ListStyle) object, output);
            }

            public void writeListStyle(List.ListStyle object, SerializeDataOutput output) throws IOException {
                writeObject(output, object.font, BitmapFont.class);
                writeObject(output, object.fontColorSelected, Color.class);
                writeObject(output, object.fontColorUnselected, Color.class);
                writeObject(output, object.selectedPatch, NinePatch.class);
            }

            public List.ListStyle readListStyle(SerializeDataInput input) throws IOException {
                List.ListStyle listStyle = new List.ListStyle();
                listStyle.font = readObject(input, BitmapFont.class);
                listStyle.fontColorSelected = readObject(input, Color.class);
                listStyle.fontColorUnselected = readObject(input, Color.class);
                listStyle.selectedPatch = readObject(input, NinePatch.class);
                return listStyle;
            }
        },

        new SerializeHelper.ClassMapping(SelectBox.SelectBoxStyle.class) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readSelectBoxStyle(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeSelectBoxStyle((SelectBox.SelectBoxStyle) object, output);
            }

            public void writeSelectBoxStyle(SelectBox.SelectBoxStyle object, SerializeDataOutput output) throws IOException {
                writeObject(output, object.background, NinePatch.class);
                writeObject(output, object.listBackground, NinePatch.class);
                writeObject(output, object.listSelection, NinePatch.class);
                writeObject(output, object.font, BitmapFont.class);
                writeObject(output, object.fontColor, Color.class);
                // itemSpacing is the only primitive and comes last, after the font colour.
                output.writeFloat(object.itemSpacing);
            }

            public SelectBox.SelectBoxStyle readSelectBoxStyle(SerializeDataInput input) throws IOException {
                SelectBox.SelectBoxStyle selectBoxStyle = new SelectBox.SelectBoxStyle();
                selectBoxStyle.background = readObject(input, NinePatch.class);
                selectBoxStyle.listBackground = readObject(input, NinePatch.class);
                selectBoxStyle.listSelection = readObject(input, NinePatch.class);
                selectBoxStyle.font = readObject(input, BitmapFont.class);
                selectBoxStyle.fontColor = readObject(input, Color.class);
                selectBoxStyle.itemSpacing = input.readFloat();
                return selectBoxStyle;
            }
        },


        new SerializeHelper.ClassMapping(SplitPane.SplitPaneStyle.class) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readSplitPaneStyle(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeSplitPaneStyle((SplitPane.SplitPaneStyle) object, output);
            }

            public void writeSplitPaneStyle(SplitPane.SplitPaneStyle object, SerializeDataOutput output) throws IOException {
                writeObject(output, object.handle, NinePatch.class);
            }

            public SplitPane.SplitPaneStyle readSplitPaneStyle(SerializeDataInput input) throws IOException {
                SplitPane.SplitPaneStyle splitPaneStyle = new SplitPane.SplitPaneStyle();
                splitPaneStyle.handle = readObject(input, NinePatch.class);
                return splitPaneStyle;
            }
        },

        new SerializeHelper.ClassMapping(Button.ButtonStyle.class) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readButtonStyle(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeButtonStyle((Button.ButtonStyle) object, output);
            }

            // Same fields and order as the first seven values of the text button entry, without
            // the colours and font.
            public void writeButtonStyle(Button.ButtonStyle object, SerializeDataOutput output) throws IOException {
                writeObject(output, object.down, NinePatch.class);
                writeObject(output, object.up, NinePatch.class);
                writeObject(output, object.checked, NinePatch.class);
                output.writeFloat(object.pressedOffsetX);
                output.writeFloat(object.pressedOffsetY);
                output.writeFloat(object.unpressedOffsetX);
                output.writeFloat(object.unpressedOffsetY);
            }

            public Button.ButtonStyle readButtonStyle(SerializeDataInput input) throws IOException {
                Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
                buttonStyle.down = readObject(input, NinePatch.class);
                buttonStyle.up = readObject(input, NinePatch.class);
                buttonStyle.checked = readObject(input, NinePatch.class);
                buttonStyle.pressedOffsetX = input.readFloat();
                buttonStyle.pressedOffsetY = input.readFloat();
                buttonStyle.unpressedOffsetX = input.readFloat();
                buttonStyle.unpressedOffsetY = input.readFloat();
                return buttonStyle;
            }
        },

        new SerializeHelper.ClassMapping(Label.LabelStyle.class) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readLabelStyle(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeLabelStyle((Label.LabelStyle) object, output);
            }

            public void writeLabelStyle(Label.LabelStyle object, SerializeDataOutput output) throws IOException {
                writeObject(output, object.font, BitmapFont.class);
                writeObject(output, object.fontColor, Color.class);
            }

            public Label.LabelStyle readLabelStyle(SerializeDataInput input) throws IOException {
                Label.LabelStyle labelStyle = new Label.LabelStyle();
                labelStyle.font = readObject(input, BitmapFont.class);
                labelStyle.fontColor = readObject(input, Color.class);
                return labelStyle;
            }
        },

        new SerializeHelper.ClassMapping(ScrollPane.ScrollPaneStyle.class) {

            @Override
            public Object read(SerializeDataInput input) throws IOException {
                return readScrollPaneStyle(input);
            }

            @Override
            public void write(Object object, SerializeDataOutput output) throws IOException {
                writeScrollPaneStyle((ScrollPane.ScrollPaneStyle) object, output);
            }

            public void writeScrollPaneStyle(ScrollPane.ScrollPaneStyle object, SerializeDataOutput output) throws IOException {
                // Five nine patches in a fixed order: background, horizontal bar and knob, then
                // vertical bar and knob.
                writeObject(output, object.background, NinePatch.class);
                writeObject(output, object.hScroll, NinePatch.class);
                writeObject(output, object.hScrollKnob, NinePatch.class);
                writeObject(output, object.vScroll, NinePatch.class);
                writeObject(output, object.vScrollKnob, NinePatch.class);
            }

            public ScrollPane.ScrollPaneStyle readScrollPaneStyle(SerializeDataInput input) throws IOException {
                ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
                scrollPaneStyle.background = readObject(input, NinePatch.class);
                scrollPaneStyle.hScroll = readObject(input, NinePatch.class);
                scrollPaneStyle.hScrollKnob = readObject(input, NinePatch.class);
                scrollPaneStyle.vScroll = readObject(input, NinePatch.class);
                scrollPaneStyle.vScrollKnob = readObject(input, NinePatch.class);
                return scrollPaneStyle;
            }
        }
    });

    /**
     * Nothing is set up here; the texture and font loader come through the setters before use.
     */
    public SkinSerializer() {
    }


    /**
     * Can be called again between saves or loads to work with skins on a different texture.
     */
    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public void setFontLoader(IBitmapFontLoader fontLoader)  {
        this.fontLoader = fontLoader;
    }

    /**
     * Stream layout: header string, resource count, name/object pairs for every resource map,
     * style count, then name/object pairs for every style map. The reset runs both before and
     * after writing, so the mappings and the font helper start and end each save in their reset
     * state.
     */
    public void save(PatchedSkin object, OutputStream out) throws IOException {
        SerializeDataOutput dataOutput = new SerializeDataOutput(out);
        resetState();

        // file check
        dataOutput.writeUTF(FILE_CHECKER);

        // load reads exactly this many name/object pairs, so this count must equal the total
        // number of entries written across all resource maps below; the maps themselves get no
        // separate count.
        int size = object.getResourcesCount();
        dataOutput.writeInt(size);
        // The outer map's keys are not written. Only each entry's name and value go out, and on
        // load each value's type comes back from the stream itself.
        for (ObjectMap<String, Object> map : object.resources.values()) {
            writeResourceMap(dataOutput, map);
        }
        // The same rule holds for styles: the count has to match the number of pairs written from
        // all style maps.
        size = object.getStylesCount();
        dataOutput.writeInt(size);
        for (ObjectMap<String, Object> map : object.styles.values()) {
            writeResourceMap(dataOutput, map);
        }
        resetState();

        // The data output wrapping out is closed here, so the caller should not write further to
        // out after save.
        IOHelper.safeClose(dataOutput);
    }

    /**
     * Clears whatever per-stream state SerializeHelper keeps in the mappings and resets the binary
     * font helper.
     */
    private void resetState() {
        SerializeHelper.resetInstanceResolvers(mapping);
        binaryFontLoader.reset();
    }

    /**
     * Writes the name first and then the value, with no count and no end marker, because the
     * caller has already written the total. Object.class is passed, so the mapping is chosen by
     * the value's runtime type.
     */
    private void writeResourceMap(SerializeDataOutput output, ObjectMap<String, Object> objects) throws IOException {
        for (String resource : objects.keys()) {
            output.writeUTF(resource);
            writeObject(output, objects.get(resource), Object.class);
        }
    }

    /**
     * Returns false when the header string does not match, and in that case the skin is left
     * unchanged. On a match it clears the skin, reads all resources and styles, and returns true.
     * The input stream is not closed here.
     */
    public boolean load(PatchedSkin object, InputStream in) throws IOException {
        boolean success = false;
        SerializeDataInput dataInput = new SerializeDataInput(in);

        // file check
        String fileChecker = dataInput.readUTF();
        if (FILE_CHECKER.equals(fileChecker)) {

            // Both maps are emptied before reading, so the loaded skin holds only what the stream
            // contains and not a merge with older entries.
            object.resources.clear();
            object.styles.clear();

            // The reset happens after the header check, so a stream with the wrong header leaves
            // the serializer's state as it was.
            resetState();

            int resourcesSize = dataInput.readInt();
            for (int i = 0; i < resourcesSize; i++) {
                String name = dataInput.readUTF();
                // Object.class is passed because SerializeHelper decides the type from the stream,
                // not from the caller.
                Object resource = readObject(dataInput, Object.class);
                // With assertions on, a null value stops loading here and names the entry, since
                // addResource is about to receive it.
                assert resource != null : "null resource " + name;
                object.addResource(name, resource);
            }
            // The style count is read only after every resource, matching the order in which save
            // wrote them.
            int stylesSize = dataInput.readInt();
            for (int i = 0; i < stylesSize; i++) {
                String name = dataInput.readUTF();
                Object style = readObject(dataInput, Object.class);
                assert style != null : "null style " + name;
                object.addStyle(name, style);
            }
            // The state is reset after a successful read as well, so nothing from this stream
            // carries over into the next save or load.
            resetState();
            success = true;
        }

        return success;
    }

    /**
     * The class argument only fixes T for the caller. The cast is unchecked, so if the stream
     * holds a different type, the ClassCastException appears where the result is assigned, not
     * here.
     */
    @SuppressWarnings("unchecked")
    private <T> T readObject(SerializeDataInput input, Class<T> clazz) throws IOException {
        return (T) SerializeHelper.read(input, mapping);
    }

    /**
     * SerializeHelper.write returns false when none of the mapping entries takes the object; that
     * case goes to LangHelper.throwRuntime with the object's class in the message.
     */
    private <T> void writeObject(SerializeDataOutput output, T object, Class<T> clazz) throws IOException {
        boolean result = SerializeHelper.write(object, output, mapping);
        if (!result) {
            LangHelper.throwRuntime("No Serializer for class: " + object.getClass());
        }

    }
}
