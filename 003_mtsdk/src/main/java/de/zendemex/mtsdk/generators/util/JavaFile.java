/*
 * Writes one Java source file under the relative directory src-generated. The constructor derives
 * the file path from the package and name, and generate writes the package line, the collected
 * imports, the type header and the closing brace around a body that the subclass supplies. Imports
 * must be added before generate runs, because printHead reads them only then.
 */
package de.zendemex.mtsdk.generators.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public abstract class JavaFile {

    private static final File BASDIR = new File("src-generated");

    private final String packageName;

    private final String fileName;

    private JavaFileType type;

    private final File file;

    public static enum JavaFileType {
        CLASS,
        ENUM,
        INTERFACE
    };

    private List<String> imports = new ArrayList<String>();

    protected JavaFile(final String packageName, final String fileName, final JavaFileType type) {
        this.packageName = packageName;
        this.fileName = fileName;
        this.type = type;
        // Example: package a.b and name Foo give src-generated/a/b/Foo.java, built with the
        // platform separator.
        this.file = new File(BASDIR, packageName.replace(".", File.separator) + File.separator + fileName + ".java");
    }

    public void generate() throws FileNotFoundException {
        this.file.getParentFile().mkdirs();
        // Opening the stream replaces any existing file, and a failure to open it surfaces as
        // FileNotFoundException.
        final FileOutputStream fileOutputStream = new FileOutputStream(this.file);
        final PrintStream p = new PrintStream(fileOutputStream);
        this.printHead(p);
        // The keyword is the lowercase constant name, so ENUM with name Foo prints "public enum
        // Foo {".
        p.println("public " + this.type.toString().toLowerCase() + " " + this.fileName + " {");
        this.printBody(p);
        p.println("}");
        p.close();
    }

    protected void printHead(final PrintStream p) {
        p.println("package " + this.packageName + ";");
        for (final String s : this.imports) {
            p.println("import " + s + ";");
        }
    }

    protected abstract void printBody(final PrintStream p);

    public void addImport(final String s) {
        this.imports.add(s);
    }
}
