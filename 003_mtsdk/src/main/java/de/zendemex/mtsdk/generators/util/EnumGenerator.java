/*
 * Collects values of a comparable type and, when the inherited generate step asks for the body,
 * writes them in sorted order as enum constants, one per tab-indented line.
 */
package de.zendemex.mtsdk.generators.util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EnumGenerator<T extends Comparable<T>> extends JavaFile {

    public EnumGenerator(final String packageName, final String fileName) {
        super(packageName, fileName, JavaFileType.ENUM);
    }

    protected final List<T> objects = new ArrayList<T>();

    public void add(final T o) {
        this.objects.add(o);
    }

    @Override
    protected void printBody(final PrintStream p) {
        Collections.sort(this.objects);
        int countDown = this.objects.size();
        for (final T i : this.objects) {
            p.print("\t");
            p.print(i);
            // With three objects countDown goes 2, 1, 0, so the first two constants end in a comma
            // and the last in a semicolon; an empty list prints no constants.
            p.println(--countDown == 0 ? ';' : ',');
        }
    }
}
