// Stand-in for libGDX 0.9.6's scene2d.ui Skin: named resources (regions, nine-patches, colours, fonts) and named
// styles, both kept per type, read from a JSON skin file on one texture:
//   { resources: { <class name>: { <name>: <value>, ... }, ... }, styles: { <class name>: { <name>: {fields} } } }
// A region is {x, y, width, height}; a nine-patch is a region, a list of 9 regions or the name of a region; a
// colour is {r, g, b, a}; a font is {file: <.fnt path beside the skin file>}. Strings in style fields name
// resources. Missing resources and styles throw GdxRuntimeException.
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SerializationException;

import java.util.Map;

public class Skin {
	ObjectMap<Class, ObjectMap<String, Object>> resources = new ObjectMap<Class, ObjectMap<String, Object>>();
	ObjectMap<Class, ObjectMap<String, Object>> styles = new ObjectMap<Class, ObjectMap<String, Object>>();
	Texture texture;

	public Skin() {
	}

	/** The texture is the PNG of the same name beside the skin file. */
	public Skin(FileHandle skinFile) {
		this(skinFile, skinFile.parent().child(skinFile.nameWithoutExtension() + ".png"));
	}

	public Skin(FileHandle skinFile, FileHandle textureFile) {
		this(skinFile, new Texture(textureFile));
	}

	public Skin(FileHandle skinFile, Texture texture) {
		this.texture = texture;
		load(skinFile);
	}

	public void load(FileHandle skinFile) {
		try {
			getJsonLoader(skinFile).fromJson(Skin.class, skinFile);
		} catch (SerializationException ex) {
			throw new SerializationException("Error reading file: " + skinFile, ex);
		}
	}

	private static void put(ObjectMap<Class, ObjectMap<String, Object>> map, Class type, String name, Object value) {
		ObjectMap<String, Object> typeMap = map.get(type);
		if (typeMap == null) map.put(type, typeMap = new ObjectMap<String, Object>());
		typeMap.put(name, value);
	}

	/** The entry of the type, else one of a subtype. */
	private static Object find(ObjectMap<Class, ObjectMap<String, Object>> map, String name, Class type) {
		ObjectMap<String, Object> typeMap = map.get(type);
		if (typeMap != null && typeMap.containsKey(name)) return typeMap.get(name);
		for (Class key : map.keys()) {
			if (key != type && type.isAssignableFrom(key) && map.get(key).containsKey(name)) return map.get(key).get(name);
		}
		return null;
	}

	public void addResource(String name, Object resource) {
		if (resource == null) throw new IllegalArgumentException("resource cannot be null.");
		put(resources, resource.getClass(), name, resource);
	}

	public <T> T getResource(String name, Class<T> type) {
		Object resource = find(resources, name, type);
		if (resource == null) throw new GdxRuntimeException("No " + type.getName() + " resource registered with name: " + name);
		return (T) resource;
	}

	public boolean hasResource(String name, Class type) {
		return find(resources, name, type) != null;
	}

	public <T> ObjectMap<String, T> getResources(Class<T> type) {
		return (ObjectMap<String, T>) resources.get(type);
	}

	public void addStyle(String name, Object style) {
		if (style == null) throw new IllegalArgumentException("style cannot be null.");
		put(styles, style.getClass(), name, style);
	}

	public <T> T getStyle(Class<T> type) {
		return getStyle("default", type);
	}

	public <T> T getStyle(String name, Class<T> type) {
		ObjectMap<String, Object> typeMap = styles.get(type);
		Object style = typeMap != null ? typeMap.get(name) : null;
		if (style == null) throw new GdxRuntimeException("No " + type.getName() + " style registered with name: " + name);
		return (T) style;
	}

	public BitmapFont getFont(String name) {
		return getResource(name, BitmapFont.class);
	}

	public Color getColor(String name) {
		return getResource(name, Color.class);
	}

	private static float number(Map node, String key) {
		Object value = node.get(key);
		return value instanceof Number ? ((Number) value).floatValue() : value != null ? Float.parseFloat(value.toString()) : 0;
	}

	private TextureRegion region(Object jsonData) {
		Map node = (Map) jsonData;
		return new TextureRegion(texture, (int) number(node, "x"), (int) number(node, "y"), (int) number(node, "width"),
			(int) number(node, "height"));
	}

	/** A Json that reads a skin file into this skin (resources first, then styles). */
	protected Json getJsonLoader(final FileHandle skinFile) {
		final Skin skin = this;
		final Json json = new Json();
		json.setSerializer(Skin.class, new Json.Serializer<Skin>() {
			public void write(Json json, Skin object, Class knownType) {
				throw new UnsupportedOperationException();
			}

			public Skin read(Json json, Object jsonData, Class type) {
				Map node = (Map) jsonData;
				readEntries(json, (Map) node.get("resources"), true);
				readEntries(json, (Map) node.get("styles"), false);
				return skin;
			}
		});
		json.setSerializer(TextureRegion.class, new Json.Serializer<TextureRegion>() {
			public void write(Json json, TextureRegion object, Class knownType) {
				throw new UnsupportedOperationException();
			}

			public TextureRegion read(Json json, Object jsonData, Class type) {
				return jsonData instanceof String ? getResource((String) jsonData, TextureRegion.class) : region(jsonData);
			}
		});
		json.setSerializer(NinePatch.class, new Json.Serializer<NinePatch>() {
			public void write(Json json, NinePatch object, Class knownType) {
				throw new UnsupportedOperationException();
			}

			public NinePatch read(Json json, Object jsonData, Class type) {
				if (jsonData instanceof String) {
					String name = (String) jsonData;
					return hasResource(name, NinePatch.class) || !hasResource(name, TextureRegion.class) ? getResource(name, NinePatch.class)
						: new NinePatch(getResource(name, TextureRegion.class));
				}
				if (jsonData instanceof Map) return new NinePatch(region(jsonData));
				java.util.List list = (java.util.List) jsonData;
				TextureRegion[] patches = new TextureRegion[list.size()];
				for (int i = 0; i < patches.length; i++)
					patches[i] = region(list.get(i));
				return new NinePatch(patches);
			}
		});
		json.setSerializer(Color.class, new Json.Serializer<Color>() {
			public void write(Json json, Color object, Class knownType) {
				throw new UnsupportedOperationException();
			}

			public Color read(Json json, Object jsonData, Class type) {
				if (jsonData instanceof String) return getResource((String) jsonData, Color.class);
				Map node = (Map) jsonData;
				return new Color(number(node, "r"), number(node, "g"), number(node, "b"), node.containsKey("a") ? number(node, "a") : 1);
			}
		});
		json.setSerializer(BitmapFont.class, new Json.Serializer<BitmapFont>() {
			public void write(Json json, BitmapFont object, Class knownType) {
				throw new UnsupportedOperationException();
			}

			public BitmapFont read(Json json, Object jsonData, Class type) {
				if (jsonData instanceof String) return getResource((String) jsonData, BitmapFont.class);
				return new BitmapFont(skinFile.parent().child(json.readValue("file", String.class, jsonData)), false);
			}
		});
		return json;
	}

	private void readEntries(Json json, Map<String, Object> types, boolean resource) {
		if (types == null) return;
		for (Map.Entry<String, Object> typeEntry : types.entrySet()) {
			Class type;
			try {
				type = Class.forName(typeEntry.getKey());
			} catch (ClassNotFoundException ex) {
				throw new SerializationException("Class not found: " + typeEntry.getKey(), ex);
			}
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) typeEntry.getValue()).entrySet()) {
				Object value = json.readValue(type, null, entry.getValue());
				if (resource) put(resources, type, entry.getKey(), value);
				else put(styles, type, entry.getKey(), value);
			}
		}
	}
}
