import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The project's own protobuf code generator, run by Maven at generate-sources:
 * {@code java tools/protogen/ProtoLiteGen.java PROTO_DIR OUT_DIR}. It reads every .proto file in
 * PROTO_DIR and writes one Java outer class per file under OUT_DIR, as protoc 2.2 wrote them for
 * {@code optimize_for = LITE_RUNTIME}, so that they compile against protobuf-java 2.2.0 beside the
 * committed RequestTypesProto, ResponseTypesProto and TransactionProto.
 *
 * It reads the proto2 subset the schema uses: syntax, package, import and option lines; messages
 * with nested messages and enums; enums; optional, required and repeated fields of the scalar
 * types, string, bytes, enums and messages, with types resolved across the imported files.
 * Anything else (defaults, groups, extensions, services, packed fields) is refused with an error.
 */
public class ProtoLiteGen {

	/** One .proto file. */
	static final class ProtoFile {
		String mName;
		String mPackage = "";
		String mJavaPackage;
		String mOuter;
		final List<String> mImports = new ArrayList<>();
		final List<Msg> mMessages = new ArrayList<>();
		final List<Enm> mEnums = new ArrayList<>();
	}

	/** A message type; mJava is its fully qualified Java name. */
	static final class Msg {
		String mName;
		String mFull;
		String mJava;
		ProtoFile mFile;
		final List<Field> mFields = new ArrayList<>();
		final List<Msg> mMessages = new ArrayList<>();
		final List<Enm> mEnums = new ArrayList<>();
	}

	/** An enum type with its constants in declaration order. */
	static final class Enm {
		String mName;
		String mFull;
		String mJava;
		ProtoFile mFile;
		final List<String> mNames = new ArrayList<>();
		final List<Integer> mNumbers = new ArrayList<>();
	}

	/** A field; mMsg or mEnum is set once its type is resolved, both stay null for a scalar. */
	static final class Field {
		String mLabel;
		String mType;
		String mName;
		int mNumber;
		Msg mMsg;
		Enm mEnum;

		boolean repeated() { return mLabel.equals("repeated"); }
		boolean isObject() { return mMsg != null || mEnum != null || mType.equals("string") || mType.equals("bytes"); }
	}

	/** Java type, boxed type, CodedOutput/InputStream method suffix, wire type and default of a scalar. */
	record Scalar(String java, String boxed, String wire, int wireType, String def) {}

	static final Map<String, Scalar> SCALARS = new HashMap<>();
	static {
		SCALARS.put("double", new Scalar("double", "java.lang.Double", "Double", 1, "0D"));
		SCALARS.put("float", new Scalar("float", "java.lang.Float", "Float", 5, "0F"));
		SCALARS.put("int32", new Scalar("int", "java.lang.Integer", "Int32", 0, "0"));
		SCALARS.put("int64", new Scalar("long", "java.lang.Long", "Int64", 0, "0L"));
		SCALARS.put("uint32", new Scalar("int", "java.lang.Integer", "UInt32", 0, "0"));
		SCALARS.put("uint64", new Scalar("long", "java.lang.Long", "UInt64", 0, "0L"));
		SCALARS.put("sint32", new Scalar("int", "java.lang.Integer", "SInt32", 0, "0"));
		SCALARS.put("sint64", new Scalar("long", "java.lang.Long", "SInt64", 0, "0L"));
		SCALARS.put("fixed32", new Scalar("int", "java.lang.Integer", "Fixed32", 5, "0"));
		SCALARS.put("fixed64", new Scalar("long", "java.lang.Long", "Fixed64", 1, "0L"));
		SCALARS.put("sfixed32", new Scalar("int", "java.lang.Integer", "SFixed32", 5, "0"));
		SCALARS.put("sfixed64", new Scalar("long", "java.lang.Long", "SFixed64", 1, "0L"));
		SCALARS.put("bool", new Scalar("boolean", "java.lang.Boolean", "Bool", 0, "false"));
		SCALARS.put("string", new Scalar("java.lang.String", "java.lang.String", "String", 2, "\"\""));
		SCALARS.put("bytes", new Scalar("com.google.protobuf.ByteString", "com.google.protobuf.ByteString", "Bytes", 2,
				"com.google.protobuf.ByteString.EMPTY"));
	}

	private final Map<String, ProtoFile> mFiles = new HashMap<>();
	private final Map<String, Object> mTypes = new HashMap<>();

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			throw new IllegalArgumentException("usage: ProtoLiteGen PROTO_DIR OUT_DIR");
		}
		ProtoLiteGen gen = new ProtoLiteGen();
		List<Path> protos;
		try (var list = Files.list(Path.of(args[0]))) {
			protos = list.filter(p -> p.toString().endsWith(".proto")).sorted().toList();
		}
		for (Path p : protos) {
			ProtoFile f = new Parser(p.getFileName().toString(), Files.readString(p, StandardCharsets.UTF_8)).parse();
			gen.mFiles.put(f.mName, f);
			for (Msg m : f.mMessages) gen.register(m);
			for (Enm e : f.mEnums) gen.register(e);
		}
		for (ProtoFile f : gen.mFiles.values()) {
			for (String imp : f.mImports) {
				if (!gen.mFiles.containsKey(imp)) throw new IllegalStateException(f.mName + ": import not found: " + imp);
			}
			for (Msg m : f.mMessages) gen.resolve(m);
		}
		for (ProtoFile f : gen.mFiles.values()) {
			Path out = Path.of(args[1], f.mJavaPackage.replace('.', '/'), f.mOuter + ".java");
			Files.createDirectories(out.getParent());
			Files.writeString(out, new Emitter(f).file(), StandardCharsets.UTF_8);
		}
	}

	private void register(Msg m) {
		if (mTypes.put(m.mFull, m) != null) throw new IllegalStateException("duplicate type " + m.mFull);
		for (Msg n : m.mMessages) register(n);
		for (Enm e : m.mEnums) register(e);
	}

	private void register(Enm e) {
		if (mTypes.put(e.mFull, e) != null) throw new IllegalStateException("duplicate type " + e.mFull);
	}

	/** Looks each field type up from the innermost scope outwards, as protoc does. */
	private void resolve(Msg m) {
		for (Field f : m.mFields) {
			if (SCALARS.containsKey(f.mType)) continue;
			Object t = null;
			if (f.mType.startsWith(".")) {
				t = mTypes.get(f.mType.substring(1));
			} else {
				for (String scope = m.mFull; t == null; scope = scope.substring(0, Math.max(scope.lastIndexOf('.'), 0))) {
					t = mTypes.get(scope.isEmpty() ? f.mType : scope + "." + f.mType);
					if (scope.isEmpty()) break;
				}
			}
			if (t == null) throw new IllegalStateException(m.mFull + "." + f.mName + ": unknown type " + f.mType);
			ProtoFile from = t instanceof Msg tm ? tm.mFile : ((Enm) t).mFile;
			if (from != m.mFile && !m.mFile.mImports.contains(from.mName)) {
				throw new IllegalStateException(m.mFile.mName + " uses " + f.mType + " without importing " + from.mName);
			}
			if (t instanceof Msg tm) f.mMsg = tm; else f.mEnum = (Enm) t;
		}
		for (Msg n : m.mMessages) resolve(n);
	}

	/** Reads the supported proto2 subset of one file. */
	static final class Parser {
		private static final Pattern TOKEN = Pattern.compile(
				"\\s+|//[^\\n]*|/\\*.*?\\*/|(\"[^\"]*\"|[A-Za-z_.][A-Za-z0-9_.]*|-?[0-9]+|[{}=;\\[\\]<>(),])", Pattern.DOTALL);
		private final String mFileName;
		private final List<String> mTokens = new ArrayList<>();
		private int mPos;
		private final ProtoFile mFile = new ProtoFile();

		Parser(String name, String text) {
			mFileName = name;
			Matcher m = TOKEN.matcher(text);
			int at = 0;
			while (at < text.length()) {
				m.region(at, text.length());
				if (!m.lookingAt()) throw error("unexpected character '" + text.charAt(at) + "'");
				if (m.group(1) != null) mTokens.add(m.group(1));
				at = m.end();
			}
		}

		private IllegalStateException error(String what) {
			return new IllegalStateException(mFileName + ": " + what + (mPos < mTokens.size() ? " near '" + mTokens.get(mPos) + "'" : ""));
		}

		private String next() {
			if (mPos >= mTokens.size()) throw error("unexpected end of file");
			return mTokens.get(mPos++);
		}

		private void expect(String token) {
			String t = next();
			if (!t.equals(token)) throw error("expected '" + token + "' but found '" + t + "'");
		}

		private String name() {
			String t = next();
			if (!t.matches("[A-Za-z_][A-Za-z0-9_]*")) throw error("expected a name but found '" + t + "'");
			return t;
		}

		private static String unquote(String s) {
			return s.startsWith("\"") ? s.substring(1, s.length() - 1) : s;
		}

		ProtoFile parse() {
			mFile.mName = mFileName;
			while (mPos < mTokens.size()) {
				String t = next();
				switch (t) {
					case "syntax" -> {
						expect("=");
						if (!unquote(next()).equals("proto2")) throw error("only proto2 is supported");
						expect(";");
					}
					case "package" -> { mFile.mPackage = next(); expect(";"); }
					case "import" -> { mFile.mImports.add(unquote(next())); expect(";"); }
					case "option" -> {
						String key = next();
						expect("=");
						String value = unquote(next());
						expect(";");
						if (key.equals("java_package")) mFile.mJavaPackage = value;
						else if (key.equals("java_outer_classname")) mFile.mOuter = value;
						else if (!key.equals("optimize_for") || !value.equals("LITE_RUNTIME")) throw error("unsupported option " + key);
					}
					case "message" -> mFile.mMessages.add(message(null));
					case "enum" -> mFile.mEnums.add(enumType(null));
					case ";" -> { }
					default -> throw error("unsupported statement '" + t + "'");
				}
			}
			if (mFile.mJavaPackage == null || mFile.mOuter == null) {
				throw error("java_package and java_outer_classname are required");
			}
			return mFile;
		}

		private String full(Msg parent, String name) {
			String scope = parent != null ? parent.mFull : mFile.mPackage;
			return scope.isEmpty() ? name : scope + "." + name;
		}

		private String java(Msg parent, String name) {
			return (parent != null ? parent.mJava : mFile.mJavaPackage + "." + mFile.mOuter) + "." + name;
		}

		private Msg message(Msg parent) {
			Msg m = new Msg();
			m.mName = name();
			m.mFull = full(parent, m.mName);
			m.mJava = java(parent, m.mName);
			m.mFile = mFile;
			expect("{");
			Set<Integer> numbers = new HashSet<>();
			for (String t = next(); !t.equals("}"); t = next()) {
				switch (t) {
					case "message" -> m.mMessages.add(message(m));
					case "enum" -> m.mEnums.add(enumType(m));
					case ";" -> { }
					case "optional", "required", "repeated" -> {
						Field f = new Field();
						f.mLabel = t;
						f.mType = next();
						f.mName = name();
						expect("=");
						f.mNumber = Integer.parseInt(next());
						expect(";");
						if (!numbers.add(f.mNumber)) throw error("field number " + f.mNumber + " used twice in " + m.mName);
						m.mFields.add(f);
					}
					default -> throw error("unsupported message element '" + t + "'");
				}
			}
			return m;
		}

		private Enm enumType(Msg parent) {
			Enm e = new Enm();
			e.mName = name();
			e.mFull = full(parent, e.mName);
			e.mJava = java(parent, e.mName);
			e.mFile = mFile;
			expect("{");
			for (String t = next(); !t.equals("}"); t = next()) {
				if (t.equals(";")) continue;
				mPos--;
				e.mNames.add(name());
				expect("=");
				int number = Integer.parseInt(next());
				expect(";");
				if (e.mNumbers.contains(number)) throw error("enum number " + number + " used twice in " + e.mName);
				e.mNumbers.add(number);
			}
			if (e.mNames.isEmpty()) throw error("enum " + e.mName + " has no values");
			return e;
		}
	}

	/** protoc's UnderscoresToCamelCase: drops underscores, capitalises the letter after one or after a digit. */
	static String camel(String name, boolean capFirst) {
		StringBuilder sb = new StringBuilder();
		boolean cap = capFirst;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (Character.isLowerCase(c)) {
				sb.append(cap ? Character.toUpperCase(c) : c);
				cap = false;
			} else if (Character.isUpperCase(c)) {
				sb.append(i == 0 && !capFirst ? Character.toLowerCase(c) : c);
				cap = false;
			} else if (Character.isDigit(c)) {
				sb.append(c);
				cap = true;
			} else {
				cap = true;
			}
		}
		return sb.toString();
	}

	/** Writes the Java of one file in the layout of protoc 2.2's lite output. */
	static final class Emitter {
		private final ProtoFile mFile;
		private final StringBuilder mOut = new StringBuilder();
		private String mIndent = "";

		Emitter(ProtoFile file) {
			mFile = file;
		}

		private void line(String s) {
			for (String l : s.split("\n", -1)) mOut.append(mIndent).append(l).append('\n');
		}

		private void in() { mIndent += "  "; }

		private void out() { mIndent = mIndent.substring(2); }

		private String outerJava() {
			return mFile.mJavaPackage + "." + mFile.mOuter;
		}

		String file() {
			line("// Generated by tools/protogen/ProtoLiteGen.java from src/main/proto/" + mFile.mName + ". Do not edit.");
			line("");
			line("package " + mFile.mJavaPackage + ";");
			line("");
			line("public final class " + mFile.mOuter + " {");
			in();
			line("private " + mFile.mOuter + "() {}");
			line("public static void registerAllExtensions(\n    com.google.protobuf.ExtensionRegistryLite registry) {\n}");
			for (Enm e : mFile.mEnums) enumType(e);
			for (Msg m : mFile.mMessages) message(m);
			line("");
			line("public static void internalForceInit() {}");
			out();
			line("}");
			return mOut.toString();
		}

		private void enumType(Enm e) {
			String n = e.mName;
			line("public enum " + n + "\n    implements com.google.protobuf.Internal.EnumLite {");
			in();
			for (int i = 0; i < e.mNames.size(); i++) line(e.mNames.get(i) + "(" + i + ", " + e.mNumbers.get(i) + "),");
			line(";");
			line("");
			line("public final int getNumber() { return value; }");
			line("");
			line("public static " + n + " valueOf(int value) {");
			line("  switch (value) {");
			for (int i = 0; i < e.mNames.size(); i++) line("    case " + e.mNumbers.get(i) + ": return " + e.mNames.get(i) + ";");
			line("    default: return null;\n  }\n}");
			line("");
			line("public static com.google.protobuf.Internal.EnumLiteMap<" + n + ">\n    internalGetValueMap() {\n  return internalValueMap;\n}");
			line("private static com.google.protobuf.Internal.EnumLiteMap<" + n + ">\n    internalValueMap =\n"
					+ "      new com.google.protobuf.Internal.EnumLiteMap<" + n + ">() {\n"
					+ "        public " + n + " findValueByNumber(int number) {\n"
					+ "          return " + n + ".valueOf(number);\n        }\n      };");
			line("");
			line("private final int index;\nprivate final int value;");
			line("private " + n + "(int index, int value) {\n  this.index = index;\n  this.value = value;\n}");
			line("");
			line("static {\n  " + outerJava() + ".internalForceInit();\n}");
			out();
			line("}");
			line("");
		}

		/** Java type of a single value of the field. */
		private static String type(Field f) {
			return f.mMsg != null ? f.mMsg.mJava : f.mEnum != null ? f.mEnum.mJava : SCALARS.get(f.mType).java();
		}

		private static String boxed(Field f) {
			return f.mMsg != null || f.mEnum != null ? type(f) : SCALARS.get(f.mType).boxed();
		}

		private static String def(Field f) {
			if (f.mMsg != null) return f.mMsg.mJava + ".getDefaultInstance()";
			if (f.mEnum != null) return f.mEnum.mJava + "." + f.mEnum.mNames.get(0);
			return SCALARS.get(f.mType).def();
		}

		private static String wire(Field f) {
			return f.mMsg != null ? "Message" : f.mEnum != null ? "Enum" : SCALARS.get(f.mType).wire();
		}

		private static int tag(Field f) {
			int wireType = f.mMsg != null ? 2 : f.mEnum != null ? 0 : SCALARS.get(f.mType).wireType();
			return f.mNumber << 3 | wireType;
		}

		/** The value as CodedOutputStream takes it: an enum goes as its number. */
		private static String onWire(Field f, String value) {
			return f.mEnum != null ? value + ".getNumber()" : value;
		}

		private static String comment(Field f) {
			return "// " + f.mLabel + " " + f.mType + " " + f.mName + " = " + f.mNumber + ";";
		}

		/** True where protoc checks the sub-message in isInitialized: a required field lies below it. */
		private static boolean hasRequired(Msg m, Set<Msg> seen) {
			if (!seen.add(m)) return false;
			for (Field f : m.mFields) {
				if (f.mLabel.equals("required") || f.mMsg != null && hasRequired(f.mMsg, seen)) return true;
			}
			return false;
		}

		private void message(Msg m) {
			String n = m.mName;
			String j = m.mJava;
			List<Field> byNumber = new ArrayList<>(m.mFields);
			byNumber.sort(Comparator.comparingInt(f -> f.mNumber));
			line("public static final class " + n + " extends\n    com.google.protobuf.GeneratedMessageLite {");
			in();
			line("// Use " + n + ".newBuilder() to construct.");
			line("private " + n + "() {}");
			line("");
			line("private static final " + n + " defaultInstance = new " + n + "();");
			line("public static " + n + " getDefaultInstance() {\n  return defaultInstance;\n}");
			line("");
			line("public " + n + " getDefaultInstanceForType() {\n  return defaultInstance;\n}");
			line("");
			for (Enm e : m.mEnums) enumType(e);
			for (Msg nested : m.mMessages) message(nested);
			for (Field f : m.mFields) {
				String c = camel(f.mName, true);
				String v = camel(f.mName, false) + "_";
				line(comment(f));
				line("public static final int " + f.mName.toUpperCase() + "_FIELD_NUMBER = " + f.mNumber + ";");
				if (f.repeated()) {
					line("private java.util.List<" + boxed(f) + "> " + v + " =\n  java.util.Collections.emptyList();");
					line("public java.util.List<" + boxed(f) + "> get" + c + "List() {\n  return " + v + ";\n}");
					line("public int get" + c + "Count() { return " + v + ".size(); }");
					line("public " + type(f) + " get" + c + "(int index) {\n  return " + v + ".get(index);\n}");
				} else {
					line("private boolean has" + c + ";");
					line("private " + type(f) + " " + v + " = " + def(f) + ";");
					line("public boolean has" + c + "() { return has" + c + "; }");
					line("public " + type(f) + " get" + c + "() { return " + v + "; }");
				}
				line("");
			}
			line("public final boolean isInitialized() {");
			for (Field f : m.mFields) {
				String c = camel(f.mName, true);
				if (f.mLabel.equals("required")) line("  if (!has" + c + ") return false;");
			}
			for (Field f : m.mFields) {
				String c = camel(f.mName, true);
				if (f.mMsg == null || !hasRequired(f.mMsg, new HashSet<>())) continue;
				if (f.repeated()) {
					line("  for (" + type(f) + " element : get" + c + "List()) {\n    if (!element.isInitialized()) return false;\n  }");
				} else {
					line("  if (has" + c + "()) {\n    if (!get" + c + "().isInitialized()) return false;\n  }");
				}
			}
			line("  return true;\n}");
			line("");
			line("public void writeTo(com.google.protobuf.CodedOutputStream output)\n                    throws java.io.IOException {");
			for (Field f : byNumber) {
				String c = camel(f.mName, true);
				if (f.repeated()) {
					line("  for (" + type(f) + " element : get" + c + "List()) {");
					line("    output.write" + wire(f) + "(" + f.mNumber + ", " + onWire(f, "element") + ");\n  }");
				} else {
					line("  if (has" + c + "()) {");
					line("    output.write" + wire(f) + "(" + f.mNumber + ", " + onWire(f, "get" + c + "()") + ");\n  }");
				}
			}
			line("}");
			line("");
			line("private int memoizedSerializedSize = -1;");
			line("public int getSerializedSize() {\n  int size = memoizedSerializedSize;\n  if (size != -1) return size;\n");
			line("  size = 0;");
			for (Field f : byNumber) {
				String c = camel(f.mName, true);
				String value = f.repeated() ? "element" : "get" + c + "()";
				line(f.repeated() ? "  for (" + type(f) + " element : get" + c + "List()) {" : "  if (has" + c + "()) {");
				line("    size += com.google.protobuf.CodedOutputStream\n      .compute" + wire(f) + "Size(" + f.mNumber + ", "
						+ onWire(f, value) + ");\n  }");
			}
			line("  memoizedSerializedSize = size;\n  return size;\n}");
			line("");
			parseMethods(j);
			line("");
			line("public static " + j + ".Builder newBuilder() { return Builder.create(); }");
			line("public " + j + ".Builder newBuilderForType() { return newBuilder(); }");
			line("public static " + j + ".Builder newBuilder(" + j + " prototype) {\n  return newBuilder().mergeFrom(prototype);\n}");
			line("public " + j + ".Builder toBuilder() { return newBuilder(this); }");
			line("");
			builder(m, j);
			line("");
			line("static {\n  " + outerJava() + ".internalForceInit();\n}");
			out();
			line("}");
			line("");
		}

		private void parseMethods(String j) {
			String[][] forms = {
				{"com.google.protobuf.ByteString data", "data", "com.google.protobuf.InvalidProtocolBufferException", "From"},
				{"byte[] data", "data", "com.google.protobuf.InvalidProtocolBufferException", "From"},
				{"java.io.InputStream input", "input", "java.io.IOException", "From"},
				{"java.io.InputStream input", "input", "java.io.IOException", "DelimitedFrom"},
				{"com.google.protobuf.CodedInputStream input", "input", "java.io.IOException", "From"},
			};
			for (String[] f : forms) {
				line("public static " + j + " parse" + f[3] + "(\n    " + f[0] + ")\n    throws " + f[2] + " {");
				line("  return newBuilder().merge" + f[3] + "(" + f[1] + ").buildParsed();\n}");
				line("public static " + j + " parse" + f[3] + "(\n    " + f[0] + ",\n"
						+ "    com.google.protobuf.ExtensionRegistryLite extensionRegistry)\n    throws " + f[2] + " {");
				line("  return newBuilder().merge" + f[3] + "(" + f[1] + ", extensionRegistry)\n           .buildParsed();\n}");
			}
		}

		private void builder(Msg m, String j) {
			line("public static final class Builder extends\n    com.google.protobuf.GeneratedMessageLite.Builder<\n      " + j + ", Builder> {");
			in();
			line("private " + j + " result;");
			line("");
			line("// Construct using " + j + ".newBuilder()");
			line("private Builder() {}");
			line("");
			line("private static Builder create() {\n  Builder builder = new Builder();\n  builder.result = new " + j
					+ "();\n  return builder;\n}");
			line("");
			line("protected " + j + " internalGetResult() {\n  return result;\n}");
			line("");
			line("public Builder clear() {\n  if (result == null) {\n    throw new IllegalStateException(\n"
					+ "      \"Cannot call clear() after build().\");\n  }\n  result = new " + j + "();\n  return this;\n}");
			line("");
			line("public Builder clone() {\n  return create().mergeFrom(result);\n}");
			line("");
			line("public " + j + " getDefaultInstanceForType() {\n  return " + j + ".getDefaultInstance();\n}");
			line("");
			line("public boolean isInitialized() {\n  return result.isInitialized();\n}");
			line("public " + j + " build() {\n  if (result != null && !isInitialized()) {\n"
					+ "    throw newUninitializedMessageException(result);\n  }\n  return buildPartial();\n}");
			line("");
			line("private " + j + " buildParsed()\n    throws com.google.protobuf.InvalidProtocolBufferException {\n"
					+ "  if (!isInitialized()) {\n    throw newUninitializedMessageException(\n"
					+ "      result).asInvalidProtocolBufferException();\n  }\n  return buildPartial();\n}");
			line("");
			line("public " + j + " buildPartial() {\n  if (result == null) {\n    throw new IllegalStateException(\n"
					+ "      \"build() has already been called on this Builder.\");\n  }");
			for (Field f : m.mFields) {
				if (!f.repeated()) continue;
				String v = "result." + camel(f.mName, false) + "_";
				line("  if (" + v + " != java.util.Collections.EMPTY_LIST) {\n    " + v + " =\n"
						+ "      java.util.Collections.unmodifiableList(" + v + ");\n  }");
			}
			line("  " + j + " returnMe = result;\n  result = null;\n  return returnMe;\n}");
			line("");
			line("public Builder mergeFrom(" + j + " other) {");
			line("  if (other == " + j + ".getDefaultInstance()) return this;");
			for (Field f : m.mFields) {
				String c = camel(f.mName, true);
				String v = camel(f.mName, false) + "_";
				if (f.repeated()) {
					line("  if (!other." + v + ".isEmpty()) {\n    if (result." + v + ".isEmpty()) {\n      result." + v
							+ " = new java.util.ArrayList<" + boxed(f) + ">();\n    }\n    result." + v + ".addAll(other." + v + ");\n  }");
				} else {
					line("  if (other.has" + c + "()) {\n    " + (f.mMsg != null ? "merge" : "set") + c + "(other.get" + c + "());\n  }");
				}
			}
			line("  return this;\n}");
			line("");
			line("public Builder mergeFrom(\n    com.google.protobuf.CodedInputStream input,\n"
					+ "    com.google.protobuf.ExtensionRegistryLite extensionRegistry)\n    throws java.io.IOException {");
			line("  while (true) {\n    int tag = input.readTag();\n    switch (tag) {\n      case 0:\n        return this;");
			line("      default: {\n        if (!parseUnknownField(input, extensionRegistry, tag)) {\n          return this;\n        }\n        break;\n      }");
			for (Field f : m.mFields) {
				String c = camel(f.mName, true);
				String put = (f.repeated() ? "add" : "set") + c;
				line("      case " + tag(f) + ": {");
				if (f.mMsg != null) {
					line("        " + f.mMsg.mJava + ".Builder subBuilder = " + f.mMsg.mJava + ".newBuilder();");
					if (!f.repeated()) line("        if (has" + c + "()) {\n          subBuilder.mergeFrom(get" + c + "());\n        }");
					line("        input.readMessage(subBuilder, extensionRegistry);");
					line("        " + put + "(subBuilder.buildPartial());");
				} else if (f.mEnum != null) {
					line("        int rawValue = input.readEnum();");
					line("        " + f.mEnum.mJava + " value = " + f.mEnum.mJava + ".valueOf(rawValue);");
					line("        if (value != null) {\n          " + put + "(value);\n        }");
				} else {
					line("        " + put + "(input.read" + wire(f) + "());");
				}
				line("        break;\n      }");
			}
			line("    }\n  }\n}");
			line("");
			for (Field f : m.mFields) {
				line("");
				line(comment(f));
				if (f.repeated()) repeatedAccessors(f); else singularAccessors(f, j);
			}
			out();
			line("}");
		}

		private static String nullCheck(Field f) {
			return f.isObject() ? "  if (value == null) {\n    throw new NullPointerException();\n  }\n" : "";
		}

		private void singularAccessors(Field f, String j) {
			String c = camel(f.mName, true);
			String v = "result." + camel(f.mName, false) + "_";
			String t = type(f);
			line("public boolean has" + c + "() {\n  return result.has" + c + "();\n}");
			line("public " + t + " get" + c + "() {\n  return result.get" + c + "();\n}");
			line("public Builder set" + c + "(" + t + " value) {\n" + nullCheck(f) + "  result.has" + c + " = true;\n  " + v
					+ " = value;\n  return this;\n}");
			if (f.mMsg != null) {
				line("public Builder set" + c + "(" + t + ".Builder builderForValue) {\n  result.has" + c + " = true;\n  " + v
						+ " = builderForValue.build();\n  return this;\n}");
				line("public Builder merge" + c + "(" + t + " value) {\n  if (result.has" + c + "() &&\n      " + v + " != " + def(f)
						+ ") {\n    " + v + " =\n      " + t + ".newBuilder(" + v + ").mergeFrom(value).buildPartial();\n"
						+ "  } else {\n    " + v + " = value;\n  }\n  result.has" + c + " = true;\n  return this;\n}");
			}
			String cleared = f.mType.equals("string") || f.mType.equals("bytes") ? j + ".getDefaultInstance().get" + c + "()" : def(f);
			line("public Builder clear" + c + "() {\n  result.has" + c + " = false;\n  " + v + " = " + cleared + ";\n  return this;\n}");
		}

		private void repeatedAccessors(Field f) {
			String c = camel(f.mName, true);
			String v = "result." + camel(f.mName, false) + "_";
			String t = type(f);
			String b = boxed(f);
			String fresh = "  if (" + v + ".isEmpty()) {\n    " + v + " = new java.util.ArrayList<" + b + ">();\n  }\n";
			line("public java.util.List<" + b + "> get" + c + "List() {\n  return java.util.Collections.unmodifiableList(" + v + ");\n}");
			line("public int get" + c + "Count() {\n  return result.get" + c + "Count();\n}");
			line("public " + t + " get" + c + "(int index) {\n  return result.get" + c + "(index);\n}");
			line("public Builder set" + c + "(int index, " + t + " value) {\n" + nullCheck(f) + "  " + v
					+ ".set(index, value);\n  return this;\n}");
			if (f.mMsg != null) {
				line("public Builder set" + c + "(int index, " + t + ".Builder builderForValue) {\n  " + v
						+ ".set(index, builderForValue.build());\n  return this;\n}");
			}
			line("public Builder add" + c + "(" + t + " value) {\n" + nullCheck(f) + fresh + "  " + v + ".add(value);\n  return this;\n}");
			if (f.mMsg != null) {
				line("public Builder add" + c + "(" + t + ".Builder builderForValue) {\n" + fresh + "  " + v
						+ ".add(builderForValue.build());\n  return this;\n}");
			}
			line("public Builder addAll" + c + "(\n    java.lang.Iterable<? extends " + b + "> values) {\n" + fresh
					+ "  super.addAll(values, " + v + ");\n  return this;\n}");
			line("public Builder clear" + c + "() {\n  " + v + " = java.util.Collections.emptyList();\n  return this;\n}");
		}
	}
}
